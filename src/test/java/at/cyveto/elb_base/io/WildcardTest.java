/*
 * Specifies the file-name wildcard matchers: PatternMatcher and PatternFilter with * and ?, and
 * WildcardNameFilter with * and %. The tests cover case handling, literal treatment of all other
 * characters and patterns loaded from a file. They also show which characters count as wildcards
 * for which class.
 */
package at.cyveto.elb_base.io;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WildcardTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void patternMatcherMatchesWholeName() {
        PatternMatcher m = new PatternMatcher("A*.T?t");
        // Case is ignored by default, and the pattern must match the whole name.
        assertTrue(m.matches("abc.txt"));
        assertTrue(m.matches("A.TXT"));
        assertFalse(m.matches("xabc.txt"));
        // ? stands for exactly one character.
        assertFalse(m.matches("a.tt"));
        // false makes the match case-sensitive.
        assertFalse(new PatternMatcher("Ab*", false).matches("abc"));
        // Regex-Sonderzeichen gelten woertlich, Verzeichnisanteil faellt weg
        assertTrue(new PatternMatcher("a+b(1).txt").matches("A+B(1).TXT"));
        // The dot is literal, not any character.
        assertFalse(new PatternMatcher("a.txt").matches("abtxt"));
        assertTrue(new PatternMatcher("dir" + File.separator + "a*").matches("abc"));
    }

    @Test
    public void wildcardPatternDetection() {
        for (String p : new String[] { "*.txt", "a*", "a?" }) {
            assertTrue(p, PatternMatcher.isWildcardPattern(p));
            assertTrue(p, PatternFilter.isWildcardPattern(p));
        }
        assertFalse(PatternMatcher.isWildcardPattern("a.txt"));
        assertFalse(PatternFilter.isWildcardPattern("a.txt"));
        assertTrue(WildcardNameFilter.hasWildcards("*.txt"));
        assertTrue(WildcardNameFilter.hasWildcards("a%"));
        // For this class ? is not a wildcard.
        assertFalse(WildcardNameFilter.hasWildcards("a?"));
        assertFalse(WildcardNameFilter.hasWildcards(null));
    }

    @Test
    public void patternFilterUsesFileName() {
        PatternFilter filter = new PatternFilter("*.LOG");
        assertTrue(filter.accept(new File(tmp.getRoot(), "x.log")));
        // Only the last name part counts, not the directory x.log.
        assertFalse(filter.accept(new File("x.log", "y.txt")));
        assertFalse(new PatternFilter("*.LOG", false).accept(new File("x.log")));
    }

    @Test
    public void wildcardNameFilter() throws IOException {
        WildcardNameFilter filter = new WildcardNameFilter("*.txt");
        filter.addPattern("a%c");
        assertTrue(filter.accept("X.TXT"));
        assertTrue(filter.accept("abc"));
        // % matches exactly one character: abc passes, abbc does not.
        assertFalse(filter.accept("abbc"));
        assertFalse(filter.accept(null));
        // A filter without patterns accepts nothing.
        assertFalse(new WildcardNameFilter().accept("x"));

        File patterns = tmp.newFile("patterns.txt");
        Files.write(patterns.toPath(), Arrays.asList("*.csv", "", "r%port"), StandardCharsets.UTF_8);
        WildcardNameFilter fromFile = new WildcardNameFilter(patterns);
        // The empty line is skipped, leaving two patterns.
        assertEquals(2, fromFile.patternCount());
        assertTrue(fromFile.accept("data.csv"));
        assertTrue(fromFile.accept("report"));
        assertFalse(fromFile.accept("data.txt"));
    }
}
