/*
 * Models a product version as a numeric major string plus a subversion code whose first character
 * marks beta ('B') or release ('R') and whose remainder is a number. compareTo orders versions by
 * the first three major digits (through compareMajor), then places beta below non-beta, then
 * compares the numeric remainders of the subversions. The V5200, V5210 and V5310 constants hold a
 * placeholder subversion and serve only as major thresholds for the range checks. Instances are
 * read from and written to properties under the VERSION and SUBVERSION keys. formatLabel builds
 * the localized display text, and isNextSubversion checks the numbering rule between consecutive
 * subversion codes.
 */
package at.cyveto.elba_common.tools;

import at.cyveto.elb_base.tools.CommonTools;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.FileTools;
import at.cyveto.elba_common.io.PathCheck;
import at.cyveto.elba_common.logging.Log4JInit;
import at.cyveto.elba_common.resources.CommonResourceHandler;

import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Klasse zur Repräsentation der Versionsinformation
 * enthält zwei Elemente:
 * major: Hauptversion
 * subversion: 6-stellige Unterversionskennung
 * 
 */
final public class CommonVersionInfo implements Comparable<Object> {
	private static final Logger logger = Logger.getLogger(CommonVersionInfo.class);
    private static final String RELEASE_CANDIDATE_TAG = "RC";
    private static final String DUMMY_SUBVERSION = "DUMMY";
	
	/**
	 * Anzahl der Stellen der Major-Version, die verglichen werden
	 */
	public static final int MAJOR_LENGTH = 3;
	public static final int SUBVERSION_LENGTH = 6;
	public static final char BETA_PREFIX = 'B';
	public static final char RELEASE_PREFIX = 'R';
	public static final String RELEASE_CANDIDATE_SUBVERSION = "R00000";
	public static final int COMPARE_GREATER = 1;
	public static final int COMPARE_EQUAL = 0;
	public static final int COMPARE_LESS = -1;
    /**
     * Only the major part of these constants is meaningful; given to compareTo with an equal major
     * prefix, the placeholder remainder would be parsed and throw NumberFormatException.
     */
    public static final CommonVersionInfo V5200 = new CommonVersionInfo("5200", DUMMY_SUBVERSION);
    public static final CommonVersionInfo V5210 = new CommonVersionInfo("5210", DUMMY_SUBVERSION);
    public static final CommonVersionInfo V5310 = new CommonVersionInfo("5310", DUMMY_SUBVERSION);

	//Major Version
	public String major;
	//Subversion
	public String subversion;

	/**
	 * Prüfen ob die übergebene Version mindestens so neu ist wie diese
	 */
	public boolean isNotNewerThan(CommonVersionInfo compGuiVersion)
	{
		// A null argument yields false; otherwise the result is true when the argument compares
		// greater or equal, e.g. this 5200/R00003 against 5200/R00004 gives compareTo 1, so true.
		if (compGuiVersion == null)
		{
			return false;
		}
		try
		{
			int compResult = compGuiVersion.compareTo(this);
			return compResult >= 0;
		}
		catch (NumberFormatException e)
		{
			// A NumberFormatException from a non-numeric major or subversion remainder is logged
			// and treated as not newer.
			logger.error("Fehler bei Versionskennung: vorhandene Version: " + this + ", neue Version: " + compGuiVersion, e);
			return false;
		}
	}

	public boolean isComplete() {
		return ((major != null) && (subversion != null));
	}

	public boolean isBeta() {
		return ((subversion != null) && (subversion.length() >= 1) && (subversion.charAt(0) == BETA_PREFIX));
	}

	public boolean isRelease() {
		// The release candidate code R00000 also starts with 'R', so it is excluded here before
		// the prefix test.
		if (isReleaseCandidate())
		{
			return false;
		}

		return ((subversion != null) && (subversion.length() >= 1) && (subversion.charAt(0) == RELEASE_PREFIX));
	}

	/**
	 * equalsIgnoreCase means "r00000" also counts as a release candidate.
	 */
	public boolean isReleaseCandidate() {
		//noch nicht auf Einhaltung der Konvention der Versionskennungen getestet
		return ((subversion != null) && (subversion.equalsIgnoreCase(RELEASE_CANDIDATE_SUBVERSION)));
	}

