package at.cyveto.elba_common.io;

import at.grz.utils.AWTTools;
import at.cyveto.elb_base.tools.CommonTools;
import at.cyveto.elba_common.progress.FlatProgressListener;
import at.cyveto.elba_common.resources.CommonResourceHandler;

import java.awt.Image;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * Hilfsmethoden fuer Zip-Operationen, also das Anlegen
 * und Oeffnen einzelner Eintraege in einer Zip Datei.
 */
public final class ZipTools {

	private static final Logger LOG;
	static {
		try {
			LOG = Logger.getLogger(ZipTools.class);
		} catch (ZipParseException e) {
			throw null;
		}
	}

	/** Erzeugt einen Stream fuer den Zip Entry mit dem angebenen Namen. */
	public static InputStream getEntryStream(ZipFile zipFile, String entryPath) {
		if (zipFile == null) {
			return null;
		}
		ZipEntry entry = zipFile.getEntry(entryPath);
		if (entry == null) {
			LOG.error("Kein Eintrag " + entryPath + " in " + zipFile.getName());
			return null;
		}
		try {
			// The caller owns the returned stream and must close it. A missing entry or an open
			// failure is logged and returns null. A null zipFile returns null without logging.
			return zipFile.getInputStream(entry);
		} catch (IOException e) {
			LOG.error("Fehler beim Oeffnen von " + entry + " in Zip File " + zipFile.getName(), e);
			return null;
		}
	}

	/** Schreibt die Namen aller Eintraege in einer Zip Datei auf das Logfile. */
	public static void logAllEntries(ZipFile zipFile) {
		try {
			logEntries(zipFile, false);
		} catch (ZipParseException e) {
			return;
		}
	}

	/**
	 * Schreibt die Namen der Eintraege in einer Zip Datei auf das Logfile,
	 * bei gesetztem Flag nur die mit Groesse 0.
	 */
	public static void logEntries(ZipFile zipFile, boolean writeEmpty) {
		// This is logged before the null check, so a null zip still writes this line.
		LOG.info("Eintraege in zip file " + zipFile + "...");
		if (zipFile == null) {
			return;
		}
		for (Enumeration entries = zipFile.entries(); entries.hasMoreElements();) {
			ZipEntry entry = (ZipEntry) entries.nextElement();
			// With writeEmpty false every entry is logged. getSize returns -1 for unknown sizes,
			// and that does not count as empty.
			if (entry.getSize() == 0 || !writeEmpty) {
				LOG.info(entry + ", size: " + entry.getSize());
			}
		}
	}

	/** Schliesst die Zip Datei, im Fehlerfall wird eine WARNUNG ausgegeben. */
	public static void closeZipFile(ZipFile zipFile) {
		if (zipFile == null) {
			return;
		}
		try {
			zipFile.close();
		} catch (Exception e) {
			LOG.warn("failed to close zip file " + zipFile, e);
		}
	}

	/**
	 * Packt den Eintrag mit dem angegebenen Namen einer Zip Datei in die angegebene Datei.
	 * Falls Fehler auftreten, wird ein ERROR ins Logfile geschrieben und {@code false}
	 * zurueckgegeben.
	 */
	public static boolean extractEntryByName(String name, ZipFile zipFile, CommonFile target, FlatProgressListener progress) {
		try {
			CommonTools.logParams("extract():", name, zipFile, target);
			// A name not in the archive gives a null entry, which is logged and returns false.
			ZipEntry entry = zipFile.getEntry(name);
			if (entry == null) {
				LOG.error("Kein Eintrag " + name + " in " + zipFile.getName());
				return false;
			}
			return extractEntry(entry, zipFile, target, progress);
		} catch (ZipParseException e) {
			return false;
		}
	}

