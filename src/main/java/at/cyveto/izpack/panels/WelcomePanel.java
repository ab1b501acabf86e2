/*
 * Swing installer panel that shows a scrollable HTML welcome text and a header title, choosing the
 * multi-user or single-user variant of each. The body text is a format string whose placeholder
 * receives an extra paragraph on Windows Vista or later, and an empty string otherwise. The panel
 * stores no installer variables.
 */
package at.cyveto.izpack.panels;

import at.cyveto.izpack.ElbaPanel;
import at.cyveto.izpack.IzPackUtil;
import at.cyveto.izpack.VariableAccess.InstallerVariables;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Map;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * Panel displaying an introductory text - either "single user" or "multi user", depending on the
 * kind of installation.
 */
public class WelcomePanel extends ElbaPanel {

  @Override
  public void applyVariables(Map<InstallerVariables, String> values) {
    // there are no variables to persist
  }

  @Override
  protected void buildContent(JPanel parent) {
    parent.setBorder(new EmptyBorder(10, 0, 0, 0));
    final JEditorPane editorPane = new JEditorPane();
    editorPane.setContentType("text/html");
    editorPane.setEditable(false);
    final String key;
    if (IzPackUtil.isMultiuserInstallation(variables)) {
      key = "text.multiuser";
    } else {
      key = "text";
    }
    final String rawText = variables.getPanelString(key);
    final String vistaText = IzPackUtil.isWindowsVistaOrLater() ? variables
        .getPanelString("vista.text") : "";
    // The chosen text must contain a %s placeholder for the Vista paragraph. With an empty Vista
    // text the placeholder simply disappears.
    editorPane.setText(String.format(rawText, vistaText));
    // Moving the caret to the start keeps the scroll pane at the top of the text instead of the
    // end.
    editorPane.setCaretPosition(0);
    parent.setLayout(new BorderLayout());
    final JScrollPane scroller = new JScrollPane(editorPane);
    parent.add(scroller, BorderLayout.CENTER);
  }

  @Override
  protected JPanel createHeaderPanel() {
    final JPanel parent = new JPanel(new BorderLayout());
    parent.setBackground(new Color(0xD9, 0xDF, 0xE5));
    parent.setBorder(new EmptyBorder(5, 10, 5, 10));
    final String key;
    // The title key follows the same multi-user test as the body text, so header and body always
    // show the same variant.
    if (IzPackUtil.isMultiuserInstallation(variables)) {
      key = "title.multiuser";
    } else {
      key = "title";
    }
    parent.add(new JLabel(variables.getPanelString(key)), BorderLayout.CENTER);
    return parent;
  }
}