	/**
	 * @param compare
	 * @return as specified for {@link Comparable}
	 * @throws NumberFormatException
	 * @see Comparable#compareTo(Object)
	 */
	//hier wird die Hauptversion auf die ersten drei Stellen zurückgeschnitten
	@Override
	public int compareTo(Object compare)
			throws NumberFormatException {
		// Every instance sorts above null.
		if (compare == null)
		{
			return COMPARE_GREATER;
		}
		
		if ( ! ( compare instanceof CommonVersionInfo ) ) {
			logger.error("CommonVersionInfo " + this + " kann nicht mit " + compare + " verglichen werden");
		}

		CommonVersionInfo compareInfo = (CommonVersionInfo) compare;

		// Only the first three major digits decide here, so "5210" and "5219" both become 521 and
		// the subversion decides.
		int majRes = compareMajor(compareInfo);
		if (majRes == COMPARE_GREATER) {
			// this > compare
			return COMPARE_GREATER;
		}
		else if (majRes == COMPARE_LESS) {
			// this < compare
			return COMPARE_LESS;
		}

		// With equal major prefixes a beta always sorts below a non-beta, e.g. "B00009" is less
		// than "R00001" whatever the numbers; a null subversion throws NullPointerException here.
		boolean thisBeta = subversion.startsWith("B");
		boolean compareBeta = compareInfo.subversion.startsWith("B");

		if (thisBeta && !compareBeta) {
			// this < compare
			return COMPARE_LESS;
		}
		else if (!thisBeta && compareBeta) {
			// this > compare
			return COMPARE_GREATER;
		}

		// The remainder after the one-character prefix is parsed as an int, so leading zeros
		// vanish ("R00012" gives 12); an empty or non-numeric remainder throws
		// NumberFormatException to the caller.
		String thisRest = subversion.substring(1, subversion.length());
		String compRest = compareInfo.subversion.substring(1, compareInfo.subversion.length());

		int thisRestInt = -1;
		int compRestInt = -1;

		thisRestInt = Integer.parseInt(thisRest);
		compRestInt = Integer.parseInt(compRest);

		if (thisRestInt > compRestInt) {
			// this > compare
			return COMPARE_GREATER;
		}
		else if (thisRestInt < compRestInt) {
			// this < compare
			return COMPARE_LESS;
		}
		else {
			// equal
			return COMPARE_EQUAL;
		}
	}

	public int compareMajor(CommonVersionInfo compare)
			throws NumberFormatException {
		if (compare == null)
		{
			return COMPARE_GREATER;
		}

		int majorThis = -1;
		int majorComp = -1;

		// StringUtils.left keeps at most three characters, so "5310" gives 531 while a shorter
		// "52" is parsed whole as 52; a null major reaches parseInt as null and throws
		// NumberFormatException.
		majorThis = Integer.parseInt(StringUtils.left(major, MAJOR_LENGTH));
		majorComp = Integer.parseInt(StringUtils.left(compare.major, MAJOR_LENGTH));
		logger.info("majorThis: " + majorThis);
		logger.info("majorComp: " + majorComp);
		if (majorThis > majorComp) {
			// this > compare
			return COMPARE_GREATER;
		}
		else if (majorThis < majorComp) {
			// this < compare
			return COMPARE_LESS;
		}
		else {
			// equal
			return COMPARE_EQUAL;
		}
	}
	
	/**
	 * compare major version
	 * 
	 * @param major
	 * @return major version at most 5200?
	 */
	public static boolean isAtMostV5200(String major)
	{
        // DUMMY as subversion, only the major version is compared
		try
		{
			//no version set? Then we have an old version...
			if (major == null)
			{
				// A missing major is taken as an old version and counts as at most 5200.
				return true;
			}

			CommonVersionInfo vi = new CommonVersionInfo(major, DUMMY_SUBVERSION);
			return vi.isAtMostV5200();
		}
		catch (CommonVersionInfoException e)
		{
			return false;
		}
	}
	
	public boolean isAtMostV5200()
	{
		// True when the first three digits are at most 520: "5209" gives 520 and qualifies, "5210"
		// gives 521 and does not.
		return (compareMajor(V5200) <= 0);
	}

	/**
	 * compare major version
	 * 
	 * @param major
	 * @return major version 5210 or higher, but lower than 5310?
	 */
	public static boolean isInV5210Range(String major)
	{
        // DUMMY as subversion, only the major version is compared
		try
		{
			//no version set? Then we have an old version...
			if (major == null)
			{
				return false;
			}

			CommonVersionInfo vi = new CommonVersionInfo(major, DUMMY_SUBVERSION);
			return vi.isInV5210Range();
		}
		catch (CommonVersionInfoException e)
		{
			return false;
		}
	}
	
	public boolean isInV5210Range()
	{
		// Accepts prefixes from 521 up to but excluding 531, e.g. "5299" (529) is in range and
		// "5310" (531) is not.
		return (compareMajor(V5210) >= 0 && compareMajor(V5310) < 0);
	}