	/**
	 * Packt einen Eintrag einer Zip Datei in die angegebene Datei und gibt das Ergebnis zurueck.
	 * Falls Fehler auftreten, wird ein ERROR ins Logfile geschrieben und {@code false}
	 * zurueckgegeben.
	 */
	public static boolean extractEntry(ZipEntry entry, ZipFile zipFile, CommonFile target, FlatProgressListener progress) {
		// Missing arguments throw rather than return false. progress may be null.
		if (entry == null || zipFile == null || target == null) {
			throw new IllegalArgumentException("extract(): param is <null>");
		}
		InputStream is = null;
		BufferedOutputStream result = null;
		FlatProgressListener childProgress = null;
		if (progress != null) {
			childProgress = progress.createFlatListener(CommonResourceHandler.getString(
					"ZipTools.extract.progress.extracting") + " " + entry.getName());
		}
		try {
			is = zipFile.getInputStream(entry);
			// getSize returns -1 when the size is unknown, and the value is passed to the copy as
			// given.
			long fileSize = entry.getSize();
			if (is == null) {
				return false;
			}
			if (!at.cyveto.elb_base.tools.FileTools.createParentDir(target)) {
				LOG.error("failed to create path for " + target);
				return false;
			}
			result = new BufferedOutputStream(new CommonFile(target, PathCheck.PATH_NO_CHECK).openOutputStream());
			if (result == null) {
				return false;
			}
			at.cyveto.elb_base.tools.FileTools.copyStreamWithProgress(is, result, childProgress, fileSize);
			return true;
		} catch (IOException e) {
			LOG.error("failed to extract entry " + entry.getName() + " to file " + target, e);
			return false;
		} finally {
			// Both streams are closed on every path, and closeQuietly ignores null.
			IOUtils.closeQuietly(is);
			IOUtils.closeQuietly(result);
			if (childProgress != null) {
				// This runs in finally, so the child listener reaches 1.0 on every exit, including
				// failures and early returns.
				childProgress.onProgress(1.0);
			}
		}
	}

	/** Schreibt den Inhalt des angegebenen streams in eine tmp-Datei und gibt die tmp-Datei zurueck. */
	public static File writeToTempFile(InputStream zipStream, String prefix) {
		try {
			return writeToTempFileIn(zipStream, prefix, null);
		} catch (ZipParseException e) {
			return null;
		}
	}

	/**
	 * Schreibt den Inhalt des angegebenen streams in eine tmp-Datei im angegebenen Verzeichnis
	 * und gibt die tmp-Datei zurueck.
	 * @param zipStream der zu schreibende Stream
	 * @param namePrefix Prefix fuer den Namen der tmp-Datei
	 * @param directory Verzeichnis, in dem die tmp-Datei erzeugt werden soll
	 * @return die erzeugte Datei, falls erfolgreich, sonst {@code null}
	 */
	public static File writeToTempFileIn(InputStream zipStream, String namePrefix, CommonFile directory) {
		CommonFileOutputStream os = null;
		try {
			CommonFile target = FileTools.createTempFile(namePrefix, "tmp", directory);
			os = new CommonFile(target, PathCheck.PATH_NO_CHECK).openOutputStream();
			// extractStream closes both zipStream and os, so the caller's stream is consumed. The
			// close below only matters on the exception path.
			if (extractStream(zipStream, os)) {
				return target;
			} else {
				LOG.error("Zip konnte nicht auf temp-Datei " + target + " entpackt werden");
				return null;
			}
		} catch (IOException e) {
			LOG.error("Fehler beim Entpacken des Zips auf eine tmp-Datei", e);
			return null;
		} finally {
			IOUtils.closeQuietly(os);
		}
	}

