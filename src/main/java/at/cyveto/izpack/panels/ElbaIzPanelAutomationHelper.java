package at.cyveto.izpack.panels;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elba_common.tools.LibraryHandler;
import at.cyveto.elba_common.tools.SystemTools;
import at.cyveto.izpack.ElbaPanel;
import at.cyveto.izpack.IzPackUtil;
import at.cyveto.izpack.VariableAccess;
import at.cyveto.izpack.actions.SetLogAction;
import at.cyveto.izpack.exception.FatalInstallException;

import com.izforge.izpack.adaptator.IXMLElement;
import com.izforge.izpack.adaptator.impl.XMLElementImpl;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.InstallerException;
import com.izforge.izpack.installer.PanelAutomation;
import com.izforge.izpack.installer.UnpackerFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The automation helper for the ElbaIzPanel.
 */
public final class ElbaIzPanelAutomationHelper implements PanelAutomation {

	/**
	 * The logger.
	 */
	private static final Logger logger;

	/**
	 * True falls die Variablen gesetzt wurden
	 */
	private static volatile boolean initialized = false;

	/**
	 * Holds the installer variables.
	 */
	private static Map<VariableAccess.InstallerVariables, String> installerVariables;

	static {
		Logger l;
		try {
			l = Logger.getLogger(ElbaIzPanelAutomationHelper.class);
			// This map is shared by every panel in the run and is filled once by loadVariables.
			installerVariables = new HashMap<VariableAccess.InstallerVariables, String>();
		} catch (ElbaIzPanelAutomationHelperException ce) {
			l = null;
		}
		logger = l;
	}

	/**
	 * Creates no XML data for this panel.
	 *
	 * @param idata the installation data.
	 * @param panelRoot the panelRoot where the panel data should get written.
	 */
	@Override
	public void makeXMLData(AutomatedInstallData idata, IXMLElement panelRoot) {
	}
	/**
	 * Runs a panel in an automatical way.
	 *
	 * @param idata the installation data.
	 * @param panelRoot the panelRoot where the panel data is stored.
	 * @throws InstallerException
	 */
	@Override
	public void runAutomated(AutomatedInstallData idata, IXMLElement panelRoot)
			throws InstallerException {

		// Logger und Library (für SystemTools) initialisieren
		LibraryHandler.registerPreLoadedLibrary(SystemTools.class, "systemtools");
		SetLogAction.initLogging();

		// There is no GUI parent in automated mode.
		VariableAccess vars = new VariableAccess(null, panelRoot.getAttribute("id"), idata);
		vars.setAutomated(true);
		// Only the first call loads variables; later panels reuse the same map.
		loadVariables(panelRoot, vars);
		final String panelClass = ElbaIzPanel.panelPackage + vars.getPanelId();
		try {
			ElbaPanel panel = (ElbaPanel) Class.forName(panelClass).newInstance();
			panel.initialize(vars);
			logger.info("***********************************************************");
			logger.info("Panel: " + panelClass);
			logger.info("***********************************************************");
			panel.onEnter();
			logger.info("Panel aktiviert");
			// applyVariables is not called here, so validation sees only the values from the XML
			// Variables element.
			if (!panel.validateVariables(installerVariables)) {
				logger.error("Panel Validierung ist fehlgeschlagen: " + panelClass);
				// Exit codes: -10 and -11 mean variables are missing, -20 means an exception while
				// handling a panel, and -21 means failed validation.
				System.exit(-21);
			} else {
				logger.info("Panel validiert");
			}
			if (panel instanceof InstallPanel) {
				logger.info("Installation wird durchgef\u00fchrt... ");
				InstallPanel installPanel = (InstallPanel) panel;
				// run is called directly, so unpacking finishes before onLeave.
				UnpackerFactory.getUnpacker(idata.info
						.getUnpackerClassName(), idata, installPanel).run();
				logger.info("Installation erfolgreich");
			}
			panel.onLeave();
			logger.info("Panel deaktiviert");
			logger.info("***********************************************************");
		} catch (Exception e) {
			logger.error("Fehler beim behandeln eines Panels: " + panelClass, e);
			System.exit(-20);
		}
	}

	/**
	 * Befüllt das VariableAccess-Objekt mit den Systemvariablen und den Variablen aus dem
	 * Variables-Element neben dem Panel-Root Element. Doppelte Aufrufe werden ignoriert
	 * 
	 * @param panelRoot Das Panel-Root Element
	 * @param vars Das VariableAccess-Objekt
	 */
	private static void loadVariables(IXMLElement panelRoot, VariableAccess vars) {
		if (initialized) {
			return;
		}
		try {
			// The flag is set before loading; every failed load ends the JVM.
			initialized = true;
			IzPackUtil.copySystemVariablesIntoVars(vars);
			// Variables come from a sibling of the panel element: the first Variables child of its
			// parent, for example <Variables><Var key="..." value="..."/></Variables>.
			IXMLElement varElements = new XMLElementImpl(panelRoot.getElement().getParentNode());
			List varsList = varElements.getChildrenNamed("Variables");
			boolean isFoundVariables = varsList != null && !varsList.isEmpty();
			if (isFoundVariables) {
				IXMLElement variableSet = (IXMLElement) (varsList.get(0));
				List varElementList = variableSet.getChildrenNamed("Var");
				if (varElementList != null) {
					for (IXMLElement varElement : (List<IXMLElement>) (varElementList)) {
						
						VariableAccess.InstallerVariables key = VariableAccess.InstallerVariables.fromKey(varElement.getAttribute("key"));
						// Keys that fromKey does not recognise are skipped without notice.
						if (key != null) {
							vars.setVariable(key, varElement.getAttribute("value"));
							installerVariables.put(key, varElement.getAttribute("value"));
						}
					}
				} else {
					logger.error("Einzel Variablen konnten nicht ermittelt werden");
					// Installer kann nicht starten
					System.exit(-11);
				}

			} else {
				logger.error("Variablen konnten nicht ermittelt werden");
				// Installer kann nicht starten
				System.exit(-10);
			}
		} catch (FatalInstallException ie) {
			logger.error("Variablen konnten nicht ermittelt werden", ie);
			// Installer kann nicht starten
			System.exit(-10);
		}
	}

}
