/*
 * Opens a URL in the platform's default browser through java.awt.Desktop for HtmlTools; the target
 * and location arguments are not used.
 */
package at.cyveto.elba_common.tools;

import at.cyveto.elb_base.logger.Logger;

import java.awt.Desktop;
import java.awt.Point;
import java.net.URL;

public final class JDKBrowserOpener
implements HtmlTools.BrowserOpener
{
  private static final Logger logger;

  static {
    Logger log;
      try {
          log = Logger.getLogger(JDKBrowserOpener.class);
      }
      catch( JDKBrowserOpenerException ex ){
          log = null;
      }
      logger = log;
  }

  public JDKBrowserOpener() {
  }

  @Override
  public void openURL( URL url, String target, Point location )
          throws Exception{
      try {
          logger.debugf("JDKBrowserOpener.openURL: %s", url);
          // A URL that is not a valid URI makes toURI throw URISyntaxException, which leaves
          // through the declared throws clause.
          Desktop.getDesktop().browse(url.toURI());
      }
      catch( JDKBrowserOpenerException ex ){
      }
  }

}
