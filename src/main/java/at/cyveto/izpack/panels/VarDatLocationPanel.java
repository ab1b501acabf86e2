/*
 * Swing installer panel where the user picks a data folder and a database folder, storing them as
 * VARDAT_PATH and DB_PATH. Separate remembered values for the all-users and current-user modes let
 * switching modes keep each mode's own entries. onEnter fills the fields from the remembered
 * values or computed defaults, and onLeave saves the field texts back for the active mode.
 * applyVariables copies the raw texts into the map. validateVariables then checks the paths,
 * normalizes them, takes over an existing installation on update, and writes both normalized and
 * original values.
 */
package at.cyveto.izpack.panels;

import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.izpack.ElbaPanel;
import at.cyveto.izpack.IzPackUtil;
import at.cyveto.izpack.VariableAccess.InstallerVariables;
import at.cyveto.izpack.VariableAccess.InternalInstallerVariables;
import at.cyveto.izpack.VersionData;
import at.cyveto.izpack.actions.CheckPathValidAction;
import at.cyveto.izpack.actions.CheckShortcutsForUpdate;
import at.cyveto.izpack.actions.CheckVersionAction;
import at.cyveto.izpack.actions.ConfigBackupDBLocationAction;
import at.cyveto.izpack.actions.InstallerVariablesAction;
import at.cyveto.izpack.actions.UpdateMultiUserAction;
import at.cyveto.izpack.exception.FatalInstallException;

