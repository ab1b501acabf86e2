/*
 * Shows the final panel of the installer and runs the post-install work. onEnter runs the
 * installation actions, sets installComplete, fills the HTML message and relabels the quit button.
 * buildContent registers a shutdown task that reads the two checkboxes when the program exits.
 * That task saves a silent-install script and launches the installed program only if onEnter got
 * as far as setting installComplete. loadFromXml writes a Variables element listing every
 * installer variable for automation data.
 */
package at.cyveto.izpack.panels;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elba_common.collections.ShutDownQueue;
import at.cyveto.izpack.ElbaPanel;
import at.cyveto.izpack.IzPackUtil;
import at.cyveto.izpack.VariableAccess;
import at.cyveto.izpack.actions.CleanupRegistryAction;
import at.cyveto.izpack.actions.CopyLogAction;
import at.cyveto.izpack.actions.CreateShortcutsAction;
import at.cyveto.izpack.actions.InstallerVariablesAction;
import at.cyveto.izpack.actions.RemoveShortcutsAction;
import at.cyveto.izpack.command.ExecuteCommands;
import at.cyveto.izpack.exception.NonFatalInstallException;

import com.izforge.izpack.adaptator.IXMLElement;
import com.izforge.izpack.adaptator.impl.XMLElementImpl;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.FileOutputStream;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import org.apache.commons.io.IOUtils;

@edu.umd.cs.findbugs.annotations.SuppressWarnings({ "PMD.ELBAUseCommonfileNotFile" })
public class FinishPanel extends ElbaPanel {
    private static final Logger LOG = Logger.getLogger(FinishPanel.class);

    // Created at construction so that buildContent can place it and onEnter can fill it later.
    private final JEditorPane editorPane = new JEditorPane();

    // set once the installation actions in onEnter have run
    private boolean installComplete = false;

    /**
     * Builds the panel content and registers the shutdown actions.
     */
    @Override
    protected void buildContent(final JPanel panel) {
        panel.setBorder(new EmptyBorder(10, 0, 0, 0));

        // create a html display area
        editorPane.setContentType("text/html");
        editorPane.setEditable(false);
        panel.setLayout(new BorderLayout());
        panel.add(new JScrollPane(editorPane), BorderLayout.CENTER);

        // Two grid rows: the start checkbox is always on top, and the second row holds the
        // silent-install checkbox only for non-demo installations.
        final JPanel bottom = new JPanel(new GridLayout(2, 1));
        panel.add(bottom, BorderLayout.SOUTH);

        final JCheckBox startElba = new JCheckBox(super.variables.getText("startElba"), true);
        bottom.add(startElba);
        // In demo mode this checkbox is created but never added, so it keeps its initial false
        // state and the shutdown task never saves the script.
        final JCheckBox silentInstall = new JCheckBox(super.variables.getText("silentInstall"), false);
        if (!IzPackUtil.isDemoInstallation(super.variables)) {
            bottom.add(silentInstall);
        }
        // The checkboxes are read when the task runs at shutdown, not now, so the user's last
        // choice on this panel is what counts.
        ShutDownQueue.add(new ShutDownQueue.AbstractShutdownRunnable() {

            @Override
            public void run() {
                // If the user quits before onEnter has finished its actions, the task does
                // nothing: no script is written and nothing is launched.
                if (!installComplete) {
                    LOG.info("Shutdownhook wird nicht ausgeführt weil Elba nicht vollständig installiert wurde!");
                    return;
                }

                if (silentInstall.isSelected()) {
                    saveSilentInstallScript();
                }

                // Automated installations never launch the program, even though the start checkbox
                // defaults to selected.
                if (startElba.isSelected() && !FinishPanel.super.variables.isAutomatedInstallation()) {
                    startElba();
                }
            }

            @Override
            public String getTaskName() {
                return "Finishpanel_Shutdown";
            }

        });

    }