    public static boolean isAtLeastV5310(String major)
    {
        // DUMMY as subversion, only the major version is compared
        try
        {
            //no version set? Then we have an old version...
            if (major == null)
            {
                return false;
            }

            CommonVersionInfo vi = new CommonVersionInfo(major, DUMMY_SUBVERSION);
            return vi.isAtLeastV5310();
        }
                catch (CommonVersionInfoException e)
                {
                        return false;
                }
    }
    
    public boolean isAtLeastV5310()
    {
            // True for prefixes of 531 or more, e.g. "5400" (540).
            return (compareMajor(V5310) >= 0);
    }

	
	/**
	 * A null config returns null; missing keys give an instance with null fields.
	 */
	public static CommonVersionInfo fromProperties(Properties config) {
		CommonVersionInfo info = null;
		try {
			if (config != null)
			{
				info = new CommonVersionInfo(config.getProperty("VERSION"), config.getProperty("SUBVERSION"));
			}
		}
		catch (CommonVersionInfoException e) {
			return null;
		}
		return info;
	}

	/**
	 * Returns false if the file cannot be loaded; the old values are read first so they can be
	 * written back if either update fails.
	 */
	public boolean saveTo(CommonFile configFile) {
		
		Properties config = FileTools.loadProps(configFile);
		if (config == null)
		{
			return false;
		}

		//alte Werte merken
		String oldMajor = config.getProperty("VERSION");
		String oldSubVers = config.getProperty("SUBVERSION");
		
		//neue Werte speichern
		boolean okMajor = FileTools.updateProp(config, "VERSION", getMajor(), configFile);
		
		// SUBVERSION is only written when VERSION succeeded, since && short-circuits.
		if (okMajor && FileTools.updateProp(config, "SUBVERSION", getSubversion(), configFile))
		{
			return true;
		}
		else
		{
			//alte Werte wiederherstellen
			FileTools.updateProp(config, "VERSION", oldMajor, configFile);
			// The results of the restoring writes are not checked; the method reports false either
			// way.
			FileTools.updateProp(config, "SUBVERSION", oldSubVers, configFile);
			return false;
		}
	}

	public CommonVersionInfo(String majorVersion, String subversionCode) {
		// These checks run only with assertions enabled; the subversion must be the placeholder,
		// empty or null, or start with 'B' or 'R' followed by a digit, since && binds tighter than
		// ||.
		assert CommonTools.isTrue(StringUtils.containsOnly(majorVersion, "0123456789"));
        assert CommonTools.isTrue(DUMMY_SUBVERSION.equals(subversionCode) || StringUtils.isEmpty(subversionCode)
            || (subversionCode.charAt(0) == BETA_PREFIX || subversionCode.charAt(0) == RELEASE_PREFIX)
            && subversionCode.charAt(1) >= '0' && subversionCode.charAt(1) <= '9');
		major = majorVersion;
		subversion = subversionCode;
	}

	public String getMajor() {
		return major;
	}

	public String getSubversion() {
		return subversion;
	}

	public int getSubversionNumber() {
		return parseSubversionNumber(subversion);
	}
	
	public static int parseSubversionNumber(String code) {
		// Assumes a one-character prefix: "B00007" gives 7; null throws NullPointerException and a
		// prefix-only or non-numeric code throws NumberFormatException.
		return Integer.parseInt(code.substring(1, code.length()));
	}

	/**
	 * <br>
	 * Kodiert Version als String.
	 */
	@Override
	public String toString() {
		return CommonResourceHandler.getString("ALLGEMEIN.Version.label") + "=" + major + "," + CommonResourceHandler.getString("ALLGEMEIN.Subversion.label") + "=" + subversion;
	}
	
	public String getDisplayName()
	{
		return formatLabel(false);
	}

