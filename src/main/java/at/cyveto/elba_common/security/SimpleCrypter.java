/*
 * Encrypts a file in place and decrypts one back to its plain bytes, using one shared static
 * Cipher created in the static block and an 8-byte class key. Encryption reads the file through
 * readFileBytes, which appends a check byte from computeChecksum and zero padding up to a multiple
 * of 8. It then runs processCipher and doFinalCipher and rewrites the file. Decryption reverses
 * this: it decrypts, cuts the result at the first zero byte with trimNulBytes, and verifies and
 * removes the check byte with stripCheckByte. Failures are logged and reported as false or null
 * instead of being thrown, and main is a command-line front end for both directions.
 */
package at.cyveto.elba_common.security;

import at.cyveto.elb_base.BaseConstants;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.CommonFileWriter;
import at.cyveto.elba_common.io.PathCheck;
import at.cyveto.elba_common.logging.Log4JInit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.crypto.Cipher;

import org.apache.log4j.Logger;

/**
 * Kleine und nicht so sichere Ver- und Entschlüsselung von Dateien mit festem Schluessel.
 */
public final class SimpleCrypter
{
	private static final Logger log = Logger.getLogger(SimpleCrypter .class);

	/**
	 * Class key passed to processCipher for both directions and returned by getKey; doFinalCipher
	 * refuses to run unless it holds exactly 8 bytes.
	 */
	private static final byte[] key = { 0, 0, 0, 0, 0, 0, 0, 0 };

	private static final boolean enabledFlag = true, disabledFlag = false;

	/**
	 * Set to true before the cipher is created and reset to false if creation throws, so it ends
	 * up true only when the static block succeeded.
	 */
	static boolean initialized;

	/**
	 * Shared by every encrypt and decrypt call; each operation must call processCipher to set key
	 * and direction before doFinalCipher uses it.
	 */
	static Cipher cipher;

	// Initialisierung statisch
	static
	{
		try
		{
			initialized = true;
			cipher = Crypto.createCipherMode();
		}
		catch (Exception e)
		{
			log.warn("statische initialisierung ", e);
			initialized = false;
		}
	}

	/**
	 * Puts the shared cipher into encrypt or decrypt mode with the given key; a failure is only
	 * logged and not passed to the caller.
	 */
	public static void processCipher(byte[] key_, boolean encryptFlag_)
	{
		try
		{
			// cipher mit Schluessel und Modus initialisieren
			Crypto.initDesCbcCipher(cipher, key_, encryptFlag_);
		}
		catch (Exception e)
		{
			log.error("failed to create cipher", e);
		}
	}

	/**
	 * Runs the whole array through the shared cipher in one step and returns the result, or null
	 * when the class key is not 8 bytes long or the cipher throws.
	 */
	private static byte[] doFinalCipher(byte[] array_)
	{
		// Schluessellaenge ueberpruefen
		if (key.length != 8)
		{
			log.error("invalid key length: " + key.length);
			return null;
		}

		byte[] result = null;
		try
		{
			result = cipher.doFinal(array_);
		}
		catch (Exception e)
		{
			log.error("failed to encrypt/decrypt (doFinal)", e);
			result = null;
		}

		return result;
	}

