/*
 * Lets the user pick a bank and enter a licensee name, then hands the choice to the installer as
 * variables. buildContent fills the combo box from bank data that loadBankData reads into a
 * LicenseNumberModel, and each selection runs handleBankSelection, which shows that bank's license
 * number and remembers its id. applyVariables copies the combo index, fields and model values into
 * the variable map, and validateVariables later reads the bank and name keys back from such a map.
 * The combo box and the model share one index, so combo index i must always mean model entry i.
 */
package at.cyveto.izpack.panels;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.izpack.ElbaPanel;
import at.cyveto.izpack.LicenseNumberModel;
import at.cyveto.izpack.VariableAccess;

import com.izforge.izpack.installer.ResourceManager;
import com.izforge.izpack.installer.ResourceNotFoundException;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.Transient;
import java.io.InputStream;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang.StringUtils;

/**
 * Panel für die Eingabe der Lizenz (Bank, Lizenzschlüssel)
 */
public class LizenzPanel extends ElbaPanel {
    private static final Logger log;

    static {
        try {
            log = Logger.getLogger(LizenzPanel.class);
        } catch (@SuppressWarnings("unused") final LizenzPanelException bex) {
            throw bex;
        }
    }

    /**
     * Index 0 of this box is treated as "no bank chosen" by applyVariables; only indexes from 1
     * upward yield a bank.
     */
    final JComboBox<String> bankComboBox       = new JComboBox<String>();
    final JTextField           licenseNumberField = new JTextField();
    final JTextField           licenseNameField   = new JTextField();
    /**
     * Set once by loadBankData; handleBankSelection and applyVariables look up bank id, code,
     * product type and name by the combo box's selected index.
     */
    private       LicenseNumberModel   licenseModel;

    /**
     * Holds the id of the most recently selected bank; stays null until handleBankSelection has
     * run with a loaded model.
     */
    private String rzId              = null;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void buildContent(JPanel container) {
        try {
            container.setLayout(new BoxLayout(container, BoxLayout.PAGE_AXIS));
            container.setBorder(new EmptyBorder(0, 10, 0, 10));
            container.add(Box.createVerticalGlue());

            // Lizenzdatei einlesen und ComboBox mit den Banknamen initialisieren
            String[] bankNames = loadBankData();
            // The model wraps the names in their array order, which keeps combo index i aligned
            // with entry i of licenseModel.
            bankComboBox.setModel(new DefaultComboBoxModel(bankNames));
            // Swing sends an ItemEvent for both the deselected and the newly selected item, so
            // handleBankSelection may run twice per change; it only reads the current selection,
            // so the result is the same.
            bankComboBox.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(@SuppressWarnings("unused") ItemEvent itemEvent) {
                    try {
                        handleBankSelection();
                    } catch (@SuppressWarnings("unused") LizenzPanelException lex) {
                        return;
                    }
                }
            });
            container.add(createFieldRow(createLabel(super.variables.getLangText("banken")), bankComboBox, null));
            container.add(Box.createRigidArea(new Dimension(20, 20)));

            // Read-only because its text comes only from the model for the chosen bank.
            licenseNumberField.setEditable(false);
            container.add(createFieldRow(createLabel(super.variables.getLangText("lizenz.nr")), licenseNumberField, null));
            container.add(Box.createRigidArea(new Dimension(20, 20)));

