/*
 * Shared base of the installer panel tests. It keeps one static IzPack install data per JVM and
 * resets it before each test to a fixed variable set and a small language pack built from TEXTS.
 * Panels come from panel() with automated variable access. A daemon thread polls every 50 ms for
 * option dialogs, records their messages and answers them with the static answer, so blocking
 * dialogs return without a user. A security manager set per test class makes System.exit throw, so
 * tests can assert on the exit status.
 */
package at.cyveto.izpack.panels;

import at.cyveto.elba_common.tools.SystemTools;
import at.cyveto.izpack.ElbaPanel;
import at.cyveto.izpack.VariableAccess;

import com.izforge.izpack.LocaleDatabase;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.ResourceManager;

import java.awt.Component;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Gemeinsames der Installer-Tests: IzPacks AutomatedInstallData (eine je JVM) mit einem kleinen
 * Langpack, die Panels wie im automatisierten Ablauf gebaut, Dialoge sofort beantwortet (Xvfb) und
 * Housekeeper.shutDown/System.exit als SecurityException.
 */
abstract class PanelTestSupport {

    /** Texte des Langpacks, Schluessel und Text abwechselnd */
    private static final String[] TEXTS = { "ElbaPanel.error.message.top", "Fehler", "ElbaPanel.error.message.detail", "Details",
            "ElbaPanel.error.message.illegal.path", "Pfad ungueltig:", "LizenzPanel.error.message.bank", "Bank fehlt",
            "LizenzPanel.error.message.reg", "Name fehlt", "MultiUserDBPanel.error.port", "Port ungueltig",
            "VarDatLocationPanel.error.message1", "Daten ausserhalb: ", "CreateLinksPanel.error.message.detail", "Gruppe ohne Namen",
            "FindExistingInstallationsPanel.error.version.conflict", "Versionskonflikt",
            "FindExistingInstallationsPanel.error.too.old.detail1", "Zu alt: ",
            "FindExistingInstallationsPanel.error.multi.not.ok", "Keine Mehrplatzinstallation", "SummaryPanel.update.dir", "Sicherung",
            "InstallPanel.error.config.message1", "Konfiguration fehlgeschlagen: ",
            "ConfigFirewallPanel.error.connection.detail", "Keine Verbindung" };

    /** Meldungen der gezeigten Dialoge */
    static final List<String> dialogs = new CopyOnWriteArrayList<String>();
    /** Antwort auf Rueckfragen */
    static volatile int answer;
    /**
     * Created or looked up once in startInstaller and then reused; each test clears its variables
     * instead of replacing the instance.
     */
    static AutomatedInstallData idata;
    /**
     * Prevents a second answering thread when several test classes run in one JVM.
     */
    private static boolean watching;
    /**
     * Windows already looked at once; only used on the event dispatch thread, so it needs no
     * locking. It is never cleared.
     */
    private static final Set<Window> seen = new HashSet<Window>();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Folders made in the working directory by doNotInstall; TemporaryFolder does not cover them,
     * so removeDirectories deletes them after each test.
     */
    private final List<File> cwdDirs = new ArrayList<File>();

