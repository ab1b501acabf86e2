/*
 * Wraps an application panel inside an IzPack panel, with a header image on top and a navigation
 * column on the left. The wrapped panel is loaded by reflection from the panel id in the installer
 * metadata. The static block sets up logging, UI parameters, the native systemtools library and a
 * shutdown hook once, when the class loads. Installer lifecycle calls are forwarded to the wrapped
 * panel. Activation rebuilds the navigation from the overview texts of the visible wrappers and
 * then calls onEnter. Validation collects values with applyVariables and checks them with
 * validateVariables, and only then writes them into the installer variables.
 */
package at.cyveto.izpack.panels;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elba_common.collections.ShutDownQueue;
import at.cyveto.elba_common.tools.LibraryHandler;
import at.cyveto.elba_common.tools.SystemTools;
import at.cyveto.izpack.ElbaPanel;
import at.cyveto.izpack.IzPackUtil;
import at.cyveto.izpack.VariableAccess;
import at.cyveto.izpack.actions.SetLogAction;

import com.izforge.izpack.adaptator.IXMLElement;
import com.izforge.izpack.gui.IzPanelLayout;
import com.izforge.izpack.installer.InstallData;
import com.izforge.izpack.installer.InstallerFrame;
import com.izforge.izpack.installer.IzPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.beans.Transient;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Container für ein {@link ElbaPanel}, das über das {@link VariableAccess} mit dem Installer kommuniziert
 */
public class ElbaIzPanel extends IzPanel {

    /**
     * Static initializers run in source order, so this logger is created before the static block
     * below configures logging.
     */
    private static final Logger LOG = Logger.getLogger(ElbaIzPanel.class);

    /**
     * The panel id from the metadata is appended to form a class name; for example, id
     * CreateLinksPanel gives at.cyveto.izpack.panels.CreateLinksPanel.
     */
    final static String panelPackage = "at.cyveto.izpack.panels.";

    static {
        // Logging initialisieren
        SetLogAction.initLogging();
        // Allgemeine Konfigurationen setzen
        IzPackUtil.configureUiParameters();
        // Für Systemtools benötigte native Library laden
        LibraryHandler.registerPreLoadedLibrary(SystemTools.class, "systemtools");
        // Für das Beenden des Installers eine ShutDownQueue initialisieren
        try {
            // The queue is registered as a JVM shutdown hook; a failure is only logged, so class
            // loading still completes.
            Runtime.getRuntime().addShutdownHook(ShutDownQueue.getInstance());
        } catch (Exception ex) {
            LOG.error("Fehler beim Einhängen der ShutdownQueue", ex);
        }
    }

    /**
     * The elba panel.
     */
    private ElbaPanel elbaPanel;

    /**
     * Panel for showing the navigation.
     */
    private JComponent navigationPanel;

    /**
     * Constructs a <tt>ElbaIzPanel</tt>.
     * 
     * @param parent The parent for the panel.
     * @param idata The installation data.
     */
    public ElbaIzPanel(InstallerFrame parent, InstallData idata, LayoutManager2 layout) {
        // Only this constructor, and the two-argument one that delegates to it, load the content
        // panel and build the layout; the layout-name constructors only call the superclass.
        super(parent, idata, layout);
        // The preferred size equals the wrapper's current size, so this content panel asks for the
        // whole area of the wrapper.
        JPanel content = new JPanel(new BorderLayout()) {
            @Override
            @Transient
            public Dimension getPreferredSize() {
                try {
                    return ElbaIzPanel.this.getSize();
                } catch (ElbaIzPanelException ce) {
                    return null;
                }
            }
        };
        // Null when loading fails; header and navigation are still added.
        elbaPanel = loadContentPanel();
        if (elbaPanel != null) {
            content.add(elbaPanel, BorderLayout.CENTER);
        }

        navigationPanel = new JPanel();
        // Fixed width of 150 pixels; BorderLayout stretches WEST components to the full height, so
        // a height of 0 is fine.
        navigationPanel.setPreferredSize(new Dimension(150, 0));
        content.add(navigationPanel, BorderLayout.WEST);
        content.add(createHeaderLabel(), BorderLayout.NORTH);
        add(content, NEXT_LINE);
        getLayoutHelper().completeLayout();
    }

    private Component createHeaderLabel() {
        try {
            // The header icon is looked up through the wrapped panel's variables under the key
            // Elba.Header.image.
            return new JLabel(elbaPanel.getVariables().getIcon("Elba.Header.image"));
        } catch (ElbaIzPanelException ce) {
            return null;
        }
    }