	/** Erzeugt die Verzeichnisse und Dateien aus der Zip Datei im Zielverzeichnis. */
	public static boolean extractContent(CommonFile source, CommonFile toDir) throws IllegalArgumentException {
		ZipFile zipFile = null;
		String path = null;
		boolean result = true;
		try {
			if (!toDir.exists()) {
				LOG.info("target dir not found, trying to create: " + toDir);
				if (!at.cyveto.elb_base.tools.FileTools.createDir(toDir)) {
					LOG.error("failed to create target dir");
					return false;
				}
			}
			// This check runs after the create attempt, so an existing plain file at toDir is
			// rejected, not overwritten.
			if (toDir.isFile()) {
				throw new IllegalArgumentException("invalid param, is no directory: " + toDir);
			}
			zipFile = new ZipFile(source, ZipFile.OPEN_READ);
			for (Enumeration enumeration = zipFile.entries(); enumeration.hasMoreElements();) {
				try {
					ZipEntry entry = (ZipEntry) enumeration.nextElement();
					path = entryPath(entry);
					CommonFile target = new CommonFile(toDir, path, PathCheck.PATH_NO_CHECK);
					// Eintraege, die aus dem Zielverzeichnis hinausfuehren, werden nicht entpackt
					String targetDir = toDir.getCanonicalPath();
					String targetPath = target.getCanonicalPath();
					// Canonical paths resolve ".." and links, so an entry such as "../x" resolves
					// outside toDir and is skipped. The appended separator stops a sibling such as
					// "/out2" from passing the prefix test for "/out".
					if (!targetPath.equals(targetDir) && !targetPath.startsWith(targetDir + File.separator)) {
						LOG.error("entry outside of target dir, skipped: " + path);
						result = false;
						continue;
					}
					// Directory entries (trailing slash) only create the folder. File entries
					// overwrite existing files.
					if (isFileEntry(entry)) {
						if (target.exists()) {
							LOG.warn("file exists and will be overwritten: " + target);
						}
						if (extractEntry(entry, zipFile, target, null)) {
							LOG.info("extracted: " + target);
						} else {
							LOG.warn("failed to extract " + path + " to " + target);
							result = false;
						}
					} else {
						if (!target.exists()) {
							if (!at.cyveto.elb_base.tools.FileTools.createDir(target)) {
								LOG.error("failed to create directory " + target);
							}
						}
					}
				} catch (Throwable e) {
					// A failing entry is only logged here, and the loop goes on with the next
					// entry.
					LOG.error("failed to extract entry " + path);
					LOG.error("extractContent: ", e);
				}
			}
			return result;
		} catch (Throwable e) {
			LOG.error("failed to extract content from " + source + " to " + toDir);
			LOG.error("extractContent: ", e);
			return false;
		} finally {
			 // closeZipFile swallows close errors, so the value returned from the try or catch is
			 // kept.
			 closeZipFile(zipFile);
		}
	}

	/** Schreibt den Inhalt der Quelle in das Ziel und schliesst die streams. */
	private static boolean extractStream(InputStream source, OutputStream target) {
		if (source == null || target == null) {
			LOG.error("Fehler in extractFile(): source: " + source + ", target: " + target);
			return false;
		}
		try {
			at.cyveto.elb_base.tools.FileTools.copyStream(source, target);
			return true;
		} catch (Exception e) {
			LOG.error("Fehler in extractFile()", e);
			return false;
		} finally {
			// Once past the null check, both streams are closed on every path.
			IOUtils.closeQuietly(source);
			IOUtils.closeQuietly(target);
		}
	}

	/** Erzeugt eine tmp Datei und gibt die Datei zurueck. */
	public static CommonFile createZipFile(String prefix) {
		try {
			return createZipFileIn(prefix, null);
		} catch (ZipParseException e) {
			return null;
		}
	}

	/** Erzeugt eine tmp Datei und gibt die Datei zurueck. */
	public static CommonFile createZipFileIn(String prefix, CommonFile directory) {
		try {
			return FileTools.createTempFile(prefix, ".zip", directory);
		} catch (ZipParseException e) {
			return null;
		}
	}

