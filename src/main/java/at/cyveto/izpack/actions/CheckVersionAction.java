package at.cyveto.izpack.actions;

import at.cyveto.elb_base.properties.CommentedProperties;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.PathCheck;
import at.cyveto.izpack.IzPackUtil;
import at.cyveto.izpack.VariableAccess;
import at.cyveto.izpack.VersionData;

import java.io.File;

import org.apache.log4j.Logger;

public final class CheckVersionAction {

	private static final Logger log;

	static {
		Logger tmpLog = null;
		try {
			tmpLog = Logger.getLogger(CheckVersionAction.class);
		} catch (CheckVersionActionInitException egal) {
			// so what???
		} finally {
			log = tmpLog;
		}
	}

	/**
	 * Status codes returned by getInstallationStatus and matched in buildStatusMessage.
	 */
	public static final String MU_NOT_OK_RESULT = "ELBA5_VERSION_MU_NOT_OK";// "Multiuser NOK"
	public static final String EINZEL_NOT_OK_RESULT = "ELBA5_VERSION_EINZEL_NOT_OK";// "Einzelplatz NOK"
	public static final String MU_EINZEL_OK_RESULT = "ELBA5_VERSION_MU_EINZEL_OK";// "Multiuser und Einzelplatz OK"

	/**
	 * validate setup version with installed version
	 * 
	 * @param versionData_setup
	 * @param versionData_installed
	 * 
	 * @return true if compatible
	 */
	public static boolean isVersionCompatible(VersionData versionData_setup, VersionData versionData_installed) {
		try {
			// The compatibility decision is left entirely to IzPackUtil.checkVersion.
			return IzPackUtil.checkVersion(versionData_setup, versionData_installed);
		} catch (CheckVersionActionInitException egal) {
			// so what???
		}
		return false;
	}

	/**
	 * @param installedVersionData VersionData der installierten Version
	 */
	public static boolean isVersionValid(VersionData installedVersionData) {
		// The too-old rule is left entirely to IzPackUtil.checkVersionIfTooOld.
		return IzPackUtil.checkVersionIfTooOld(installedVersionData);
	}

	/**
	 * Zustand der installierten Version berücksichtigen, mögliche Zustände:
	 * MU_NOT_OK (wenn installierte Version Einzelplatz ist), EINZEL_NOT_OK
	 * (wenn installierte Version MU ist), MU_EINZEL_OK (wenn Installation und
	 * installierte Version das gleiche Fabrikat sind - d.h. beide MU oder beide
	 * Einzelplatz)
	 * 
	 * @param variables			InstallerVariablen
	 * @param installedVersionData  	VersionData der installierten Version
	 * 
	 * @return Status der installierten Version	
	 */
	public static String getInstallationStatus(VariableAccess variables, VersionData installedVersionData) {

		// installvariables.properties der installierten Version überprüfen
		// mögliche Zustände: MU_NOT_OK (wenn installierte Version Einzelplatz
		// ist), EINZEL_NOT_OK (wenn installierte Version MU ist), MU_EINZEL_OK
		// (wenn Installation und installierte Version das gleiche Fabrikat sind
		// - d.h. beide MU oder beide Einzelplatz)

		CommentedProperties commPropsInstalledVersion = IzPackUtil
				.loadCommentedProperties((File) new CommonFile(installedVersionData.getInstallPath()
						+ "\\UninstallerData\\installvariables.properties", PathCheck.PATH_NO_CHECK));

		// ist das aktuelle Setup eine Mulituser-Installation? 
		boolean isMU = IzPackUtil.isMultiuserInstallation(variables);
		
		// The installed version counts as multiuser exactly when its
		// UninstallerData\installvariables.properties holds this key; the value itself is not
		// inspected.
		String db = (String) commPropsInstalledVersion.get("ELBA5_MULTIUSER_DB_NAME");
		
		// Matching kinds give MU_EINZEL_OK; multiuser setup over single-user gives MU_NOT_OK,
		// single-user setup over multiuser gives EINZEL_NOT_OK.
		if ( isMU )
		{
			if ( db == null )
				// Installation (MU) -> Update auf Installation (noch kein MU installiert)
				return MU_NOT_OK_RESULT;	
			else
				return MU_EINZEL_OK_RESULT;					
		}else{
			if ( db != null)
				// Installation (Einzel) -> Update auf Installation (noch kein Einzel installiert)
				return EINZEL_NOT_OK_RESULT;
			else
				return MU_EINZEL_OK_RESULT;
		}
	}

	
	/**
	 * informiert über Qualifizierte Versionsprüfung (fixer x.x)
	 * 
	 * @param variables			InstallerVariables
	 * @param versionData_setup	VersionData der Setup-Version
	 * @param versionData_installed	VersionData der bereits installierten Version
	 * 
	 * @return Message zur Information
	 */
	public static String buildVersionConflictMessage(VariableAccess variables, VersionData versionData_setup,
			VersionData versionData_installed) {
		try {
			// Builds an HTML fragment: top text, a bold detail section, then one line each for the
			// setup and the installed version and build.
			StringBuilder builder = new StringBuilder(288);
			
			builder.append(variables.getMessage("ElbaPanel.error.message.top"));
			builder.append("<br/><br/>");
			appendMessageSection(builder,
					variables.getMessage("ElbaPanel.error.message.detail"),
					variables.getMessage("FindExistingInstallationsPanel.error.version.conflict"));
			builder.append(variables.getMessage("FindExistingInstallationsPanel.error.version.message.setupversion1")
					+ versionData_setup.getVersionNumber() + "," 
					+ variables.getMessage("FindExistingInstallationsPanel.error.version.message.setupversion2")
					+ versionData_setup.getBuildNumber());
			builder.append("<br/>");
			builder.append(variables.getMessage("FindExistingInstallationsPanel.error.version.message.installedversion1")
					+ versionData_installed.getVersionNumber() + "," 
					+ variables.getMessage("FindExistingInstallationsPanel.error.version.message.installedversion2")
					+ versionData_installed.getBuildNumber());

			return builder.toString();
		} catch (CheckVersionActionInitException egal) {
			// so what???
		}
		return null;
	}

