package at.cyveto.izpack.uninstaller;

import at.cyveto.elb_base.tools.ExceptionFormatter;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.FileTools;
import at.cyveto.elba_common.io.PathCheck;
import at.cyveto.izpack.actions.UninstallAction;

import com.izforge.izpack.uninstaller.UninstallerFrame;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Uninstaller frame, wrapping super class {@link UninstallerFrame} to add ELBA icons and summary
 * pane.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("PMD.ELBAUseCommonfileNotFile")
public final class ElbaUninstallerFrame extends UninstallerFrame {

  private final JEditorPane summaryPane = new JEditorPane();
  private final boolean silentMode;
  /**
   * Static so the static runUninstall and scheduleDirectoryDeletion can read it. Only the
   * constructor sets it, so a frame must exist before either runs.
   */
  private static Properties installProperties = null;

  /**
   * Constructor.
   * 
   * @param silent
   *          whether to run as silent uninstaller (i.e. no visible frame) or not
   * @throws Exception
   *           on error while creating the frame
   */
  public ElbaUninstallerFrame(boolean silent) throws Exception {
    super(false, false);

    this.silentMode = silent;

    // visual settings
    setSize(500, 450);
    setTitle("Uninstall");
    setResizable(false);
    // install settings
    installProperties = FileTools.loadProps(new CommonFile("installvariables.properties", PathCheck.PATH_NO_CHECK));

    // create main panel
    JPanel parentPanel = new JPanel(new BorderLayout());
    setContentPane(parentPanel);

    JLabel topIconLabel = new JLabel(loadIcon("/UninstallHeader.png"));
    parentPanel.add(topIconLabel, BorderLayout.NORTH);

    // reuse existing buttons from super class UninstallerFrame
    destroyButton.setIcon(null);
    quitButton.setIcon(null);
    // remove % text from progress bar
    progressBar.setString(null);


    // replace ActionListeners for destroy button
    ActionListener[] oldListeners = destroyButton.getActionListeners();
    for (ActionListener oldListener : oldListeners) {
      destroyButton.removeActionListener(oldListener);
    }
    // runUninstall runs first, so the deletion hook is registered before the inherited listeners
    // run.
    destroyButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        runUninstall();
        // call original listener after (for taking action)
        for (ActionListener oldListener : oldListeners) {
          oldListener.actionPerformed(e);
        }
      }
    });

    // create bottom panel
    JPanel bottomPanel = new JPanel(new BorderLayout());
    parentPanel.add(bottomPanel, BorderLayout.SOUTH);
    bottomPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
    bottomPanel.add(destroyButton, BorderLayout.WEST);
    bottomPanel.add(quitButton, BorderLayout.EAST);

    // create center panel
    JPanel centerPanel = new JPanel(new BorderLayout());
    parentPanel.add(centerPanel, BorderLayout.CENTER);
    centerPanel.setBorder(new EmptyBorder(10, 10, 0, 10));

    // add progress bar
    centerPanel.add(progressBar, BorderLayout.SOUTH);

    // configure and add summary pane and surrounding JScrollPane
    summaryPane.setContentType("text/html");
    summaryPane.setEditable(false);

    StringBuilder summaryText = new StringBuilder();
    summaryText.append(langpack.getString("ElbaUninstallerFrame.text"));
    summaryText.append("<br/><br/>");
    // fall back to the user magic folders when a path is blank
    String installPath = installProperties.getProperty("INSTALL_PATH");
    if (StringUtils.isBlank(installPath)) {
      installPath = installProperties.getProperty("USER_MAGIC_FOLDER_1");
    }

    String dbPath = installProperties.getProperty("DB_PATH");
    if (StringUtils.isBlank(dbPath)) {
      dbPath = installProperties.getProperty("USER_MAGIC_FOLDER_2");
    }

    String vardatPath = installProperties.getProperty("VARDAT_PATH");
    if (StringUtils.isBlank(vardatPath)) {
      vardatPath = installProperties.getProperty("USER_MAGIC_FOLDER_5");
    }

    appendSummaryRow(summaryText, langpack.getString("SummaryPanel.install.path"), installPath);
    appendSummaryRow(summaryText, langpack.getString("SummaryPanel.vardat.dir"), vardatPath);
    appendSummaryRow(summaryText, langpack.getString("SummaryPanel.db.dir"), dbPath);
    summaryPane.setText(String.format("<html>%s</html>", summaryText.toString()));
    summaryPane.setCaretPosition(0);

    JScrollPane scroller = new JScrollPane(summaryPane);
    scroller.setBorder(new CompoundBorder(new EmptyBorder(0, 0, 10, 0), scroller.getBorder()));
    centerPanel.add(scroller, BorderLayout.CENTER);

    // perform uninstall at first opportunity if running in silent mode
    if (silentMode) {
      // Deferred so the click happens after the constructor has returned and the frame is fully
      // set up. The frame is then hidden.
      EventQueue.invokeLater(new Runnable() {
        @Override
        public void run() {
          destroyButton.doClick();
          setVisible(false);
        }
      });
    }
  }

  @Override
  public void releaseGUI() {
    super.releaseGUI();
    // finishUninstall runs after the super class releases the GUI. In silent mode its System.exit
    // also triggers any deletion hook registered earlier.
    finishUninstall();
  }

  private static void runUninstall() {
    // The install dir is the parent of the working directory, e.g. working dir
    // C:\ELBA5\UninstallerData gives C:\ELBA5.
    File installDir = new File("").getAbsoluteFile().getParentFile();
    // Nothing is uninstalled unless elba5.exe is present in that directory.
    if (new File(installDir, "elba5.exe").exists()) {
      // try to delete remaining files and folders at shutdown
      final File jreDir = new File(installDir, "jre");
      final File uninstallDataDir = new File(installDir,
          "UninstallerData");
      // Deletion is scheduled only when both jre and UninstallerData exist as directories.
      if (jreDir.exists() && jreDir.isDirectory()) {
        if (uninstallDataDir.exists() && uninstallDataDir.isDirectory()) {
          scheduleDirectoryDeletion(installDir);
        }
      }
      new UninstallAction().doUninstall(installProperties);
    }
  }

  private static void scheduleDirectoryDeletion(final File installDir) {
    final File jreDir = new File(installDir, "jre");
    final File uninstallDataDir = new File(installDir, "UninstallerData");
    // Same blank-property fallback as the summary in the constructor.
    String dbPath = installProperties.getProperty("DB_PATH");
    if (StringUtils.isBlank(dbPath)) {
      dbPath = installProperties.getProperty("USER_MAGIC_FOLDER_2");
    }

    String vardatPath = installProperties.getProperty("VARDAT_PATH");
    if (StringUtils.isBlank(vardatPath)) {
      vardatPath = installProperties.getProperty("USER_MAGIC_FOLDER_5");
    }

    final File dbDir = new File(dbPath);
    final File varDatDir = new File(vardatPath);
    final File backupDir = new File(varDatDir, "backup");

    PrintWriter pw = null;
    try {
      final File batFile = File.createTempFile("elbaUninstall_", ".bat");
      pw = new PrintWriter(batFile);
      // The script pauses before any rd so the JVM that launched it has exited and released the
      // files under jre.
      pw.println("@echo off");
      // wait
      pw.println("ping -n 3 127.0.0.1 > NUL");
      // delete JRE and UninstallerData (from install dir)
      pw.println(String.format("rd \"%s\" /s /q", jreDir.getAbsolutePath()));
      // Only jre and UninstallerData are removed with their contents; every later rd lacks /s and
      // removes a folder only if it is empty.
      pw.println(String.format("rd \"%s\" /s /q", uninstallDataDir.getAbsolutePath()));
      // structure in dat dir
      pw.println(String.format("rd \"%s\"", dbDir.getAbsolutePath()));
      // backup is tried before varDat because it lies inside it.
      pw.println(String.format("rd \"%s\"", backupDir.getAbsolutePath()));
      // empty original locations and their parent folders
      pw.println(String.format("rd \"%s\"", varDatDir.getAbsolutePath()));
      // Parent folders are tried after their children, since each rd succeeds only once the folder
      // is empty.
      pw.println(String.format("rd \"%s\"", varDatDir.getParentFile().getAbsolutePath()));

      pw.println(String.format("rd \"%s\"", dbDir.getParentFile().getAbsolutePath()));
      // The install dir comes after jre and UninstallerData, and the script deletes itself last.
      pw.println(String.format("rd \"%s\"", installDir.getAbsolutePath()));
      pw.println(String.format("del \"%s\"", batFile.getAbsolutePath()));
      // Closed here so the script is complete on disk before the hook can run it. The finally
      // block matters only when an earlier step failed.
      pw.close();

      // The hook runs at JVM exit. start /MIN launches a separate minimized cmd that outlives the
      // JVM and can therefore remove its jre.
      Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            Runtime.getRuntime().exec(
                new String[] { "cmd", "/c", "start", "/MIN", "cmd", "/c",
                    "\"" + batFile.getAbsolutePath() + "\"" },
                null, batFile.getParentFile());
            // give the JVM time to start cmd before it exits
            Thread.sleep(500);
          } catch (Exception ex) {
            try {
              // The log goes to an ELBA5 subfolder of the temp directory; if it cannot be written,
              // the error is dropped.
              PrintWriter pw = new PrintWriter(new File(FileUtils.getTempDirectory(),
                  "ELBA5/onDelElbaJREError.log"));
              pw.println(ExceptionFormatter.formatThrowable(ex, true));
              pw.close();
            } catch (IOException ignore) {
              // ignore
            }
          }
        }
      }));
    } catch (Exception ex) {
      // ignore
    } finally {
      IOUtils.closeQuietly(pw);
    }
  }

  /**
   * Finishes the uninstall process by updating the GUI and, if in silent mode, exiting.
   */
  private void finishUninstall() {
    progressBar.setString(null);
    summaryPane.setText(langpack.getString("ElbaUninstallerFrame.text.done"));
    if (silentMode) {
      System.exit(0);
    }
  }

  /**
   * Loads an icon from the given class path resource.
   * 
   * @param resourcePath
   *          path of the image resource
   * @return loaded icon, or {@code null} on error
   */
  public static ImageIcon loadIcon(String resourcePath) {
    ImageIcon icon = null;
    try {
      // A missing resource or unreadable image leaves the icon null.
      final BufferedImage image = ImageIO.read(ElbaUninstallerFrame.class
          .getResource(resourcePath));
      icon = new ImageIcon(image);
    } catch (Exception ex) {
      // ignore
    }
    return icon;
  }

  /**
   * Append an entry for the installation summary for the given label and value.
   * 
   * @param summaryText
   *          {@code StringBuilder} to write additional key/value rows to (HTML fragments)
   * @param label
   *          entry's label
   * @param value
   *          entry's value
   */
  protected static void appendSummaryRow(StringBuilder summaryText, String label, String value) {
    // Label and value are inserted unchanged into the HTML fragment.
    summaryText.append(String.format("<b>%s</b><br/>%s<br/><br/>", label, value));
  }
}
