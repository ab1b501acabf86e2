/*
 * Lets the user choose which shortcuts are created: a program group with an editable name, a start
 * menu entry and a desktop entry. onEnter loads the checkbox states and the group name from
 * installer variables. applyVariables writes them into the map that ElbaIzPanel passes in.
 * validateVariables then checks that map before the container stores it: it rejects an enabled
 * group with a blank name and records whether no shortcut was chosen. An item listener keeps the
 * name field usable only while the group box is ticked.
 */
package at.cyveto.izpack.panels;

import at.cyveto.izpack.ElbaPanel;
import at.cyveto.izpack.VariableAccess;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Ein Panel um die Verknüpfungen zu konfigurieren
 */
public class CreateLinksPanel extends ElbaPanel {

    private static final Logger logger;
    static {
        Logger l;
        try {
            l = Logger.getLogger(CreateLinksPanel.class);
        } catch (CreateLinksPanelException pe) {
            l = null;
        }
        logger = l;
    }

    /**
     * These controls are null until buildContent runs; onEnter, applyVariables and the listener
     * all read them.
     */
    private JCheckBox programGroupCheckBox;
    private JCheckBox startMenuCheckBox;
    private JCheckBox desktopCheckBox;
    /**
     * Group name input; editable and enabled only while programGroupCheckBox is ticked.
     */
    private JTextField programGroupTextField;

    /**
     * Erzeugt das Panel-Layout
     * 
     * @param panel Das zu befüllende Panel
     */
    @Override
    protected void buildContent(JPanel panel) {
        try {
            panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
            panel.setBorder(new EmptyBorder(0, 10, 0, 10));

            panel.add(Box.createRigidArea(new Dimension(10, 10))); // Leer-Zeile

            programGroupCheckBox = new JCheckBox(super.variables.getText("new.programmgroup"));
            // Mnemonics O, T and U let Alt plus that letter toggle each box.
            programGroupCheckBox.setMnemonic(KeyEvent.VK_O);
            // Each box gets its own listener instance, but only events from the group box change
            // anything.
            programGroupCheckBox.addItemListener(new CreateLinksCheckBoxItemListener());
            programGroupTextField = new JTextField();
            // Starts read-only; it is made usable at the end of this method.
            programGroupTextField.setEditable(false);
            panel.add(createFieldRow(programGroupCheckBox, programGroupTextField, null));
            panel.add(Box.createRigidArea(new Dimension(5, 5))); // Leer-Zeile

            startMenuCheckBox = new JCheckBox(super.variables.getText("startmenu"));
            startMenuCheckBox.setMnemonic(KeyEvent.VK_T);
            startMenuCheckBox.addItemListener(new CreateLinksCheckBoxItemListener());
            panel.add(createFieldRow(startMenuCheckBox, null, null));
            panel.add(Box.createRigidArea(new Dimension(5, 5))); // Leer-Zeile

            desktopCheckBox = new JCheckBox(super.variables.getText("desktop"));
            desktopCheckBox.setMnemonic(KeyEvent.VK_U);
            desktopCheckBox.addItemListener(new CreateLinksCheckBoxItemListener());
            panel.add(createFieldRow(desktopCheckBox, null, null));
            panel.add(Box.createRigidArea(new Dimension(5, 5))); // Leer-Zeile

            // Defaults until onEnter loads stored values: group ticked and its name field usable.
            // Ticking the box from its initial unticked state also fires the listener.
            programGroupTextField.setEditable(true);
            programGroupTextField.setEnabled(true);
            programGroupCheckBox.setSelected(true);
        } catch (CreateLinksPanelException ce) {}
    }

    /**
     * Übernimmt die Variablenwerte in die Controls
     */
    @Override
    public void onEnter() {
        try {
            // Values come from installer variables, so when the user returns to the panel it shows
            // what was stored after the last successful validation.
            programGroupTextField
                    .setText(super.variables.getVariable(VariableAccess.InstallerVariables.LINKS_PROGRAMGROUP_TEXT));
            // parseBoolean turns null or any text other than true (in any case) into false, so a
            // missing variable leaves the field read-only.
            programGroupTextField.setEditable(Boolean.parseBoolean(super.variables
                    .getVariable(VariableAccess.InstallerVariables.LINKS_PROGRAMGROUP_ENABLED)));
            // Changing the checkbox state fires the listener, which also sets the field's enabled
            // flag to match.
            programGroupCheckBox.setSelected(Boolean.parseBoolean(super.variables
                    .getVariable(VariableAccess.InstallerVariables.LINKS_PROGRAMGROUP_ENABLED)));
            startMenuCheckBox.setSelected(Boolean.parseBoolean(super.variables
                    .getVariable(VariableAccess.InstallerVariables.LINKS_STARTMENU_ENABLED)));
            desktopCheckBox.setSelected(Boolean.parseBoolean(super.variables
                    .getVariable(VariableAccess.InstallerVariables.LINKS_DESKTOP_ENABLED)));
        } catch (CreateLinksPanelException ce) {}
    }

