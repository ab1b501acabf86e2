/*
 * Shows a form for the multi-user database name, port and service name, plus a checkbox about
 * starting the service. The text fields are prefilled from installer variables. applyVariables
 * copies the raw field text and the checkbox state into the setup map. validateVariables then
 * reads those same keys and checks name, port and service name in that order. It stops at the
 * first failure and shows one HTML error built from localized strings.
 */
package at.cyveto.izpack.panels;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.izpack.ElbaPanel;
import at.cyveto.izpack.VariableAccess.InstallerVariables;
import at.cyveto.izpack.actions.CheckPortAction;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.Transient;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings("serial")
public final class MultiUserDBPanel extends ElbaPanel
{
	private final static Logger logger = Logger.getLogger(MultiUserDBPanel.class);
	
	private final JTextField dbNameField = new JTextField();
	private final JTextField portField = new JTextField();
	private final JTextField serviceNameField = new JTextField();
	/**
	 * Created only in buildContent, so applyVariables relies on buildContent having run before it
	 * reads this box.
	 */
	private JCheckBox startServiceCheckBox;
	
	@Override
	protected void buildContent(final JPanel panel)
	{
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));

		// gap around
		panel.setBorder(new EmptyBorder(0, 10, 0, 10));
		panel.add(Box.createRigidArea(new Dimension(20, 20)));
		
		// db name
		panel.add(createFieldRow(createLabel(variables.getPanelString("db.name")), dbNameField, null));
		
		// port
		panel.add(Box.createRigidArea(new Dimension(20, 20)));
		// keyTyped consumes any character outside '0' to '9', so typing into the port field can
		// only add digits.
		portField.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyTyped(KeyEvent e)
			{
				char c = e.getKeyChar();
				if ( (c < '0') || (c > '9') )
				{
					e.consume();
				}
			}
		});
		panel.add(createFieldRow(createLabel(variables.getPanelString("port")), portField, null));
		
		// Dienst
		panel.add(Box.createRigidArea(new Dimension(20, 20)));
		panel.add(createFieldRow(createLabel(variables.getPanelString("service.name")), serviceNameField, null));
		panel.add(Box.createRigidArea(new Dimension(20, 20)));
		startServiceCheckBox = new JCheckBox(variables.getPanelString("service.start"));
		// The checkbox fills the label slot of a row with no field, and it starts unchecked
		// because no default is read for it.
		panel.add(createFieldRow(startServiceCheckBox, null, null));
		
		
		// set defaults
		dbNameField.setText(variables.getVariable(InstallerVariables.MULTIUSER_DB_NAME));
		// Each text field takes its current installer value, so the form opens showing what is
		// already stored.
		portField.setText(variables.getVariable(InstallerVariables.MULTIUSER_PORT));
		serviceNameField.setText(variables.getVariable(InstallerVariables.MULTIUSER_SERVICE_NAME));
		
		// Glue takes up the leftover height so the rows stay packed at the top.
		panel.add(Box.createVerticalGlue());
	}

	@Override
	public String getOverview()
	{
		return null;
	}
	
	private JLabel createLabel(String key)
	{
		// Forces a preferred width of 120 while keeping the computed height, so every label has
		// the same width and the fields line up.
		return new JLabel(key)
		{
			@Override
			@Transient
			public Dimension getPreferredSize()
			{
				Dimension size = super.getPreferredSize();
				size.width = 120;
				return size;
			}
		};
	}

	@Override
	public boolean validateVariables(Map<InstallerVariables, String> setupVariables)
	{
		// The port is checked before any branch runs, but its result is only used once the
		// database name is non-blank. Only the codes "PORT_INVALID" and "PORT_IN_USE" reject it.
		String portValidity = CheckPortAction.checkPort(setupVariables.get(InstallerVariables.MULTIUSER_PORT));

		// Every error message shares this header; only the branch that fails appends its detail.
		StringBuilder sb = new StringBuilder();
		sb.append(variables.getString("ElbaPanel.error.message.top"));
		sb.append("<br/><br/>");
		
		// isBlank is true for null, empty or whitespace-only text. With a blank name and a bad
		// port, only the name error is shown, because the first failing check returns.
		if (StringUtils.isBlank(setupVariables.get(InstallerVariables.MULTIUSER_DB_NAME)))
		{
			logger.warn("MultiUserDBPanel.isVariablesValid Ungültiger Datenbankname");
			appendHtmlSection(sb, variables.getString("ElbaPanel.error.message.detail"), variables.getPanelString("error.db.name"));
			sb.append(variables.getPanelString("error.db.message"));
			showError(String.format("<html>%s</html>", sb.toString()));
			return false;
		}
		else if (portValidity.equals("PORT_INVALID")||portValidity.equals("PORT_IN_USE"))
		{
			logger.warn("MultiUserDBPanel.isVariablesValid Ungültiger Port");
			appendHtmlSection(sb, variables.getString("ElbaPanel.error.message.detail"), variables.getPanelString("error.port"));
			sb.append(variables.getPanelString("error.port.message1"));
			// The rejected port text is placed between the two localized message parts.
			sb.append(setupVariables.get(InstallerVariables.MULTIUSER_PORT));
			sb.append(variables.getPanelString("error.port.message2"));
			showError(String.format("<html>%s</html>", sb.toString()));
			return false;
		}
		else if (StringUtils.isBlank(setupVariables.get(InstallerVariables.MULTIUSER_SERVICE_NAME)))
		{
			logger.warn("MultiUserDBPanel.isVariablesValid Ungültiger Servicename");
			appendHtmlSection(sb, variables.getString("ElbaPanel.error.message.detail"), variables.getPanelString("error.service.name"));
			sb.append(variables.getPanelString("error.service.message"));
			showError(String.format("<html>%s</html>", sb.toString()));
			return false;
		}
		return true;
	}

	@Override
	public void applyVariables(Map<InstallerVariables, String> variables)
	{
		// Field text is stored as typed, with no trimming, under the keys that validateVariables
		// checks.
		variables.put(InstallerVariables.MULTIUSER_DB_NAME, dbNameField.getText());
		variables.put(InstallerVariables.MULTIUSER_PORT, portField.getText());
		variables.put(InstallerVariables.MULTIUSER_SERVICE_NAME, serviceNameField.getText());
		// The checkbox state is stored as the text "true" or "false".
		variables.put(InstallerVariables.MULTIUSER_SERVICE_MANUAL_START, String.valueOf(startServiceCheckBox.isSelected()));
	}
}