    /**
     * Constructs a <tt>ElbaIzPanel</tt>
     * 
     * @param parent The parent for the panel.
     * @param idata The installation data.
     */
    public ElbaIzPanel(InstallerFrame parent, InstallData idata, String layoutName) {
        super(parent, idata, layoutName);
    }

    /**
     * Constructs a <tt>ElbaIzPanel</tt>
     * 
     * @param parent The parent for the panel.
     * @param idata The installation data.
     */
    public ElbaIzPanel(InstallerFrame parent, InstallData idata, String layoutName, int timeoutSeconds) {
        super(parent, idata, layoutName, timeoutSeconds);
    }

    /**
     * Constructs a <tt>ElbaIzPanel</tt> with an IzPanelLayout by default
     * 
     * @param parent The parent for the panel.
     * @param idata The installation data.
     */
    public ElbaIzPanel(InstallerFrame parent, InstallData idata) {
        this(parent, idata, new IzPanelLayout());
    }

    /**
     * Aktualisiert die Navigation: <br />
     * Sammelt die Übersichtstexte der vorherigen Panels, des aktuellen Panels und der folgenden
     * Panels und befüllt damit die Navigationsleiste
     */
    @SuppressWarnings("unchecked")
    public void updateNavigation() {
        // higher collects overviews before this panel and lower those after it. current stays null
        // until this panel is reached, and that null check decides which list an entry joins.
        List<String> higher = new ArrayList<String>();
        String current = null;
        List<String> lower = new ArrayList<String>();

        // Walks the installer's panel list in order; other panel types are skipped.
        for (IzPanel panel : idata.panels) {
            if (!(panel instanceof ElbaIzPanel))
                continue;
            // Panels whose condition is currently false are left out of the navigation.
            if (panel.metadata.hasCondition()
                    && !idata.getRules().isConditionTrue(panel.metadata.getCondition()))
                continue;
            ElbaIzPanel stp = (ElbaIzPanel) panel;
            String content = stp.elbaPanel.getOverview();
            // Example: overviews A, B, null (this panel), C give higher [A], current B and lower
            // [C]. If this panel has no overview and nothing comes before it, current becomes the
            // empty string.
            if (stp == this) {
                if (content != null) {
                    current = content;
                } else {
                    // Ohne eigene Übersicht wird der letzte vorherige Eintrag zum aktuellen
                    current = higher.isEmpty() ? "" : higher.remove(higher.size() - 1);
                }
            } else if (current == null) {
                if (content != null) {
                    higher.add(content);
                }
            } else {
                if (content != null) {
                    lower.add(content);
                }
            }
        }
        // Rebuilt from scratch on each activation; removeAll drops the old items, and invalidate,
        // validate and repaint at the end show the new ones.
        navigationPanel.removeAll();
        navigationPanel.setLayout(new BoxLayout(navigationPanel, BoxLayout.PAGE_AXIS));
        navigationPanel.setBackground(new Color(230, 230, 230));
        navigationPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        for (String item : higher) {
            navigationPanel.add(Box.createRigidArea(new Dimension(5, 5)));
            navigationPanel.add(createNavigationItem(item, -1));
        }
        navigationPanel.add(Box.createRigidArea(new Dimension(5, 5)));
        // The current entry sits between the two lists with state 0.
        navigationPanel.add(createNavigationItem(current, 0));
        for (String item : lower) {
            navigationPanel.add(Box.createRigidArea(new Dimension(5, 5)));
            navigationPanel.add(createNavigationItem(item, 1));
        }
        navigationPanel.invalidate();
        navigationPanel.validate();
        navigationPanel.repaint();
    }