	/**
	 * Returns true only when the encrypted bytes were written; a failure while reading or
	 * encrypting, or a file that cannot be deleted, returns false and leaves the original file
	 * unchanged.
	 */
	public static boolean encryptFile(File fileToEncrypt_)
	{
		RandomAccessFile raf = null;
		boolean successFlag = false;
		byte[] bcipher;

		// einlesen der unverschluesselten Daten
		byte[] unencryptedDaten = null;

		// The true flag appends the check byte and pads to a multiple of 8, which decryptFile
		// later relies on to verify and strip the data.
		unencryptedDaten = readFileBytes(fileToEncrypt_, true);
		if (unencryptedDaten == null)
		{
			return false;
		}

		// Verschluesseln
		processCipher(key, true);
		bcipher = doFinalCipher(unencryptedDaten);
		if (bcipher == null)
		{
			return false;
		}

		// Datei, welche die Daten enthalten soll, zuerst loeschen, dann mit
		// neuen Daten neu anlegen
		try
		{
			// The file is emptied before writing because RandomAccessFile in rw mode does not
			// truncate, so older bytes beyond the new data would otherwise remain.
			if (!fileToEncrypt_.delete())
			{
				log.info("Fehler beim Loeschen und neu Anlegen: Die Datei " + fileToEncrypt_.getAbsolutePath()
						+ "konnte nicht geloescht werden");
				return false;
			}

			final CommonFileWriter commonFileWriter = new CommonFileWriter(fileToEncrypt_, false, PathCheck.PATH_NO_CHECK);
			commonFileWriter.close(); // output stream sofort wieder schliessen
		}
		catch (IOException ex)
		{
			// A recreation failure is only logged; the RandomAccessFile below, opened in rw mode,
			// creates the file itself if it is missing.
			log.warn("Fehler beim Löschen und Neu Anlegen der Datei " + fileToEncrypt_.getAbsolutePath(), ex);
		}

		try
		{
			log.info("Versuche, die Datei zum Schreiben zu öffnen: " + fileToEncrypt_);
			raf = new RandomAccessFile(fileToEncrypt_, "rw");
			log.info("Datei zum Schreiben geöffnet");
			raf.write(bcipher);
			log.info("Daten geschrieben");
			// Set only after the whole ciphertext was written; any exception before this point
			// leaves it false.
			successFlag = true;
		}
		catch (Exception e)
		{
			log.info("Fehler beim Schreiben der verschlüsselten Daten in Datei " + fileToEncrypt_, e);
			// wird zurueckgemeldet in successFlag
		}
		finally
		{
			// RAF schliessen
			try
			{
				if (raf != null)
				{
					raf.close();
				}
				log.info("resources released");
			}
			catch (Exception ex)
			{
				log.warn(ex.getMessage(), ex);
			}
		}

		return successFlag;
	}

	/**
	 * Returns the plain bytes without padding and check byte, or null when reading, decrypting or
	 * the check byte test fails.
	 */
	public static byte[] decryptFile(File namedatei)
	{
		byte plain[] = null;
		byte[] eumk = null;
		try
		{
			// einlesen der verschluesselten Daten in eumk
			eumk = readFileBytes(namedatei, false);
			if (eumk == null)
			{
				return null;
			}

			// entschluesseln
			processCipher(key, false);
			plain = doFinalCipher(eumk);

			if (plain == null)
			{
				log.error("Lizenzdatei konnte nicht entschluesselt werden - kein Klartext vorhanden");
				return null;
			}

			// null Bytes abschneiden
			log.info("Laenge des Klartext vor trim: " + plain.length + " Bytes");
			// Decrypted data ends in the zero padding added by readFileBytes; cutting at the first
			// zero byte removes that padding but keeps the check byte, which computeChecksum never
			// makes zero for valid input.
			eumk = trimNulBytes(plain);

			if (eumk == null)
			{
				log.error("Keine Lizenzdaten nach trim!");
				return null;
			}
			else
			{
				log.info("  Laenge des Klartext nach trim: " + eumk.length + " Bytes");
			}

			// Pruefbyte abschneiden
			eumk = stripCheckByte(eumk);

			// stripCheckByte returns null on a wrong check byte, so the result here may be null.
			return eumk;
		}
		catch (SimpleCrypterException e)
		{
			return null;
		}
	}

	/**
	 * Pruefbyte abschneiden und checken
	 * 
	 * @param plain_ Klartext mit angehaengtem Pruefbyte
	 * @return Klartext ohne Pruefbyte, <tt>null</tt> falls das Pruefbyte nicht passt
	 */
	protected static byte[] stripCheckByte(byte[] plain_)
	{
		try
		{
			// An empty array has no check byte to strip and counts as failure.
			if (plain_ == null || plain_.length < 1)
			{
				return null;
			}
	
			byte[] plainWithoutCheckByte = new byte[plain_.length - 1];
			System.arraycopy(plain_, 0, plainWithoutCheckByte, 0, plain_.length - 1);
	
			// checken des plain
			byte readCheckByte = computeChecksum(plainWithoutCheckByte, plainWithoutCheckByte.length);
			// computeChecksum gives 0 only for invalid parameters, because valid sums are always
			// odd. Example: plain {65, 79} gives data {65} and checksum 79, which matches, so {65}
			// is returned.
			if (readCheckByte == 0 || plain_[plain_.length - 1] != readCheckByte)
			{
				log.info("  Pruefbyte Lizenzdaten FEHLERHAFT");
				return null;
			}
			else
			{
				log.info("  Pruefbyte Lizenzdaten OK");
			}
	
			return plainWithoutCheckByte;
		}
		catch (SimpleCrypterException e)
		{
			return null;
		}
	}

