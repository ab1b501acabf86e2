/*
 * Standalone Swing window that creates program shortcuts for an existing installation, outside the
 * installer run. main prepares everything in a fixed order: it extracts native libraries from the
 * uninstaller jar, sets UI parameters, loads the strings of /customlangpack.xml into the static
 * messages map and reads the product name. Only after that does it build the frame, whose
 * constructor reads both static fields. The user picks the directory holding the expected
 * executable, a program group name and start menu or desktop options. The create button turns
 * these into installer-variable Properties, hands them with the /res/shortcutSpec.xml stream to
 * ShortcutUtil and then ends the JVM.
 */
package at.cyveto.izpack;

import at.cyveto.elb_base.tools.ExceptionFormatter;
import at.cyveto.izpack.uninstaller.ElbaUninstallerFrame;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * GUI zur Verknüpfungserstellung
 */
public final class CreateLinks extends JFrame {

    /**
     * Holds the installation directory sent as INSTALL_PATH; addPathChooser fills it with the
     * JVM's current directory at start.
     */
    private final JTextField  installPathField;
    private final JTextField  programGroupField;
    private final JCheckBox   programGroupCheckBox;
    private final JCheckBox   startMenuCheckBox;
    private final JCheckBox   desktopCheckBox;
    /**
     * Static and filled once by loadLangPack before the frame exists; a key missing from the
     * language pack yields null as the label text.
     */
    private static Map<String, String> messages             = new HashMap<String, String>();

    /**
     * Set once in main and read by the constructor and by createShortcuts; it is null when the
     * properties file lacks PRODUCT_NAME.
     */
    private static String productName;

    public static void main(String args[]) {

        // Any exception while preparing or building the window is shown in a dialog, formatted to
        // depth 10; failures in the button handlers later run on the Swing event thread and are
        // not caught here.
        try {
            // Both relative paths in main resolve against the JVM's current directory, which is
            // also the default install path that addPathChooser offers.
            IzPackUtil.extractNativeLibs(new File("./UninstallerData/uninstaller.jar"));
            
            IzPackUtil.configureUiParameters();

            loadLangPack();

            productName = readProductName(new File("./UninstallerData/installvariables.properties"));

            // The look and feel is set before the frame is constructed, so its components are
            // created with the system style.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            new CreateLinks().setVisible(true);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, ExceptionFormatter.formatThrowableDepth(e, 10));
        }
    }