            container.add(createFieldRow(createLabel(super.variables.getLangText("reg.for")), licenseNameField, null));
            container.add(Box.createVerticalGlue());
        } catch (@SuppressWarnings("unused") LizenzPanelException la) {
            return;
        }
    }

    /**
     * Prüft die von diesem Panel gesetzten IZPack Variablen
     *
     * @param installerVariables Hashmap der IZPack Installer Variablen
     * @return true wenn alles okay, false bei Fehler
     */
    @Override
    public boolean validateVariables(Map<VariableAccess.InstallerVariables, String> installerVariables) {
        try {
            // Prüft ob die Bankauswahl und der Lizenznehmer o.k. sind
            StringBuilder text = new StringBuilder();
            // A null bank here comes from applyVariables when the combo index is below 1, e.g.
            // index 0 gives null and this check fails with the bank error.
            if (installerVariables.get(VariableAccess.InstallerVariables.LIC_BANK) == null) {
                text.append(super.variables.getLangText("error.message"));
                text.append("<br/>");
                text.append(super.variables.getLangText("error.message.bank"));
                showError(String.format("<html>%s</html>", text.toString()));
                return false;
            }
            // isBlank rejects null, "" and whitespace-only names such as "   ".
            if (StringUtils.isBlank(installerVariables.get(VariableAccess.InstallerVariables.LIC_NAME))) {
                text.append(super.variables.getLangText("error.message"));
                text.append("<br/>");
                text.append(super.variables.getLangText("error.message.reg"));
                showError(String.format("<html>%s</html>", text.toString()));
                return false;
            }

            // ProgrammgroupText auf den Produktnamen der gewählten Bank setzen
            super.variables.setVariable(VariableAccess.InstallerVariables.LINKS_PROGRAMGROUP_TEXT, installerVariables.get(VariableAccess.InstallerVariables.PRODUCT_NAME));
            return true;
        } catch (@SuppressWarnings("unused") LizenzPanelException lex) {
            return false;
        }
    }


    private JLabel createLabel(String text) {
        try {
            return new JLabel(text) {
                @Override
                @Transient
                public Dimension getPreferredSize() {
                    try {
                        Dimension size = super.getPreferredSize();
                        // Keeps the height computed from the text but forces the width to 120, so
                        // every label from this method reports the same preferred width whatever
                        // its text.
                        size.width = 120;
                        return size;
                    } catch (@SuppressWarnings("unused") LizenzPanelException lex) {
                        return null;
                    }
                }
            };
        } catch (@SuppressWarnings("unused") LizenzPanelException lex) {
            return null;
        }
    }

    /**
     * Laden der Bank und Lizenzdaten aus dem Resource Bereich
     *
     * @return die Namen (!) der Banken
     */
    private String[] loadBankData() {
        try {
            // Lizenzdatei einlesen
            InputStream inputStream = ResourceManager.getInstance().getInputStream("LizenzPanel.RzKennung");
            licenseModel = new LicenseNumberModel();
            // A failed load is only logged; the bank names are still returned from whatever the
            // model holds.
            if (!licenseModel.load(inputStream)) {
                log.error("LizenzPanel.getBankdata Das laden der Bankdaten (RzKennung) ist fehlgeschlagen");
            }
            return licenseModel.getBankNames();

        } catch (ResourceNotFoundException rex) {
            log.error("LizenzPanel.getBankdata Resource für das Laden der Bankdaten wurde nicht gefunden", rex);
            // Returned when the resource cannot be found, after logging the cause.
            return null;
        }
    }

    /**
     * Behandelt die Auswahl einer Bank aus der ComboBox
     * <p>Die Lizenznummer einer Bank wird gesucht und angezeigt</p>
     */
    void handleBankSelection() {
        // Returns before any lookup when loadBankData did not create the model.
        if (licenseModel == null) {
            // Lizenzdaten nicht initialisiert
            return;
        }

        // The same selected index feeds both the id and the code lookup below.
        rzId = licenseModel.getBankId(bankComboBox.getSelectedIndex());

        // Lizenznummer der gewählten Bank anzeigen
        licenseNumberField.setText(licenseModel.getBankCode(bankComboBox.getSelectedIndex()));
        if (log.isDebugEnabled()) {
            log.debugf("LizenzPanel.handleBankSelection LicensePanel::handleBankSelection:lizNr = %s", licenseNumberField.getText());
        }
    }

    /**
     * Die von diesem Panel gesetzten IZPack-Variablen belegen mit den aktuellen Belegungen
     *
     * @param installerVariables Hashmap der IZPack Installer Variablen
     */
    @Override
    public void applyVariables(Map<VariableAccess.InstallerVariables, String> installerVariables) {
        // Example: index 3 stores the displayed bank name; index 0 stores null, which
        // validateVariables then reports as a missing bank.
        installerVariables.put(VariableAccess.InstallerVariables.LIC_BANK, (bankComboBox.getSelectedIndex() < 1) ? null : (String) bankComboBox.getSelectedItem());
        installerVariables.put(VariableAccess.InstallerVariables.LIC_NUMBER, licenseNumberField.getText());
        installerVariables.put(VariableAccess.InstallerVariables.LIC_NAME, licenseNameField.getText());

        // Product type and name follow the same index rule as LIC_BANK, so they are null whenever
        // no bank is chosen.
        installerVariables.put(VariableAccess.InstallerVariables.PRODUCT_TYPE, (bankComboBox.getSelectedIndex() < 1) ? null : licenseModel.getProductType(bankComboBox.getSelectedIndex()));
        installerVariables.put(VariableAccess.InstallerVariables.PRODUCT_NAME, (bankComboBox.getSelectedIndex() < 1) ? null : licenseModel.getProductName(bankComboBox.getSelectedIndex()));
        // Written as held, so it is null if no bank selection has reached handleBankSelection yet.
        installerVariables.put(VariableAccess.InstallerVariables.LIC_RZID, rzId);
    }
}
