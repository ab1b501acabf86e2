/*
 * Turns a file-name wildcard into a compiled regular expression and tests whole names against it,
 * with '?' standing for one character and '*' for any run of characters. The constructor strips
 * directories and escapes regex characters. When the pattern ignores case, both the regex and each
 * tested name are lowercased before comparison.
 */
package at.cyveto.elb_base.io;

import java.io.File;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public final class PatternMatcher {

    public static final char SINGLE_CHAR_WILDCARD = '?';
    public static final char MULTI_CHAR_WILDCARD = '*';

    private static final Logger LOGGER;

    static {
        Logger logger;
        try {
            logger = Logger.getLogger(PatternMatcher.class);
        } catch (PatternMatcherException e) {
            logger = null;
        }
        LOGGER = logger;
    }

    private final boolean ignoreCase;
    private final String regex;
    private final Pattern pattern;

    public static boolean isWildcardPattern(final String pattern) {
        try {
            return ((pattern.indexOf(SINGLE_CHAR_WILDCARD) >= 0) || (pattern.indexOf(MULTI_CHAR_WILDCARD) >= 0));
        } catch (PatternMatcherException e) {
            return false;
        }
    }

    public PatternMatcher(final String wildcard, final boolean ignoreCase) {
        // letzte Aufspaltung eines Verzeichnispfads entfernen
        String w = wildcard;
        int sep;
        if (((sep = w.lastIndexOf(File.separator)) >= 0) && ((w.length() > (sep + 1)))) {
            w = w.substring(sep + 1);
        }
        this.ignoreCase = ignoreCase;
        StringBuilder regexBuilder = new StringBuilder();
        for (int i = 0; i < w.length(); ++i) {
            switch (w.charAt(i)) {
            case '$':
            case '^':
            case '.':
            case '{':
            case '[':
            case '(':
            case '|':
            case ')':
            case '+':
            case ']':
            case '}':
                regexBuilder.append("\\");
                break;
            // This '.' goes in front of the '*' appended below, which gives ".*".
            case MULTI_CHAR_WILDCARD:
                regexBuilder.append('.');
                break;
            default:
                break;
            }
            regexBuilder.append(w.charAt(i));
        }
        // '?' is not escaped above, so each '?' becomes a single-character '.'; for example,
        // "Rep?rt*.TXT" gives "Rep.rt.*\.TXT", which is lowercased to "rep.rt.*\.txt" when case is
        // ignored.
        final String r = regexBuilder.toString().replace(SINGLE_CHAR_WILDCARD, '.');
        if (ignoreCase) {
            regex = r.toLowerCase();
        } else {
            regex = r;
        }
        pattern = Pattern.compile(regex);
    }

    public PatternMatcher(final String wildcard) {
        this(wildcard, true);
    }

    public synchronized boolean matches(final String filename) {
        String fn = filename;
        if (ignoreCase) {
            fn = fn.toLowerCase();
        }
        // A name equal to the regex text itself counts as a match without running the regex.
        if (fn.equals(regex)) {
            return true;
        }
        final boolean res = pattern.matcher(fn).matches();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Pattern='" + regex + "' Filename='" + fn + "' matches=" + res);
        }
        return res;
    }

}
