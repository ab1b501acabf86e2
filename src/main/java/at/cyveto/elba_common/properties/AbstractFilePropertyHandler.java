package at.cyveto.elba_common.properties;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elb_base.properties.AbstractPropertyHandler;
import at.cyveto.elb_base.properties.CommentedProperties;
import at.cyveto.elb_base.properties.PropertyNotInitializedException;
import at.cyveto.elb_base.properties.PropertyNotStoredException;
import at.cyveto.elb_base.tools.FileTools;
import at.cyveto.elb_base.tools.StringTools;
import at.cyveto.elb_base.tools.ThreadSafeDateFormat;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.security.Crypto;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;

/**
 * Lädt und speichert Properties aus einem File.
 * 
 */
public abstract class AbstractFilePropertyHandler extends AbstractPropertyHandler
{
	/** Logger */
	private static final Logger logger;

	static
	{
		logger = Logger.getLogger(AbstractFilePropertyHandler.class);
	}

	/**
	 * dummy DefaultConstructor
	 * 
	 * 
	 */
	protected AbstractFilePropertyHandler()
	{
	}

	/**
	 * Lädt die Default-Properties aus defaultPropFile, übernimmt sie in die aktuellen Properties und lädt anschließend die benutzerspezifischen Werte aus
	 * userPropFile in die aktuellen Properties.
	 * 
	 * @param defaultPropFile die Datei mit den Default-Properties
	 * @param userPropFile die Datei mit den benutzerspezifischen Properties
	 * @param key (null oder gefüllt) Cryptokey für die Dateien
	 */
	protected void saveProperties(final CommonFile defaultPropFile, final CommonFile userPropFile, final byte[] key)
	{
		try
		{
			// Order matters: defaults are loaded, copied into the current properties, and then the
			// user file overwrites matching keys.
			loadIntoProperties(defaultPropFile, defaultProperties, key, Level.ERROR);
			final Enumeration<Object> enumeration = defaultProperties.keys();
			while (enumeration.hasMoreElements())
			{
				final Object key1 = enumeration.nextElement();
				final Object value = defaultProperties.get(key1);
				// After this copy the current properties hold every default, so keys missing from
				// the user file keep their default value.
				currentProperties.put(key1, value);
			}
			// A missing or unreadable user file is logged only at INFO and leaves the defaults in
			// place.
			loadIntoProperties(userPropFile, currentProperties, key, Level.INFO);
		}
		catch (final AbstractFilePropertyHandlerException e)
		{
		}
	}

	/**
	 * Never throws; failures are logged at the given level, with the exception attached only for
	 * WARN or higher.
	 */
	private static void loadIntoProperties(final CommonFile defaultPropFile, final CommentedProperties pProperties, final byte[] key, final Level level)
	{
		InputStream reader = null;
		try (InputStream file = defaultPropFile.openInputStream())
		{
			try (InputStream buffInputStream = new BufferedInputStream(file))
			{
				// Without a key the file is read as plain text.
				if (key != null)
				{
					reader = Crypto.wrapDecryptStream(key, buffInputStream);
				}
				else
				{
					reader = buffInputStream;
				}

				pProperties.load(reader);
			}
		}
		catch (final Exception exception)
		{
			logger.log(level, "AbstractFilePropertyHandler.loadFileIntoProperty(propFile=%s,prop=%s,key=%.10s,level=%s): Das ProperyFile konnte nicht geladen werden.",
					level.isGreaterOrEqual(Level.WARN) ? exception : null, defaultPropFile, StringTools.toDisplayString(pProperties, false), key, level);
		}
		finally
		{
			FileTools.closeStreams(reader);
		}
	}

	/**
	 * Lädt die Properties aus der gegebenen Datei in die aktuellen Properties.
	 * 
	 * @param defaultPropFile die Datei aus welche die Properties geladen werden sollen, muss gefüllt sein.
	 * @param key Schlüssel bei verschlüsselten Property Dateien.
	 * @throws PropertyNotInitializedException wenn die Datei nicht geladen werden konnte
	 */
	protected void loadProperties(final CommonFile defaultPropFile, final byte[] key) throws PropertyNotInitializedException
	{
		// Lade Datei
		try
		{
			// Loads into the current properties without defaults; read failures propagate as
			// PropertyNotInitializedException.
			readPropertiesFile(currentProperties, defaultPropFile, key);
		}
		catch (final AbstractFilePropertyHandlerException e)
		{
		}
	}

	/**
	 * Liest ein gegebenes Properties-File ein und gibt dieses in 'prop' zurück.
	 * 
	 * @param prop die zu befüllenden Properties
	 * @param defaultPropFile die zu lesende Datei
	 * @param key (null oder gefüllt) Cryptokey für die Datei
	 * @throws PropertyNotInitializedException wenn die Datei nicht geladen werden konnte
	 */
	public static void readPropertiesFile(final CommentedProperties prop, final CommonFile defaultPropFile, final byte[] key)
			throws PropertyNotInitializedException
	{
		InputStream reader = null;
		try
		{
			// Any failure, including a missing file or a wrong key, becomes
			// PropertyNotInitializedException.
			reader = new BufferedInputStream(defaultPropFile.openInputStream());

			if (key != null)
			{
				reader = Crypto.wrapDecryptStream(key, reader);
			}

			prop.load(reader);
			// Closing inside the try means a close error is also reported as a load failure.
			reader.close();
		}
		catch (final Exception exception)
		{
			throw new PropertyNotInitializedException("Property not loaded ", exception);
		}
		finally
		{
			if (reader != null)
			{
				FileTools.closeStreams(reader);
			}
		}
	}

