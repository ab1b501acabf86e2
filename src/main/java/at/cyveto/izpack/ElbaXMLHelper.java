/*
 * Reads yes/no style XML attributes case-insensitively. Each check upper-cases the value and
 * compares it to four accepted spellings. A missing attribute becomes "" and matches neither set,
 * so for "maybe" or a missing attribute both methods return false.
 */
package at.cyveto.izpack;

import com.izforge.izpack.adaptator.IXMLElement;

public class ElbaXMLHelper {
	public static final String YES_VALUE = "YES";
	public static final String NO_VALUE = "NO";
	public static final String TRUE_VALUE = "TRUE";
	public static final String FALSE_VALUE = "FALSE";
	public static final String ON_VALUE = "ON";
	public static final String OFF_VALUE = "OFF";
	public static final String ONE_VALUE = "1";
	public static final String ZERO_VALUE = "0";

	/**
	 * True for "yes", "True", "ON" or "1"; any other text, including "", gives false.
	 */
	public static boolean isAttributeTrue(IXMLElement e, String attributeName) {
		String value = e.getAttribute(attributeName, "").toUpperCase();
		boolean isTrue = false;
		if (YES_VALUE.equals(value))
			isTrue = true;
		else if (TRUE_VALUE.equals(value))
			isTrue = true;
		else if (ON_VALUE.equals(value))
			isTrue = true;
		else if (ONE_VALUE.equals(value))
			isTrue = true;
		return isTrue;
	}

	/**
	 * True for "no", "False", "off" or "0". A false result therefore means "not explicitly off"
	 * rather than "on".
	 */
	public static boolean isAttributeFalse(IXMLElement e, String attributeName) {
		try {
			String value = e.getAttribute(attributeName, "").toUpperCase();
			boolean isFalse = false;
			if (NO_VALUE.equals(value))
				isFalse = true;
			else if (FALSE_VALUE.equals(value))
				isFalse = true;
			else if (OFF_VALUE.equals(value))
				isFalse = true;
			else if (ZERO_VALUE.equals(value))
				isFalse = true;
			return isFalse;
		} catch (ElbaXMLHelperException e1) {
			return false;
		}
	}
}
