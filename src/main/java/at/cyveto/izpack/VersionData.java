package at.cyveto.izpack;

import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.tools.CommonVersionInfo;

/**
 * Version einer Installation: Installationsverzeichnis, Hauptversion (z.B. "5500"), Subversion
 * (z.B. "R00003"), Buildnummer und Anzeigetext.
 */
public class VersionData {

	private final String installPath;
	private final String major;
	private final String subversion;
	private final String buildNumber;
	private final String versionString;

	public VersionData(final String installPath, final String major, final String subversion, final String buildNumber,
			final String versionString) {
		this.installPath = installPath;
		this.major = major;
		this.subversion = subversion;
		this.buildNumber = buildNumber;
		this.versionString = versionString;
	}

	private CommonVersionInfo toVersionInfo() {
		return new CommonVersionInfo(major, subversion);
	}

	public String getInstallPath() {
		return installPath;
	}

	public String getMajor() {
		return major;
	}

	/**
	 * @throws NumberFormatException wenn die Hauptversion keine Zahl ist
	 */
	public int getVersionNumber() {
		// Only the major version is parsed: "5500" gives 5500.
		return Integer.parseInt(major);
	}

	public String getBuildNumber() {
		return buildNumber;
	}

	/** @return der Anzeigetext, ohne eigenen Text die formatierte Version */
	public String getVersionString() {
		// Without its own display text, the version is formatted as non-demo and without a build
		// number.
		return versionString != null ? versionString : getVersionText(false, false);
	}

	/**
	 * @param demo            Demo-Version
	 * @param withBuildNumber die Buildnummer anhaengen, falls bekannt
	 */
	public String getVersionText(final boolean demo, final boolean withBuildNumber) {
		final String label = toVersionInfo().formatLabel(demo);
		// The build suffix, e.g. " (Build 123)", is added only when asked for and the build number
		// is not null.
		return withBuildNumber && buildNumber != null ? label + " (Build " + buildNumber + ")" : label;
	}

	/** @return true, wenn die Setup-Version mindestens so neu ist wie diese installierte Version */
	public boolean allowsUpdateFrom(final VersionData setup) {
		// A null setup never allows the update.
		return setup != null && toVersionInfo().isNotNewerThan(setup.toVersionInfo());
	}

	/** Schreibt VERSION und SUBVERSION in die Properties-Datei. */
	public boolean writeTo(final CommonFile configFile) {
		return toVersionInfo().saveTo(configFile);
	}

	@Override
	public String toString() {
		// Gives "5500 / R00003 / 17", or "5500 / R00003" without a build number.
		return major + " / " + subversion + (buildNumber == null ? "" : " / " + buildNumber);
	}
}
