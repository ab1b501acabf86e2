/*
 * Opens a file with its associated Windows program by passing the path to rundll32's url.dll
 * FileProtocolHandler; main only tries two sample paths.
 */
package at.cyveto.elba_common.tools;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elb_base.tools.CommonTools;
import at.cyveto.elb_base.tools.FileTools;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.PathCheck;
import at.cyveto.elba_common.logging.Log4JInit;

import java.io.IOException;

public final class NativeViewerStarter {

	private final static Logger logger = Logger.getLogger(NativeViewerStarter.class);

	public static void main(String[] args) {
		Log4JInit.init();
		openFile("c:/temp/test.cpp");
		openFile("c:/temp/test.111");
	}

	public static void openFile(String fileAsString) {

		try {
			assert CommonTools.checkAssertion(FileTools.existsSafe(new CommonFile(fileAsString, PathCheck.PATH_NO_CHECK)));
			// The existence check above runs only with assertions enabled, and exec starts the
			// viewer without waiting for it to finish.
			Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + fileAsString);
		} catch (IOException e) {
			logger.error("NativeViewerStarter.start: ->Exception = %s", e, new Object[]{e});
			assert CommonTools.checkAssertion(false);
		}
	}

	private NativeViewerStarter() {
	}
}
