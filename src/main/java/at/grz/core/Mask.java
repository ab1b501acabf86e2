package at.grz.core;

import at.cyveto.elb_base.BaseConstants;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormatSymbols;

/**
 * <code>Mask</code> formats and parses numeric values according to a pattern.
 * Mask is a generic field allowing values from a specific set. The specific set is always a numeric set.
 */
public class Mask {

    /**
     * Fallback values; the static block below replaces both with the default locale's symbols at
     * class load.
     */
    private static char decimalSeparator = ',';

    private static char groupingSeparator = '.';

    static {
        // Read once from the default locale, so a later Locale.setDefault does not update these
        // fields or localize.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        decimalSeparator = symbols.getDecimalSeparator();
        groupingSeparator = symbols.getGroupingSeparator();
    }

    /**
     * this zeroDigits are used to generate the leading zeros for the integerDigits in function
     * formatValue (String s, boolean b)
     */
    private final char[] zeroDigits = ("0000000000" + "0000000000" + "0000000000" + "0000000000"
            + "0000000000" + "0000000000" + "0000000000" + "0000000000").toCharArray();

    /**
     * pattern to format the value
     */
    private String pattern = null;

    /**
     * Counts '0' and '#' before 'K'. formatValue pads leading zeros from the 80-character
     * zeroDigits, so more than 80 integer digits overflows that array.
     */
    private int integerDigits = 0;

    private int fractionDigits = 0;

    private boolean allowsNegative = false;

    /**
     * True when the pattern starts with '-', false when the sign goes at the end; it only matters
     * while allowsNegative is true.
     */
    private boolean negativeLeading = false;

    /**
     * Per-instance copies of the locale separators; setDecimalChar and setGroupingChar affect only
     * this mask.
     */
    private char decimalChar = '\0';

    private char groupingChar = '\0';

    /**
     * concatenate this literal string at the end of the string value
     */
    private String literalSuffix = null;


    /**
     * concatenate this literal string at the end of a negative string value
     */
    private String altLiteralSuffix = null;


    /**
     * @return the decimal separator form {@link DecimalFormatSymbols}.
     * @see DecimalFormatSymbols#getDecimalSeparator()
     */
    public static char getDecimalSeparator() {

        return decimalSeparator;
    }


    /**
     * @return the grouping separator form {@link DecimalFormatSymbols}.
     * @see DecimalFormatSymbols#getGroupingSeparator()
     */
    public static char getGroupingSeparator() {

        return groupingSeparator;
    }


    public Mask() {
        super();
        decimalChar = decimalSeparator;
        groupingChar = groupingSeparator;
    }


    /**
     * An empty pattern throws StringIndexOutOfBoundsException in applyPattern, and a null pattern
     * throws NullPointerException.
     */
    public Mask(String pattern) {
        this();
        applyPattern(pattern);
    }


    public char getDecimalChar() {

        return decimalChar;
    }


    public void setDecimalChar(char ch) {

        decimalChar = ch;
    }


    public char getGroupingChar() {

        return groupingChar;
    }


    public void setGroupingChar(char ch) {

        groupingChar = ch;
    }


    /**
     * Returns the input string localized for the current locale.
     * If the locale uses a comma as a decimal separator instead of "." it will be returned with a ",".
     *
     * @param s input string
     * @return changed String
     */
    public static String localize(String s) {

        // Only '.' is swapped and grouping characters are left alone; with ',' as separator,
        // "1234.5" becomes "1234,5".
        if (decimalSeparator != '.') {
            return s.replace('.', decimalSeparator);
        }

        return s;
    }


