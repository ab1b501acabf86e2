/*
 * Abstract base for installer panels. A subclass supplies buildContent, and initialize must run
 * before the panel is shown, because it stores the VariableAccess that later text lookups, dialogs
 * and button calls read through variables. initialize puts an optional grey title header at the
 * top and the subclass content in the centre. Helpers build label-field-button rows of fixed
 * height, a folder chooser with a reset link, error and yes/no dialogs, and HTML summary sections.
 * Where a lookup throws ElbaPanelException, the helper catches it, so that piece is left out or
 * yields null or false.
 */
package at.cyveto.izpack;

import com.izforge.izpack.adaptator.IXMLElement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.Transient;
import java.io.File;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

/**
 * Basisklasse für panels im izpack installer.
 */

public abstract class ElbaPanel extends JPanel {
	private static final Logger LOG = Logger.getLogger(ElbaPanel.class);

	/**
	 * Holds the subclass content. buildContent fills it and initialize places it in the centre,
	 * inside 10 pixels of left and right padding.
	 */
	final JPanel contentPanel = new JPanel();

	protected VariableAccess variables;
	protected VersionData versionData;

	/**
	 * Gives every panel an empty 10 pixel margin on all four sides around the header and content.
	 */
	public ElbaPanel() {
		setLayout(new BorderLayout());
		setBorder(new EmptyBorder(10, 10, 10, 10));
	}

	/**
	 * The variables are stored before anything is built, because createHeaderPanel and the
	 * subclass buildContent both read them.
	 */
	public void initialize(VariableAccess variables) {
		this.variables = variables;

		JPanel headerPanel = createHeaderPanel();
		// A null header means the title lookup failed, so the top slot stays empty.
		if (headerPanel != null) {
			add(headerPanel, BorderLayout.NORTH);
		}

		contentPanel.setBorder(new EmptyBorder(0, 10, 0, 10));
		buildContent(contentPanel);
		add(contentPanel, BorderLayout.CENTER);
	}

	/**
	 * Override this to change the header or return null to drop it. By default the title text
	 * comes from the panel string "title".
	 */
	protected JPanel createHeaderPanel() {
		try {
			JPanel titlePanel = new JPanel(new BorderLayout());
			titlePanel.setBackground(new Color(217, 223, 229));
			titlePanel.setBorder(new EmptyBorder(5, 10, 5, 10));
			JLabel titleLabel = new JLabel(variables.getPanelString("title"));
			titlePanel.add(titleLabel, BorderLayout.CENTER);
			return titlePanel;
		} catch (ElbaPanelException e) {
			return null;
		}
	}

	protected abstract void buildContent(JPanel contentPanel);

	public void onEnter() {
	}

	public void onLeave() {
	}

	/**
	 * The dialog title comes from a message lookup; if that lookup throws, no dialog is shown at
	 * all.
	 */
	protected void showError(String msg) {
		try {
			JOptionPane.showMessageDialog(null, msg, variables.getMessage("ElbaPanel.error"), JOptionPane.ERROR_MESSAGE);
		} catch (ElbaPanelException e) {
		}
	}

