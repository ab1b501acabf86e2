/*
 * Adapts PatternMatcher to the commons-io file filter type and tests only the last name segment of
 * a file. The constructors that take a pattern ignore case unless told otherwise.
 */
package at.cyveto.elb_base.io;

import java.io.File;

import org.apache.commons.io.filefilter.AbstractFileFilter;

public final class PatternFilter extends AbstractFileFilter {

    private final PatternMatcher matcher;

    public static boolean isWildcardPattern(final String pattern) {
        return ((pattern.indexOf('?') >= 0) || (pattern.indexOf('*') >= 0));
    }

    public PatternFilter(final String pattern, final boolean ignoreCase) {
        this(new PatternMatcher(pattern, ignoreCase));
    }

    public PatternFilter(final String pattern) {
        this(pattern, true);
    }

    public PatternFilter(final PatternMatcher matcher) {
        this.matcher = matcher;
    }

    @Override
    public synchronized boolean accept(final File path) {
        try {
            // A null path is accepted, and File.getName leaves out the directories, so they are
            // not tested.
            return (path == null) || matcher.matches(path.getName());
        } catch (PatternFilterException e) {
            return false;
        }
    }

}