	/**
	 * Speichert die aktuellen Eigenschaften in einem Properties-File.
	 * 
	 * @param defaultPropFile die Datei, in welche die Properties geschrieben werden sollen.
	 * @param key (null oder gefüllt) Cryptokey für die Datei
	 * @throws PropertyNotStoredException wenn die Datei nicht geschrieben werden konnte
	 */

	protected void storeAllProperties(final CommonFile defaultPropFile, final byte[] key) throws PropertyNotStoredException
	{
		OutputStream writer = null;
		try
		{
			// Schreibe aktuelle Datei
			writer = new BufferedOutputStream(defaultPropFile.getAbsoluteFile().openOutputStream());

			if (key != null)
			{
				// The encrypting stream wraps the buffered one, so closing it closes the whole
				// chain.
				writer = Crypto.wrapEncryptStream(key, writer);
			}

			// Bestimme Datum ...
			String lastSaved = "no information available";

			try
			{
				lastSaved = ThreadSafeDateFormat.format("yyyy.MM.dd HH:mm:ss.S", new Date(System.currentTimeMillis()));
			}
			catch (final Exception exception)
			{
				// exception wird ignoriert, Datum bleibt unbekannt
				if (logger.isDebugEnabled())
				{
					logger.debug("AbstractFilePropertyHandler.storeAllPropertiesToFile: folgende exception wird ignoriert %s", exception);
				}
			}

			final String comment = defaultPropFile.getName() + "last saved: " + lastSaved;
			currentProperties.store(writer, comment);

			writer.close();
			// Clearing the reference marks success so the finally block skips a second close.
			writer = null;
		}
		catch (final Exception exception)
		{
			throw new PropertyNotStoredException("Property not stored", exception);
		}
		finally
		{
			// writer != null: es ist eine Exception aufgetreten => Streams schließen
			if (writer != null)
			{
				FileTools.closeStreams(writer);
			}
		}
	}

	/**
	 * Speichert die benutzerspezifischen Eigenschaften ab.
	 * 
	 * @param defaultPropFile die Datei, in welche die Properties geschrieben werden sollen.
	 * @param key (null oder gefüllt) Cryptokey für die Datei
	 * @param skipList Keys, die nicht gespeichert werden
	 * @throws PropertyNotStoredException wenn die Datei nicht geschrieben werden konnte
	 */
	protected void storeUserSpecificProperties(final CommonFile defaultPropFile, final byte[] key, final String... skipList) throws PropertyNotStoredException
	{
		// Only values that differ from the defaults are written, so later default changes still
		// reach keys the user never changed.
		final CommentedProperties fileProp = new CommentedProperties();

		// Bestimme benutzerspezifische Properties
		// alle Properties wurden zuvor geladen, zuerst aus der Default-Datei und anschließend aus der User-Datei
		// -> die aktuell gültigen Properties stehen in currentProperties

		// Überprüfe jeden Key ...
		final Enumeration<Object> enumeration = currentProperties.keys();
		while (enumeration.hasMoreElements())
		{
			final Object key1 = enumeration.nextElement();

			// Defaultwert holen
			final Object defaultValue = defaultProperties.get(key1);
			// holt current Value
			final Object currentValue = currentProperties.get(key1);

			// Verschieden, es ist ein benutzerdefinierter Wert
			if (!currentValue.equals(defaultValue))
			{
				// A key missing from the defaults always lands here, because equals(null) is
				// false.
				fileProp.put(key1, currentValue);
			}
		}

		// Speichern
		try
		{
			// The file is rewritten completely with only the differing values.
			OutputStream writer = new BufferedOutputStream(defaultPropFile.openOutputStream());

			if (key != null)
			{
				writer = Crypto.wrapEncryptStream(key, writer);
			}

			// Bestimme Datum ...
			String lastSaved = "no information available";

			try
			{
				lastSaved = ThreadSafeDateFormat.format("yyyy.MM.dd HH:mm:ss.S", new Date(System.currentTimeMillis()));
			}
			catch (final Exception exception)
			{
				// exception wird ignoriert, Datum bleibt unbekannt
				if (logger.isDebugEnabled())
				{
					logger.debug("AbstractFilePropertyHandler.storeUserSpecificPropertiesToFile: folgende exception wird ignoriert %s", exception);
				}
			}

			// Skipped keys are left out even when they differ; an empty list skips nothing.
			for (final String string : skipList)
			{
				if (fileProp.containsKey(string))
				{
					fileProp.remove(string);
				}
			}

			final String comment = defaultPropFile.getName() + "last saved: " + lastSaved;
			fileProp.store(writer, comment);

			writer.close();

		}
		catch (final Exception exception)
		{
			throw new PropertyNotStoredException("Property not stored", exception);
		}
	}

	/**
	 * Diese Methode muss überschrieben sein und zurückgeben wie ihr Status ist
	 * 
	 * @return true wenn die Properties korrekt initialisiert sind; false in undefinierten Zustand.
	 */
	public abstract boolean isValid();

	/**
	 * Initialisiert die Properties.
	 * 
	 */
	protected abstract void initialize() throws PropertyNotInitializedException;

	/**
	 * Überprüft ob ein Property leer ist oder "null" gesetzt ist.
	 * 
	 * @param value Property zum checken
	 * @return true, wenn das Property leer ist
	 */
	public static boolean isEmptyOrNull(String value)
	{
		// "" and "null" give true; " " gives false because the value is not trimmed.
		return StringUtils.isEmpty(value) || "null".equals(value);
	}
}