	/**
	 * Berechnet den Name des angegebenen Files relativ zum angebenen root Verzeichnis.
	 * @param file Datei deren Name zu bestimmen ist
	 * @param root Basisverzeichnis, relativ zu dem der Name bestimmt werden soll
	 * @param toDir Verzeichnis, das dem Namen vorangestellt wird, oder {@code null}
	 * @return der Name, zum Verwenden als Namen des ZipEntry
	 */
	public static String relativeEntryName(File file, File root, File toDir) {
		if (file == null) {
			return null;
		}
		// Example (Unix): file "/data/x/y.txt" with root "/data" gives "x/y.txt". With toDir "out"
		// it gives "out/x/y.txt".
		String path = normalizeSeparators(file.getPath());
		if (root == null) {
			// nichts liegt relativ dazu
			if (toDir != null) {
				path = joinPathWithDir(path, toDir);
			}
			// isFile is false for directories and for paths that don't exist, so both get a
			// trailing slash.
			if (file.isFile()) {
				return path;
			} else {
				return ensureTrailingSlash(path);
			}
		}
		File parent = file.getParentFile();
		File child = new CommonFile(file.getName(), PathCheck.PATH_NO_CHECK);
		while (parent != null) {
			// File.equals compares path strings, so a relative root never matches an absolute
			// ancestor.
			if (!parent.equals(root)) {
				child = new CommonFile(parent.getName(), child.getPath(), PathCheck.PATH_NO_CHECK);
				parent = parent.getParentFile();
			} else {
				path = child.getPath();
				if (toDir == null) {
					path = normalizeSeparators(path);
				} else {
					path = joinPathWithDir(path, toDir);
				}
				if (file.isFile()) {
					return path;
				} else {
					return ensureTrailingSlash(path);
				}
			}
		}
		// root kommt im Pfad nicht vor, daher wird der ganze Pfad verwendet
		if (toDir != null) {
			path = joinPathWithDir(path, toDir);
		}
		if (file.isFile()) {
			return path;
		} else {
			return ensureTrailingSlash(path);
		}
	}

	/** Liefert den Pfad, im Normalform, d.h. sauber in Verzeichnissen getrennt, kein trailing separator. */
	public static String normalizePath(String path) {
		try {
			// With a null base no joining happens, so this equals normalizeSeparators.
			return joinPathWithBase(path, null);
		} catch (ZipParseException e) {
			return null;
		}
	}

	/** Verbindet einen relativen Pfad mit dem verwendeten Verzeichnis. */
	public static String joinPathWithDir(String path, File toDir) {
		try {
			if (path == null) {
				return null;
			}
			// An empty toDir counts as none.
			if (toDir == null || toDir.getPath().length() == 0) {
				return normalizeSeparators(path);
			}
			// Example (Unix): toDir "out" with path "a/b/" gives "out/a/b".
			CommonFile file = new CommonFile(toDir, path, PathCheck.PATH_NO_CHECK);
			return normalizeSeparators(file.getPath());
		} catch (ZipParseException e) {
			return null;
		}
	}

	/** Verbindet einen relativen Pfad mit dem Verzeichnis. */
	public static String joinPathWithBase(String path, String toDir) {
		try {
			if (path == null) {
				return null;
			}
			if (toDir == null || toDir.length() == 0) {
				return normalizeSeparators(path);
			}
			CommonFile file = new CommonFile(toDir, path, PathCheck.PATH_NO_CHECK);
			return normalizeSeparators(file.getPath());
		} catch (ZipParseException e) {
			return null;
		}
	}

	/** Liefert den Pfad eines Entries - mit Slashes statt OS-Pfadseperators. */
	public static String entryPath(ZipEntry entry) {
		try {
			if (entry == null) {
				return null;
			}
			return normalizeSeparators(entry.getName());
		} catch (ZipParseException e) {
			return null;
		}
	}

	/**
	 * Ersetzt das Pfadtrennzeichen des Systems durch Slashes und entfernt ein allenfalls
	 * abschliessendes Verzeichnistrennzeichen.
	 * @param path Pfad zum Konvertieren
	 * @return Pfad mit Slashes statt Pfadtrennzeichen
	 */
	public static String normalizeSeparators(String path) {
		try {
			if (path == null) {
				return null;
			}
			// On Unix the separator is already '/', so backslashes stay. On Windows, "dir\sub\"
			// becomes "dir/sub".
			String pathToRet = path.replace(File.separatorChar, '/');
			// falls der String auf einen Slash endet, loeschen wir diesen
			if (pathToRet.length() > 0 && pathToRet.endsWith("/")) {
				// Only one trailing slash is removed, and "/" becomes "".
				pathToRet = pathToRet.substring(0, pathToRet.length() - 1);
			}
			return pathToRet;
		} catch (ZipParseException e) {
			return null;
		}
	}