    /**
     * Creates catalog item.
     * 
     * @param text The text of the catalog item.
     * @param state -1 if this item is before the current, 0 if current or 1 if after.
     * @return The item element.
     */
    private JComponent createNavigationItem(String text, int state) {
        try {
            JPanel itemPanel = new JPanel(new BorderLayout()) {
                @Override
                public Dimension getMaximumSize() {
                    try {
                        Dimension size = super.getMaximumSize();
                        // Height is capped at 25 pixels so BoxLayout does not stretch items to
                        // fill the column; the width keeps the default maximum.
                        size.height = 25;
                        return size;
                    } catch (ElbaIzPanelException ce) {
                        return null;
                    }
                }
            };

            // backgroundColor becomes the label's text colour and background the panel fill. For
            // example, state 0 gives yellow text on dark blue, and state 1 gives dark grey text on
            // light grey.
            Color backgroundColor, foreground;
            Color background = new Color(0, 83, 135);
            switch (state) {
                case -1:
                    foreground = Color.WHITE;
                    backgroundColor = Color.WHITE;
                    break;
                case 0:
                    foreground = Color.WHITE;
                    backgroundColor = Color.YELLOW;
                    break;
                case 1:
                    foreground = Color.LIGHT_GRAY;
                    backgroundColor = Color.DARK_GRAY;
                    background = Color.LIGHT_GRAY;
                    break;
                // Any other state is drawn like a previous entry.
                default:
                    foreground = Color.WHITE;
                    backgroundColor = Color.WHITE;
            }
            itemPanel.setBackground(background);
            itemPanel.setBorder(new EmptyBorder(0, 5, 0, 0));
            JLabel label = new JLabel(text);
            label.setForeground(backgroundColor);
            itemPanel.add(label, BorderLayout.CENTER);
            return itemPanel;
        } catch (ElbaIzPanelException ce) {
            return null;
        }
    }

    /**
     * Lädt das Panel return Das Panel oder null wenn fehlgeschlagen
     */
    private ElbaPanel loadContentPanel() {
        // Example: panel id CreateLinksPanel loads at.cyveto.izpack.panels.CreateLinksPanel, which
        // needs a public no-argument constructor for newInstance.
        String panelClass = panelPackage + getMetadata().getPanelid();
        ElbaPanel result = null;
        try {
            VariableAccess vars = new VariableAccess(this, getMetadata().getPanelid(), idata);
            // System variables are copied in before the panel is created, so initialize already
            // sees them.
            IzPackUtil.copySystemVariablesIntoVars(vars);
            result = (ElbaPanel) Class.forName(panelClass).newInstance();
            result.initialize(vars);
        } catch (Exception ex) {
            LOG.errorfWithCause("ElbaIzPanel.getContent Fehler beim Anlegen eines Panels: %s", ex, new Object[] { panelClass });
            JOptionPane.showMessageDialog(null, "Beim Erzeugen des Installers ist ein Fehler "
                    + "passiert. (Siehe Logfile)");
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public void panelActivate() {
        LOG.info("------------------------------------------------------------------------------------");
        LOG.debugf("panelActivate: %s", elbaPanel.getClass().getName());
        // The navigation is rebuilt before the wrapped panel's onEnter, and onEnter runs before
        // the superclass activation.
        updateNavigation();
        // Removes the border of the surrounding JPanel so the content reaches its edges.
        if (getParent() instanceof JPanel) {
            ((JPanel) getParent()).setBorder(new EmptyBorder(0, 0, 0, 0));
        }
        elbaPanel.onEnter();
        super.panelActivate();
    }

    /** {@inheritDoc} */
    @Override
    public void panelDeactivate() {
        try {
            LOG.debugf("panelDeactivate: %s", elbaPanel.getClass().getName());
            elbaPanel.onLeave();
            super.panelDeactivate();
            LOG.info("------------------------------------------------------------------------------------");
        } catch (ElbaIzPanelException ce) {}
    }

    /** {@inheritDoc} */
    @Override
    public boolean panelValidated() {
        // A fresh map on each call. Its entries reach the installer variables only if both checks
        // pass, so a rejected page leaves them unchanged.
        Map<VariableAccess.InstallerVariables, String> vars = new HashMap<VariableAccess.InstallerVariables, String>();
        elbaPanel.applyVariables(vars);
        // && short-circuits, so validateVariables and its side effects, such as the firewall
        // setup, run only after the superclass validation passes.
        boolean result = super.panelValidated() && elbaPanel.validateVariables(vars);
        if (result) {
            for (Map.Entry<VariableAccess.InstallerVariables, String> item : vars.entrySet()) {
                elbaPanel.getVariables().setVariable(item.getKey(), item.getValue());
            }
        }
        LOG.debugf("panelValidated:%s / %s", result, elbaPanel.getClass().getName());
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public boolean canShowHelp() {
        // Help is always offered; showHelp forwards the request to the wrapped panel.
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public void showHelp() {
        try {
            LOG.debugf("showHelp: %s", elbaPanel.getClass().getName());
            elbaPanel.showHelp();
        } catch (ElbaIzPanelException ce) {}
    }

    /** {@inheritDoc} */
    @Override
    public void makeXMLData(IXMLElement panelRoot) {
        try {
            // Hands this panel's XML element to the wrapped panel's loadFromXml.
            elbaPanel.loadFromXml(panelRoot);
        } catch (ElbaIzPanelException ce) {}
    }
}