    /**
     * Lädt das Packfile rein
     * 
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     * 
     */
    private static void loadLangPack() throws SAXException, IOException, ParserConfigurationException {

        // Loaded from the classpath root; the finally block closes the stream even when parsing
        // fails.
        final InputStream inputStream = CreateLinks.class.getResourceAsStream("/customlangpack.xml");

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Keine externen Entitäten oder DTDs laden
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();

            // Langpack
            Node dom = db.parse(inputStream).getDocumentElement();

            // Only direct children of the root element are examined, so str elements nested deeper
            // are ignored.
            final NodeList childNodes = dom.getChildNodes();

            for (int i = 0; i < childNodes.getLength(); i++) {
                final Node item = childNodes.item(i);

                // Text and comment nodes between elements have names such as #text and are
                // skipped; each str element needs both an id and a txt attribute.
                if ("str".equals(item.getNodeName())) {
                    final NamedNodeMap attributes = item.getAttributes();
                    String pId = attributes.getNamedItem("id").getNodeValue();

                    String pString = attributes.getNamedItem("txt").getNodeValue();

                    // A repeated id overwrites the earlier text, so its last occurrence in the
                    // file wins.
                    messages.put(pId, pString);
                }
            }
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Versucht den Applikationsnamen aus installvariables.properties zu lesen
     */
    private static String readProductName(File file) {

        Properties props = new Properties();
        try {
            // Any failure to open or parse the file, such as the file not existing, returns ""
            // instead of throwing.
            props.load(new FileInputStream(file));
        } catch (Exception e) {
            return "";
        }
        return props.getProperty("PRODUCT_NAME");
    }

    /**
     * Reads messages and productName, so loadLangPack and readProductName must have run first;
     * rows are stacked top to bottom along the page axis of the centre panel.
     */
    private CreateLinks() {

        this.setTitle(messages.get("CreateLinks.title"));
        // Fixed 500 by 500 window, since resizing is switched off below.
        this.setSize(500, 500);
        this.setLayout(new BorderLayout());
        this.setResizable(false);
        // Closing the window ends the whole JVM, the same as the cancel button.
        this.setDefaultCloseOperation(EXIT_ON_CLOSE);

        // Created before addPathChooser, which sets its default text and writes the chosen
        // directory into it.
        installPathField = new JTextField();

        JPanel defined = new JPanel();
        defined.setBorder(new EmptyBorder(10, 10, 10, 10));
        defined.setLayout(new BoxLayout(defined, BoxLayout.PAGE_AXIS));
        this.add(defined, BorderLayout.CENTER);

        final JPanel descriptionPanel = new JPanel(new BorderLayout());
        descriptionPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        descriptionPanel.setBackground(new Color(217, 223, 229));
        descriptionPanel.add(new JLabel(messages.get("CreateLinks.txt")), BorderLayout.CENTER);

        defined.add(ElbaPanel.createFieldRow(null, descriptionPanel, null));
        defined.add(Box.createVerticalGlue());
        addPathChooser(defined, installPathField);

        defined.add(Box.createVerticalGlue());

        programGroupField = new JTextField();

        // Programmgruppe
        defined.add(ElbaPanel.createFieldRow(new JLabel(messages.get("CreateLinks.link.loc")), null, null));
        defined.add(Box.createRigidArea(new Dimension(2, 2)));

        // Selected by default, which matches the group field being enabled at first; the listener
        // below keeps the two in step afterwards.
        programGroupCheckBox = new JCheckBox(messages.get("CreateLinksPanel.new.programmgroup"));
        programGroupCheckBox.setMnemonic(KeyEvent.VK_O);
        programGroupCheckBox.setSelected(true);

        // Pre-filled with the product name, which is "" when the properties file could not be
        // read.
        programGroupField.setText(productName);

        defined.add(ElbaPanel.createFieldRow(programGroupCheckBox, programGroupField, null));
        defined.add(Box.createRigidArea(new Dimension(5, 5)));

        // Startmenu
        startMenuCheckBox = new JCheckBox(messages.get("CreateLinksPanel.startmenu"));
        startMenuCheckBox.setMnemonic(KeyEvent.VK_T);
        defined.add(ElbaPanel.createFieldRow(startMenuCheckBox, null, null));
        defined.add(Box.createRigidArea(new Dimension(5, 5)));

        desktopCheckBox = new JCheckBox(messages.get("CreateLinksPanel.desktop"));
        desktopCheckBox.setMnemonic(KeyEvent.VK_U);
        defined.add(ElbaPanel.createFieldRow(desktopCheckBox, null, null));

        defined.add(Box.createVerticalGlue());

        // Disabling the field only blocks editing; createShortcuts still sends its text as
        // LINKS_PROGRAMGROUP_TEXT, alongside LINKS_PROGRAMGROUP_ENABLED set to false.
        programGroupCheckBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent pItemEvent) {

                if (pItemEvent.getSource() == programGroupCheckBox) {
                    programGroupField.setEnabled(programGroupCheckBox.isSelected());
                }
            }
        });

        // Add the header image to the top of the panel:
        this.add(new JLabel(ElbaUninstallerFrame.loadIcon("/UninstallHeader.png")), BorderLayout.NORTH);

        /* Buttons */
        final JButton createButton = new JButton(messages.get("CreateLinks.button.create"));
        // Runs on the Swing event thread; the shortcuts are created there and the JVM exits once
        // that returns.
        createButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent pActionEvent) {

                    createShortcuts();
            }
        });

        final JButton cancelButton = new JButton(messages.get("CreateLinks.button.cancel"));
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent pActionEvent) {

                // Cancelling ends the JVM with status 0 without creating anything.
                System.exit(0);
            }
        });

        // Add the buttons to the bottom of the panel:
        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        buttonPanel.add(createButton, BorderLayout.WEST);
        buttonPanel.add(cancelButton, BorderLayout.EAST);
        this.add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Erzeugt die Verknüpfungen
     */
    protected void createShortcuts() {

            // Values are strings keyed by the installer variable names; each checkbox state
            // becomes "true" or "false".
            Properties pPropertiesToShortcuts = new Properties();

            //des installation Directory
            pPropertiesToShortcuts.setProperty(VariableAccess.InstallerVariables.INSTALL_PATH.getVariableName(), CreateLinks.this.installPathField.getText());

            // Shortcuts werden für alle User erzeugt
            pPropertiesToShortcuts.setProperty(VariableAccess.InstallerVariables.LINKS_CREATE_FOR_ALL_USER_CHECKED.getVariableName(), Boolean.toString(true));

            // Der Produktname
            pPropertiesToShortcuts.setProperty(VariableAccess.InstallerVariables.PRODUCT_NAME.getVariableName(), productName);

            // Programgroup
            pPropertiesToShortcuts.setProperty(VariableAccess.InstallerVariables.LINKS_PROGRAMGROUP_ENABLED.getVariableName(), Boolean
                    .toString(programGroupCheckBox.isSelected()));
            // Text der Programmgruppe
            pPropertiesToShortcuts.setProperty(VariableAccess.InstallerVariables.LINKS_PROGRAMGROUP_TEXT.getVariableName(), programGroupField.getText());

            // Starmenu
            pPropertiesToShortcuts.setProperty(VariableAccess.InstallerVariables.LINKS_STARTMENU_ENABLED.getVariableName(), Boolean.toString(startMenuCheckBox
                    .isSelected()));

            // Desktop
            pPropertiesToShortcuts.setProperty(VariableAccess.InstallerVariables.LINKS_DESKTOP_ENABLED.getVariableName(), Boolean.toString(desktopCheckBox
                    .isSelected()));

            // The same resource as the installer's (CreateShortcutsAction), passed unread to ShortcutUtil.
            final InputStream pShortcutSpecStream = CreateLinks.class.getResourceAsStream("/res/shortcutSpec.xml");

            // IzPacks Unix_Shortcut (Linux) liest INSTALL_PATH aus den Installationsdaten und seine
            // Skripte ueber den ResourceManager; ausserhalb des Installers werden beide hier angelegt.
            final AutomatedInstallData installData = new AutomatedInstallData();
            // The field is read again here, so INSTALL_PATH in the properties and the install data
            // carry the same text, e.g. the folder picked in the file dialog.
            installData.setInstallPath(CreateLinks.this.installPathField.getText());
            ResourceManager.create(installData);

            // Übergabe der Properties an den ShortCutUtil
            final ShortcutUtil shortcutUtil = new ShortcutUtil(pPropertiesToShortcuts, pShortcutSpecStream);
                // If shortcut creation throws, the exit below is not reached and the window stays
                // open.
                shortcutUtil.createShortcuts();

            // Wenn alles gut gelaufen ist, Beenden des Prozesses
            System.exit(0);
    }

    /**
     * Fügt die Auswahl des Installationspfads mit Auswahl-Button und Zurücksetzen-Link zum Panel hinzu.
     * 
     * @param panel
     * @param pathField
     */
    public void addPathChooser(final JPanel panel, final JTextField pathField) {

            // new File("").getAbsolutePath() is the JVM's current directory; it is captured once
            // so the reset link can restore this start value.
            final String absolutePath = new File("").getAbsolutePath();
            pathField.setText(absolutePath);

            // text
            panel.add(ElbaPanel.createFieldRow(new JLabel(messages.get("CreateLinks.choose.txt")), null, null));
            panel.add(Box.createRigidArea(new Dimension(2, 2)));
            // button
            JButton pathChooserButton = new JButton(messages.get("ElbaPanel.choose.button"));
            pathChooserButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {

                    JFileChooser chooser = new JFileChooser();
                    // The dialog opens in whatever directory the field holds, whether typed in or
                    // chosen earlier.
                    chooser.setCurrentDirectory(new File(pathField.getText()));
                    chooser.setMultiSelectionEnabled(false);
                    // Directories are still listed by the filter for navigating. Only a file named
                    // exactly "ELBA5.exe" (case-sensitive) can be chosen, and the field then holds
                    // the directory that contains that file.
                    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                    chooser.setAcceptAllFileFilterUsed(false);
                    chooser.addChoosableFileFilter(new FileFilter() {

                        @Override
                        public String getDescription() {

                                return "ELBA5.exe";
                        }

                        @Override
                        public boolean accept(File file) {

                                // Wir lassen alle directories
                                if (file.isDirectory()) return true;

                                // Oder wenn es auf ELBA5.exe matcht
                                if ("ELBA5.exe".equals(file.getName())) return true;

                                return false;
                        }
                    });
                    // Modal dialog placed over the panel; cancelling it leaves the field
                    // unchanged.
                    int returnValue = chooser.showOpenDialog(panel);
                    if (returnValue == JFileChooser.APPROVE_OPTION) {
                        // The field receives the parent directory of the picked file, e.g.
                        // choosing the executable inside C:\Prog\App sets C:\Prog\App.
                        pathField.setText(chooser.getSelectedFile().getAbsoluteFile().getParent());
                    }
                }
            });

            panel.add(ElbaPanel.createFieldRow(null, pathField, pathChooserButton));
            panel.add(Box.createRigidArea(new Dimension(2, 2)));

            // reset button
            final JLabel resetLabel = new JLabel(messages.get("ElbaPanel.reset.pathselection"));
            // A hand cursor and blue text make this label look like a link; clicking it resets the
            // field to the start directory.
            resetLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            resetLabel.setForeground(Color.BLUE);

            resetLabel.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent pE) {

                        // Aktuellen Pfad holen
                        pathField.setText(absolutePath);
                        super.mouseClicked(pE);
                }
            });

            panel.add(ElbaPanel.createFieldRow(resetLabel, null, null));
    }
}