    /**
     * The pattern symbols are
     * '0': value of this symbol is returned or the minimum number of zeros is written.
     * '#': value of this symbol is returned or no zero is written at this position.
     * '-': value of this symbol is returned or the sign.
     * 'K': decimal character.
     * 'T': grouping character.
     * <p/>
     * Text starting with the first '[' is used as literal suffix.
     */
    public void applyPattern(String p) {

        // Only a '[' after the first character starts a suffix; at index 0 the whole text stays
        // the pattern. The brackets stay in the suffixes. Example: "-#T##0K00[ S][ H]" gives
        // pattern "-#T##0K00", literalSuffix "[ S]" and altLiteralSuffix "[ H]". With a single
        // bracket group both suffixes are the same.
        int k = p.indexOf('[');
        if (k > 0) {
            pattern = p.substring(0, k);
            literalSuffix = p.substring(k);
            k = literalSuffix.indexOf('[', 1);
            if (k > 0) {
                altLiteralSuffix = literalSuffix.substring(k);
                literalSuffix = literalSuffix.substring(0, k);
            } else {
                altLiteralSuffix = literalSuffix;
            }
        } else {
            pattern = p;
        }

        boolean decSign = false;
        int length = pattern.length();
        allowsNegative = false;
        negativeLeading = false;
        integerDigits = 0;
        fractionDigits = 0;

        k = 0;
        if (pattern.charAt(k) == '-') {
            allowsNegative = true;
            negativeLeading = true;
            ++k;
        }

        while (k < length) {
            switch (pattern.charAt(k)) {
                case '0':
                case '#':
                    if (decSign) {
                        ++fractionDigits;
                    } else {
                        ++integerDigits;
                    }
                    break;
                case '-':
                    // A '-' counts only as the last character, where it moves the sign to the end
                    // and overrides a leading '-'; a '-' anywhere else is ignored.
                    if (k == length - 1) {
                        allowsNegative = true;
                        negativeLeading = false;
                    }
                    break;
                // Digits after 'K' count as fraction digits, and 'T' or any other character adds
                // nothing. Example: "-#T##0K00" gives 4 integer digits, 2 fraction digits and a
                // leading sign.
                case 'K':
                    decSign = true;
                    break;
                default:
                    /* do nothing */
            }
            ++k;
        }
    }


    /**
     * @return the pattern from the mask.
     */
    public String getPattern() {

        return pattern;
    }


    /**
     * The format methods return null when the result does not match the mask; 1234 under "##0K00"
     * has 4 integer digits for 3 places.
     */
    public String format(int value) {

        boolean sign = false;
        String s = null;

        if (value < 0) {
            sign = true;
            value = -value;
        }
        s = String.valueOf(value);

        return applySign(s, sign);
    }


    public String format(long value) {

        boolean sign = false;
        String s = null;

        if (value < 0) {
            sign = true;
            value = -value;
        }
        s = String.valueOf(value);

        return applySign(s, sign);
    }


    public String format(BigInteger value) {

        boolean sign = false;
        String s = null;

        if (value.signum() < 0) {
            sign = true;
            value = value.negate();
        }
        s = value.toString();

        return applySign(s, sign);
    }


    public String format(BigDecimal value) {

        boolean sign = false;
        String s = null;

        if (value.signum() < 0) {
            sign = true;
            value = value.negate();
        }
        s = value.toString();

        return applySign(s, sign);
    }


    public String format(double value) {

        boolean sign = false;
        String s = null;

        if (value < 0) {
            sign = true;
            value = -value;
        }
        // Cut to fractionDigits without rounding, then padded with zeros; with 2 digits, "3.14159"
        // becomes "3.14" and "3" becomes "3.00".
        s = Variant.formatDouble(value);
        s = truncateOrPad(s, fractionDigits);

        return applySign(s, sign);
    }


    private final String applySign(String s, boolean sign) {

        int k = 0;

        // Converted first so that the search below and isValid see the mask's own separator.
        if (decimalChar != '.') {
            s = s.replace('.', decimalChar);
        }

        k = s.indexOf(decimalChar);
        // Truncates and never rounds: with 2 fraction digits, "1,999" becomes "1,99".
        if (k >= 0 && s.length() - k - 1 > fractionDigits) {
            s = s.substring(0, k + fractionDigits + 1);
        }

        // The sign is added before validation, so a negative value under a mask without '-' yields
        // null.
        if (sign) {
            if (negativeLeading) {
                s = "-" + s;
            } else {
                s = s + "-";
            }
        }

        if (!isValid(s)) {
            return null;
        }

        return s;
    }


