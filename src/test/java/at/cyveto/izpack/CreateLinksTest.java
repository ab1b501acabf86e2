/*
 * Drives ShortcutUtil with the installer's shortcut spec and counts the .desktop files written for
 * each combination of link switches. Before each test, user.home points at a fresh temporary home,
 * and the single IzPack install data gets the temporary install path and a ResourceManager. After
 * each test, user.home is restored. The desktop link also reaches the Desktop folder of the real
 * HOME, so that test removes what it put there.
 */
package at.cyveto.izpack;

import static org.junit.Assert.*;

import at.cyveto.izpack.VariableAccess.InstallerVariables;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.ResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Der Verknuepfungs-Job von CreateLinks auf Linux: IzPacks Unix_Shortcut schreibt .desktop-Dateien
 * nach user.home/.local/share/applications, die Desktop-Verknuepfung ins Installationsverzeichnis
 * und (ueber IzPacks xdg-desktop-icon-Skript, das $HOME der Umgebung liest) nach $HOME/Desktop.
 */
public class CreateLinksTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File install;
    private File applications;
    /**
     * The original user.home, restored in tearDown so later tests in the same JVM see the real
     * value.
     */
    private String userHome;

    @Before
    public void setUp() throws Exception {
        install = tmp.newFolder("install");
        final File home = tmp.newFolder("home");
        applications = new File(home, ".local/share/applications");
        userHome = System.getProperty("user.home");
        // Redirecting user.home keeps menu entries inside the temporary home; the HOME environment
        // variable is not changed by this.
        System.setProperty("user.home", home.getPath());
        // wie CreateLinks.createShortcuts; IzPack erlaubt eine AutomatedInstallData je JVM
        final AutomatedInstallData idata = AutomatedInstallData.getInstance() != null
                ? AutomatedInstallData.getInstance() : new AutomatedInstallData();
        // The install data may be the instance left over from an earlier test, so its install path
        // is set again on every run.
        idata.setInstallPath(install.getPath());
        ResourceManager.create(idata);
    }

    @After
    public void tearDown() {
        System.setProperty("user.home", userHome);
    }

    /** Properties wie CreateLinks.createShortcuts sie aus dem Fenster baut, Spec wie im Installer */
    private void createLinks(final boolean startMenu, final boolean desktop) throws Exception {
        // Only the start menu and desktop switches vary; all-users, product name and program group
        // stay fixed so the expected entries stay predictable.
        final Properties props = new Properties();
        props.setProperty(InstallerVariables.INSTALL_PATH.getVariableName(), install.getPath());
        props.setProperty(InstallerVariables.LINKS_CREATE_FOR_ALL_USER_CHECKED.getVariableName(), "true");
        props.setProperty(InstallerVariables.PRODUCT_NAME.getVariableName(), "Elba");
        props.setProperty(InstallerVariables.LINKS_PROGRAMGROUP_ENABLED.getVariableName(), "true");
        props.setProperty(InstallerVariables.LINKS_PROGRAMGROUP_TEXT.getVariableName(), "Elba");
        props.setProperty(InstallerVariables.LINKS_STARTMENU_ENABLED.getVariableName(), Boolean.toString(startMenu));
        props.setProperty(InstallerVariables.LINKS_DESKTOP_ENABLED.getVariableName(), Boolean.toString(desktop));
        // The spec is read relative to the working directory, so the test must run from the
        // project root.
        try (InputStream spec = new FileInputStream("src/main/izpack/shortcutSpec.xml")) {
            new ShortcutUtil(props, spec).createShortcuts();
        }
    }

    private static File[] desktopFiles(final File dir) {
        // listFiles returns null for a missing directory or an I/O error; returning an empty array
        // lets callers count without a null check.
        final File[] files = dir.listFiles((d, name) -> name.endsWith(".desktop"));
        return files == null ? new File[0] : files;
    }

    @Test
    public void writesDesktopFilesForEveryCheckedLink() throws Exception {
        final File desktopDir = new File(System.getenv("HOME"), "Desktop");
        // Remembering whether the folder existed lets the cleanup delete it only when this test
        // created it.
        final boolean desktopDirExisted = desktopDir.isDirectory();
        // With both switches on, program group and start menu give two entries in applications,
        // and the desktop link gives one file in the install folder.
        createLinks(true, true);
        final File[] inInstall = desktopFiles(install);
        try {
            // Programmgruppe und Startmenue
            final File[] menu = desktopFiles(applications);
            assertEquals(2, menu.length);
            // listFiles order is unspecified, so menu[0] can be either of the two entries.
            final String entry = new String(Files.readAllBytes(menu[0].toPath()), "UTF-8");
            assertTrue(entry, entry.startsWith("[Desktop Entry]"));
            assertTrue(entry, entry.contains("Exec=" + install.getPath() + "/ELBA5.exe"));
            assertTrue(entry, entry.contains("Name=Elba"));
            // Desktop
            assertEquals(1, inInstall.length);
            assertTrue(new File(desktopDir, inInstall[0].getName()).isFile());
        } finally {
            // The cleanup is in finally so a failed assertion does not leave a file on the real
            // desktop. The copy there is looked up under the name of the file in the install
            // folder.
            if (inInstall.length == 1) {
                new File(desktopDir, inInstall[0].getName()).delete();
            }
            if (!desktopDirExisted) {
                // File.delete removes only an empty directory, so a Desktop folder that gained
                // other files is left in place.
                desktopDir.delete();
            }
        }
    }

    @Test
    public void uncheckedLinksAreNotWritten() throws Exception {
        // Vorgabe des Fensters: nur die Programmgruppe
        createLinks(false, false);
        // The program group stays on regardless of the two switches, so one menu entry remains and
        // the install folder gets no desktop file.
        assertEquals(1, desktopFiles(applications).length);
        assertEquals(0, desktopFiles(install).length);
    }
}
