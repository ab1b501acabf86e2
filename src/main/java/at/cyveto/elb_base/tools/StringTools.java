package at.cyveto.elb_base.tools;

import java.util.Map;
import java.util.regex.Matcher;
import at.cyveto.elb_base.BaseConstants;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

import org.apache.commons.lang.StringUtils;

/**
 * Null-sichere Hilfsmethoden fuer Zeichenketten.
 */
public final class StringTools {

    private StringTools() {
    }

    /** printf-artiges Formatieren ({@link String#format}). */
    public static String format(final String fmt, final Object... args) {
        // Argument mismatches surface as the IllegalFormatException of String.format. A null fmt
        // throws a NullPointerException.
        return String.format(fmt, args);
    }

    /** @return Laenge, 0 fuer null */
    public static int length(final CharSequence s) {
        return s == null ? 0 : s.length();
    }

    /** @return true, wenn text nicht null ist und part enthaelt */
    public static boolean contains(final String text, final String part) {
        // An empty part matches every non-null text.
        return text != null && part != null && text.contains(part);
    }

    /**
     * Prueft einen Text gegen einen Ausschluss- und einen Filterausdruck.
     *
     * @param text        der Text
     * @param skipPattern regulaerer Ausdruck (z.B. "A|B"); kommt er im Text vor, passt der Text nicht
     * @param filterRegex regulaerer Ausdruck, der im Text vorkommen muss; null oder leer: jeder Text
     * @param flags       Flags fuer {@link Pattern#compile(String, int)}
     */
    public static boolean matches(final String text, final String skipPattern, final String filterRegex, final int flags) {
        if (text == null) {
            return false;
        }
        // The skip pattern wins: one find anywhere rejects the text, even if filterRegex would
        // match. Both patterns are compiled on every call, and invalid syntax throws
        // PatternSyntaxException.
        if (length(skipPattern) != 0 && Pattern.compile(skipPattern, flags).matcher(text).find()) {
            return false;
        }
        return length(filterRegex) == 0 || Pattern.compile(filterRegex, flags).matcher(text).find();
    }

    /** Ersetzt jedes Zeichen, das nicht in allowed steht, durch repl. */
    public static String replaceInvalidChars(final String str, final String allowed, final char repl) {
        if (str == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            final char c = str.charAt(i);
            // allowed must not be null. The check is per UTF-16 char, so a surrogate pair not in
            // allowed becomes two repl characters.
            sb.append(allowed.indexOf(c) >= 0 ? c : repl);
        }
        return sb.toString();
    }

    /** Haengt value mit fuehrenden Nullen auf width Stellen aufgefuellt an, z.B. (5, 2) ergibt "05". */
    public static void appendPadded(final int value, final int width, final StringBuilder sb) {
        // A width at or below the digit count adds nothing, e.g. (123, 2) gives "123".
        final String digits = Integer.toString(value);
        for (int i = digits.length(); i < width; i++) {
            sb.append('0');
        }
        sb.append(digits);
    }

    /** @return die Zeichen von begin bis ausschliesslich end, null fuer null */
    public static String substring(final CharSequence s, final int begin, final int end) {
        // A range outside s throws IndexOutOfBoundsException.
        return s == null ? null : s.subSequence(begin, end).toString();
    }

    /** @throws NumberFormatException wenn s keine ganze Zahl ist */
    public static int toInt(final CharSequence s) {
        // null becomes the text "null", so it also ends in a NumberFormatException.
        return Integer.parseInt(String.valueOf(s));
    }

    /** Liest die ganze Zahl aus den Zeichen von begin bis ausschliesslich end. */
    public static int parseInt(final String s, final int begin, final int end) {
        // There is no trimming, so the range must hold only the number, e.g. ("a12b", 1, 3) gives
        // 12.
        return Integer.parseInt(s.substring(begin, end));
    }

    /** @return true fuer null, "" und Text nur aus Leerraum */
    public static boolean isBlank(final String s) {
        return StringUtils.isBlank(s);
    }