    /**
     * Counts digits only; the separator, sign and grouping characters are not included.
     */
    public int getMaxLength() {

        return integerDigits + fractionDigits;
    }


    public int getFractionDigits() {

        return fractionDigits;
    }


    /**
     * Returns allowsNegative, so it is also true when the pattern puts the minus at the end.
     */
    public boolean hasLeadingMinus() {

        return allowsNegative;
    }


    /**
     * Example: "-#T##0K00" gives 4 + 2 + 1 + 1 = 8; grouping characters are not counted.
     */
    public int getMaxLengthWithSigns() {

        int length = integerDigits + fractionDigits;
        if (fractionDigits > 0) {
            ++length; // consider the decimal point
        }

        if (allowsNegative) {
            ++length; // consider minus sign
        }

        return length;
    }


    /**
     * @return <code>true</code> if <code>s</code> matches the mask.
     */
    public boolean isValid(String s) {

        boolean rc = true;
        boolean decimal = false;
        boolean sign = false;
        int i = 0;
        int maxLen = s.length();
        int isize = integerDigits;
        int fsize = fractionDigits;
        char ch;

        // A mask without a pattern, or an empty string, counts as valid.
        if (pattern == null || maxLen == 0) {
            return true;
        }

        // A leading '-' is accepted only when the pattern starts with '-'.
        if (s.charAt(i) == '-' && allowsNegative && negativeLeading) {
            sign = true;
            ++i;
        }

        // Grouping characters fail here, so callers strip them first, and leading zeros count as
        // integer digits. Under "-#T##0K00", "-1234,56" passes and "12345" fails.
        while (i < maxLen && rc) {
            ch = s.charAt(i);
            if (ch >= '0' && ch <= '9') {
                if (decimal) {
                    if (--fsize < 0) {
                        rc = false;
                    }
                } else {
                    if (--isize < 0) {
                        rc = false;
                    }
                }
            } else if (ch == decimalChar) {
                // A second separator fails, as does any separator when the mask has no fraction
                // digits; "12," with nothing after the separator passes.
                if (fractionDigits == 0 || decimal) {
                    rc = false;
                } else {
                    decimal = true;
                }
            } else if (ch == '-') {
                // A minus anywhere but the start passes only as the last character of a
                // trailing-sign mask.
                if (!allowsNegative || sign || (negativeLeading || i < maxLen - 1)) {
                    rc = false;
                }
            } else {
                rc = false;
            }
            ++i;
        }

        return rc;
    }


    /**
     * Database data contain no grouping characters. For data display
     * grouping has to be added. On data input, grouping has to be skipped. The method
     * skips all grouping characters in the value and recomputes the caret position.
     * Leading '0' characters are stripped as well, which also decrements the caret position.
     *
     * @param s   the masked string
     * @param pos if <code>null</code>, no things happen with the caret, otherwise pos is the caret
     *            position. If <code>pos</code> is given, it is recalculated after the stripping has ended.
     * @return the input string with skipped grouping characters and with corrected <code>pos</code>.
     */
    public String stripGrouping(String s, CaretPos pos) {

        boolean doStrip = false;
        boolean stripZeros = true;
        int caret = 0;
        int maxLen = s.length();
        char ch;
        String result = s;

        // If pos is NULL, simply strip Grouping and do nothing more
        if (pos != null) {
            caret = pos.getPosition();
        }

        // With '.' grouping and ',' decimal, "0.001.234,50" becomes "1234,50" and the caret moves
        // 5 left; "000" becomes "0", and "-007" becomes "-7".
        for (int i = 0; i < maxLen; ++i) {
            doStrip = false;
            ch = result.charAt(i);

            // The bounds use the current length, which shrinks as characters are removed.
            if (ch == '-') { // only keep it in front of or behind the value
                if (i > 0 && i < maxLen - 1) {
                    doStrip = true;
                }
            } else if (ch == '0') {
                // Keeps the last zero of a leading run when it is the final character or stands
                // before the separator, so "0,5" stays "0,5".
                if (i == maxLen - 1 || result.charAt(i + 1) == decimalChar) { // single 0
                    stripZeros = false;
                }
                doStrip = stripZeros;

            } else if ((ch <= '0' || ch > '9') && ch != decimalChar) {
                // grouping char or any non numeric char
                doStrip = true;
            } else {
                // The first nonzero digit or the separator ends leading-zero stripping, and later
                // zeros are kept.
                stripZeros = false;
                doStrip = false;
            }

            if (doStrip) {
                --caret; // decrement position
                result = result.substring(0, i) + result.substring(i + 1);
                // Stepping back re-reads the character that moved into slot i.
                --i;
                --maxLen;
            }
        }

        if (pos != null) {
            // More characters can be removed than stood before the caret, so it is clamped at 0.
            if (caret < 0) {
                caret = 0;
            }
            pos.setPosition(caret);
        }

        return result;
    }


