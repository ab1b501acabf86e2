/*
 * Lets the user choose the program install path. On non-multiuser installs it also offers an
 * all-users or registered-user choice. applyVariables writes the raw path and the radio state into
 * the setup map. validateVariables rejects a path that CheckPathValidAction reports as
 * "PATH_INVALID". Otherwise it replaces the stored path with an environment-expanded one and keeps
 * the typed form under INSTALL_PATH_ORIGINAL. Multiuser installs always count as installed for all
 * users, and they get a different header title.
 */
package at.cyveto.izpack.panels;

import at.cyveto.elba_common.io.FileTools;
import at.cyveto.izpack.ElbaPanel;
import at.cyveto.izpack.IzPackUtil;
import at.cyveto.izpack.VariableAccess.InstallerVariables;
import at.cyveto.izpack.actions.CheckPathValidAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class ProgramInstallLocationPanel extends ElbaPanel
{
	private final static Logger logger = Logger.getLogger(ProgramInstallLocationPanel.class);
	
	private JTextField pathField;
	private JRadioButton allUsersButton;

	@Override
	protected void buildContent(JPanel panel)
	{
		// create basic panel
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		panel.add(Box.createVerticalGlue());
		
		// program install path
		final String defaultPath = System.getenv("PROGRAMFILES") + "\\ELBA5";
		// The default is the PROGRAMFILES environment value followed by "\ELBA5".
		pathField = new JTextField(defaultPath); 
		// The provider returns the same default string that prefills the field.
		addPathSelection(panel, pathField, variables.getPanelString("choose.text"), new DefaultPathProvider()
		{
			@Override
			public String getDefaultPath()
			{
				return defaultPath;
			}
		});
		
		panel.add(Box.createVerticalGlue());
		
		// Created in both branches because applyVariables always reads its state.
		allUsersButton = new JRadioButton(variables.getPanelString("all.users"));
		
		// The user choice is offered only when this is not a multiuser installation.
		if(!IzPackUtil.isMultiuserInstallation(variables))
		{
			// label
			panel.add(ElbaPanel.createFieldRow(new JLabel(variables.getPanelString("userdir.text")), null, null));
			
			// radio buttons
			allUsersButton.setSelected(true);
			panel.add(ElbaPanel.createFieldRow(allUsersButton, null, null));
			JRadioButton onlyRegisteredUserButton = new JRadioButton(variables.getPanelString("registered.user"));
			panel.add(ElbaPanel.createFieldRow(onlyRegisteredUserButton, null, null));
			panel.add(Box.createVerticalGlue());
			
			// group them together
			ButtonGroup group = new ButtonGroup();
			// Grouping makes the two radio buttons mutually exclusive, with all users preselected.
			group.add(allUsersButton);
			group.add(onlyRegisteredUserButton);
		}
		else
		{
			// multiuser install: always for all users
			allUsersButton.setSelected(true);
		}
	}
	
	@Override
	public boolean validateVariables(Map<InstallerVariables, String> setupVariables)
	{
		// check path
		final String installPath = setupVariables.get(InstallerVariables.INSTALL_PATH);
		// The check works on the path as stored by applyVariables, before any % expansion.
		if (CheckPathValidAction.checkPath(installPath, variables).equals("PATH_INVALID"))
		{
			StringBuilder sb = new StringBuilder();
			sb.append(variables.getString("ElbaPanel.error.message.top"));
			sb.append("<br/><br/>");
			
			appendHtmlSection(sb,
					variables.getString("ElbaPanel.error.message.detail"),
					variables.getString("ElbaPanel.error.message.illegal.path") + " " + installPath);
			
			sb.append(variables.getString("ElbaPanel.error.message.bottom"));
			
			showError(String.format("<html>%s</html>", sb.toString()));
			return false;
		}
		
		// expand installation directory (contains vars like %ProgramFiles%)
		String absoluteInstallPath = installPath;
		// Expansion is attempted only for text containing '%': "%ProgramFiles%\ELBA5" goes to
		// resolveEnvVariablesInString, while "C:\ELBA5" is kept as is.
		if(installPath.contains("%"))
		{
			absoluteInstallPath = FileTools.resolveEnvVariablesInString(installPath);
		}
		setupVariables.put(InstallerVariables.INSTALL_PATH, absoluteInstallPath);
		// The unexpanded text is kept next to the expanded path, so both forms are available
		// later.
		setupVariables.put(InstallerVariables.INSTALL_PATH_ORIGINAL, installPath);
		
		// is installation for all, not possible to change it, if multiuser application
		if(IzPackUtil.isMultiuserInstallation(variables))
		{
			// Overrides whatever applyVariables stored from the radio button.
			setupVariables.put(InstallerVariables.IS_INSTALL_FOR_ALL, Boolean.toString(true));
		}
		return true;
	}

	@Override
	protected JPanel createHeaderPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		// Header with a light grey-blue background; the title key depends on whether this is a
		// multiuser installation.
		panel.setBackground(new Color(217, 223, 229));
		panel.setBorder(new EmptyBorder(5, 10, 5, 10));

		boolean multiuser = IzPackUtil.isMultiuserInstallation(variables);
		JLabel label = new JLabel();
		if( multiuser )
		{
			label.setText(variables.getPanelString("title.multiuser"));
		}
		else
		{
			label.setText(variables.getPanelString("title"));
		}

		panel.add(label, BorderLayout.CENTER);
		return panel;
	}
	
	@Override
	public void applyVariables(Map<InstallerVariables, String> setupVariables)
	{
		setupVariables.put(InstallerVariables.INSTALL_PATH, pathField.getText());
		// On multiuser installs the button is never shown but is selected, so this writes "true".
		setupVariables.put(InstallerVariables.IS_INSTALL_FOR_ALL, String.valueOf(allUsersButton.isSelected()));
	}
}
