package at.cyveto.izpack.uninstaller;

import at.cyveto.elb_base.tools.ExceptionFormatter;
import at.cyveto.izpack.IzPackUtil;

import com.izforge.izpack.util.Housekeeper;

import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Default uninstaller, customized to show an {@link ElbaUninstallerFrame}.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("PMD.ELBAUseCommonfileNotFile")
public final class ElbaUninstaller {

  /**
   * Standard main entry-point.
   *
   * @param args
   *          command line arguments, passed on to the uninstaller
   */
  public static void main(final String[] args) {
    // Native libs are extracted from uninstaller.jar in the working directory before any UI is
    // created. Failures in this phase are reported with marker (1).
    try {
      // unpack native libs
      IzPackUtil.extractNativeLibs(new File("uninstaller.jar"));

      launchUninstaller(args);
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(null,
          "Bei der Deinstallation ist ein Fehler aufgetreten (1)\n"+ExceptionFormatter.formatThrowableDepth(ex, 5));
    }
  }

  /**
   * Launches the uninstaller frame.
   *
   * @param args
   *          arguments; "silent" runs the uninstaller in silent mode
   */
  public static void launchUninstaller(final String[]args) {
    // Returns at once; argument parsing and frame creation run on the Swing event thread.
    SwingUtilities.invokeLater(new Runnable() {

      @Override
      @edu.umd.cs.findbugs.annotations.SuppressWarnings("unused")
      public void run() {
        try {
          boolean silent = false;
          for (String s : args) {
            // Any argument exactly equal to "silent" (case-sensitive) turns on silent mode.
            if ("silent".equals(s)) {
              silent = true;
            }
          }
          // configure several parameters of UI
          IzPackUtil.configureUiParameters();

          // set look and feel to system L&F
          UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

          // display uninstaller frame
          new ElbaUninstallerFrame(silent);
        } catch (Exception ex) {
          // Failures on the event thread are reported with marker (2) and end the process with
          // status 0.
          JOptionPane.showMessageDialog(null,
              "Bei der Deinstallation ist ein Fehler aufgetreten (2)\n"+ExceptionFormatter.formatThrowableDepth(ex, 5));
          Housekeeper.getInstance().shutDown(0);
        }
      }
    });
  }

}