    /**
     * I reformat the value for displaying within a text field.
     *
     * @param s       Value string to be formatted.
     * @param postfix <code>true</code> if a <code>literalSuffix</code>
     *                or <code>altLiteralSuffix</code> should be appended.
     * @return the formatted value.
     */
    public String formatValue(String s, boolean postfix) {

        int length = 0;
        int wrtPos = 0;
        int srcPos = 0;
        boolean leadingZeros = true;
        int destLength = 0;
        char out_ch;
        char chdata;
        char ch;
        int i;
        boolean sign = false;

        // null formats as an empty string, while an empty string formats as zero, for example
        // "0,00" under "#T##0K00".
        if (s == null) {
            return "";
        }

        length = s.length();
        StringBuffer data = new StringBuffer(s);

        // negative sign is located in front of or behind the value.
        // Remove it to handle only positive values
        if (length > 0) {
            if (data.charAt(0) == '-') {
                sign = true;
                --length;
                data.delete(0, 1);
            } else if (data.charAt(length - 1) == '-') {
                sign = true;
                --length;
                data.delete(length, data.length());
            }
        }

        // search for the decimal point to get its position in the value
        for (i = 0; i < length; ++i) {
            // Leaves i as the count of integer digits: the separator index, or the length when
            // there is no separator.
            if (data.charAt(i) == decimalChar) {
                break;
            }
        }

        // insert additional leading zeros for the integer part when needed
        if (integerDigits > i) {
            // Pads so the integer part lines up with the pattern; "5" under "#T##0K00" becomes
            // "0005".
            data.insert(0, String.valueOf(zeroDigits, 0, integerDigits - i));
        }

        destLength = pattern.length();
        length = data.length();
        StringBuffer destination = new StringBuffer();

        // With ',' and '.', "1234,5" under "#T##0K00" gives "1.234,50", and "5" gives "5,00"
        // because '#' drops leading zeros and 'T' is skipped until a significant digit appears.
        while (wrtPos < destLength) {
            out_ch = '\0';
            ch = '\0';
            chdata = pattern.charAt(wrtPos);

            if (srcPos < length) {
                ch = data.charAt(srcPos);
            }

            if (chdata == '-') {
                // With a negative value every '-' in the pattern writes a minus; otherwise only an
                // inner '-' does, and only after a significant digit.
                if ((sign || (wrtPos > 0 && wrtPos < destLength - 1)) && (sign || !leadingZeros)) {
                    out_ch = '-';
                }
            } else if (chdata == '#') {
                if (srcPos < length) {
                    // Zeros are dropped until the first nonzero digit; after that every digit is
                    // copied.
                    if (ch > '0' || !leadingZeros) {
                        leadingZeros = false;
                        out_ch = ch;
                    }
                    ++srcPos;
                } else {
                    out_ch = '0'; // after the decimal point also trailing zeros are required
                }

            } else if (chdata == '0') {
                if (srcPos < length) {
                    // '0' always writes the digit and ends leading-zero suppression.
                    leadingZeros = false;
                    out_ch = ch;
                    ++srcPos;
                } else {
                    out_ch = '0';
                }
            } else if (chdata == 'K') {
                if (srcPos < length) {
                    ++srcPos;    // skip the separator
                }
                // always insert the separator.
                out_ch = decimalChar;
            } else if (chdata == 'T') {
                if (!leadingZeros) {
                    out_ch = groupingChar;
                }
            } else { // it is fixed text
                // Literal pattern text is held back, like 'T', until a significant digit has been
                // written.
                if (!leadingZeros) {
                    out_ch = chdata;
                }
            }
            if (out_ch != '\0') {
                destination.append(out_ch);
            }
            ++wrtPos;
        }
        if (postfix) {
            // Negative values take altLiteralSuffix, which equals literalSuffix when the pattern
            // had only one bracket group; the brackets are appended too.
            if (sign && altLiteralSuffix != null) {
                destination.append(altLiteralSuffix);
            } else {
                if (literalSuffix != null) {
                    destination.append(literalSuffix);
                }
            }
        }
        return destination.toString();
    }