    /** @return true, wenn s nur aus Zeichen von validChars besteht */
    public static boolean containsOnly(final String s, final String validChars) {
        // A null s gives false; an empty s gives true.
        return StringUtils.containsOnly(s, validChars);
    }

    /** Matcher fuer regex auf text; die Flags werden verodert. */
    public static Matcher getMatcher(final CharSequence text, final String regex, final int... flags) {
        // Without flags f stays 0, which is the default matching.
        int f = 0;
        for (final int flag : flags) {
            f |= flag;
        }
        return Pattern.compile(regex, f).matcher(text);
    }

    /** Ersetzt {1}..{n} durch das 1., ..., n-te Argument; Platzhalter ohne Argument bleiben stehen. */
    public static String formatPlaceholders(final String text, final Object... args) {
        // Indices start at 1, so {0} always stays. For example, ("{1}/{3}", "a") gives "a/{3}". A
        // digit run beyond int range throws a NumberFormatException.
        final Matcher m = Pattern.compile("\\{(\\d+)\\}").matcher(text);
        final StringBuffer sb = new StringBuffer(text.length());
        while (m.find()) {
            final int i = Integer.parseInt(m.group(1));
            // quoteReplacement keeps "$" and "\" in argument values literal instead of treating
            // them as group references.
            m.appendReplacement(sb, Matcher.quoteReplacement(i >= 1 && i <= args.length ? String.valueOf(args[i - 1]) : m.group()));
        }
        return m.appendTail(sb).toString();
    }

    /**
     * Ersetzt jede Marke #PARAM_name# fuer name aus params durch den Platzhalter "?": Werte
     * gehen nur als Parameter in SQL ein, nie als Text.
     */
    public static String replaceParams(final CharSequence text, final Map<String, ?> params) {
        // Only names present in params are replaced; other #PARAM_x# marks stay. The map values
        // are never read here.
        String result = text.toString();
        for (final String name : params.keySet()) {
            result = result.replace("#PARAM_" + name + "#", "?");
        }
        return result;
    }

