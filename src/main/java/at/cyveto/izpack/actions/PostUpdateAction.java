/*
 * Cleans up merkur.properties after an update: when its <Url> entry does not start with
 * jdbc:sqlanywhere:, the entry is removed and the file saved again. postUpdate only delegates to
 * removeUrlFromMerkur, which loads the properties, checks the prefix and saves only when it
 * removed something. A missing file is logged as a warning, and any exception is logged as an
 * error rather than passed to the caller.
 */
package at.cyveto.izpack.actions;

import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.FileTools;
import at.cyveto.izpack.IzPackUtil;
import at.cyveto.izpack.VariableAccess;

import java.util.Properties;

import org.apache.log4j.Logger;

public final class PostUpdateAction {

	// Logger
	private static Logger logger;

	// Initialisierung Logging
	static {

		try {

			// Initialisierung Logging
			logger = Logger.getLogger(PostUpdateAction.class);

		} catch (PostUpdateActionException puae) {
			// unbehandelt
		}

	}

	/**
	 * @param variables
	 *            {@code VariableAccess} gibt Zugriff auf Installer Variablen
	 */
	public static void postUpdate(final VariableAccess variables) {

		// Returns nothing; removeUrlFromMerkur logs its own failures.
		removeUrlFromMerkur(variables);

	}

	/**
	 * Entfernt die &lt;Url&gt; aus merkur.properties, wenn sie nicht mit jdbc:sqlanywhere: beginnt
	 * 
	 * @param variables
	 *            {@code VariableAccess} gibt Zugriff auf Installer Variablen
	 */
	private static void removeUrlFromMerkur(final VariableAccess variables) {

		try {

			final CommonFile merkurFile = IzPackUtil.getMerkurFile(variables);

			if (merkurFile != null) {

				final Properties merkur = FileTools.loadProps(merkurFile);

				String merkurUrl = merkur.getProperty("<Url>");

				// Logged before the decision, so a null value also appears in the log.
				logger.info("PostUpdateAction.removeUrlFromMerkurIfNecessary: Originale <Url>=" + merkurUrl);

				// Example: a value starting with jdbc:sqlanywhere: is kept, a value with any other
				// prefix is removed, and an absent <Url> (null) leaves the file untouched.
				if (merkurUrl != null && !merkurUrl.startsWith("jdbc:sqlanywhere:")) {

					logger.info("PostUpdateAction.removeUrlFromMerkurIfNecessary: <Url> wird entfernt weil es sich nicht um den aktuellen JDBC Teiber handelte");
					merkur.remove("<Url>");
					// The file is written only in this branch; the other branches change nothing
					// on disk.
					FileTools.saveProps(merkur, merkurFile);

				} else {
					logger.info("PostUpdateAction.removeUrlFromMerkurIfNecessary: <Url> bleibt unverändert");
				}
			} else {
				logger.warn("PostUpdateAction.removeUrlFromMerkurIfNecessary: kein merkur.properties gefunden!");
			}
		} catch (Exception e) {
			// Covers load and save failures as well as any runtime exception in this method.
			logger.error("PostUpdateAction.removeUrlFromMerkurIfNecessary: ->Exception", e);
		}

	}

}