    /**
     * converts the <code>String</code> representation of an integer into an integer.
     * A check is done whether the <code>String</code> is valid against this mask or not.
     *
     * @param s the <code>String</code> representation of an integer
     * @return the integer
     */
    public int getInt(String s) throws InvalidMaskException {

        String str = null;
        int ii = 0;

        // Empty input returns 0 without validation.
        if (s.length() == 0) {
            return 0;
        }

        // Fraction digits are cut off, not rounded: "12,7" yields 12.
        str = parseNumber(s, 0);
        if (str == null) {
            throw new InvalidMaskException("invalid value on BMask.getInt()");
        }

        try {
            ii = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            // Values beyond the int range also end up here.
            throw new InvalidMaskException("invalid value on BMask.getInt()");
        }


        return ii;
    }


    /**
     * converts the <code>String</code> representation of a long into a long.
     * A check is done whether the <code>String</code> is valid against this mask or not.
     *
     * @param s the <code>String</code> representation of a long
     * @return the long
     */
    public long getLong(String s) throws InvalidMaskException {

        String str = null;
        long l = 0;

        if (s.length() == 0) {
            return 0;
        }

        str = parseNumber(s, 0);
        if (str == null) {
            throw new InvalidMaskException("invalid value on BMask.getLong()");
        }

        try {
            l = Long.parseLong(str);
        } catch (NumberFormatException e) {
            throw new InvalidMaskException("invalid value on BMask.getLong()");
        }


        return l;
    }


    /**
     * converts the <code>String</code> representation of a double into a double.
     * A check is done whether the <code>String</code> is valid against this mask or not.
     *
     * @param s the <code>String</code> representation of a double
     * @return the double
     */
    public double getDouble(String s) throws InvalidMaskException {

        String str = null;
        double d = 0;

        if (s.length() == 0) {
            return 0;
        }

        // Padded or cut to fractionDigits before parsing, as in truncateOrPad.
        str = parseNumber(s, fractionDigits);
        if (str == null) {
            throw new InvalidMaskException("invalid value on BMask.getDouble()");
        }

        try {
            d = Double.parseDouble(str);
        } catch (NumberFormatException e) {
            throw new InvalidMaskException("invalid value on BMask.getDouble()");
        }

        return d;
    }


    /**
     * converts the <code>String</code> representation of a <code>BigInteger</code> into a <code>BigInteger</code>.
     * A check is done whether the <code>String</code> is valid against this mask or not.
     *
     * @param s the <code>String</code> representation of a <code>BigInteger</code>
     * @return the <code>BigInteger</code>
     */
    public BigInteger getBigInteger(String s) throws InvalidMaskException {

        String str = null;
        BigInteger value = null;

        if (s.length() == 0) {
            return BigInteger.ZERO;
        }

        str = parseNumber(s, 0);
        if (str == null) {
            throw new InvalidMaskException("invalid value on BMask.getBigInteger()");
        }

        try {
            value = new BigInteger(str);
        } catch (NumberFormatException e) {
            throw new InvalidMaskException("invalid value on BMask.getBigInteger()");
        }

        return value;
    }


