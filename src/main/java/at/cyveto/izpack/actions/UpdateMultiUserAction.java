/*
 * Copies multi-user settings stored by the previous installation into the current installer
 * variables. It loads installvariables.properties from the UninstallerData folder of the install
 * directory. The database name, port and service name are passed on unchanged, while the
 * manual-start setting is turned into a boolean string.
 */
package at.cyveto.izpack.actions;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.FileTools;
import at.cyveto.elba_common.io.PathCheck;
import at.cyveto.izpack.IzPackUtil;
import at.cyveto.izpack.VariableAccess;

import java.util.Properties;

public final class UpdateMultiUserAction {

    @SuppressWarnings("unused")
    private final static Logger logger = Logger.getLogger(UpdateMultiUserAction.class);
    
    public static void doUpdateMultiUser(final VariableAccess varAccess) {

        final CommonFile installDir;
        try {
            installDir = IzPackUtil.getInstallDir(varAccess);

            // The relative part begins with a backslash and is resolved against installDir by
            // CommonFile.
            final Properties installVarProps = FileTools.loadProps(new CommonFile(installDir,
                    "\\UninstallerData\\installvariables.properties", PathCheck.PATH_NO_CHECK));

            // getProperty returns null for an absent key, and that null is handed to setVariable
            // as it is.
            String elba5Multiuser = installVarProps.getProperty("ELBA5_MULTIUSER_DB_NAME");
            varAccess.setVariable(VariableAccess.InstallerVariables.MULTIUSER_DB_NAME, elba5Multiuser);

            elba5Multiuser = installVarProps.getProperty("ELBA5_MULTIUSER_PORT");
            varAccess.setVariable(VariableAccess.InstallerVariables.MULTIUSER_PORT, elba5Multiuser);

            elba5Multiuser = installVarProps.getProperty("ELBA5_MULTIUSER_SERVICE_NAME");
            varAccess.setVariable(VariableAccess.InstallerVariables.MULTIUSER_SERVICE_NAME, elba5Multiuser);

            elba5Multiuser = installVarProps.getProperty("ELBA5_MULTIUSER_MANUAL_SERVICE");
            // Only the stored value 0 gives false; 1, any other value or a missing key gives true.
            if ("0".equals(elba5Multiuser)) {
                varAccess.setVariable(VariableAccess.InstallerVariables.MULTIUSER_SERVICE_MANUAL_START, Boolean.toString(false));
            } else {
                varAccess.setVariable(VariableAccess.InstallerVariables.MULTIUSER_SERVICE_MANUAL_START, Boolean.toString(true));
            }

            logger.info("UpdateMultiUserAction.doUpdateMultiUser Netzwerksetup Update ELBA 5: ");
            logger.info("UpdateMultiUserAction.doUpdateMultiUser " + "Properties DB-Name, Port, Service-Name, Manual-Startup wurden nicht übernommen");
            
        } catch (UpdateMultiUserAction$Failure e) {
            return;
        }
    }
    
}