	/**
	 * Truncate plain array at the first zero byte
	 * 
	 * @return bytes before the first zero byte, BaseConstants.EMPTY_BYTES if there are none
	 */
	private static byte[] trimNulBytes(byte[] array)
	{
		// Starts as the empty constant, which is also returned when the first byte is already
		// zero, so this method never returns null.
		byte[] result = BaseConstants.EMPTY_BYTES;

		if (array == null || array.length == 0)
		{
			return result;
		}

		int i = 0;
		while (i < array.length)
		{
			if (array[i] == 0)
			{
				break;
			}
			i++;
		}

		// i is the index of the first zero byte, or the array length if there is none; for example
		// {5, 7, 0, 0} gives i = 2 and the result {5, 7}.
		if (i > 0)
		{
			result = new byte[i];
			System.arraycopy(array, 0, result, 0, i);
		}

		return result;
	}

	/**
	 * Datenbytes einlesen auf Basis der angegebenen Datei, bei Bedarf auch mit zusaetzlichem Pruefbyte
	 * 
	 * @param file_
	 *            die Datei
	 * @param checkByteFlag_
	 *            flag zum setzen eines Checkbytes
	 * @return Daten bzw. null bei Fehler
	 */
	protected static byte[] readFileBytes(File file_, boolean checkByteFlag_)
	{
		// Variablen
		RandomAccessFile raf = null;
		byte[] dataBytes = null;
		// checkPosition is the index for the check byte, directly after the file content; it stays
		// -1 when no check byte is wanted.
		int checkPosition = -1, neededBytes = 0;

		// Parameter pruefen
		if (file_ == null || !file_.exists() || !file_.canRead())
		{
			log.error("File is null, not existent or unreadable");
			return null;
		}

		try
		{
			log.info("Datei zum Lesen oeffnen: " + file_.getAbsolutePath());
			raf = new RandomAccessFile(file_, "r");
			neededBytes = (int) raf.length();
			if (checkByteFlag_)
			{
				checkPosition = neededBytes;
				neededBytes++;
				// Rounds up to the next multiple of 8. Example: a 13-byte file needs 14 bytes with
				// the check byte; 14 / 8 = 1, shifted to 8, plus 8 gives 16, so two zero padding
				// bytes follow the check byte. A 15-byte file needs exactly 16 and is left as is.
				if (neededBytes % 8 != 0)
				{
					// nur multiplen von 8 bytesweise verschluesseln
					neededBytes = ((neededBytes / 8) << 3) + 8;
				}
			}
			dataBytes = new byte[neededBytes];
			// Only the file length is read, so the slots for check byte and padding keep the zeros
			// from array creation.
			raf.read(dataBytes, 0, (int) raf.length());
			log.info("Daten gelesen");

			// pruefsumme einfuegen?
			if (checkByteFlag_)
			{
				// The checksum covers only the file content before checkPosition, matching what
				// stripCheckByte recomputes after decryption.
				byte checkByte = 0;

				// pruefsumme berechnen
				checkByte = computeChecksum(dataBytes, checkPosition);

				// anhaengen
				dataBytes[checkPosition] = checkByte;
			}
		}
		catch (Exception ex)
		{
			log.error("Fehler beim Lesen der Daten aus " + file_.getAbsolutePath(), ex);
			// Any read failure yields null, which every caller treats as an abort.
			dataBytes = null;
		}
		finally
		{
			// RAF schliessen
			try
			{
				if (raf != null)
				{
					raf.close();
				}
			}
			catch (Exception ex)
			{
				log.warn(ex.getMessage(), ex);
			}
		}

		return dataBytes;
	}