    /** Haengt die Teile aneinander (null-Teile werden ausgelassen). */
    public static String concat(final CharSequence... parts) {
        final StringBuilder sb = new StringBuilder();
        // With no parts, or only null parts, the result is "".
        for (final CharSequence part : parts) {
            if (part != null) {
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /** Verbindet die Teile mit dem Trennzeichen. */
    public static String join(final String separator, final String... parts) {
        return StringUtils.join(parts, separator);
    }

    /**
     * Verbindet die Elemente der Collection.
     *
     * @param separator Trennzeichen, ohne Angabe ", "
     */
    public static String join(final Collection<?> items, final String... separator) {
        // Only the first separator is used; further ones are ignored.
        return StringUtils.join(items, separator.length > 0 ? separator[0] : ", ");
    }

    /**
     * Entfernt umschliessende Anfuehrungszeichen.
     *
     * @param quotes die Anfuehrungszeichen, ohne Angabe das doppelte
     */
    public static String removeQuotes(final String str, final String... quotes) {
        if (str == null) {
            return null;
        }
        String result = str.trim();
        // Each quote kind is removed at most once, in the given order. Trimming happens only
        // before, so "\" a \"" gives " a ".
        for (final String q : quotes.length > 0 ? quotes : new String[] { "\"" }) {
            // The length check keeps a lone quote: "\"" is returned unchanged, not as "".
            if (result.length() >= 2 * q.length() && result.startsWith(q) && result.endsWith(q)) {
                result = result.substring(q.length(), result.length() - q.length());
            }
        }
        return result;
    }

    /** wie {@link #removeQuotes(String, String...)} */
    public static String stripQuotes(final String str, final String... quotes) {
        return removeQuotes(str, quotes);
    }

    /** @return true fuer "true", "yes", "on", "ja" und "1" (Gross-/Kleinschreibung egal) */
    public static boolean isTrue(final String value) {
        if (value == null) {
            return false;
        }
        final String v = value.trim();
        // Only "1" counts among numbers; "2" or "01" give false.
        return "true".equalsIgnoreCase(v) || "yes".equalsIgnoreCase(v) || "on".equalsIgnoreCase(v)
                || "ja".equalsIgnoreCase(v) || "1".equals(v);
    }

    /** @throws NumberFormatException wenn value keine Zahl ist */
    public static long toLong(final String value) {
        return Long.parseLong(value.trim());
    }

    /** @return die Zahl, dflt wenn value keine ist */
    public static int toInt(final String value, final int dflt) {
        // Unparsable text gives dflt, e.g. (" 42 ", 0) gives 42 and ("4x", 7) gives 7.
        return value == null ? dflt : NumberUtils.toInt(value.trim(), dflt);
    }

    /** Bytes der Zeichen 0..255 (ISO-8859-1). */
    public static byte[] toBytes(final String str) {
        // Characters above 255 cannot be encoded and become '?'.
        return str.getBytes(StandardCharsets.ISO_8859_1);
    }

    public static String randomAlphanumeric(final int count) {
        return RandomStringUtils.randomAlphanumeric(count);
    }

    /** Pfad mit den Trennzeichen des Systems, ohne umschliessende Leerzeichen; null bleibt null. */
    public static String normalize(final String path) {
        return path == null ? null : FilenameUtils.separatorsToSystem(path.trim());
    }

    /** @return Klasse und Meldung der Exception */
    public static String describeException(final Throwable t) {
        // A null message is shown as "null".
        return t == null ? "" : t.getClass().getSimpleName() + ": " + t.getMessage();
    }

    /** @return true, wenn str mit einem der Praefixe beginnt */
    public static boolean startsWithAny(final String str, final boolean ignoreCase, final String... prefixes) {
        if (str == null) {
            return false;
        }
        for (final String prefix : prefixes) {
            // An empty prefix matches every str; a prefix longer than str never matches.
            if (prefix != null && str.regionMatches(ignoreCase, 0, prefix, 0, prefix.length())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param text     der Text
     * @param marker   nur hinter dem ersten Vorkommen davon wird gesucht; null: im ganzen Text
     * @param search   der gesuchte Text
     * @param minCount so oft muss search mindestens vorkommen
     */
    public static boolean containsText(final CharSequence text, final String marker, final String search, final int minCount) {
        if (text == null || search == null) {
            return false;
        }
        String str = text.toString();
        if (marker != null) {
            final int i = str.indexOf(marker);
            if (i < 0) {
                return false;
            }
            // Counting starts after the first marker. For example, text "aXbXb" with marker "X"
            // and search "b" counts 2.
            str = str.substring(i + marker.length());
        }
        return StringUtils.countMatches(str, search) >= minCount;
    }

    /** Vergleicht zwei Texte (null-sicher) nach der Vergleichsart. */
    public static boolean compare(final String a, final String b, final BaseConstants.CompareTyp typ) {
        // null sorts before every non-null text, and two nulls are equal. compareTo is
        // case-sensitive.
        final int c = a == null ? (b == null ? 0 : -1) : (b == null ? 1 : a.compareTo(b));
        switch (typ) {
            case EQUAL:
                return c == 0;
            case NOT_EQUAL:
                return c != 0;
            case LESS:
                return c < 0;
            case GREATER:
                return c > 0;
            default:
                throw new IllegalArgumentException("compare: " + typ);
        }
    }

    /**
     * @param withValues false: nur die Schluessel (Werte koennen Kennwoerter sein)
     */
    public static String toDisplayString(final Properties props, final boolean withValues) {
        if (props == null) {
            return "null";
        }
        // The TreeSet sorts the keys for a stable output, which requires mutually comparable keys.
        return withValues ? props.toString() : new TreeSet<Object>(props.keySet()).toString();
    }

    /** null-sicheres trim */
    public static String trim(final String str) {
        return str == null ? null : str.trim();
    }

    /**
     * Bereinigt einen gelesenen Wert (z.B. einen Pfad aus einer Properties-Datei): ohne
     * umschliessende Leerzeichen und Anfuehrungszeichen; null bleibt null.
     */
    public static String clean(final String str) {
        // Only double quotes are removed, once.
        return removeQuotes(str);
    }
}
