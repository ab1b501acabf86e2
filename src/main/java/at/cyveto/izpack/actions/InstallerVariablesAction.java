package at.cyveto.izpack.actions;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elb_base.properties.CommentedProperties;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.FileTools;
import at.cyveto.izpack.IzPackUtil;
import at.cyveto.izpack.VariableAccess;
import at.cyveto.izpack.exception.FatalInstallException;

import com.izforge.izpack.installer.UninstallData;

import java.util.Properties;

/**
 * {@code InstallerVariablesAction} Anlage, Modifikation und Lesen einer speziellen
 * Properties-Datei mit Installer Variablen
 */
public final class InstallerVariablesAction {

	// Logging
	private static Logger logger;

	// Initialisierung Logging
	static {

		try {

			// Initialisierung Logging
			logger = Logger.getLogger(InstallerVariablesAction.class);

		} catch (InstallerVariablesActionException ivae) {
			// unbehandelt
		}

	}

	/**
	 * @param variables
	 *            {@code VariableAccess} gibt Zugriff auf Installer Variablen
	 */
	public static boolean writeInstallerVariables(final VariableAccess variables) {

		CommonFile installerVariablesFile = null;

		installerVariablesFile = IzPackUtil.getInstallerVariablesFile(variables, true);

		// On an update the previous file is kept as the old installer variables file. Any earlier
		// old copy is deleted first, then the current file is copied over and deleted, and only
		// then rewritten below.
		if (IzPackUtil.isNotNewInstallation(variables)) {

			final CommonFile oldInstallerVariablesFile = IzPackUtil.getOldInstallerVariablesFile(variables);

			if (oldInstallerVariablesFile.exists()) {
				// delete old file if it exist
				FileTools.delete(oldInstallerVariablesFile);
			}

			// copy the current installer variable file to the old installer variables file
			FileTools.copy(installerVariablesFile, IzPackUtil.getOldInstallerVariablesFile(variables), true, null);

			// delete the current installer variable file
			FileTools.delete(installerVariablesFile);

			// fetch the installer variables file again
			installerVariablesFile = IzPackUtil.getInstallerVariablesFile(variables, true);
		}

		// Properties rejects null values, so every variable read below must be set. Otherwise put
		// throws NullPointerException.
		final Properties installerVariablesProps = new Properties();

		installerVariablesProps.put("PRODUCT_NAME", variables.getVariable(VariableAccess.InstallerVariables.PRODUCT_NAME));
		installerVariablesProps.put("PRODUCT_TYPE", variables.getVariable(VariableAccess.InstallerVariables.PRODUCT_TYPE));
		installerVariablesProps.put("VARDAT_PATH", variables.getVariable(VariableAccess.InstallerVariables.VARDAT_PATH));
		installerVariablesProps.put("DB_PATH", variables.getVariable(VariableAccess.InstallerVariables.DB_PATH));
		installerVariablesProps.put("INSTALL_PATH", variables.getVariable(VariableAccess.InstallerVariables.INSTALL_PATH));
		// Stored as 1 or 0, not as true/false, because isForAllUsers compares with "1". Only the
		// exact string "true" gives 1.
		installerVariablesProps.put("FOR_ALL_USERS", "true".equals(variables.getVariable(VariableAccess.InstallerVariables.IS_INSTALL_FOR_ALL)) ? Integer.toString(1) : Integer.toString(0));
		// For a multiuser installation this value is then overwritten with "true".
		installerVariablesProps.put("IS_MULTIUSER_INSTALLATION", variables.getVariable(VariableAccess.InternalInstallerVariables.IS_MULTIUSER_INSTALLATION));

		if (IzPackUtil.isMultiuserInstallation(variables)) {

			installerVariablesProps.put("IS_MULTIUSER_INSTALLATION", Boolean.toString(true));
			installerVariablesProps.put("ELBA5_MULTIUSER_PORT", variables.getVariable(VariableAccess.InstallerVariables.MULTIUSER_PORT));
			installerVariablesProps.put("ELBA5_MULTIUSER_DB_NAME", variables.getVariable(VariableAccess.InstallerVariables.MULTIUSER_DB_NAME));
			installerVariablesProps.put("ELBA5_MULTIUSER_SERVICE_NAME", variables.getVariable(VariableAccess.InstallerVariables.MULTIUSER_SERVICE_NAME));

			// Boolean.parseBoolean gives false for null or anything other than case-insensitive
			// "true", which stores 0.
			if (Boolean.parseBoolean(variables.getVariable(VariableAccess.InstallerVariables.MULTIUSER_SERVICE_MANUAL_START))) {

				installerVariablesProps.put("ELBA5_MULTIUSER_MANUAL_SERVICE", Integer.toString(1));

			} else {
				installerVariablesProps.put("ELBA5_MULTIUSER_MANUAL_SERVICE", Integer.toString(0));
			}

		}

		logger.info("InstallerVariablesAction.doWriteInstallerVariables add file to UninstallData");
		// Registered for uninstall before saving, so it is registered even if saveProps fails.
		UninstallData.getInstance().addFile(installerVariablesFile.getAbsolutePath(), true);

		// The result of saveProps is the method's result.
		return FileTools.saveProps(installerVariablesProps, installerVariablesFile);

	}

