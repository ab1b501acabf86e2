/*
 * Lets the user pick between a new installation and an update; a demo installation shows only a
 * single preselected demo option. The choice is kept in neuInstallSelected and handed out by
 * applyVariables as IS_NEU_INSTALLATION. onEnter resets the selected packs to the common ones, and
 * onLeave appends the pack for the chosen kind. onLeave therefore relies on onEnter having
 * replaced the list first.
 */
package at.cyveto.izpack.panels;

import at.cyveto.izpack.ElbaPanel;
import at.cyveto.izpack.IzPackUtil;
import at.cyveto.izpack.VariableAccess;

import com.izforge.izpack.Pack;

import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.apache.log4j.Logger;

public class InstallKindChooserPanel extends ElbaPanel {


    private static final Logger LOG = Logger
            .getLogger(InstallKindChooserPanel.class);

    /**
     * In demo mode only demoRadio is created and installRadio stays null; otherwise only
     * installRadio and the local update button are created.
     */
    private JRadioButton installRadio;
    private JRadioButton demoRadio;

    /**
     * True in demo mode and initially true otherwise, because the install button starts selected;
     * the listener keeps it in step with that button afterwards.
     */
    private boolean neuInstallSelected = false;

    /**
     * Builds the radio buttons for choosing the kind of installation.
     */
    @Override
    protected void buildContent(final JPanel panel) {
        // Five grid rows, with empty panels used as spacers. Demo mode fills spacer and demo
        // button; otherwise spacer, install, spacer, update.
        panel.setLayout(new GridLayout(5, 1));

        if (IzPackUtil.isDemoInstallation(super.variables)) {
            demoRadio = new JRadioButton(
                    super.variables.getText("butDemoInstall.text"), true);
            neuInstallSelected = true;
            panel.add(new JPanel());
            panel.add(demoRadio);
        } else {
            installRadio = new JRadioButton(
                    super.variables.getText("butNeuInstall.text"), true);
            neuInstallSelected = installRadio.isSelected();
            // The listener fires when the install button is selected or deselected. Because of the
            // button group, choosing update deselects install and sets the flag to false.
            installRadio.addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(final ItemEvent e) {
                    try {
                        neuInstallSelected = installRadio
                                .isSelected();
                        InstallKindChooserPanel.super.variables
                        .getPanel().repaint();
                    } catch (final InstallKindChooserPanelException exc) {

                    }
                }
            });

            panel.add(new JPanel());
            panel.add(installRadio);
            panel.add(new JPanel());

            final JRadioButton updateRadio = new JRadioButton(
                    super.variables.getText("butUpdate.text"), false);
            panel.add(updateRadio);

            // The group makes the two buttons mutually exclusive; the demo button is never
            // grouped.
            final ButtonGroup bg = new ButtonGroup();
            bg.add(updateRadio);
            bg.add(installRadio);
        }

    }

    /**
     * This is called when the panel is shown.
     */
    @Override
    public void onEnter() {
        try {
            // A fresh list is created on each entry, so packs appended by an earlier onLeave are
            // dropped when the user returns to this panel.
            super.variables.getInstallData().selectedPacks = new ArrayList<Pack>();
            for (final Pack pa : super.variables
                    .getInstallData().allPacks) {
                // The global and launcher packs are kept for every kind of installation.
                if ("global".equals(pa.id)) {
                    super.variables.getInstallData().selectedPacks
                            .add(pa);
                } else if ("launcher".equals(pa.id)) {
                    super.variables.getInstallData().selectedPacks
                            .add(pa);
                }
            }

        } catch (final InstallKindChooserPanelException e) {
        }
    }

    @Override
    public void onLeave() {
        for (final Pack pa : super.variables.getInstallData().allPacks) {
            // Adds exactly one kind-specific pack: demo for demo installations, install when
            // IS_NEU_INSTALLATION is "true", otherwise update. For example, a new installation
            // ends with global, launcher and install, in the order of allPacks.
            if (Boolean.parseBoolean(super.variables.getInternalVariable(VariableAccess.InternalInstallerVariables.IS_DEMO_INSTALLATION))) {
                if ("demo".equals(pa.id)) {
                    super.variables.getInstallData().selectedPacks.add(pa);
                }
            } else {
                // Reads the stored variable rather than neuInstallSelected.
                if (Boolean.parseBoolean(super.variables.getVariable(VariableAccess.InstallerVariables.IS_NEU_INSTALLATION))) {
                    if ("install".equals(pa.id)) {
                        super.variables.getInstallData().selectedPacks
                        .add(pa);
                    }
                } else {
                    if ("update".equals(pa.id)) {
                        super.variables.getInstallData().selectedPacks.add(pa);
                    }
                }
            }
        }

        super.onLeave();

    }

    @Override
    public void applyVariables(
            final Map<VariableAccess.InstallerVariables, String> mapInstallerVariablen) {

        try {
            // Stored as the string "true" or "false".
            mapInstallerVariablen.put(
                    VariableAccess.InstallerVariables.IS_NEU_INSTALLATION,
                    String.valueOf(neuInstallSelected));

        } catch (final InstallKindChooserPanelException e) {
        }

    }

}