	/**
	 * Returns true only when the user picks Yes. No, closing the dialog, or a failed title lookup
	 * all give false.
	 */
	protected boolean askConfirmation(String msg) {
		try {
			int r = JOptionPane.showConfirmDialog(null, msg, variables.getMessage("ElbaPanel.warning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			return r == JOptionPane.YES_OPTION;
		} catch (ElbaPanelException e) {
			return false;
		}
	}

	/**
	 * A null component leaves its slot empty, so createFieldRow(label, null, null) yields a row
	 * holding only the label.
	 */
	public static Component createFieldRow(Component left, Component center, Component right) {
		final JPanel row = new JPanel(new BorderLayout(5, 0));
		if (left != null)
			row.add(left, BorderLayout.WEST);
		if (right != null)
			row.add(right, BorderLayout.EAST);
		if (center != null)
			row.add(center, BorderLayout.CENTER);
		// The wrapper reports the row's minimum height as its maximum height. A layout that
		// honours maximum sizes, such as a vertical BoxLayout, can then widen the row but not
		// stretch it: with a 24 pixel row and 300 pixels free, it stays 24 high.
		JPanel tmp = new JPanel(new BorderLayout()) {
			@Override
			@Transient
			public Dimension getMaximumSize() {
				try {
					Dimension dim = super.getMaximumSize();
					dim.height = row.getMinimumSize().height;
					return dim;
				} catch (ElbaPanelException e) {
					return null;
				}
			}
		};
		tmp.add(row, BorderLayout.NORTH);
		return tmp;
	}

	/**
	 * Adds five components to panel in this order: label row, 2x2 spacer, field-and-button row,
	 * spacer, reset-link row. If the button text lookup throws, only the label row and the first
	 * spacer have been added.
	 */
	public void addPathSelection(final JPanel panel, final JTextField pathField, String text, final DefaultPathProvider defaultPathProv) {
		try {
			// Label für das Eingabefeld
			JLabel folderLabel = new JLabel(text);
			panel.add(createFieldRow(folderLabel, null, null));
			// Abstandhalter
			panel.add(Box.createRigidArea(new Dimension(2, 2)));
			// Eingabefeld mit Auswahl-Button
			JButton chooseFolderButton = new JButton(variables.getMessage("ElbaPanel.choose.button"));
			chooseFolderButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					JFileChooser fileChooser = new JFileChooser();
					// The chooser opens at whatever folder is currently typed in the field.
					fileChooser.setCurrentDirectory(new File(pathField.getText()));
					fileChooser.setMultiSelectionEnabled(false);
					fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					fileChooser.addChoosableFileFilter(fileChooser.getAcceptAllFileFilter());
					int returnValue = fileChooser.showOpenDialog(panel);
					// Cancelling leaves the field unchanged; approving writes the absolute path of
					// the chosen folder.
					if (returnValue == JFileChooser.APPROVE_OPTION) {
						File selectedFile = fileChooser.getSelectedFile();
						pathField.setText(selectedFile.getAbsolutePath());
					}
				}
			});
			panel.add(createFieldRow(null, pathField, chooseFolderButton));
			// Abstandhalter
			panel.add(Box.createRigidArea(new Dimension(2, 2)));
			// Link zum Zurücksetzen auf den Standardpfad
			JLabel resetToDefaultLabel = new JLabel(variables.getMessage("ElbaPanel.reset.pathselection"));
			// The hand cursor and blue text make the label look like a clickable link.
			resetToDefaultLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			resetToDefaultLabel.setForeground(Color.BLUE);
			resetToDefaultLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent evt) {
					try {
						// Overwrites whatever the user typed with the provider's default path.
						pathField.setText(defaultPathProv.getDefaultPath());
						super.mouseClicked(evt);
					} catch (ElbaPanelException e) {
					}
				}
			});
			panel.add(createFieldRow(resetToDefaultLabel, null, null));
		} catch (ElbaPanelException e) {
		}
	}

	/**
	 * Returns the panel string "overview", or null if that lookup throws.
	 */
	public String getOverview() {
		try {
			return variables.getPanelString("overview");
		} catch (ElbaPanelException e) {
			return null;
		}
	}

	/**
	 * In automated runs the method changes nothing; otherwise true unlocks and false locks the
	 * installer frame's previous button.
	 */
	protected void setPrevButtonState(boolean state) {
		try {
			if (!variables.isAutomated()) {
				if (state) {
					variables.getPanel().getInstallerFrame().unlockPrevButton();
				} else {
					variables.getPanel().getInstallerFrame().lockPrevButton();
				}
			}
		} catch (ElbaPanelException e) {
		}
	}

	/**
	 * Same rule for the next button, but without a catch, so a lookup failure here reaches the
	 * caller.
	 */
	protected void setNextButtonState(boolean state) {
		if (!variables.isAutomated()) {
			if (state) {
				variables.getPanel().getInstallerFrame().unlockNextButton();
			} else {
				variables.getPanel().getInstallerFrame().lockNextButton();
			}
		}
	}

	protected String getInstallTypeLabel() {
		try {
			// parseBoolean is true only for "true" in any letter case; null, "yes" or any other
			// value picks the update label.
			return Boolean.parseBoolean(variables.getVariable(VariableAccess.InstallerVariables.IS_NEU_INSTALLATION)) ?
					variables.getMessage("ElbaPanel.install.type.install") :
					variables.getMessage("ElbaPanel.install.type.update");
		} catch (ElbaPanelException e) {
			return null;
		}
	}

	protected void appendHtmlSection(StringBuilder html, String title, String content) {
		try {
			// For title "Pfad" and content "C:\x" this appends "<b>Pfad</b><br/>C:\x<br/><br/>",
			// so successive sections are separated by a blank line.
			html.append(String.format("<b>%s</b><br/>%s<br/><br/>", title, content));
		} catch (ElbaPanelException e) {
		}
	}

	public void showHelp() {
		try {
			// IzPackHelpFrame builds its frame on the first call and reuses it afterwards.
			IzPackHelpFrame.show(variables);
		} catch (ElbaPanelException e) {
		}
	}

	public VariableAccess getVariables() {
		return variables;
	}

	/**
	 * Subclasses put the values their panel collects into the given map, keyed by installer
	 * variable.
	 */
	public abstract void applyVariables(Map<VariableAccess.InstallerVariables, String> variables);

	/**
	 * Default accepts every map; subclasses override it to refuse invalid input.
	 */
	public boolean validateVariables(Map<VariableAccess.InstallerVariables, String> variables) {
		return true;
	}

	public void loadFromXml(IXMLElement data) {
	}

	/* für Pfadauswahl: Provider für evtl. Default Pfad bei Benutzung des Reset-Links */
	public interface DefaultPathProvider {
		/**
		 * The returned path is written into the path field when the reset link is clicked.
		 */
		String getDefaultPath();
	}

}
