package at.cyveto.izpack;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.IzPanel;
import com.izforge.izpack.installer.ResourceManager;

import javax.swing.Icon;

/**
 * Zugriff der Panels und Aktionen auf die Installationsdaten von IzPack: Variablen, Texte des
 * Langpacks und Bilder. Panel-Texte liegen im Langpack unter {@code <panelId>.<key>}, globale
 * Texte unter ihrem Schluessel; ein fehlender Text ist null.
 */
public class VariableAccess {

	/** Variablen der Installation; der IzPack-Variablenname ist der Name der Konstanten. */
	public enum InstallerVariables {
		DB_BACKUP_PATH, DB_PATH, DB_PATH_ORIGINAL, INSTALL_DATE, INSTALL_PATH, INSTALL_PATH_ORIGINAL,
		ISO3_LANG, IS_INSTALL_FOR_ALL, IS_NEU_INSTALLATION, LIC_BANK, LIC_NAME, LIC_NUMBER, LIC_RZID,
		LINKS_CREATE_FOR_ALL_USER_CHECKED, LINKS_CREATE_NONE_ENABLED, LINKS_DESKTOP_ENABLED,
		LINKS_PROGRAMGROUP_ENABLED, LINKS_PROGRAMGROUP_TEXT, LINKS_STARTMENU_ENABLED, MULTIUSER_DB_NAME,
		MULTIUSER_PORT, MULTIUSER_SERVICE_MANUAL_START, MULTIUSER_SERVICE_NAME, PRODUCT_NAME, PRODUCT_TYPE,
		UNINSTALL_KEY, VARDAT_PATH, VARDAT_PATH_ORIGINAL;

		/** @return der Name der IzPack-Variablen */
		public String getKey() {
			// The constant name is the IzPack variable name, so renaming a constant changes which
			// variable is read.
			return name();
		}

		/** wie {@link #getKey()} */
		public String getVariableName() {
			return getKey();
		}

		/** @return die Variable zum Schluessel, null wenn es keine gibt */
		public static InstallerVariables fromKey(final String key) {
			for (final InstallerVariables v : values()) {
				// An exact, case-sensitive match; a null or unknown key gives null.
				if (v.getKey().equals(key)) {
					return v;
				}
			}
			return null;
		}
	}

	/** Variablen, die der Installer selbst setzt und die nicht exportiert werden. */
	public enum InternalInstallerVariables {
		APP_VERSION, BACKUP_DB_RESULT, BUILD_DATE, BUILD_NUMBER, BUILD_TIME, IS_DEMO_INSTALLATION,
		IS_MULTIUSER_INSTALLATION;

		public String getKey() {
			return name();
		}
	}

	/** System-Properties beim Start ({@code -DDEMO=..}); IzPack legt sie als SYSTEM_&lt;name&gt; ab. */
	public enum SystemVariables {
		DEMO, MULTIUSER;

		public String getKey() {
			// DEMO, for example, reads the variable SYSTEM_DEMO.
			return "SYSTEM_" + name();
		}
	}

	private final IzPanel panel;
	private final String panelId;
	private final AutomatedInstallData installData;
	private boolean automated;

	/**
	 * @param panel     das Panel von IzPack, null bei der automatisierten Installation
	 * @param panelId   Id des Panels, Praefix seiner Texte
	 * @param installData die Installationsdaten
	 */
	public VariableAccess(final IzPanel panel, final String panelId, final AutomatedInstallData installData) {
		this.panel = panel;
		this.panelId = panelId;
		this.installData = installData;
		// An installation without a panel counts as automated; setAutomated can change this later.
		this.automated = panel == null;
	}

	public String getPanelId() {
		return panelId;
	}

	public IzPanel getPanel() {
		return panel;
	}

	/** wie {@link #getPanel()} */
	public IzPanel getIzPanel() {
		return panel;
	}

	public AutomatedInstallData getInstallData() {
		return installData;
	}

	public boolean isAutomated() {
		return automated;
	}

	/** wie {@link #isAutomated()} */
	public boolean isAutomatedInstallation() {
		return automated;
	}

	/** wie {@link #isAutomated()} */
	public boolean isSilent() {
		return automated;
	}

	/**
	 * Only the flag changes; getPanel still returns the panel given to the constructor.
	 */
	public void setAutomated(final boolean automated) {
		this.automated = automated;
	}

	// --- Variablen ---

	private void set(final String key, final String value) {
		if (value == null) {
			// Null removes the key from the variable map instead of storing a null value.
			installData.getVariables().remove(key);
		} else {
			installData.setVariable(key, value);
		}
	}

	public String getVariable(final InstallerVariables variable) {
		return installData.getVariable(variable.getKey());
	}

	public String getVariable(final InternalInstallerVariables variable) {
		return installData.getVariable(variable.getKey());
	}

	/** wie {@link #getVariable(InternalInstallerVariables)} */
	public String getInternalVariable(final InternalInstallerVariables variable) {
		return getVariable(variable);
	}

	/** wie {@link #getVariable(InstallerVariables)} */
	public String getValue(final InstallerVariables variable) {
		return getVariable(variable);
	}

	/** wie {@link #getVariable(InternalInstallerVariables)} */
	public String getValue(final InternalInstallerVariables variable) {
		return getVariable(variable);
	}

	public String getValue(final SystemVariables variable) {
		return installData.getVariable(variable.getKey());
	}

	/** Setzt die Variable; null entfernt sie. */
	public void setVariable(final InstallerVariables variable, final String value) {
		set(variable.getKey(), value);
	}

	/** Setzt die Variable; null entfernt sie. */
	public void setValue(final InternalInstallerVariables variable, final String value) {
		set(variable.getKey(), value);
	}

	// --- Texte ---

	private String lookup(final String key) {
		// Until a langpack is loaded, every text lookup gives null.
		if (installData.langpack == null) {
			return null;
		}
		final String text = installData.langpack.getString(key);
		// LocaleDatabase liefert fuer einen fehlenden Text den Schluessel selbst
		return key.equals(text) ? null : text;
	}

	/** @return der Text {@code <panelId>.<key>} */
	public String getPanelString(final String key) {
		// panelId "LicensePanel" and key "title" look up "LicensePanel.title".
		return lookup(panelId + "." + key);
	}

	/** wie {@link #getPanelString(String)} */
	public String getText(final String key) {
		return getPanelString(key);
	}

	/** wie {@link #getPanelString(String)} */
	public String getLangText(final String key) {
		return getPanelString(key);
	}

	/** @return der globale Text zum Schluessel */
	public String getMessage(final String key) {
		return lookup(key);
	}

	/** wie {@link #getMessage(String)} */
	public String getString(final String key) {
		return getMessage(key);
	}

	/** wie {@link #getMessage(String)} */
	public String getGlobalText(final String key) {
		return getMessage(key);
	}

	/** wie {@link #getMessage(String)} */
	public String getCommonText(final String key) {
		return getMessage(key);
	}

	/** @return das Bild der IzPack-Ressource id, null wenn es fehlt */
	public Icon getIcon(final String id) {
		try {
			return ResourceManager.getInstance().getImageIconResource(id);
		} catch (final Exception e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return "VariableAccess[" + panelId + (automated ? ", automatisiert]" : "]");
	}
}
