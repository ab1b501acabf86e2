/*
 * Adapts config.properties to the kind of installation. A new installation builds the database
 * file path from DB_PATH_ORIGINAL and lets IzPackUtil.updateAllConfigProps rewrite the properties,
 * turning a false result into NonFatalInstallException. Otherwise only the version, build,
 * DB-startup and multi-user properties are refreshed, in that order.
 */
package at.cyveto.izpack.actions;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.izpack.IzPackUtil;
import at.cyveto.izpack.VariableAccess;
import at.cyveto.izpack.exception.FatalInstallException;
import at.cyveto.izpack.exception.NonFatalInstallException;

import java.io.File;

public final class UpdateConfigPropsAction {

    @SuppressWarnings("unused")
    private static final Logger logger = Logger.getLogger(UpdateConfigPropsAction.class);

    public static void doUpdateConfigProps(final VariableAccess varAccess)
            throws FatalInstallException, NonFatalInstallException {

        // isNotNewInstallation returns false for a new installation, so the negation selects the
        // full rewrite.
        if (!IzPackUtil.isNotNewInstallation(varAccess)) {
            logger.info("UpdateConfigPropsAction.doUpdateConfigProps Neuinstallation"
                    + " oder Update Elba 5: config file anpassen");
            final String dbPath;
            final String dbPathOriginal = varAccess
                    .getVariable(VariableAccess.InstallerVariables.DB_PATH_ORIGINAL);
            // The separator is added only when it is missing: C:\db\ and C:\db both give
            // C:\db\elba5.db on Windows.
            if (dbPathOriginal.endsWith(File.separator)) {
                dbPath = dbPathOriginal + "elba5.db";
            } else {
                dbPath = dbPathOriginal + File.separator + "elba5.db";
            }

            logger.debugf("UpdateConfigPropsAction.doUpdateConfigProps dbPath: %s", dbPath);
            if (!IzPackUtil.updateAllConfigProps(dbPath, varAccess)) {
                throw new NonFatalInstallException(
                        "es wurden nicht alle properties in config.properties aktualisiert");
            }
        } else {
            logger.info("UpdateConfigPropsAction.doUpdateConfigProps config file sollte bei Update Elba5"
                    + " bereits angepasst sein");
            logger.info("UpdateConfigPropsAction.doUpdateConfigProps trotzdem updateBuildProp und bei"
                    + " Netzwerksetup DbStartup anpassen");
            
            // The four calls run one after another, and nothing here checks whether they
            // succeeded.
            IzPackUtil.updateVersionProp(varAccess);                        
            IzPackUtil.updateBuildProp(varAccess);
            IzPackUtil.updateDbStartupProp(varAccess);
            IzPackUtil.updateMultiuserProp(varAccess);

        }
    }

}
