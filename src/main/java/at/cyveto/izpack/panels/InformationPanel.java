/*
 * Displays an HTML text panel that tells the user whether a new installation or an update will
 * follow. The text is chosen on every entry to the panel from the IS_NEU_INSTALLATION variable, so
 * a choice changed on an earlier panel is reflected when the user comes back.
 */
package at.cyveto.izpack.panels;

import at.cyveto.izpack.ElbaPanel;
import at.cyveto.izpack.VariableAccess;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

public class InformationPanel extends ElbaPanel {
    private static final Logger LOG = Logger.getLogger(InformationPanel.class);

    /**
     * Placed in buildContent and given its text in onEnter.
     */
    final JEditorPane editorPane = new JEditorPane();

    /**
     * Builds the panel content.
     */
    @Override
    protected void buildContent(final JPanel panel) {
        try {
            panel.setBorder(new EmptyBorder(10, 0, 0, 0));

            // create a html display area
            editorPane.setContentType("text/html");
            editorPane.setEditable(false);
            panel.setLayout(new BorderLayout());
            panel.add(new JScrollPane(editorPane), BorderLayout.CENTER);
        } catch (final InformationPanelException e) {
        }
    }

    /**
     * This is called when the panel is shown.
     */
    @Override
    public void onEnter() {
        try {
            // parseBoolean yields true only for "true" (ignoring case), so a missing or other
            // value shows the update text.
            if (Boolean.parseBoolean(super.variables
                    .getVariable(VariableAccess.InstallerVariables.IS_NEU_INSTALLATION))) {
                editorPane.setText(super.variables.getText("text.neu.install"));
            } else {
                editorPane.setText(super.variables.getText("text.update"));
            }
            // The text is set before the base class's onEnter runs.
            super.onEnter();
        } catch (final InformationPanelException e) {
        }
    }

    @Override
    public void applyVariables(final Map<VariableAccess.InstallerVariables, String> mapInstallerVariablen) {
    }
}