    /**
     * Leerer Programmgruppen-Name wird je nach Tick in der Checkbox akzeptiert<br />
     * Liefert false im Fehlerfall
     * 
     * @param vars Die Variables
     * @return true, falls valide
     */
    @Override
    public boolean validateVariables(Map<VariableAccess.InstallerVariables, String> vars) {
        try {
            // Example: enabled "true" with text "  " fails, since isBlank treats null and
            // whitespace-only text as blank; enabled "false" with empty text passes.
            if (Boolean.parseBoolean(vars.get(VariableAccess.InstallerVariables.LINKS_PROGRAMGROUP_ENABLED))
                    && StringUtils.isBlank(vars
                            .get(VariableAccess.InstallerVariables.LINKS_PROGRAMGROUP_TEXT))) {
                // Same error page layout as the other panels: top message, detail section, then
                // this panel's message.
                StringBuilder sb = new StringBuilder();
                sb.append(super.variables.getGlobalText("ElbaPanel.error.message.top"));
                sb.append("<br/><br/>");
                appendHtmlSection(sb,
                        super.variables.getGlobalText("ElbaPanel.error.message.detail"), super.variables
                                .getText("error.message.detail"));
                sb.append(super.variables.getText("error.message"));
                showError(String.format("<html>%s</html>", sb.toString()));
                // Returning false keeps the user on this panel, and the container stores none of
                // the map's values.
                return false;
            } else {
                // The flag is written in both branches, so a value from an earlier pass does not
                // linger.
                if (isNoLinkSelected(vars)) {
                    // Written straight into installer variables rather than into vars, so it is
                    // stored even though the container only copies the map after validation.
                    super.variables.setVariable(VariableAccess.InstallerVariables.LINKS_CREATE_NONE_ENABLED,
                            Boolean.toString(true));
                } else {
                    super.variables.setVariable(VariableAccess.InstallerVariables.LINKS_CREATE_NONE_ENABLED,
                            Boolean.toString(false));
                }
                return true;
            }
        } catch (CreateLinksPanelException ce) {
            return false;
        }
    }

    /**
     * True falls keiner der Checkboxen ausgewählt ist
     * 
     * @param vars Variablenübersicht
     */
    private boolean isNoLinkSelected(Map<VariableAccess.InstallerVariables, String> vars) {
        try {
            // One ticked box is enough to return false; for example, only desktop "true" gives
            // false, and all three false or missing give true.
            if (Boolean
                    .parseBoolean(vars.get(VariableAccess.InstallerVariables.LINKS_PROGRAMGROUP_ENABLED)))
                return false;
            if (Boolean
                    .parseBoolean(vars.get(VariableAccess.InstallerVariables.LINKS_STARTMENU_ENABLED)))
                return false;
            if (Boolean
                    .parseBoolean(vars.get(VariableAccess.InstallerVariables.LINKS_DESKTOP_ENABLED)))
                return false;

            return true;
        } catch (CreateLinksPanelException ce) {
            return false;
        }
    }

    /**
     * Überträgt die Eingaben in die Property-übersicht
     * 
     * @param vars Die zu persistierenden Variablen
     */
    @Override
    public void applyVariables(Map<VariableAccess.InstallerVariables, String> vars) {
        try {
            // Each checkbox becomes the string true or false; the group name is stored as typed,
            // even when the group is unticked.
            vars.put(VariableAccess.InstallerVariables.LINKS_PROGRAMGROUP_ENABLED,
                    Boolean.toString(programGroupCheckBox.isSelected()));
            vars.put(VariableAccess.InstallerVariables.LINKS_PROGRAMGROUP_TEXT,
                    programGroupTextField.getText());
            vars.put(VariableAccess.InstallerVariables.LINKS_STARTMENU_ENABLED,
                    Boolean.toString(startMenuCheckBox.isSelected()));
            vars.put(VariableAccess.InstallerVariables.LINKS_DESKTOP_ENABLED,
                    Boolean.toString(desktopCheckBox.isSelected()));
            // Copies the existing install-for-all variable under the links key; the value comes
            // from installer variables, not from a control on this panel.
            vars.put(VariableAccess.InstallerVariables.LINKS_CREATE_FOR_ALL_USER_CHECKED, super.variables
                    .getVariable(VariableAccess.InstallerVariables.IS_INSTALL_FOR_ALL));
        } catch (CreateLinksPanelException ce) {}
    }

    /**
     * Listener für CheckBoxen um Textfelder je nach Checked anzuzeigen
     */
    public final class CreateLinksCheckBoxItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            try {
                // Compares by identity, so events from the start menu and desktop boxes change
                // nothing.
                if (e.getSource() == programGroupCheckBox) {
                    // Both flags move together here, while onEnter sets only the editable flag.
                    if (programGroupCheckBox.isSelected()) {
                        programGroupTextField.setEditable(true);
                        programGroupTextField.setEnabled(true);
                    } else {
                        programGroupTextField.setEditable(false);
                        programGroupTextField.setEnabled(false);
                    }
                }
            } catch (CreateLinksPanelException ce) {}
        }
    }
}
