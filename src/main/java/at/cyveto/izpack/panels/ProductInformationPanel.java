/*
 * Shows localized HTML product information in a read-only pane. A checkbox must be ticked before
 * the Next button is enabled. Clicking a link whose description starts with "http:" opens it in
 * the system browser. Any other link copies the bundled update PDF to a temp file and opens it in
 * the native viewer. On each entry, onEnter picks the update or new-install text and syncs the
 * Next button with the checkbox.
 */
package at.cyveto.izpack.panels;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elb_base.tools.FileTools;
import at.cyveto.elba_common.tools.NativeViewerStarter;
import at.cyveto.izpack.ElbaPanel;
import at.cyveto.izpack.IzPackUtil;
import at.cyveto.izpack.VariableAccess.InstallerVariables;

import com.izforge.izpack.installer.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

@SuppressWarnings("serial")
public class ProductInformationPanel extends ElbaPanel
{
	private final static Logger logger = Logger.getLogger(ProductInformationPanel.class);
	
	final JEditorPane infoPane = new JEditorPane();
	
	JCheckBox checkBox = null;
	
	@Override
	protected void buildContent(final JPanel panel)
	{
			panel.setBorder(new EmptyBorder(10, 0, 0, 0));
			infoPane.setContentType("text/html");
			infoPane.setEditable(false);
			infoPane.addHyperlinkListener(new HyperlinkListener() {
			    @Override
			    public void hyperlinkUpdate(HyperlinkEvent event) {
			    	// Only ACTIVATED events, that is clicks, are handled; hover enter and exit
			    	// events are ignored.
			    	if(event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			    		logger.info("ProductInformationPanel.createGUI: Hyperlink clicked");
			    		try {
			    			if(event.getDescription().startsWith("http:"))
			    			{
								Desktop d = Desktop.getDesktop();
								// If browsing is not supported, the click does nothing.
								if ((d != null) && (d.isSupported(Desktop.Action.BROWSE)))
								{
									d.browse(event.getURL().toURI());
								}
			    			}
			    			else
			    			{
								// any other link opens the bundled update information PDF
								File file = File.createTempFile("news", ".pdf");
								// The temp copy is deleted when the JVM exits, so each click
								// leaves one file behind until then.
								file.deleteOnExit();
						        FileOutputStream fos = new FileOutputStream(file);
						        FileTools.copyStream(ResourceManager.getInstance().getInputStream("Updateinformation.pdf"), fos);
						        // The stream is closed before the viewer starts so that the file
						        // on disk is complete.
						        fos.close();
						        NativeViewerStarter.openFile(file.getAbsolutePath());
			    			}
			    		} catch (Exception e) {
			    			// Any failure in either branch is only logged, and the panel stays as
			    			// it is.
			    			logger.error("ProductInformationPanel.createGUI: Fehler beim Öffnen des PDF", e);
			    		}
			        }
			    }
			});
			panel.setLayout(new BorderLayout());
			panel.add(new JScrollPane(infoPane), BorderLayout.CENTER);
			
			JPanel bottomPanel = new JPanel(new GridLayout(2, 1));
			
			panel.add(bottomPanel, BorderLayout.SOUTH);

			// The checkbox starts unchecked, and its listener enables Next only while it is
			// ticked.
			checkBox = new JCheckBox(variables.getPanelString("read.productInfo"), false);
			checkBox.addItemListener(new ItemListener()
			{
				@Override
				public void itemStateChanged(ItemEvent e)
				{
					setNextButtonState(checkBox.isSelected());
				}
			});
			bottomPanel.add(checkBox);
	}
	
	@Override
	public String getOverview()
	{
		return null;
	}
	
	/**
	 * Stores nothing; this panel only gates navigation.
	 */
	@Override
	public void applyVariables(Map<InstallerVariables, String> setupVariables)
	{

	}
	
	@Override
	public void onEnter()
	{
		// Re-applies the gate on every entry because the checkbox keeps its state between visits.
		setNextButtonState(checkBox.isSelected());
		
		// The text is chosen again on every entry, so it follows the current installation type.
		if (IzPackUtil.isNotNewInstallation(variables))
		{
			// update
			infoPane.setText(variables.getPanelString("update.text"));
		}
		else
		{
			// new installation
			infoPane.setText(variables.getPanelString("install.text"));
		}
	}
}