    @BeforeClass
    public static void startInstaller() {
        SystemTools.addPaths(System.getProperty("java.library.path").split(File.pathSeparator));
        if (!watching) {
            watching = true;
            Thread answering = new Thread(() -> {
                try {
                    while (true) {
                        // invokeAndWait runs each scan on the event dispatch thread, where Swing
                        // components may be read and changed; any failure, including interruption,
                        // ends the loop by throwing.
                        SwingUtilities.invokeAndWait(PanelTestSupport::answerDialogs);
                        Thread.sleep(50);
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }, "Dialoge beantworten");
            // A daemon thread, so the endless loop does not keep the JVM alive after the tests.
            answering.setDaemon(true);
            answering.start();
        }
        System.setSecurityManager(new SecurityManager() {
            // The empty check allows every other action, so only exit is intercepted.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // exit(0) becomes SecurityException("exit 0"), which tests catch and compare.
                throw new SecurityException("exit " + status);
            }
        });
        idata = AutomatedInstallData.getInstance() != null ? AutomatedInstallData.getInstance() : new AutomatedInstallData();
        ResourceManager.create(idata);
    }

    @AfterClass
    public static void stopInstaller() {
        // Removing the manager lets JUnit and later test classes call System.exit again.
        System.setSecurityManager(null);
    }

    /** Variablen wie nach install.xml und dem Start mit -DDEMO=false -DMULTIUSER=false */
    @Before
    public void resetInstallData() throws Exception {
        // Each test starts with no recorded dialogs, No as the answer to questions and an empty
        // variable set.
        dialogs.clear();
        answer = JOptionPane.NO_OPTION;
        idata.getVariables().clear();
        StringBuilder xml = new StringBuilder("<langpack>");
        // TEXTS alternates key and text, so stepping by 2 turns each pair into one str element.
        // The first pair gives <str id="ElbaPanel.error.message.top" txt="Fehler"/>. Texts are
        // inserted unescaped, so they must not contain quotes, ampersands or angle brackets.
        for (int i = 0; i < TEXTS.length; i += 2) {
            xml.append("<str id=\"").append(TEXTS[i]).append("\" txt=\"").append(TEXTS[i + 1]).append("\"/>");
        }
        idata.langpack = new LocaleDatabase(new ByteArrayInputStream(xml.append("</langpack>").toString().getBytes(StandardCharsets.UTF_8)));
        set("IS_DEMO_INSTALLATION", "false", "IS_MULTIUSER_INSTALLATION", "false", "APP_VERSION", "5500 R00002", "BUILD_DATE", "01.12.2026",
                "BUILD_NUMBER", "7", "BUILD_TIME", "12:00", "IS_NEU_INSTALLATION", "true", "ISO3_LANG", "deu");
    }

    @After
    public void removeDirectories() {
        for (File dir : cwdDirs) {
            FileUtils.deleteQuietly(dir);
        }
    }

    /** das Panel wie ElbaIzPanelAutomationHelper es baut */
    static <P extends ElbaPanel> P panel(Class<P> type) throws Exception {
        // The variable access is bound to the panel's simple class name and the shared install
        // data, and is switched to automated mode before the panel is initialized with it.
        VariableAccess vars = new VariableAccess(null, type.getSimpleName(), idata);
        vars.setAutomated(true);
        // newInstance requires a public no-argument constructor on the panel class.
        P panel = type.newInstance();
        panel.initialize(vars);
        return panel;
    }

    /** setzt Variablen, Name und Wert abwechselnd */
    static void set(Object... keyValues) {
        // Expects an even number of arguments; each name and value goes through toString, so a
        // File becomes its path and a number its decimal form.
        for (int i = 0; i < keyValues.length; i += 2) {
            idata.setVariable(keyValues[i].toString(), keyValues[i + 1].toString());
        }
    }

    static String var(Object key) {
        return idata.getVariable(key.toString());
    }

    /**
     * Ein leeres Verzeichnis "Do Not Install ..." im Arbeitsverzeichnis: ausserhalb von Windows der
     * einzige Pfad, den CheckPathValidAction als absolut gelten laesst.
     */
    File doNotInstall(String name) {
        // A relative name, so the folder lands in the current working directory; mkdirs leaves an
        // existing folder as it is.
        File dir = new File("Do Not Install izpack-test " + name);
        cwdDirs.add(dir);
        dir.mkdirs();
        return dir;
    }

    /** schreibt die Zeilen in die Datei (mit Verzeichnissen) */
    static File write(File file, String... lines) throws Exception {
        // writeLines creates missing parent folders and ends each line with the system line
        // separator.
        FileUtils.writeLines(file, "ISO-8859-1", Arrays.asList(lines));
        return file;
    }

    static Properties props(File file) throws Exception {
        Properties props = new Properties();
        // Properties.load on a stream reads ISO-8859-1, the same encoding write uses.
        InputStream in = new FileInputStream(file);
        try {
            props.load(in);
        } finally {
            in.close();
        }
        return props;
    }

    /**
     * Merkt sich die Meldung jedes offenen JOptionPane-Dialogs und beantwortet ihn, erst beim zweiten
     * Blick: dann wartet der Aufrufer sicher schon in Dialog.show.
     */
    private static void answerDialogs() {
        for (Window window : Window.getWindows()) {
            // Only a showing JDialog whose first content component is a JOptionPane counts; every
            // other window gives null and is skipped.
            Component content = window instanceof JDialog && window.isShowing()
                    && ((JDialog) window).getContentPane().getComponentCount() > 0 ? ((JDialog) window).getContentPane().getComponent(0) : null;
            // seen.add returns false on the second look, so a dialog is answered at the earliest
            // one poll, about 50 ms, after it was first found.
            if (content instanceof JOptionPane && !seen.add(window)) {
                JOptionPane pane = (JOptionPane) content;
                // An unset value means the dialog is still open; setting the value closes it with
                // the current answer, and the check keeps a dialog from being recorded twice.
                if (pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
                    dialogs.add(String.valueOf(pane.getMessage()));
                    pane.setValue(answer);
                }
            }
        }
    }

    /** die zuletzt gezeigte Meldung */
    static String lastDialog() {
        // Returns null when no dialog was shown, so a test calling contains on it then fails with
        // a NullPointerException.
        return dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
    }
}