	/**
	 * Pruefsumme berechnen
	 * 
	 * @param bytes_
	 *            Datenbytes
	 * @param posProduceValue_
	 *            Position, an welche die Pruefsumme kommen muss
	 * @return Pruefsumme, 0 bei ungueltigen Parametern
	 */
	protected static byte computeChecksum(byte[] bytes_, int posProduceValue_)
	{
		// A position past the array end is invalid, and 0 signals it, a value the loop below never
		// produces.
		if (bytes_ == null || posProduceValue_ > bytes_.length)
		{
			return 0;
		}

		byte result = 13;
		for (int i = 0; i < posProduceValue_; i++)
		{
			// Adds each byte to the running sum, keeps the remainder modulo 128 and sets the
			// lowest bit, so the value stays odd. Java's remainder keeps the sign, so negative
			// bytes can make the value negative. Example: start 13 plus byte 65 gives 78, which
			// becomes 79; a following byte 66 gives 145, remainder 17, which stays 17.
			result = (byte) ((result + bytes_[i]) % 128 | 1);
		}

		return result;
	}

	/**
	 * Command-line entry: the first argument is the file path, the second is encrypt or decrypt in
	 * any letter case. Exits with -1 for too few arguments, -2 for a missing or unreadable file
	 * and -3 for an unknown operation.
	 */
	public static void main(String[] args)
	{
		Log4JInit.init();
		RandomAccessFile targetDbRaf = null;
		if (args.length < 2)
		{
			log.info("usage: java SimpleCrypter <Pfad> (encrypt | decrypt)");
			System.exit(-1);
		}

		File fileToProcess = new CommonFile(args[0], PathCheck.PATH_NO_CHECK);
		if (!fileToProcess.exists() || !fileToProcess.canRead())
		{
			log.info("usage: java SimpleCrypter <Pfad> (encrypt | decrypt)");
			System.exit(-2);
		}

		String operation = args[1];
		if (operation.equalsIgnoreCase("encrypt"))
		{
			// Encryption replaces the file content in place.
			log.info("SimpleCrypter::main:Verschlüsselung ok? " + encryptFile(fileToProcess));
		}
		else if (operation.equalsIgnoreCase("decrypt"))
		{
			// Decryption leaves the source unchanged and writes the plain bytes to the same path
			// with the suffix .klartext, deleting an older copy first because rw mode does not
			// truncate.
			File targetDbFile = new CommonFile(fileToProcess.getAbsolutePath() + ".klartext", PathCheck.PATH_NO_CHECK);
			try
			{
				if (targetDbFile.exists())
				{
					targetDbFile.delete();
				}
				final byte[] klartext = decryptFile(fileToProcess);
				if (klartext == null)
				{
					log.error("SimpleCrypter::decrypt:Datei konnte nicht entschlüsselt werden: " + fileToProcess);
				}
				else
				{
					targetDbRaf = new RandomAccessFile(targetDbFile, "rw");
					targetDbRaf.write(klartext);
				}
			}
			catch (FileNotFoundException ex)
			{
				log.error("SimpleCrypter::encrypt:Fehler beim Schreiben der verschlüsselten Daten in Datei "
						+ targetDbFile);
			}
			catch (IOException ex)
			{
				log.error("SimpleCrypter::encrypt:Fehler beim Schreiben der verschlüsselten Daten in Datei "
						+ targetDbFile);
			}
			finally
			{
				// RAF schliessen
				try
				{
					if (targetDbRaf != null)
					{
						targetDbRaf.close();
					}
				}
				catch (Exception e)
				{
					log.warn(e.getMessage(), e);
				}
			}
		}
		else
		{
			log.info("usage: java SimpleCrypter <Pfad> (encrypt | decrypt)");
			System.exit(-3);
		}
	}

	/**
	 * Logs every byte of the file as prepared for encryption, including check byte and padding.
	 * When readFileBytes returns null, the loop throws NullPointerException, which is caught and
	 * logged.
	 */
	public static void dumpBytes(File file_)
	{
		try
		{
			byte[] bytes = readFileBytes(file_, true);
			for (int i = 0; i < bytes.length; i++)
			{
				log.info("Byte with index " + i + "=" + bytes[i]);
			}
		}
		catch (NullPointerException e)
		{
			log.warn("SimpleCrypter.doByteTest(): " + e);
		}
	}

	/**
	 * Returns the key array itself, so changing its contents changes the key used by later calls.
	 */
	public static byte[] getKey()
	{
		return key;
	}

}
