/*
 * Shows a read-only HTML text and, when a multi-user installation is validated, configures the
 * firewall and then checks the database connection. If the check fails, it shows an error page and
 * shuts the installer down. buildContent lays out the text, onEnter turns off the back button and
 * validateVariables does the actual work. applyVariables stores nothing, and getOverview returns
 * null, so in the container's navigation the previous entry is marked as current for this page.
 */
package at.cyveto.izpack.panels;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.izpack.ElbaPanel;
import at.cyveto.izpack.IzPackUtil;
import at.cyveto.izpack.VariableAccess;
import at.cyveto.izpack.actions.CheckDbConnectionAction;
import at.cyveto.izpack.command.ExecuteCommands;

import com.izforge.izpack.util.Housekeeper;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * Dieses Panel konfiguriert bei Mehrbenutzerinstallationen die Firewall und prüft danach die Datenbankverbindung
 */
public final class ConfigFirewallPanel extends ElbaPanel {

	private static final at.cyveto.elb_base.logger.Logger logger;
	final JEditorPane editorPane = new JEditorPane();

	static {
		Logger l;
		try
		{
			l = Logger.getLogger(ConfigFirewallPanel.class);
		}
		catch (ConfigFirewallPanelParseException ce) {
			l = null;
		}
		logger = l;
	}

	@Override
	protected void buildContent(JPanel cpanel) 	{
		try
		{
			cpanel.setBorder(new EmptyBorder(10, 0, 0, 0));
			editorPane.setContentType("text/html");
			editorPane.setEditable(false);
			editorPane.setText(super.variables.getText("text"));
			cpanel.setLayout(new BorderLayout());
			cpanel.add(new JScrollPane(editorPane), BorderLayout.CENTER);
		}
		catch (ConfigFirewallPanelParseException ce) {}
	}

	@Override
	public void onEnter() {
		try {
			setPrevButtonState(false);
		}
		catch (ConfigFirewallPanelParseException ce) {}
	}
	
	@Override
	public boolean validateVariables(
			Map<VariableAccess.InstallerVariables, String> vars) {

		// Single-user installations skip both the firewall step and the connection check and
		// validate at once.
		if (IzPackUtil.isMultiuserInstallation(super.variables)) {
			ExecuteCommands.doConfigureFirewall(super.variables);

			// The check runs only after the firewall has been configured, so its result reflects
			// the changed configuration.
			if (!CheckDbConnectionAction.checkDbConnection(super.variables)) {
				// %.10s cuts the map's string form to its first 10 characters in the log line.
				logger.errorf("ConfigFirewallPanel.isVariablesValid(vars=%.10s)  Verbindung zur Datenbank fehlgeschlagen",vars);

				// Error page: global top message, a blank line, a detail section from the global
				// heading and this panel's detail text, then the panel's connection message, all
				// wrapped in html tags.
				StringBuilder sb = new StringBuilder();
				sb.append(super.variables.getGlobalText("ElbaPanel.error.message.top"));
				sb.append("<br/><br/>");
				appendHtmlSection(sb,
				        super.variables.getGlobalText("ElbaPanel.error.message.detail"),
                        super.variables.getText("error.connection.detail"));
				sb.append(super.variables.getText("error.connection.message"));
				showError(String.format("<html>%s</html>", sb.toString()));

				// Shuts the installer down instead of returning false, so there is no retry from
				// this panel.
				Housekeeper.getInstance().shutDown(0);
			}
		}
		// Reached for single-user installations and for successful checks; the vars map itself is
		// not checked.
		return true;
	}

	@Override
	public void applyVariables(Map<VariableAccess.InstallerVariables, String> vars) {}

	@Override
	public String getOverview() {
		return null;
	}

}
