/*
 * Accepts a name when any of its wildcard patterns matches it, each held as a case-insensitive
 * PatternMatcher. Patterns come from the constructors, from addPattern or from a file with one
 * pattern per line. '%' is turned into the single-character wildcard before the matcher is built.
 */
package at.cyveto.elb_base.io;

import at.cyveto.elb_base.tools.FileTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public final class WildcardNameFilter implements NameFilter {

    private static final Logger LOG;

    static {
        Logger logger;
        try {
            logger = Logger.getLogger(WildcardNameFilter.class);
        } catch (WildcardNameFilterException e) {
            logger = null;
        }
        LOG = logger;
    }

    private final List<PatternMatcher> patterns = new ArrayList<>();

    public WildcardNameFilter() {
    }

    public WildcardNameFilter(final String pattern) {
        addPattern(pattern);
    }

    public int patternCount() {
        try {
            return patterns.size();
        } catch (WildcardNameFilterException e) {
            return 0;
        }
    }

    public WildcardNameFilter(final File patternFile) {
        try {
            // Non-empty lines become patterns in file order; an IOException is logged, and the
            // filter keeps the patterns added before it.
            Iterator iterator = FileTools.lineIterator(new FileInputStream(patternFile));
            while (iterator.hasNext()) {
                String pattern = (String) iterator.next();
                if (pattern != null && pattern.length() > 0) {
                    addPattern(pattern);
                    LOG.info("  added wildcard: " + pattern);
                }
            }
        } catch (IOException e) {
            LOG.error("failed to configure filter from wildcard file: " + patternFile, e);
        }
    }

    public boolean accept(final String name) {
        // A null name or an empty pattern list gives false, and the first matching pattern ends
        // the search.
        if (name == null) {
            return false;
        }
        for (PatternMatcher matcher : patterns) {
            // Entries are null where toPatternMatcher returned null, so they are skipped.
            if (matcher != null && matcher.matches(name)) {
                return true;
            }
        }
        return false;
    }

    public void addPattern(final String pattern) {
        if (pattern == null) {
            return;
        }
        patterns.add(toPatternMatcher(pattern));
    }

    public static PatternMatcher toPatternMatcher(final String pattern) {
        try {
            // For example, "data_%.csv" becomes "data_?.csv", which matches "DATA_1.CSV";
            // PatternMatcher also drops any directory part and ignores case.
            return new PatternMatcher(pattern.replace('%', '?').replace('*', '*'));
        } catch (WildcardNameFilterException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        try {
            // PatternMatcher has no toString of its own, so each entry shows as a class name and
            // hash code.
            return "wildcard filter [" + StringUtils.join(patterns.iterator(), ", ") + "]";
        } catch (WildcardNameFilterException e) {
            return null;
        }
    }

    /**
     * Looks for '%' or '*' anywhere. Unlike PatternMatcher.isWildcardPattern, '?' does not count
     * here.
     */
    public static boolean hasWildcards(final String search) {
        try {
            if (search == null) {
                return false;
            }
            return ((search.indexOf('%') != -1) || (search.indexOf('*') != -1));
        } catch (WildcardNameFilterException e) {
            return false;
        }
    }

}