    /**
     * This is called when the panel is shown.
     */
    @Override
    public void onEnter() {
        // The actions run in this fixed order. Only a NonFatalInstallException from copyLog is
        // caught, so any exception from the earlier steps leaves installComplete false and the
        // shutdown task inert.
        InstallerVariablesAction.writeInstallerVariables(super.variables);
        CleanupRegistryAction.cleanupRegistry(super.variables, false);
        // Shortcuts from an earlier installation are removed before the new ones are created.
        if (IzPackUtil.isNotNewInstallation(super.variables)) {
            RemoveShortcutsAction.removeShortcuts(super.variables);
        }
        CreateShortcutsAction.createShortcuts(super.variables);
        try {

            // A failed log copy is only logged and does not stop the panel from completing.
            CopyLogAction.copyLog(super.variables);
        } catch (final NonFatalInstallException e) {
            LOG.logFormatted("FinishPanel.handlePanelActivate %s", e.getMessage());
        }

        // Set only after all actions above have returned.
        installComplete = true;

        // Get a finish message that indicates the install is finished
        final StringBuilder result = new StringBuilder(32);

        // The message is message1, a space, the install path, a space, then message2. Two line
        // breaks and message3 follow, and the whole is wrapped in html tags, e.g. "<html>m1 P
        // m2<br/><br/>m3</html>" for install path P.
        result.append(super.variables.getText("message1") + " "
                + super.variables.getVariable(VariableAccess.InstallerVariables.INSTALL_PATH) + " "
                + super.variables.getText("message2"));

        result.append("<br/><br/>");

        result.append(super.variables.getText("message3")

        );
        editorPane.setText(String.format("<html>%s</html>", result.toString()));

        // Only interactive runs have an installer frame whose quit button gets the finish label
        // and the done icon.
        if (!super.variables.isAutomatedInstallation()) {
            super.variables.getPanel().getInstallerFrame().setQuitButtonText(super.variables.getText("finish.button"));
            super.variables.getPanel().getInstallerFrame().setQuitButtonIcon("done");
        }

    }

    @Override
    public void applyVariables(final Map<VariableAccess.InstallerVariables, String> mapInstallerVariablen) {
    }

    /**
     * This method will be called when the panel is asked to create the
     * automation data for a panel.
     */
    @Override
    public void loadFromXml(final IXMLElement root) {
        // The Variables element is attached to the parent of root's DOM node, not to root itself.
        final IXMLElement parent = new XMLElementImpl(
                root.getElement().getParentNode());
        final IXMLElement variablesElement = new XMLElementImpl("Variables", parent);
        parent.addChild(variablesElement);
        // generatedWith has the form "<APP_VERSION> Build<BUILD_NUMBER> <kind>". The kind is
        // Multiuser only when IS_MULTIUSER_INSTALLATION is exactly "true"; otherwise it is
        // Einzelplatz.
        final String multiuser = "true".equals(super.variables
                .getInternalVariable(VariableAccess.InternalInstallerVariables.IS_MULTIUSER_INSTALLATION)) ? "Multiuser" : "Einzelplatz";
        variablesElement
                .setAttribute(
                        "generatedWith",
                        super.variables.getInternalVariable(VariableAccess.InternalInstallerVariables.APP_VERSION) + " Build"
                                + super.variables.getInternalVariable(VariableAccess.InternalInstallerVariables.BUILD_NUMBER) + " " + multiuser);
        // One Var child per enum constant, with the constant name as key and its current variable
        // value as value.
        for (final VariableAccess.InstallerVariables variable : VariableAccess.InstallerVariables.values()) {
            final XMLElementImpl varElement = new XMLElementImpl("Var", root);
            varElement.setAttribute("key", variable.name());
            varElement.setAttribute("value", super.variables.getVariable(variable));
            variablesElement.addChild(varElement);
        }
    }

    // Writes the install data's XML tree to silent_install_neu.xml, resolved against the current
    // working directory. Any exception is logged, and closeQuietly also copes with a null stream
    // when the file could not be opened.
    private void saveSilentInstallScript() {
        FileOutputStream fileOut = null;
        try {
            fileOut = new FileOutputStream(".\\silent_install_neu.xml");
            super.variables.getPanel().getInstallerFrame().writeXMLTree(super.variables.getInstallData().xmlData,
                    fileOut);
        } catch (final Exception e) {
            LOG.error("FinishPanel.saveSilentInstallScript mouseClicked: ->Exception", e);
        } finally {
            IOUtils.closeQuietly(fileOut);
        }
    }

    // Starts ELBA5.exe from the install path through "cmd /c start". The quoted "L" is taken by
    // start as the window title, so the quoted executable path that follows is run rather than
    // used as the title.
    private void startElba() {
        try {
            // The update check is requested only for new installations that are not demo
            // installations; otherwise an empty string is passed as the last argument.
            final boolean checkForUpdates = !IzPackUtil.isDemoInstallation(super.variables)
                    && !IzPackUtil.isNotNewInstallation(super.variables);
            ExecuteCommands
                    .runCommand(new String[] {
                            "cmd",
                            "/c",
                            "start",
                            "\"L\"",
                            "\"" + super.variables.getVariable(VariableAccess.InstallerVariables.INSTALL_PATH)
                                    + "\\ELBA5.exe\"", checkForUpdates ? "checkForUpdates=on"
                                    : "" });

        } catch (final Exception e) {
            LOG.error("FinishPanel.startElba Fehler beim Start nach der Installation",
                    e);
        }
    }
}
