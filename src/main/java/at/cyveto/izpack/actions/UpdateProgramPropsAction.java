/*
 * Writes the variable-data directory into program.properties through
 * IzPackUtil.updateVariableDataProp, for new installations and updates alike. The installation
 * type only changes the log message. A false result becomes NonFatalInstallException.
 */
package at.cyveto.izpack.actions;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.izpack.IzPackUtil;
import at.cyveto.izpack.VariableAccess;
import at.cyveto.izpack.exception.NonFatalInstallException;

public final class UpdateProgramPropsAction
{
    /**
     * The logger is created for UpdateConfigPropsAction, so this class's messages appear under
     * that logger name.
     */
    private static final Logger logger = Logger.getLogger(UpdateConfigPropsAction.class);

    public static void doUpdateProgramProps(final VariableAccess varAccess)
            throws NonFatalInstallException {
        try
        {
            if (IzPackUtil.isNotNewInstallation(varAccess))
            {
                logger.info("UpdateProgramPropsAction.doUpdateProgramProps Update");
            }
            else
            {
                logger.info("UpdateProgramPropsAction.doUpdateProgramProps Neuinstallation");
            }

            logger.debugf("UpdateProgramPropsAction.doUpdateProgramProps Verzeichnis für"
                    + " die variablen Daten (program.properties): %s",
                    varAccess.getVariable(VariableAccess.InstallerVariables.VARDAT_PATH_ORIGINAL));
            if (!IzPackUtil.updateVariableDataProp(varAccess))
            {
                throw new NonFatalInstallException(
                        "es wurden nicht alle properties in program.properties aktualisiert");
            }
        } catch (UpdateProgramPropsAction$Failure e) {
            return;
        }
    }
    
}