    /**
     * converts the <code>String</code> representation of a <code>BigDecimal</code> into a <code>BigDecimal</code>.
     * A check is done whether the <code>String</code> is valid against this mask or not.
     *
     * @param s the <code>String</code> representation of a <code>BigDecimal</code>
     * @return the <code>BigDecimal</code>
     */
    public BigDecimal getBigDecimal(String s) throws InvalidMaskException {

        String str = null;
        BigDecimal value = null;

        if (s.length() == 0) {
            // Empty input returns this constant without validation.
            return BaseConstants.DEFAULT_BIG_DECIMAL;
        }

        // The result's scale equals fractionDigits: with 2, "12,5" gives 12.50.
        str = parseNumber(s, fractionDigits);
        if (str == null) {
            throw new InvalidMaskException("invalid value on BMask.getBigDecimal()");
        }

        try {
            value = new BigDecimal(str);
        } catch (NumberFormatException e) {
            throw new InvalidMaskException("invalid value on BMask.getBigDecimal()");
        }

        return value;
    }


    /**
     * Returns null when the stripped text fails isValid; otherwise a plain Java number string with
     * '.' and a leading sign, cut or padded to the given number of fraction digits.
     */
    private final String parseNumber(String s, int digits) {

        int l = 0;
        String str = null;

        // remove the grouping characters
        str = stripGrouping(s, null);
        // The length is taken after stripping; the separator swap below keeps it unchanged.
        l = str.length();

        // Must run on the stripped text, since isValid rejects grouping characters, and before the
        // swap to '.', since it looks for decimalChar.
        if (l == 0 || !isValid(str)) {
            return null;
        }

        // replace the decimal separator by '.'
        if (decimalChar != '.') {
            str = str.replace(decimalChar, '.');
        }

        // move a trailing minus sign in front of the number
        if (str.charAt(l - 1) == '-') {
            // Java's number parsers accept only a leading sign: "1234,5-" becomes "-1234.5".
            str = '-' + str.substring(0, l - 1);
        }

        return truncateOrPad(str, digits);
    }


    /**
     * Works on '.' only and truncates without rounding. ("3.14159", 2) gives "3.14", ("3", 2)
     * gives "3.00", and ("3.5", 0) gives "3".
     */
    protected String truncateOrPad(String str, int digits) {

        int exstingDigits = 0;
        int lenOfDecPoint = 0;

        // strip the digits after the decimal point
        lenOfDecPoint = str.lastIndexOf('.');

        if (lenOfDecPoint >= 0) {
            if (digits == 0) {
                --lenOfDecPoint; // remove also the decimal point
            }
            if (str.length() > lenOfDecPoint + digits + 1) {
                return str.substring(0, lenOfDecPoint + digits + 1);
            }
        }

        // add the trailing zeros until digits are reached
        if (digits > 0) {
            if (lenOfDecPoint > 0) { // without the decimal point
                exstingDigits = str.length() - lenOfDecPoint - 1;
            }
            if (digits > exstingDigits) {
                StringBuilder builder = new StringBuilder(str);
                if (lenOfDecPoint < 0) {
                    builder.append('.');
                }
                for (int i = exstingDigits; i < digits; ++i) {
					builder.append('0');
				}
                str = builder.toString();
            }
        }
        return str;
    }


	/**
	 * XORs each character with (salt & mask) while salt rises by one per character; running it
	 * again with the same starting salt restores the input.
	 */
	public static String toString(String s, int salt)
	{
		// '+' binds tighter than '<<', so 4 << (1 + 4) = 128 and this is 127; the XOR with 32 then
		// gives 95.
		int RandomMask = ((2 + 2) << 1 + (2 + 2)) - 1;
		RandomMask = RandomMask ^ 32;

		int count = 0;
		int end = 0;
		char[] buffer = s.toCharArray();
		end = buffer.length;

		// xor each character with the masked, increasing salt
		while (count != end) {
			buffer[count] = (char) ((salt++ & RandomMask) ^ buffer[count]);
			count++;
		}

		// Interned, so equal results share one String instance.
		return String.valueOf(buffer, 0, end).intern();
	}
}