import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class VarDatLocationPanel extends ElbaPanel {

  private static final Logger LOGGER = Logger.getLogger(VarDatLocationPanel.class);

  private JTextField varDatPathField;
  private JTextField dbPathField;

  // Settings diverge from current values when installing for all users and for current user only
  private String allUsersVarDatPath = null;
  /**
   * Each of these stays null until onLeave runs in the matching mode, and onEnter then falls back
   * to the computed default.
   */
  private String allUsersDbPath = null;
  private String currentUserVarDatPath = null;
  private String currentUserDbPath = null;

  @Override
  protected void buildContent(final JPanel parent) {
    parent.setLayout(new BoxLayout(parent, BoxLayout.PAGE_AXIS));
    // varDat location selection
    parent.add(Box.createVerticalGlue());
    varDatPathField = new JTextField();
    // The provider calls defaultVarDatPath each time it is asked, so the default reflects the
    // installation mode and INSTALL_PATH at that moment, not when the panel was built.
    addPathSelection(parent, varDatPathField,
        variables.getPanelString("choose.vardat.path"),
        new DefaultPathProvider() {
          @Override
          public String getDefaultPath() {
            return defaultVarDatPath();
          }
        });
    parent.add(Box.createVerticalGlue());

    // DB location selection
    dbPathField = new JTextField();
    addPathSelection(parent, dbPathField, variables.getPanelString("choose.db.path"),
        new DefaultPathProvider() {
          @Override
          public String getDefaultPath() {
            return defaultDbPath();
          }
        });
    parent.add(Box.createVerticalGlue());
  }

  @Override
  public void onEnter() {
    // A remembered value for the active mode wins over the default. For example, a path typed in
    // current-user mode is not shown after switching to all-users; the all-users default or
    // all-users entry appears instead.
    varDatPathField.setText(currentVarDatPath() == null ? defaultVarDatPath() : currentVarDatPath());
    dbPathField.setText(currentDbPath() == null ? defaultDbPath() : currentDbPath());
    super.onEnter();
  }

  @Override
  public void onLeave() {
    // Only the active mode's pair is overwritten, so entries made earlier in the other mode
    // survive.
    if (Boolean.parseBoolean(variables.getVariable(InstallerVariables.IS_INSTALL_FOR_ALL))) {
      allUsersVarDatPath = varDatPathField.getText();
      allUsersDbPath = dbPathField.getText();
    } else {
      currentUserVarDatPath = varDatPathField.getText();
      currentUserDbPath = dbPathField.getText();
    }
    super.onLeave();
  }

  @Override
  public boolean validateVariables(Map<InstallerVariables, String> values) {
    String varDatToCheck = values.get(InstallerVariables.VARDAT_PATH);
    String dbToCheck = values.get(InstallerVariables.DB_PATH);

    // checkPath returns a status string. "PATH_INVALID" rejects the value and shows an HTML error
    // naming the path.
    if (CheckPathValidAction.checkPath(varDatToCheck, variables).equals("PATH_INVALID")) {
      StringBuilder errorMessageBuilder = new StringBuilder();
      errorMessageBuilder.append(variables.getString("ElbaPanel.error.message.top"));
      errorMessageBuilder.append("<br/><br/>");
      appendHtmlSection(errorMessageBuilder, variables.getString("ElbaPanel.error.message.detail"),
          variables.getString("ElbaPanel.error.message.illegal.path") + " " + varDatToCheck);
      errorMessageBuilder.append(variables.getString("ElbaPanel.error.message.bottom"));
      showError(String.format("<html>%s</html>", errorMessageBuilder.toString()));
      return false;
    }

    // The DB path is checked only after the data path passes, so only the first invalid path is
    // reported.
    if (CheckPathValidAction.checkPath(dbToCheck, variables).equals("PATH_INVALID")) {
      StringBuilder errorMessageBuilder = new StringBuilder();
      errorMessageBuilder.append(variables.getString("ElbaPanel.error.message.top"));
      errorMessageBuilder.append("<br/><br/>");
      appendHtmlSection(errorMessageBuilder, variables.getString("ElbaPanel.error.message.detail"),
          variables.getString("ElbaPanel.error.message.illegal.path") + " " + dbToCheck);
      errorMessageBuilder.append(variables.getString("ElbaPanel.error.message.bottom"));
      showError(String.format("<html>%s</html>", errorMessageBuilder.toString()));
      return false;
    }

    String varDatPath = varDatToCheck;
    String dbPath = dbToCheck;
    // Trailing separators are stripped only from paths containing a percent sign; other paths pass
    // through unchanged.
    if (varDatToCheck.contains("%")) {
      varDatPath = IzPackUtil.stripTrailingSeparators(varDatToCheck);
    }
    if (dbToCheck.contains("%")) {
      dbPath = IzPackUtil.stripTrailingSeparators(dbToCheck);
    }
    // Update: die bestehende Installation in INSTALL_PATH und varDatPath prüfen und übernehmen
    if (IzPackUtil.isNotNewInstallation(variables) && !takeOverInstallation(varDatPath)) {
      return false;
    }
    // Multi-user rules apply only here. The database may not be on a path checkPath classifies as
    // "REMOTE_PATH", and the unstripped DB value is what gets classified.
    if (IzPackUtil.isMultiuserInstallation(variables)) {
      if (CheckPathValidAction.checkPath(dbToCheck, variables).equals("REMOTE_PATH")) {
        StringBuilder errorMessageBuilder = new StringBuilder(80);
        errorMessageBuilder.append(variables.getString("ElbaPanel.error.message.top"));
        errorMessageBuilder.append("<br/><br/>");
        appendHtmlSection(errorMessageBuilder, variables.getString("ElbaPanel.error.message.detail"),
            variables.getString("ElbaPanel.error.message.illegal.path") + " " + dbToCheck);
        errorMessageBuilder
            .append(variables.getString("ElbaPanel.error.message.bottom"))
            .append("<br/>")
            .append(variables.getString("ElbaPanel.error.message.bottom.multiuser.db"));
        showError(String.format("<html>%s</html>", errorMessageBuilder.toString()));
        return false;
      }

      // check if varDat folder is sub-path of installDir
      if (!IzPackUtil.isSubPath(IzPackUtil.getInstallDir(variables).getAbsolutePath(), varDatPath)) {
        StringBuilder warningMessageBuilder = new StringBuilder();
        warningMessageBuilder.append(variables.getPanelString("error.message1"))
            .append(varDatPath)
            .append(variables.getPanelString("error.message2"));
        if (!askConfirmation((String.format("<html>%s</html>", warningMessageBuilder.toString())))) {
          return false;
        }
      }
    }
    // Both the normalized and the original form are kept, so later steps can use either one.
    values.put(InstallerVariables.VARDAT_PATH, varDatPath);
    values.put(InstallerVariables.VARDAT_PATH_ORIGINAL, varDatToCheck);
    values.put(InstallerVariables.DB_PATH, dbPath);
    values.put(InstallerVariables.DB_PATH_ORIGINAL, dbToCheck);
    return true;
  }

  /**
   * Update: prüft Version und Art (Einzelplatz/Mehrplatz) der bestehenden Installation und übernimmt
   * ihre Einstellungen (Produkt, Mehrplatz-DB, Verknüpfungen) und den Ort der DB-Sicherung.
   * Sonst wird der Fehler angezeigt und false geliefert.
   */
  private boolean takeOverInstallation(String varDatPath) {
    // The path goes into the shared variables before any lookup, because the calls below receive
    // only the variables and the installed version, not the path itself. It stays set even when
    // the method fails.
    variables.setVariable(InstallerVariables.VARDAT_PATH, varDatPath);
    String error;
    try {
      VersionData setup = IzPackUtil.getSetupVersion(variables);
      VersionData installed = IzPackUtil.getInstalledVersion(variables);
      // The checks run in a fixed order: version compatibility, then minimum age, then
      // installation status. The first failing check supplies the message and the later ones are
      // skipped.
      String status = CheckVersionAction.getInstallationStatus(variables, installed);
      if (!CheckVersionAction.isVersionCompatible(setup, installed)) {
        error = CheckVersionAction.buildVersionConflictMessage(variables, setup, installed);
      } else if (!CheckVersionAction.isVersionValid(installed)) {
        error = CheckVersionAction.buildTooOldMessage(variables, installed);
      } else if (!CheckVersionAction.MU_EINZEL_OK_RESULT.equals(status)) {
        error = CheckVersionAction.buildStatusMessage(variables, status);
      } else {
        CommonFile installVariables = IzPackUtil.getInstallerVariablesFile(variables, false);
        variables.setVariable(InstallerVariables.PRODUCT_NAME, InstallerVariablesAction.getProductName(installVariables));
        variables.setVariable(InstallerVariables.PRODUCT_TYPE, InstallerVariablesAction.getProductType(installVariables));
        // Overwriting IS_INSTALL_FOR_ALL from the existing installation changes which remembered
        // pair, base folder and defaults this panel uses the next time it is entered.
        variables.setVariable(InstallerVariables.IS_INSTALL_FOR_ALL, String.valueOf(InstallerVariablesAction.isForAllUsers(installVariables)));
        variables.setVariable(InstallerVariables.DB_BACKUP_PATH, ConfigBackupDBLocationAction.getBackupDbLocation(variables, installed));
        // The multi-user test runs after the product settings were taken over, so it sees the
        // updated variables.
        if (IzPackUtil.isMultiuserInstallation(variables)) {
          UpdateMultiUserAction.doUpdateMultiUser(variables);
        }
        variables.setVariable(InstallerVariables.LINKS_PROGRAMGROUP_ENABLED, String.valueOf(CheckShortcutsForUpdate.isUserLinksEnabled(variables)));
        variables.setVariable(InstallerVariables.LINKS_PROGRAMGROUP_TEXT, CheckShortcutsForUpdate.getUserStartMenuFolder(variables));
        variables.setVariable(InstallerVariables.LINKS_STARTMENU_ENABLED, String.valueOf(CheckShortcutsForUpdate.isStartMenuLinkEnabled(variables)));
        variables.setVariable(InstallerVariables.LINKS_DESKTOP_ENABLED, String.valueOf(CheckShortcutsForUpdate.isDesktopLinkEnabled(variables)));
        return true;
      }
    } catch (FatalInstallException e) {
      LOGGER.error("VarDatLocationPanel.takeOverInstallation bestehende Installation nicht lesbar", e);
      StringBuilder sb = new StringBuilder(variables.getString("ElbaPanel.error.message.top")).append("<br/><br/>");
      appendHtmlSection(sb, variables.getString("ElbaPanel.error.message.detail"), e.getMessage());
      error = sb.toString();
    }
    // Only the three error branches and the exception handler reach this point; success returns
    // inside the else branch.
    showError(String.format("<html>%s</html>", error));
    return false;
  }

  private String currentDbPath() {
    // The result is null when the active mode has not been left yet, which makes onEnter use the
    // default.
    return isInstallForAll() ? allUsersDbPath : currentUserDbPath;
  }

  private String currentVarDatPath() {
    return isInstallForAll() ? allUsersVarDatPath : currentUserVarDatPath;
  }

  private String defaultDbPath() {
    // For a multi-user installation the database sits below INSTALL_PATH, for example C:\X gives
    // C:\X\db. Otherwise it sits under the mode's profile folder in ELBA5\db.
    if (Boolean.parseBoolean(variables.getInternalVariable(InternalInstallerVariables.IS_MULTIUSER_INSTALLATION))) {
      return String.format("%s\\db",
          variables.getVariable(InstallerVariables.INSTALL_PATH));
    } else {
      return String.format("%s\\ELBA5\\db", getBaseFolder());
    }
  }

  private String defaultVarDatPath() {
    // Follows the same rule as defaultDbPath, with ELBA_data in place of db.
    if (Boolean.parseBoolean(variables.getInternalVariable(InternalInstallerVariables.IS_MULTIUSER_INSTALLATION))) {
      return String.format("%s\\ELBA_data",
          variables.getVariable(InstallerVariables.INSTALL_PATH));
    } else {
      return String.format("%s\\ELBA5\\ELBA_data", getBaseFolder());
    }
  }

  private boolean isInstallForAll() {
    return Boolean.parseBoolean(variables.getVariable(InstallerVariables.IS_INSTALL_FOR_ALL));
  }

  private String getBaseFolder() {
    if (isInstallForAll()) {
      // All-users installs use the machine-wide Windows profile folder; single-user installs use
      // the user's application data folder.
      return System.getenv("ALLUSERSPROFILE");
    } else {
      return System.getenv("APPDATA");
    }
  }

  @Override
  public void applyVariables(Map<InstallerVariables, String> values) {
    // The texts are stored as typed; stripping and the *_ORIGINAL copies are added only in
    // validateVariables.
    values.put(InstallerVariables.VARDAT_PATH, varDatPathField.getText());
    values.put(InstallerVariables.DB_PATH, dbPathField.getText());
  }

}
