package at.cyveto.elb_base.tools;

import java.util.regex.Pattern;

/**
 * Null-sichere Hilfsmethoden fuer Zeichenketten.
 */
public final class StringTools {

    private StringTools() {
    }

    /** printf-artiges Formatieren ({@link String#format}). */
    public static String format(final String fmt, final Object... args) {
        return String.format(fmt, args);
    }

    /** @return Laenge, 0 fuer null */
    public static int length(final CharSequence s) {
        return s == null ? 0 : s.length();
    }

    /** @return true, wenn text nicht null ist und part enthaelt */
    public static boolean contains(final String text, final String part) {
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
            sb.append(allowed.indexOf(c) >= 0 ? c : repl);
        }
        return sb.toString();
    }
}
