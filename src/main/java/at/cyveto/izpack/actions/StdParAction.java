/*
 * Points the FOLGEDTRPFAD entry of properties/stdpar.properties in the install directory at the
 * export folder under the variable-data directory. It then hands the same file to
 * SimpleCrypter.encryptFile. The property is written while the file is still unencrypted, so the
 * update has to come before encryption. Failing to resolve a directory, update the key or encrypt
 * the file ends in FatalInstallException.
 */
package at.cyveto.izpack.actions;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.FileTools;
import at.cyveto.elba_common.io.PathCheck;
import at.cyveto.elba_common.security.SimpleCrypter;
import at.cyveto.izpack.IzPackUtil;
import at.cyveto.izpack.VariableAccess;
import at.cyveto.izpack.exception.FatalInstallException;

public final class StdParAction {

    @SuppressWarnings("unused")
    private final static Logger logger = Logger.getLogger(StdParAction.class);

    public static void writeStdPar(final VariableAccess varAccess) throws FatalInstallException {

        final CommonFile installDir;
        final CommonFile varDataDir;
        // The handler only catches StdParAction$Failure; the FatalInstallException thrown for a
        // missing directory reaches the caller.
        try {
            installDir = IzPackUtil.getInstallDir(varAccess);
            if (installDir == null) {
                throw new FatalInstallException("Installationsverzeichnis nicht ermittelbar");
            }

            varDataDir = IzPackUtil.getVariableDataDir(varAccess);
            if (varDataDir == null) {
                throw new FatalInstallException("Verzeichnis für variable Daten nicht ermittelbar");
            }
        } catch (StdParAction$Failure e) {
            return;
        }

        final String retourPfad = "export";
        // Example: a variable-data directory C:\data gives C:\data\export, and its absolute path
        // becomes the FOLGEDTRPFAD value.
        final CommonFile retourDir = new CommonFile(varDataDir, retourPfad, PathCheck.PATH_NO_CHECK);
        logger.debugf("StdParAction.doWriteStdPar   retourDir: %s", retourDir);

        final String propertyPathName = "properties/stdpar.properties";
        final CommonFile stdParProps = new CommonFile(installDir, propertyPathName, PathCheck.PATH_NO_CHECK);
        if (!FileTools.updateProp(stdParProps, "FOLGEDTRPFAD",
                retourDir.getAbsolutePath())) {
            throw new FatalInstallException(
                    "stdpar.properties konnte nicht angepasst werden, key: FOLGEDTRPFAD"
                            + ", value: " + retourDir);
        }

        // A false result means encryption failed; the key was already updated at this point, yet
        // the step still counts as fatal.
        if (!SimpleCrypter.encryptFile(stdParProps)) {
            throw new FatalInstallException(
                    "stdpar.properties konnte nicht verschluesselt werden");
        }
    }

}
