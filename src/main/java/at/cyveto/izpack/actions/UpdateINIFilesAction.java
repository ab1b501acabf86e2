/*
 * Sets the locale argument line in a fixed list of .ini files in the install directory. On an
 * update, each file's arg.1 line is replaced, or the line is appended if none exists. On a new
 * installation, each file is overwritten with just that line. Each helper logs its own I/O errors,
 * so one failing file does not stop the rest.
 */
package at.cyveto.izpack.actions;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.PathCheck;
import at.cyveto.izpack.IzPackUtil;
import at.cyveto.izpack.VariableAccess;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class UpdateINIFilesAction {

    @SuppressWarnings("unused")
    private final static Logger logger = Logger.getLogger(UpdateINIFilesAction.class);
    
    public static void updateIniFiles(final VariableAccess varAccess) {

        try {
            final String locIniParam;
            final String language = varAccess.getVariable(VariableAccess.InstallerVariables.ISO3_LANG);
            // Only the exact value eng selects English; any other value, including null, gives the
            // German locale.
            if ("eng".equals(language)) {
                locIniParam = "arg.1=locale=en";
            } else {
                locIniParam = "arg.1=locale=de";
            }

            final List<CommonFile> files = new ArrayList<>();
            final CommonFile installDir = IzPackUtil.getInstallDir(varAccess);

            files.add(new CommonFile(installDir, "CREATE_LINKS.ini", PathCheck.PATH_NO_CHECK));
            files.add(new CommonFile(installDir, "DASI.ini", PathCheck.PATH_NO_CHECK));
            files.add(new CommonFile(installDir, "DASI.ini", PathCheck.PATH_NO_CHECK));
            files.add(new CommonFile(installDir, "DBUPGRADE.ini", PathCheck.PATH_NO_CHECK));
            files.add(new CommonFile(installDir, "ELBA5.ini", PathCheck.PATH_NO_CHECK));
            files.add(new CommonFile(installDir, "ELBA5STANDBY.ini", PathCheck.PATH_NO_CHECK));
            files.add(new CommonFile(installDir, "ReorgStandAlone.ini", PathCheck.PATH_NO_CHECK));
            // This file lies in the UninstallerData subdirectory; if that directory is missing,
            // FileWriter fails and the error is only logged.
            files.add(new CommonFile(installDir, "UninstallerData/Uninstall elbaneu.ini", PathCheck.PATH_NO_CHECK));
            files.add(new CommonFile(installDir, "UPDATE.ini", PathCheck.PATH_NO_CHECK));

            // true means an existing installation, whose other ini lines are kept.
            if (IzPackUtil.isNotNewInstallation(varAccess)) {
                for (CommonFile commonFile : files) {
                    updateIniFile(commonFile, locIniParam);
                }
            } else {
                for (CommonFile commonFile : files) {
                    writeNewIniFile(commonFile, locIniParam);
                }
            }
        } catch (UpdateINIFilesAction$Failure e) {
            return;
        }
    }

    /**
     * Updates the file with the newLine- String.
     */
    private static void updateIniFile(final CommonFile file, final String newline)
    {
        // The whole file is read into memory before it is rewritten. Every line starting with
        // arg.1 is replaced, not just the first; for example, arg.1=locale=de becomes
        // arg.1=locale=en. All lines are rejoined with System.lineSeparator, and both reading and
        // writing use the platform default charset.
        try {
            final InputStream in3 = file.openInputStream();
            final BufferedReader reader = new BufferedReader(new InputStreamReader(in3));

            final StringBuilder content = new StringBuilder();
            boolean replaced = false;
            String line = null;

            while((line = reader.readLine()) != null) {
                if(line.startsWith("arg.1")) {
                    content.append(newline).append(System.lineSeparator());
                    replaced = true;
                } else {
                    content.append(line).append(System.lineSeparator());
                }
            }

            if (!replaced) {
                content.append(newline).append(System.lineSeparator());
            }

            // The input is closed before FileWriter opens the same file and truncates it, so at
            // that point the buffered content is the only copy.
            in3.close();

            final FileWriter fstream = new FileWriter(file);
            final BufferedWriter out = new BufferedWriter(fstream);
            out.write(content.toString());
            out.close();

        } catch (final Exception e) {
            logger.errorWithException("UpdateINIFilesAction.updateIniFile(file=%.10s,property=%.10s)  \"\"", e, file, newline);
        }
    }

    /**
     * Writes a new file with the given new line
     */
    private static void writeNewIniFile(final CommonFile file, final String newLine) {
        try {

            // FileWriter creates the file or truncates an existing one, so the result is the
            // single line followed by the platform line separator.
            final FileWriter fileWriter = new FileWriter(file);
            final BufferedWriter in = new BufferedWriter(fileWriter);
            in.write(newLine);
            in.newLine();
            in.close();

        } catch (final IOException e) {
            logger.errorWithException("UpdateINIFilesAction.writeNewIniFile(file=%.10s,property=%.10s)  ->Exception = %s", e, file,
                    newLine, e);
        }
    }

}