	/**
	 * Liefert den Produktnamen zurueck der in der als installerVariablesFile gegebenen Datei stehen sollte
	 * 
	 * @param installerVariablesFile
	 *            {@code CommonFile} Datei in der die Eigenschaften zum Produkt stehen sollten
	 * @return Produktname oder null
	 * @throws FatalInstallException
	 */
	public static String getProductName(final CommonFile installerVariablesFile) throws FatalInstallException {

		String productName = null;

		// A missing key raises FatalInstallException rather than returning null. The catch below
		// does not handle it, so it reaches the caller.
		try {

			final CommentedProperties installerVariables = IzPackUtil.loadCommentedProperties(installerVariablesFile);

			productName = (String) installerVariables.get("PRODUCT_NAME");

			if (productName == null) {

				final String message = "Property 'PRODUCT_NAME' wurde nicht in " + installerVariablesFile.getAbsolutePath() + " gefunden.";

				logger.error("InstallerVariablesAction.getProductName(installerVariablesFile=%.10s)  Property 'PRODUCT_NAME' wurde nicht in %s gefunden.",
						installerVariablesFile, installerVariablesFile.getAbsolutePath());

				throw new FatalInstallException(message);
			}

		} catch (InstallerVariablesActionException ivaE) {
			// unbehandelt
		}

		return productName;
	}

	/**
	 * Liefert den Produkttyp zurueck der in der als installerVariablesFile gegebenen Datei stehen sollte
	 * 
	 * @param installerVariablesFile
	 *            {@code CommonFile} Datei in der die Eigenschaften zum Produkt stehen sollten
	 * @return Produkttyp oder null
	 * @throws FatalInstallException
	 */
	public static String getProductType(final CommonFile installerVariablesFile) throws FatalInstallException {

		String productType = null;

		// Same rule as getProductName: a missing key throws FatalInstallException to the caller.
		try {

			final CommentedProperties installerVariables = IzPackUtil.loadCommentedProperties(installerVariablesFile);

			productType = (String) installerVariables.get("PRODUCT_TYPE");

			if (productType == null) {

				final String message = "Property 'PRODUCT_TYPE' wurde nicht in " + installerVariablesFile.getAbsolutePath() + " gefunden.";

				logger.error("InstallerVariablesAction.getProductType(installerVariablesFile=%.10s)  Property 'PRODUCT_TYPE' wurde nicht in %s gefunden.",
						installerVariablesFile, installerVariablesFile.getAbsolutePath());

				throw new FatalInstallException(message);
			}

		} catch (InstallerVariablesActionException ivaE) {
			// unbehandelt
		}

		return productType;
	}

	/**
	 * @param installerVariablesFile
	 *            {@code CommonFile} Datei in der die Eigenschaften zum Produkt stehen sollten
	 * @return true, wenn FOR_ALL_USERS gleich 1 ist oder fehlt
	 */
	public static boolean isForAllUsers(final CommonFile installerVariablesFile) {

		try {

			final CommentedProperties installerVariables = IzPackUtil.loadCommentedProperties(installerVariablesFile);

			String isForAllUsers = (String) installerVariables.get("FOR_ALL_USERS");

			// A missing FOR_ALL_USERS defaults to true. Any present value other than exactly "1",
			// e.g. "0" or "true", gives false.
			if (isForAllUsers == null) {

				logger.error("InstallerVariablesAction.getProductType(installerVariablesFile=%.10s)  Property 'FOR_ALL_USERS' wurde nicht in %s gefunden.",
						installerVariablesFile, installerVariablesFile.getAbsolutePath());

				logger.info("InstallerVariablesAction.getProductType(installerVariablesFile=%.10s)  Setze Property 'FOR_ALL_USERS' == true (default)");

				return true;

			} else {

				return "1".equals(isForAllUsers);

			}

		} catch (InstallerVariablesActionException ivaE) {

			// unbehandelt
		}

		// Reached only when InstallerVariablesActionException was caught.
		return false;
	}

}
