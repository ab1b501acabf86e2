package at.cyveto.izpack.actions;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elba_common.io.FileSummary;
import at.cyveto.izpack.IzPackUtil;
import at.cyveto.izpack.VariableAccess;
import at.cyveto.izpack.VersionData;
import at.cyveto.izpack.exception.FatalInstallException;
import at.cyveto.izpack.exception.NonFatalInstallException;

import org.apache.log4j.LogManager;

/**
 * {@code CopyLogAction} Dient dem kopieren der Log- und Trace-Files und der
 * anschließenden Shutdown of Log4j
 */
public final class CopyLogAction {
	
	
	//Logging
	private static Logger logger;
	
	
	//Initialisierung Logging
	static{
		
		// Only CopyLogActionException is caught here. Any other exception from getLogger escapes
		// the static initializer and fails class loading.
		try {
			
			//Initialisierung Logging
			logger = Logger.getLogger(CopyLogAction.class);
			
		} catch (CopyLogActionException cle) {
			//unbehandelt
		}
				
	}	
	

	/**
	 * @param variables
	 *            {@code VariableAccess} gibt Zugriff auf Installer Variablen
	 */
	public static void copyLog (final VariableAccess variables) throws NonFatalInstallException {
		
		//alternativen Logging-Pfad reaktivieren, für weiteres Logging nach dem Kopieren der Log-Files 
		IzPackUtil.copyOutLog(variables);
		
		// This runs after copyOutLog, so the summary line goes to the reactivated alternative log
		// path.
		logger.debug("CopyLogAction.doCopyLog %s", new FileSummary().buildText() );

		VersionData setupVersion;
		
		// A setup version that cannot be read is only logged. The method still goes on to shut
		// down Log4j below.
		try {

			setupVersion = IzPackUtil.getSetupVersion(variables);
			logger.debug("CopyLogAction.doCopyLog SetOutLogAction.installAction: Setupversion: %s", setupVersion);

		} catch (FatalInstallException e) {		
			
			logger.error("CopyLogAction.doCopyLog(variables=%.10s)  SetOutLogAction.installAction: Version des Setups konnte nicht ermittelt werden", e, variables);			
		}
		
		// These two calls must stay last. LogManager.shutdown() closes the Log4j appenders, so
		// later logging from any class produces no output.
		logger.info("CopyLogAction.doCopyLog Beende Logging");
		LogManager.shutdown();
	}

}