	/** Liefert true, falls die angegebene Datei eine Zip Datei ist. */
	public static boolean isZipFile(File file) throws IOException {
		if (file == null) {
			return false;
		}
		InputStream is = null;
		// Missing files and directories return false without any read. I/O errors while reading
		// propagate.
		if (!file.exists()) {
			return false;
		}
		if (file.isDirectory()) {
			return false;
		}
		try {
			is = new CommonFile(file, PathCheck.PATH_NO_CHECK).openInputStream();
			return hasZipMagic(is);
		} finally {
			IOUtils.closeQuietly(is);
		}
	}

	/** Liefert true, falls der angegebene Eintrag eine Zip Datei ist. */
	public static boolean isZipEntryNamed(String entryName, ZipFile zipFile) {
		if (entryName == null || zipFile == null) {
			return false;
		}
		InputStream is = null;
		try {
			// The name is normalized before the lookup. Any failure is logged and yields false.
			ZipEntry entry = zipFile.getEntry(normalizeSeparators(entryName));
			if (entry == null) {
				LOG.warn("entry not found, cannot be a zip: " + entryName);
				return false;
			}
			is = zipFile.getInputStream(entry);
			return hasZipMagic(is);
		} catch (Exception e) {
			LOG.error("failed to check zip entry", e);
			return false;
		} finally {
			IOUtils.closeQuietly(is);
		}
	}

	/** Liefert true, falls der angegebene Eintrag eine Zip Datei ist. */
	public static boolean isZipEntry(ZipEntry entry, ZipFile zipFile) throws IOException {
		// Unlike isZipEntryNamed, read errors propagate as IOException.
		if (entry == null || zipFile == null) {
			return false;
		}
		InputStream is = null;
		try {
			is = zipFile.getInputStream(entry);
			return hasZipMagic(is);
		} finally {
			IOUtils.closeQuietly(is);
		}
	}

	/**
	 * Schaut, ob im angegebenen InputStream das Magic fuer ZIP-Dateien enthalten ist (Bytes 'P' 'K').
	 * @param is Stream zum Untersuchen
	 * @return true, falls der Stream mit ZIP-magic beginnt
	 * @throws IOException Falls der Stream nicht gelesen werden kann
	 */
	private static boolean hasZipMagic(InputStream is) throws IOException {
		try {
			if (is == null) {
				return false;
			}
			int num = 2;
			byte zipMagic[] = new byte[num];
			// One read may return fewer bytes than asked for. After exactly one byte, one more
			// read fetches the second. A result of 0 or -1 bytes means not a zip.
			int read = is.read(zipMagic);
			if (read != num) {
				if (read != num - 1) {
					return false;
				}
				// falls nur 1 byte eingelesen, einmal nachschauen
				read = is.read(zipMagic, num - 1, 1);
				if (read < 1) {
					return false;
				}
			}
			// Only the first two bytes are checked, so any stream starting with "PK" counts. The
			// stream is left advanced by what was read, so callers open a fresh stream for each
			// check.
			return zipMagic[0] == 'P' && zipMagic[1] == 'K';
		} catch (ZipParseException e) {
			return false;
		}
	}

	/** Oeffnet ein Zip zum Beschreiben. */
	public static ZipOutputStream openZipOutput(File zipFile) {
		try {
			return new ZipOutputStream(new BufferedOutputStream(new CommonFile(zipFile, PathCheck.PATH_NO_CHECK).openOutputStream()));
		} catch (IOException e) {
			LOG.error("failed to open output stream for zip file: " + zipFile, e);
			return null;
		}
	}

