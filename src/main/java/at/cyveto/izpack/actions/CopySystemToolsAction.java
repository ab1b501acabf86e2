/*
 * Copies the installer resource named SystemTools into systemtools.dll in the programm/lib folder
 * below the JVM working directory and returns whether the copy finished without a missing-resource
 * error.
 */
package at.cyveto.izpack.actions;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.FileTools;
import at.cyveto.elba_common.io.PathCheck;

import com.izforge.izpack.installer.ResourceManager;
import com.izforge.izpack.installer.ResourceNotFoundException;

import java.io.File;

/**
 * CopySystemToolsAction
 * <dl>
 * <dt><b>Zweck:</b></dt>
 * 
 * <dd>Kopiert systemtools.dll</dd>
 * </dl>
 */

public final class CopySystemToolsAction {

	// Logger
	/**
	 * logger ... Logging
	 */
	private static Logger logger;

	// Initialisierung Logging
	static {

		try {

			// Initialisierung Logging
			logger = Logger.getLogger(CopySystemToolsAction.class);

		} catch (CopySystemToolsActionException csta) {
			// unbehandelt
		}

	}

	/**
	 * doCopySystemTools
	 * 
	 * @return Erfolg bzw. Mißerfolg des Kopierens der systemtools.dll
	 */
	public static boolean copySystemTools() {

		boolean succeed = false;

		String userDir = System.getProperty("user.dir");
		// Target is user.dir plus programm/lib made absolute; e.g. user.dir /opt/app gives
		// /opt/app/programm/lib.
		CommonFile targetDir = new CommonFile(userDir + File.separator + "programm" + File.separator + "lib", PathCheck.PATH_NO_CHECK).getAbsoluteFile();

		logger.info("UserDir für SystemTools ist: " + targetDir);

		try {

			FileTools.copyStreamToFile(ResourceManager.getInstance().getInputStream("SystemTools"), "systemtools.dll", targetDir);
			// Set only when copyStreamToFile returns normally; a missing resource leaves it false.
			succeed = true;

		} catch (ResourceNotFoundException e) {
			logger.error("doCopySystemTools: ->Exception = %s", e, e);
		}

		// Only ResourceNotFoundException is caught; other runtime exceptions pass to the caller
		// instead of yielding false.
		return succeed;

	}

}