	/**
	 * informiert wenn Versionsprüfung in der die Version geprüft wird
	 * 
	 * @param variables			InstallerVariables
	 * @param installedVersionData	VersionData der bereits installierten Version
	 * 
	 * @return Message zur Information
	 */
	public static String buildTooOldMessage(VariableAccess variables, VersionData installedVersionData) {
		try {
			StringBuilder builder = new StringBuilder();
			builder.append(variables.getMessage("ElbaPanel.error.message.top"));
			builder.append("<br/><br/>");
			// The installed version string sits between the detail1 and detail2 texts.
			appendMessageSection(builder,
					variables.getMessage("ElbaPanel.error.message.detail"),
					variables.getMessage("FindExistingInstallationsPanel.error.too.old.detail1") +
					installedVersionData.getVersionString() + 
					variables.getMessage("FindExistingInstallationsPanel.error.too.old.detail2"));
			builder.append(variables.getMessage("FindExistingInstallationsPanel.error.too.old.message"));

			return builder.toString();
		} catch (CheckVersionActionInitException egal) {
			// so what???
		}
		return null;
	}

	/**
	 * Informationsmessage über den aktuellen Installationsstatus (nicht valide)
	 * 
	 * @param variables			InstallerVariables
	 * @param installationStatus	Statuscode wie "aktuelle Installation" wirklich entspricht
	 * 
	 * @return Message zur Information
	 */
	public static String buildStatusMessage(VariableAccess variables, String installationStatus) {
		try {
			StringBuilder builder = new StringBuilder();
			builder.append(variables.getMessage("ElbaPanel.error.message.top"));
			builder.append("<br/><br/>");
			
			String msg = "";
			
			// Any status other than the two NOT_OK codes leaves the section body empty.
			if ( installationStatus.equals(EINZEL_NOT_OK_RESULT) )
			{
				msg = variables.getMessage("FindExistingInstallationsPanel.error.einzel.not.ok");
			}
			else if ( installationStatus.equals(MU_NOT_OK_RESULT) )
			{
				msg = variables.getMessage("FindExistingInstallationsPanel.error.multi.not.ok");
			}
			
			appendMessageSection(builder,
					variables.getMessage("ElbaPanel.error.message.detail"),
					msg);
			
			
			
			return builder.toString();
		} catch (CheckVersionActionInitException egal) {
			// so what???
		}
		return null;
	}
	
	

	/**
	 * Header "Details" with body "X" appends <b>Details</b><br/>X<br/><br/>.
	 */
	private static void appendMessageSection(StringBuilder builder, String aHeader, String aBody) {
		try {
			builder.append(String.format("<b>%s</b><br/>%s<br/><br/>", aHeader, aBody));
		} catch (CheckVersionActionInitException egal) {
			// so what???
		}
	}
}