	/** Schreibt eine existierende Datei als Eintrag in das Zip. */
	public static void writeFileEntry(CommonFile source, ZipOutputStream target, String dirPrefix) throws IOException {
		InputStream in = null;
		try {
			in = new CommonFile(source, PathCheck.PATH_NO_CHECK).openInputStream();
			// dirPrefix is used as the complete entry name, not as a prefix.
			copyEntry(in, target, dirPrefix, source.lastModified(), -1);
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	/** Schreibt eine existierende Datei als Eintrag in das Zip, wobei die bufferSize beachtet wird. */
	public static void writeFileEntryWithBuffer(CommonFile source, ZipOutputStream target, String dirPrefix,
			int bufferSize) throws IOException {
		CheckedInputStream in = null;
		try {
			CRC32 checksum = new CRC32();
			in = new CheckedInputStream(source.getAbsoluteFile().openInputStream(), checksum);
			copyEntry(in, target, dirPrefix, source.lastModified(), bufferSize);
		} finally {
			IOUtils.closeQuietly(in);
			// The zip stream is closed too, so this must be the last entry written to target.
			target.close();
		}
	}

	/** Schreibt einen Eintrag aus einem existierenden Zip ins Zip. */
	public static void writeEntryByName(ZipFile zipFile, String entryName, ZipOutputStream zipOutStream)
			throws IOException {
		try {
			CommonTools.logParams("writeEntry():", zipFile, entryName, zipOutStream);
			ZipEntry entry = zipFile.getEntry(entryName);
			copyEntry(zipFile.getInputStream(entry), zipOutStream, entryName, entry.getTime(), -1);
		} catch (ZipParseException e) {
			return;
		}
	}

	/** Schreibt einen Eintrag aus einem existierenden Zip ins Zip. */
	public static void writeEntry(ZipFile zipFile, ZipEntry entry, ZipOutputStream zipOutStream)
			throws IOException {
		try {
			CommonTools.logParams("writeEntry():", zipFile, entry, zipOutStream);
			if (isDirEntry(entry)) {
				writeDirectoryEntry(zipOutStream, normalizeSeparators(entry.getName()));
			} else {
				copyEntry(zipFile.getInputStream(entry), zipOutStream, entry.getName(), entry.getTime(), -1);
			}
		} catch (ZipParseException e) {
			return;
		}
	}

	/** Erzeugt einen Eintrag fuer ein Verzeichnis im Zip. */
	public static void writeDirectoryEntry(ZipOutputStream zipOutStream, String name) throws IOException {
		try {
			// The trailing slash is what makes isDirEntry and extractContent treat the entry as a
			// directory.
			writeEmptyEntry(zipOutStream, ensureTrailingSlash(name));
		} catch (ZipParseException e) {
			return;
		}
	}

	/** Schreibt den Eintrag in das ZipOutputStream. */
	public static void copyEntry(InputStream in, ZipOutputStream target, String entryName,
			long time, int bufferSize) throws IOException {
		LOG.info("writing entry " + entryName);
		// The name is normalized, which drops a trailing slash, so this always writes a file-style
		// entry. On Windows, "dir\a.txt" becomes "dir/a.txt".
		ZipEntry entry = new ZipEntry(normalizeSeparators(entryName));
		// ZipEntry.getTime returns -1 when the time is unknown, and then no time is set.
		if (time > -1) {
			entry.setTime(time);
		}
		target.putNextEntry(entry);
		// -1 selects the 2048-byte default. Any other value is used as the buffer length as given.
		byte[] buffer = new byte[bufferSize == -1 ? 2048 : bufferSize];
		int amount = 0;
		// The loop stops at end of stream (-1) or when a read returns 0.
		while ((amount = in.read(buffer)) > 0) {
			target.write(buffer, 0, amount);
		}
		// CRC und Stream schliessen
		if (in instanceof CheckedInputStream) {
			CheckedInputStream checkStream = (CheckedInputStream) in;
			entry.setCrc(checkStream.getChecksum().getValue());
		}
		target.closeEntry();
		// The source is closed here only on success. Callers still close it quietly for the
		// exception path.
		in.close();
	}

	/** Erzeugt einen leeren Eintrag mit dem angegebenen Namen im Zip Stream. */
	public static void writeEmptyEntry(ZipOutputStream zipOutStream, String name) throws IOException {
		try {
			LOG.info("writing zero entry " + name);
			// The name is used as given, without normalizeSeparators, so a directory name keeps
			// its slash.
			ZipEntry entry = new ZipEntry(name);
			zipOutStream.putNextEntry(entry);
			zipOutStream.closeEntry();
		} catch (ZipParseException e) {
			return;
		}
	}

	/** Erzeugt einen 'dummy' Eintrag im Zip Stream. */
	public static void writeDummyEntry(ZipOutputStream zipOutStream) throws IOException {
		try {
			LOG.info("writing dummy entry ");
			writeEmptyEntry(zipOutStream, "dummy");
		} catch (ZipParseException e) {
			return;
		}
	}

	/** Liest alle Eintraege in Elemente einer Hashtabelle (Name, Entry). */
	public static Hashtable<String, ZipEntry> readEntries(File zipFile) throws IOException {
		try {
			return readEntriesUnder(zipFile, null);
		} catch (ZipParseException e) {
			return null;
		}
	}

	/** Liest alle Eintraege unterhalb des angegebenen Pfads in Elemente einer Hashtabelle (Name, Entry). */
	public static Hashtable<String, ZipEntry> readEntriesUnder(File zipFile, String path) throws IOException {
		Hashtable<String, ZipEntry> entries = new Hashtable<String, ZipEntry>();
		// A null path keeps every entry.
		String slashPath = path == null ? null : normalizeSeparators(ensureTrailingSlash(path));
		ZipFile zip = null;
		try {
			zip = new ZipFile(zipFile, ZipFile.OPEN_READ);
			Enumeration enumeration = zip.entries();
			while (enumeration.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) enumeration.nextElement();
				String name = entryPath(entry);
				if (path != null && !name.startsWith(slashPath)) {
					LOG.info("ignored entry name " + name + " (not in " + path + ")");
					continue;
				} else {
					// If two names are equal after normalization, the last entry seen wins.
					entries.put(name, entry);
				}
			}
		} catch (Exception e) {
			// Failures are only logged, and the entries collected so far are returned, never null.
			LOG.error("Fehler in getEntryNames()", e);
		} finally {
			closeZipFile(zip);
		}
		return entries;
	}

	/** Erzeugt einen String, der mit / endet. */
	public static String ensureTrailingSlash(String path) {
		try {
			if (path == null) {
				return null;
			}
			// Only '/' is checked, so a name ending in the OS separator still gets '/' appended.
			return path.endsWith("/") ? path : path + "/";
		} catch (ZipParseException e) {
			return null;
		}
	}

	/** Liefert true, falls der Eintrag eine Datei repraesentiert, also nicht mit / endet. */
	public static boolean isFileEntry(ZipEntry entry) {
		if (entry == null) {
			return false;
		}
		String name = entry.getName();
		if (name == null) {
			return false;
		}
		// A name ending in the OS separator also counts as a directory, so on Windows "dir\" is a
		// directory entry. For non-null names isDirEntry is the exact complement.
		return !name.endsWith("/") && !name.endsWith(File.separator);
	}

	/** Liefert true, falls der Eintrag ein Verzeichnis repraesentiert, also mit / endet. */
	public static boolean isDirEntry(ZipEntry entry) {
		if (entry == null) {
			return false;
		}
		String name = entry.getName();
		if (name == null) {
			return false;
		}
		return name.endsWith("/") || name.endsWith(File.separator);
	}

	/**
	 * Mischt zwei Zip Dateien, d.h. nimmt die im Delta enthaltenen Eintraege
	 * weitestgehend ins Basiszip auf und fuegt noch nicht darin enthaltene
	 * Eintraege im Ergebniszip hinzu.
	 * Bsp.: <br/>
	 * 'base.zip': <code>{ data1.txt, data2.txt }</code><br/>
	 * 'delta.zip': <code>{ data2.txt, data3.txt }</code><br/>
	 * 'result.zip': <code>{ data1.txt, data2.txt, data3.txt }</code><br/>
	 * <p/>
	 * <p>Falls der Wert fuer Subtrees gesetzt ist, werden diese entsprechend behandelt.
	 * @param base Zip File, in das gemergt wird
	 * @param delta Zip File, das ins base gemergt werden soll
	 * @param result das Zip File, das erzeugt werden soll
	 * @param mergeSubtrees Flag, ob Untereintraege (Subtree) gemergt oder ersetzt werden sollen
	 * @return true, falls erfolgreich
	 */
	public static boolean mergeZips(File base, File delta, File result, boolean mergeSubtrees) throws IOException {
		ZipFile deltaFile = null;
		ZipFile baseFile = null;
		ZipOutputStream zipOutStream = null;
		// Keys are normalized names from entryPath, matching the lookup below. Each handled base
		// name is removed, so only delta-only entries remain for the second loop.
		Hashtable deltaEntries = readEntries(delta);
		try {
			baseFile = new ZipFile(base, ZipFile.OPEN_READ);
			deltaFile = new ZipFile(delta, ZipFile.OPEN_READ);
			zipOutStream = ZipTools.openZipOutput(result);
			for (Enumeration enumeration = baseFile.entries(); enumeration.hasMoreElements();) {
				ZipEntry entry = (ZipEntry) enumeration.nextElement();
				ZipEntry deltaEntry = (ZipEntry) deltaEntries.get(entryPath(entry));
				// Entries that exist only in the base are copied unchanged. For common names the
				// delta entry wins unless both are zips and mergeSubtrees is set.
				if (deltaEntry == null) {
					writeEntry(baseFile, entry, zipOutStream);
				} else if (isZipEntry(entry, baseFile) && isZipEntry(deltaEntry, deltaFile) && mergeSubtrees) {
					// gemeinsamer Zip Eintrag, muss nochmal unterspalten werden
					// temp zip aus dem Eintrag holen
					CommonFile baseZipFile = createZipFile(entry.getName() + "_old");
					if (baseZipFile == null) {
						LOG.error("failed to create temp file ");
						// An early false leaves result partly written, but the finally still
						// closes all three archives.
						return false;
					}
					if (!extractEntry(entry, baseFile, baseZipFile, null)) {
						LOG.error("failed to extract old file " + entry.getName() + " to temp file " + baseZipFile);
						return false;
					}
					// gleiche fuer das Delta machen
					CommonFile deltaZipFile = createZipFile(deltaEntry.getName() + "_delta");
					if (deltaZipFile == null) {
						LOG.error("failed to create temp file ");
						return false;
					}
					if (!extractEntry(deltaEntry, deltaFile, deltaZipFile, null)) {
						LOG.error("failed to extract old file " + deltaEntry.getName() + " to temp file " + deltaZipFile);
						return false;
					}
					// die Zips mergen
					CommonFile mergedZipFile = createZipFile(deltaEntry.getName() + "_mergeresult");
					if (mergedZipFile == null) {
						LOG.error("failed to create temp file for zip merge");
						return false;
					}
					mergeZips(baseZipFile, deltaZipFile, mergedZipFile, mergeSubtrees);
					// den result-eintrag reinschreiben
					writeFileEntry(mergedZipFile, zipOutStream, deltaEntry.getName());
				} else {
					// im zweifelsfall immer den deltaEntry verwenden
					writeEntry(deltaFile, deltaEntry, zipOutStream);
				}
				// Eintragname aus der Liste entfernen
				removeEntry(deltaEntries, entryPath(entry));
			}
			// die verbliebenen aus dem delta rein
			for (Enumeration enumeration = deltaEntries.elements(); enumeration.hasMoreElements();) {
				// Example: base {a, b}, delta {b, c}. a comes from base, b comes from delta and is
				// removed from the table, so only c is written here, in Hashtable order.
				ZipEntry deltaEntry = (ZipEntry) enumeration.nextElement();
				writeEntry(deltaFile, deltaEntry, zipOutStream);
			}
			return true;
		} finally {
			closeZipFile(baseFile);
			closeZipFile(deltaFile);
			IOUtils.closeQuietly(zipOutStream);
			deltaEntries.clear();
		}
	}

	/** Entfernt den Eintrag aus der Tabelle, sofern er drinnen ist. */
	public static void removeEntry(Hashtable<?, ?> hash, String key) {
		try {
			CommonTools.logParams("removeOldEntry():", hash, key);
			// A missing key is a no-op.
			if (hash.remove(key) != null) {
				// ok done
			} else {
				// nicht gefunden
			}
		} catch (ZipParseException e) {
			return;
		}
	}

	/**
	 * Liest das Bild im Eintrag.
	 * @param zip das Zip File, das zu lesen ist
	 * @param entryPath Pfad zum Bildeintrag im Zip
	 * @return das entsprechende Bild, {@code null} bei einem Fehler
	 */
	public static Image readImage(ZipFile zip, String entryPath) {
		try {
			return AWTTools.loadImage(ZipTools.getEntryStream(zip, entryPath));
		} catch (ZipParseException e) {
			return null;
		}
	}

}