	/**
	 * @param demo
	 * @return formatted version label
	 */
	public String formatLabel(boolean demo) {
		// Any exception while building, such as a major shorter than three characters, is logged
		// as a warning and null is returned.
		try {
			StringBuffer label = new StringBuffer();
			if (!StringUtils.isEmpty(major))
			{
				// Shows the first three major characters dotted, e.g. "5310" becomes "5.3.1 ";
				// later characters are dropped.
				label.append(major.charAt(0)).append(".");
				label.append(major.charAt(1)).append(".");
				label.append(major.charAt(2)).append(" ");
			}
			else
			{
				label.append(CommonResourceHandler.getString("ALLGEMEIN.Version.unknown")).append(" ");
			}
			// In demo mode the label holds the demo text, then "RC" for a release candidate or the
			// raw subversion.
			if (demo)
			{
				label.append(CommonResourceHandler.getString("CommonVersionInfo.Demo"));
				label.append(" / ");
				if (isReleaseCandidate())
				{
					label.append(RELEASE_CANDIDATE_TAG);
				}
				else
				{
					label.append(getSubversion());
				}
			}
			else
			{
				if (isReleaseCandidate())
				{
					label.append(CommonResourceHandler.getString("CommonVersionInfo.ReleaseCandidate"));
				}
				else if (!StringUtils.isEmpty(subversion))
				{
					if (isBeta())
					{
						label.append(CommonResourceHandler.getString("CommonVersionInfo.Beta")).append(" ");
						// For "B00007" this appends the beta text, then "7 / B00007".
						label.append(getSubversionNumber()).append(" / ");
						label.append(getSubversion());
					}
					else if (isRelease())
					{
						// A release shows only the raw code, e.g. "/ R00003".
						label.append("/ ").append(getSubversion());
					}
					else
					{
						label.append(CommonResourceHandler.getString("ALLGEMEIN.Subversion.unknownType")).append(" ");
						label.append(getSubversionNumber()).append(" / ");
						label.append(getSubversion());
					}
				}
				else
				{
					label.append(CommonResourceHandler.getString("ALLGEMEIN.Subversion.unknown")).append(" ");
				}
			}
			return label.toString();
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
			return null;
		}
	}
	
	public static boolean isNextSubversion(String cur, String next)
	{
		if (next == null)
		{
			return false;
		}
		
		try
		{
			// Without a current subversion, next must be a valid code numbered 0, i.e. a
			// six-character code such as "B00000" or "R00000".
			if (cur == null)
			{
				//first version: next subversion must be valid and have number 0
				if (!isValidSubversion(next))
				{
					return false;
				}
				
				return (parseSubversionNumber(next) == 0);
			}
			
			//check current subversion
			if (!isValidSubversion(cur))
			{
				return false;
			}
			
			// next is only parsed, not validated, so its length is not checked.
			int num = parseSubversionNumber(next);
			int curNum = parseSubversionNumber(cur);
			char nextType = next.charAt(0);
			
			//check new subversion
			if (cur.charAt(0) == BETA_PREFIX)
			{
				//cur = Beta x
	
				//next = Beta y --> x + 1 == y
				if (nextType == BETA_PREFIX)
				{
					// From beta, another beta must be numbered exactly one higher: "B00004" to
					// "B00005" is accepted.
					return ((curNum + 1) == num);
				}
				//next = Release y --> y == 1
				else 
				{
					// From beta, any non-beta next code is accepted only when numbered 1, e.g.
					// "B00004" to "R00001".
					return (num == 1);
				}
			}
			else if (cur.charAt(0) == RELEASE_PREFIX)
			{
				//next == Release y --> x + 1 == y
				if (nextType == RELEASE_PREFIX)
				{
					// From release, only a release numbered one higher is accepted: "R00004" to
					// "R00005"; a beta next is rejected.
					return ((curNum + 1) == num);
				}
				else
				{
					return false;
				}
			}
		}
		//diese Fehler sind dramatisch --> die Versionskennung ist beschädigt
		catch (NumberFormatException e)
		{
			logger.error("failed to parse subversions, minor: " + cur + ", nextMinor: " + next, e);
			return false;
		}
		
		return false;
	}
	
	public static boolean isValidSubversion(String subinfo) {
		try {
			// Requires exactly six characters with a 'B' or 'R' prefix; the remaining characters
			// are not checked for digits here.
			if ((subinfo == null) || (subinfo.length() != SUBVERSION_LENGTH))
			{
				return false;
			}
	
			char type = subinfo.charAt(0);
			boolean ok = (type == BETA_PREFIX) || (type == RELEASE_PREFIX);
			return ok;
		} catch (CommonVersionInfoException e) {
			return false;
		}
	}
	public static void main(String args[]) {
		Log4JInit.init();
		// Without a properties file argument the program logs usage and exits with -1.
		if (args.length == 0)
		{
			logger.info("usage: java at.cyveto.common.CommonVersionInfo <config>");
			System.exit(-1);
		}
		logger.info("test: format version label...");
		// Loads the given properties file without path checks and logs its display label.
		String label = fromProperties(FileTools.loadProps(new CommonFile(args[0],PathCheck.PATH_NO_CHECK))).getDisplayName();
		logger.info("version label: " + label);
		System.exit(0);
	}
}
