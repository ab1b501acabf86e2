/*
 * Shows a read-only HTML summary of the install settings and disk space when the panel is entered.
 * The constructor records the install date once. onEnter rebuilds the summary from the current
 * installer variables and captures the uninstall key. applyVariables writes both values to the
 * setup map, so it sees a null key if onEnter has not run yet. Disk figures fall back to a
 * localized error text when anything fails.
 */
package at.cyveto.izpack.panels;

import at.cyveto.izpack.ElbaPanel;
import at.cyveto.izpack.IzPackUtil;
import at.cyveto.izpack.VariableAccess.InstallerVariables;
import at.cyveto.izpack.actions.CopyJavaRuntimeAction;

import com.izforge.izpack.Pack;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class SummaryPanel extends ElbaPanel
{
	private final static Logger logger = Logger.getLogger(SummaryPanel.class);
	
	private JEditorPane summaryPane;
	
	/**
	 * Stays null until onEnter sets it.
	 */
	private String uninstallKey = null;
	private String installDate = null;
	
	/**
	 * Contructor
	 */
	public SummaryPanel()
	{
		super();
		
		// Fixed when the panel is constructed, not when the install runs.
		installDate = buildInstallDate();
	}
	
	@Override
	protected void buildContent(JPanel panel)
	{
		panel.setBorder(new EmptyBorder(10, 0, 0, 0));
		summaryPane = new JEditorPane();
		summaryPane.setContentType("text/html");
		summaryPane.setEditable(false);
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(summaryPane), BorderLayout.CENTER);
	}
	
	/**
	 * Reads variables at call time, so the summary reflects values stored by earlier panels.
	 */
	private String buildSummaryHtml()
	{
		StringBuilder sb = new StringBuilder();
		
		appendHtmlSection(sb, variables.getPanelString("product.name"), variables.getVariable(InstallerVariables.PRODUCT_NAME));
		appendHtmlSection(sb, variables.getPanelString("install.path"), variables.getVariable(InstallerVariables.INSTALL_PATH));
		appendHtmlSection(sb, variables.getPanelString("db.dir"), variables.getVariable(InstallerVariables.DB_PATH));
		appendHtmlSection(sb, variables.getPanelString("vardat.dir"), variables.getVariable(InstallerVariables.VARDAT_PATH));
		appendHtmlSection(sb, variables.getPanelString("link.dir"), buildLinksSummary());
		// The JRE location is shown as the install path followed by "\jre".
		appendHtmlSection(sb, variables.getPanelString("jre.dir"), variables.getVariable(InstallerVariables.INSTALL_PATH)+"\\jre");
		appendHtmlSection(sb, variables.getPanelString("install.type"), getInstallTypeLabel());
		
		// parseBoolean gives false for null or any text other than "true", so the backup directory
		// is shown unless the flag is exactly "true" (case ignored).
		if(!Boolean.parseBoolean(variables.getVariable(InstallerVariables.IS_NEU_INSTALLATION)))
		{
			appendHtmlSection(sb, variables.getPanelString("update.dir"), variables.getVariable(InstallerVariables.DB_BACKUP_PATH));
		}

		// Required and available space are shown in one section, separated by a line break.
		appendHtmlSection(sb, variables.getPanelString("memory.title"), buildInstalledBytesText()+"<br/>"+buildFreeBytesText());

		return String.format("<html>%s</html>", sb.toString());
	}
	
	
	@Override
	public void onEnter()
	{
		summaryPane.setText(buildSummaryHtml());
		
		// Captured on each entry, before the base class entry logic runs.
		uninstallKey = IzPackUtil.getProductDisplayName(variables);
		
		super.onEnter();
	}
	
	private String buildLinksSummary()
	{
		// When "none" is enabled, only that text is returned and the other link flags are ignored.
		if(Boolean.parseBoolean(variables.getVariable(InstallerVariables.LINKS_CREATE_NONE_ENABLED)))
			return variables.getPanelString("summary.nosymbols");
		
		StringBuffer summary = new StringBuffer();

		if( Boolean.parseBoolean(variables.getVariable(InstallerVariables.LINKS_PROGRAMGROUP_ENABLED)) )
			summary.append(variables.getPanelString("summary.programgroup"));
		if( Boolean.parseBoolean(variables.getVariable(InstallerVariables.LINKS_STARTMENU_ENABLED)) )
			summary.append(variables.getPanelString("summary.startmenu"));
		if( Boolean.parseBoolean(variables.getVariable(InstallerVariables.LINKS_DESKTOP_ENABLED)) )
			summary.append(variables.getPanelString("summary.desktop"));

		// drop the trailing separator
		if(summary.length() < 2)
			return summary.toString();
		// Cuts the last two characters. For example, a 9-character result keeps its first 7.
		// Results shorter than 2 characters are returned unchanged.
		return summary.toString().substring(0, summary.length()-2);
	}

	/**
	 * Text with the bytes needed by the selected packs and the Java runtime.
	 */
	private String buildInstalledBytesText()
	{
		try
		{
			// Adds the nbytes of every selected pack, then the JRE size; for example, packs of
			// 1000 and 2500 bytes plus a 500-byte JRE give 4000.
			List<Pack> packs = variables.getInstallData().selectedPacks;
			long bytes = 0;
			Iterator<Pack> packIter = packs.iterator();

			while (packIter.hasNext())
			{
				Pack pack = packIter.next();
				bytes += pack.nbytes;
			}
			long jreSize = CopyJavaRuntimeAction.getJavaRuntimeSize();
			
			// The pattern groups digits by thousands using the default locale separator, so
			// 1234567 becomes "1,234,567" in an English locale.
			DecimalFormat df = new DecimalFormat("###,###");
			return variables.getPanelString("memory.required") + df.format(bytes + jreSize) + " Byte";
		}
		catch (Exception e)
		{
			logger.error("SummaryPanel.getInstalledBytes: ", e);
		}
		// Reached only when an exception was caught above.
		return variables.getPanelString("memory.required") + variables.getPanelString("memory.error");
	}

	/**
	 * Text with the free bytes at the installation path.
	 */
	private String buildFreeBytesText()
	{
		try
		{
			DecimalFormat df = new DecimalFormat("###,###");

			final String InstallationPath = variables.getVariable(InstallerVariables.INSTALL_PATH);
			// Space is measured at the install path stored in the variables, which may already be
			// expanded by the location panel.
			return variables.getPanelString("memory.available") + df.format(IzPackUtil.getUsableSpace2(InstallationPath)) + " Byte";
		}
		catch (Exception e)
		{
			logger.error("SummaryPanel.getFreeBytes: ", e);
		}
		return variables.getPanelString("memory.available") + variables.getPanelString("memory.error");
	}
	
	private String buildInstallDate()
	{
		try
		{
			DateFormat format = DateFormat.getDateTimeInstance();

			// Formats now, parses that text back and returns Date.toString, so detail finer than
			// the date-time format, such as milliseconds, is dropped; a parse failure gives "".
			return format.parse(format.format(new Date())).toString();
		}
		catch (ParseException e)
		{
			return "";
		}
	}

	@Override
	public void applyVariables(Map<InstallerVariables, String> setupVariables)
	{
		// Null here if onEnter never ran.
		setupVariables.put(InstallerVariables.UNINSTALL_KEY, uninstallKey);
		setupVariables.put(InstallerVariables.INSTALL_DATE, installDate);
	}	
}
