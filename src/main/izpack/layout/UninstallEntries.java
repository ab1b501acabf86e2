/*
 * Writes the two entries that IzPack's unpacker puts into an installation's uninstaller.jar and
 * that its Destroyer reads: "executables" (no executables) and "uninstallerListeners" (none).
 * Used by layout-install.sh only.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class UninstallEntries {
    public static void main(final String[] args) throws Exception {
        // args[0] is the directory that receives both files. writeInt(0) is the count of
        // executable entries that follow, so none follow.
        try (ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(new File(args[0], "executables")))) {
            o.writeInt(0);
        }
        try (ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(new File(args[0], "uninstallerListeners")))) {
            // An empty list stands for no uninstaller listeners.
            o.writeObject(new ArrayList<Object>());
        }
    }
}
