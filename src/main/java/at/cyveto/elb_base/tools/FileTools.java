package at.cyveto.elb_base.tools;

import at.cyveto.elb_base.bo.TwoVals;
import at.cyveto.elb_base.collections.IteratorIterable;
import at.cyveto.elb_base.converter.Converter;
import at.cyveto.elb_base.io.FileOptions;
import at.cyveto.elb_base.io.PatternMatcher;
import at.cyveto.elb_base.io.WildcardNameFilter;
import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elb_base.progress.PlainProgressListener;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * um File/Verzeichnis-spezifische Hilfs-Methoden bereitzustellen
 */
public class FileTools
{
	private static final Logger log = Logger.getLogger( FileTools.class );
	
	/** Filter bei dem alle Verzeichnisse akzeptiert werden */
	public static final Predicate directoryFilter = new Predicate()
	{
		// Casts without a check; a non-File argument throws ClassCastException, which is not
		// caught. Only FileToolsException maps to false.
		public boolean evaluate ( Object o )
		{
			try {
				return ((File) o).isDirectory ();
			} catch ( FileToolsException exc ) {
				return false;
			}
		}
	};
	
	/** Filter bei dem alle normaen Dateien akzeptiert werden */
	public static final Predicate fileFilter = new Predicate()
	{
		// Same contract as directoryFilter, but accepts only normal files.
		public boolean evaluate ( Object o )
		{
			try {
				return ((File) o).isFile ();
			} catch ( FileToolsException exc ) {
				return false;
			}
		}
	};
	
	public static final long zeroSize = 0;
	/**
	 * Sentinel for an unknown length. copyStream passes it, and getFileSize returns the same -1
	 * for floppy drives, missing files and security errors.
	 */
	public static final long unknownSize = -1L; // zB bei diskette
	
	/**
	 * mit dieser Methode kann geprueft werden, ob eine Datei noch geoeffnet
	 * ist, oder nur mehr gelesen werden kann. Dazu muss versucht werden, die
	 * Datei zum Lesen und Schreiben zu oeffnen.
	 */
	public static boolean canOpen(File f, boolean readOnly)
	{
		RandomAccessFile raf = null;
		try
		{
			if (f == null || !f.canRead())
				return false;
			
			/*
			 * nun versuchen, die Datei zu oeffnen
			 */
			raf = new RandomAccessFile(f, readOnly ? "r" : "rw");
			// The finally block still closes raf before this value is returned.
			return true;
		}
		/* evtl. IOException, SecurityException */
		catch (Exception ex)
		{
			// Any exception from the open, such as IOException or SecurityException, ends in false
			// after logging.
			log.infof("canOpen: Exception aufgetreten: %s", ex.getMessage());
			if(log.isDebugEnabled())
				log.debug("canOpen: es folgt der Exception-StackTrace", ex);
		}
		finally
		{
			try
			{
				if (raf != null)
					raf.close();
			}
			catch (Exception ex)
			{
				if(log.isDebugEnabled())
					log.debug("canOpen: Exception-StackTrace von raf.close()", ex);
			}
		}
		
		return false;
	}
	
	/**
	 * Legt eine Datei in dir an und versucht sofort wieder, sie zu loeschen,
	 * um zu pruefen, ob das Programm Schreibzugriff auf das Verzeichnis dir hat.
	 * 
	 * @return false, wenn beim Anlegen eine IOException aufgetreten ist, sonst true
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("RV")
	public static boolean isDirectoryWritable(File dir)
	{
		// The file name is the current time in milliseconds, so it is unique only per millisecond.
		File f = new File(dir, String.valueOf(System.currentTimeMillis()));
		try
		{
			// The results of createNewFile and delete are ignored. true means only that creating
			// the file threw no IOException.
			f.createNewFile();
			if (f.exists())
				f.delete();
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * prueft, ob dir existiert und ein les- bzw. beschreibbares Verzeichnis ist,
	 * und erstellt es ggf.
	 *
	 * @param writable true, wenn das Verzeichnis beschreibbar sein muss, sonst muss es lesbar sein
	 * @param create true, wenn ein Verzeichnis angelegt werden darf
	 */
	public static boolean checkDirectory(File dir, boolean writable, boolean create)
	{
		// Checks run in this order: exists or create, is a directory, then writable or readable.
		// With writable true, readability is not checked separately.
		try
		{
			if (!dir.exists())
			{
				if (!create)
				{
					log.infof("%s existiert nicht",dir);
					return false;
				}

				log.infof("Verzeichnis anlegen: %s",dir);
				if (!dir.mkdirs())
				{
					log.errorf("  Fehler beim Anlegen des Verzeichnisses %s",dir);
					return false;
				}
			}

			if (!dir.isDirectory())
			{
				log.errorf("%s ist kein Verzeichnis, sondern eine Datei",dir);
				return false;
			}

			if (writable)
			{
				if (!isDirectoryWritable(dir))
				{
					log.errorf("%s ist nicht beschreibbar",dir);
					return false;
				}
			}
			else if (!dir.canRead())
			{
				log.errorf("%s ist nicht lesbar",dir);
				return false;
			}

			return true;
		}
		catch (Exception ix)
		{
			// Any exception, including a NullPointerException for a null dir, is logged and gives
			// false.
			log.errorf("Fehler beim Pruefen/Anlegen des Verzeichnisses: %s", ix, dir);
			return false;
		}
	}

	/**
	 * true, wenn alle Dateien existieren und exists true ist oder
	 * alle Dateien nicht mehr existieren und exists false uebergeben wurde
	 */
	public static boolean checkFilesExist(File[] files, boolean exists)
	{
		// An empty array gives true. The first file in the wrong state stops the loop and gives
		// false.
		for (File f : files)
		{
			boolean ex = f.exists();
			if (ex && !exists || !ex && exists)
			{
				log.errorf("file %s %s",f, exists ? "not found" : "found");
				return false;
			}
		}
		return true;
	}

	public static boolean isValidPath(String path)
	{
		try
		{
			// getCanonicalPath is called only for its exception. A null path throws
			// NullPointerException, which is caught and gives false.
			new File(path).getCanonicalPath();
			return true;
		}
		catch (Exception e)
		{
			log.warnf("path seems to be not a valid file path: %s", e, path);
			return false;
		}
	}

	public static void closeRandomAccessFile(RandomAccessFile raf)
	{
		if (raf == null)
			return;
		
		try
		{
			raf.close();
		}
		catch (Exception exc)
		{
			log.warnf("close: Fehler beim Schließen des RandomAccessFile-Objekts: %s", exc, raf);
		}
	}
	
	/**
	 * Hilfsmethode, um einen oder mehrere Streams (zB InputStream, OutputStream, Reader, Writer)
	 * zu close-en.
	 * 
	 * @param streams zu schließende Streams (darf auch partikuläre null-Werte enthalten)
	 */
	public static void closeStreams(Closeable... streams)
	{
		if (streams == null)
			return;
		
		// Each stream has its own try, so a failing stream does not stop the others from being
		// closed.
		for (Closeable stream : streams)
		{
			if (stream != null)
			{
				try
				{
					// A failed flush is logged and the close is still attempted.
					if (stream instanceof Flushable)
					{
						try
						{
							((Flushable) stream).flush();
						}
						catch (Exception exc)
						{
							log.warnf("Fehler bei flush() auf den Stream: %s", exc, stream);
						}
					}
					
					stream.close();
				}
				catch (Exception exc)
				{
					log.warnf("Fehler beim Schliessen des Streams: %s", exc, stream);
				}
			}
		}
	}
	
	public static void closeReader(Reader reader)
	{
		if (reader == null)
			return;
		try
		{
			reader.close();
		}
		catch (Exception exc)
		{
			log.warnf("close: Fehler beim Schliessen folgendes Reader-Objekts: %s", exc, reader);
		}
	}
	
	public static void closeWriter(Writer writer)
	{
		if (writer == null)
			return;
		
		/*
		 * Daten erst mittels flush() hinausschreiben, danach schliessen.
		 */
		try
		{
			// Flush and close are tried separately, so a failed flush still leads to a close
			// attempt.
			writer.flush();
		}
		catch (IOException exc)
		{
			log.warnf("close: Fehler beim flush() auf Writer-Objekt: %s", exc, writer);
		}
			
		try
		{
			writer.close();
		}
		catch (IOException exc)
		{
			log.warnf("close: Fehler beim Schliessen des Writer-Objektes: %s", exc, writer);
		}
	}
		
	public static void closeZipFile(ZipFile zipfile)
	{
		if (zipfile == null)
			return;
		try
		{
			zipfile.close();
		}
		catch (Exception exc)
		{
			log.warn("Fehler beim Schliessen des ZipFiles: " + zipfile, exc);
		}
	}
	
	/**
	 * effizienteres Kopieren eines Streams als Alternative zur System-Bibliothek und
	 * ohne PlainProgressListener und definierte Stream-Groesse
	 * 
	 * @param in der Input-Stream, von dem gelesen werden soll
	 * @param out der Output-Stream, in dem geschrieben werden soll
	 *
	 * @throws IOException wird weitergereicht, wenn beim kopieren oder schliessen ein Fehler passiert sein sollte,
	 * die Streams werden innerhalb der Methode wieder geschlossen
	 */	
	public static void copyStream(InputStream in, OutputStream out) throws IOException
	{
		try
		{
			// Progress is not reported here. A FileToolsException is swallowed and the method
			// returns normally.
			copyStreamWithProgress(in, out, null, unknownSize);
		}
		catch (FileToolsException exc)
		{
			return;
		}
	}
	
	/**
	 * effizienteres Kopieren eines Streams als Alternative zur System-Bibliothek.
	 * 
	 * @param in der Input-Stream, von dem gelesen werden soll
	 * @param out der Output-Stream, in dem geschrieben werden soll
	 * @param listener falls ein {@link at.cyveto.elb_base.progress.PlainProgressListener} definiert wurde, koennen
	 * per {@link at.cyveto.elb_base.progress.PlainProgressListener#onProgress(double)} Updates ueber den Fortschritt geliefert werden
	 * @param size die Quell-Groesse des Streams, falls sie uebergeben wird, kann entsprechend ein Fortschritt ueber
	 * den Listener berichtet werden, bei {@link FileTools#unknownSize} wird der Fortschritt mithilfe der verarbeiteten Bytes
	 * geschaetzt
	 * 
	 * @throws IOException wird weitergereicht, wenn beim kopieren oder schliessen ein Fehler passiert sein sollte,
	 * die Streams werden innerhalb der Methode wieder geschlossen
	 */
	public static void copyStreamWithProgress(InputStream in, OutputStream out, PlainProgressListener listener, long size) throws IOException
	{
		// A FileInputStream uses its own FileChannel, which enables the transferTo branch below.
		// Any other stream is wrapped.
		ReadableByteChannel srcChan = (in instanceof FileInputStream ? ((FileInputStream) in).getChannel() : Channels.newChannel(in));
		WritableByteChannel dstChan = (out instanceof FileOutputStream ? ((FileOutputStream) out).getChannel() : Channels.newChannel(out));
		
		if (srcChan instanceof FileChannel)
		{
			// 64*1024*1024 - 32*1024 = 67,076,096 bytes at most per transferTo call.
			final long threshold = 64 * 1024 * 1024 - 32 * 1024; // 64MB - 32KB pro transferTo
			FileChannel fc = (FileChannel) srcChan;
			long cnt = 0;
			// The size is read once, and copying uses absolute positions from 0. So the whole file
			// is copied whatever the stream's current position. An empty file sends no progress
			// calls.
			long total = fc.size();
			while (cnt < total)
			{
				long c = fc.transferTo(cnt, threshold, dstChan);
				cnt += c;
				if (listener != null)
					listener.onProgress((cnt/(double)total));
			}
		}
		else
		{
			ByteBuffer buffer = ByteBuffer.allocateDirect (16 * 1024);

			// Size below 1, including unknownSize, becomes 1. The reported value is then the byte
			// count itself, for example 16384.0 after one full buffer.
			size = size < 1 ? 1 : size;
			long cnt = 0;
			
			int c = srcChan.read(buffer);
			while (c >= 0)
			{
				buffer.flip();
				// write may take only part of the buffer. compact keeps the unwritten bytes in
				// front for the next round.
				dstChan.write(buffer);
				cnt += c;
				if (listener != null)
					listener.onProgress((cnt/(double)size));
				buffer.compact();
				c = srcChan.read(buffer);
			}
			
			// After end of stream, bytes still buffered are written out until none remain.
			buffer.flip();
			
			while (buffer.hasRemaining())
				dstChan.write(buffer);
		}
		
		// Closing the channel also closes the source stream. out is closed through closeStreams,
		// which flushes it first and only logs close errors.
		closeStreams(srcChan);
		closeStreams(out);
	}

	/**
	 * @param f das Verzeichnis, das angelegt werden soll
	 * @return true genau dann wenn das Verzeichnis hiernach existiert
	 */
	public static boolean createDir(File f)
	{
		try
		{
			CommonTools.checkNotNull(f, "createDir():");

			// An existing plain file gives false. mkdirs is not attempted.
			if (f.exists())
				return f.isDirectory();

			return f.mkdirs();
		}
		catch (FileToolsException exc)
		{
			return false;
		}
	}

	/**
	 * @param 	file Datei bzw. Verzeichnis, dessen parent-Pfad angelegt werden soll
	 * @return 	true wenn der parent Pfad existiert bzw. erfolgreich angelegt werden konnte,
	 * 			false, wenn f==null ist oder der Pfad nicht angelegt werden konnte
	 */
	public static boolean createParentDir(File file)
	{
		try
		{
			if (file == null)
				return false;
	
			// The absolute form is taken first so that a bare name like "a.txt" gets the working
			// directory as parent instead of null.
			File parent = file.getAbsoluteFile().getParentFile();
	
			if (parent == null)
			{
				log.error("parent ist <null>");
				return false;
			}
	
			if (parent.exists())
				return true;
	
			if (parent.mkdirs())
			{
				log.info("parent angelegt");
				return true;
			}
			else
				log.errorf("Pfad kann nicht angelegt werden: %s", parent.getAbsolutePath());
	
			return false;
		}
		catch (FileToolsException exc)
		{
			return false;
		}
	}
	
	/**
	 * liefert einen im ganzen String gültigen Filename. 
	 * ungültige Zeichen werden durch '_' ersetzt.
	 * 
	 * @param	str zu konvertierender Dateinamen
	 * @return	ein gültiger (konvertierter) Dateinamen
	 */
	public static String convertToFileName(String str)
	{
		// '/' is in the character list passed here, so it survives this step and is handled
		// separately below.
		String r = StringTools.replaceInvalidChars(str, "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz .-_()$&/", '_');

		// auch '/' wird durch '_' ersetzt
		if (r.indexOf("/") != -1)
		{
			log.infof("FileTools.doConvertToFileName: Achtung '/' in \"%s\" entdeckt. Dateinamen mit " +
					"Pfadangaben werden in einfache Filenamen verwandelt.", str);
			// Example: "x/y" becomes "x_y".
			r = r.replace('/', '_');
		}

		return r;
	}

	public static void collectFiles(File dir, boolean recursive, FileFilter filter, Collection<File> files)
	{
		try
		{
			// The filter decides only which entries are added. A null listing (not a directory, or
			// an I/O error) ends silently.
			File[] found = dir.listFiles(filter);
			if (found == null)
				return;
			files.addAll(Arrays.asList(found));

			if (recursive)
			{
				Predicate dirFilter = directoryFilter;
				// Descent uses directoryFilter, not filter, so subdirectories are searched even if
				// filter rejects them as entries.
				File[] subDirs = dir.listFiles(new FileFilterFromPredicate(dirFilter));
				if (subDirs == null)
					return;
				for (File sd : subDirs)
					collectFiles(sd, true, filter, files);
			}
		} 
		catch (FileToolsException exc)
		{
			return;
		}

	}

	/**
	 * fuegt den Baum des uebergebenen Startverzeichnisses zum uebergebenen Output-Objekt hinzu
	 *
	 * @param o Ziel fuer die Strings
	 * @param dir das Verzeichnis, von dem der Baum erzeugt werden soll, hiermit koennte die Methode
	 * also auch sich selbst aufrufen
	 */
	public static void appendFileTree (StringBuilder o, File dir)
	{
		File[] children = dir.listFiles();
		if (children == null)
			return;
		for (File f : children)
		{
			// Depth-first: a directory's line comes before its children. dir itself is not listed.
			o.append(f.getAbsolutePath()).append('\n');
			if (f.isDirectory())
				appendFileTree(o,f);
		}
	}

	/**
	 * benennt die Datei oldName in newName um und verschiebt sie auch automatisch
	 * ins neue Zielverzeichnis, falls in newName ein Pfad angegeben war
	 *
	 * @param oldName die Datei, die umbenannt werden soll
	 * @param newName der Zielname
	 * @return true genau dann wenn oldName nun einem File newName entspricht
	 */
	public static boolean renameFile (File oldName, File newName)
	{
		try
		{
			// When assertions are disabled, the null check below is what turns null arguments into
			// false.
			assert (CommonTools.verify (oldName != null));
			assert (CommonTools.verify (newName != null));

			if (oldName == null || newName == null)
				return false;

			return oldName.renameTo(newName);
		}
		catch (FileToolsException exc)
		{
			return false;
		}
	}

	/**
	 * ersetzt targetName durch oldName, wobei targetName ggf. vorher geloescht wird
	 *
	 * @return true genau dann wenn es geklappt hat
	 */
	public static boolean replaceFile(File oldName, File targetName)
	{
		try
		{
			// Deletion happens before the rename, so if renameTo then fails, the old target is
			// already gone.
			if (targetName != null && targetName.exists())
			{
				if (!targetName.delete())
					return false;
			}
	
			return renameFile(oldName,targetName);
		}
		catch (FileToolsException exc)
		{
			return false;
		}
	}

	/**
	 * liefert str ohne das letzte Segment (samt separator), bzw. str unveraendert,
	 * wenn separator nicht vorkommt
	 */
	public static String stripLastSegment(String str, char separator)
	{
		try
		{
			// Example: "a/b/c.txt" with '/' gives suffix "/c.txt" and result "a/b".
			String suffix = getLastSegment(str, separator);
			return suffix == null ? str : stripSuffix(str, suffix);
		}
		catch (FileToolsException exc)
		{
			return null;
		}
	}

	/**
	 * liefert den String, wie er von str bis zum letzten Vorkommen des suffix auschaut
	 */
	public static String stripSuffix(String str, String suffix)
	{
		try
		{
			if (str == null || suffix == null)
				return str;
	
			// Cuts at the last occurrence even when it is not at the end. Example: "a.txt.bak"
			// with ".txt" gives "a".
			int i = str.lastIndexOf(suffix);
			if (i == -1)
				return str;
			return str.substring(0,i);
		}
		catch (FileToolsException exc)
		{
			return null;
		}
	}

	public static String getQuotedAbsolutePath(File file)
	{
		try
		{
			if (file == null)
				return null;

			return quote (file.getAbsolutePath());
		}
		catch (FileToolsException exc)
		{
			return null;
		}
	}	
	
	/**
	 * umschliesst str mit ", falls str weder mit " beginnt noch mit " endet
	 *
	 * @return null iff str == null,
	 * 			sonst str bzw. neuer String - mit " umschlossen
	 */
	public static String quote (String str)
	{
		if (str == null)
			return null;
		// A quote at either end is enough to leave str unchanged. So "\"abc" is returned as it is.
		if (str.startsWith("\"") || str.endsWith("\""))
			return str;

		return ('"' + str + '"');
	}

	public static boolean existsSafe(File file)
	{
		try
		{
			return file != null && file.exists();
		}
		catch (FileToolsException exc)
		{
			return false;
		}
	}	
	
	public static String formatFileSize(long bytes)
	{
		try
		{
			// Grouping and decimal separators follow the default locale.
			final DecimalFormat f = new DecimalFormat("###,###,###,###,###,###.0");
				
			int cnt = 0;
			double tmp = bytes;
			
			// The bound is 1025, not 1024. For example, 1025 bytes stay in Byte, while 1536
			// becomes 1.5 KB. Negative input skips the loop.
			while (tmp > 1025)
			{
				tmp /= 1024.0;
				++cnt;
			}
			
			// Rounds to two decimals, but the format then shows one.
			tmp = Math.round(tmp*100)/100.0;
			
			String einheit="Byte";
			
			// For a long input, cnt never exceeds 6, so ZB, YB and default are not reached.
			switch (cnt)
			{
				case 0: einheit= " Byte"; break;
				case 1: einheit=" KB"; break;
			case 2: einheit=" MB"; break;
			case 3: einheit=" GB"; break;
			case 4: einheit=" TB"; break;
			case 5: einheit=" PB"; break;
			case 6: einheit=" EB"; break;
			case 7: einheit=" ZB"; break;
			case 8: einheit=" YB"; break;
			default: CommonTools.reportError("Invalid cnt in formatFileSize: " + cnt); break;
		}
		
		return f.format(tmp)+einheit;
		} catch (FileToolsException e) {
			return null;
		}
	}

	/**
	 * liefert die Namen der Pfadsegmente von file bis zur Wurzel (beginnend mit file selbst),
	 * Segmente "." werden ausgelassen
	 */
	public static List<String> getPathSegments(File file)
	{
		try
		{
			// Segments run from file up to the root. For example, "/a/./b" gives ["b", "a"]. ".."
			// is kept as a segment.
			File f = file;
			List<String> result = new ArrayList<String>();
	
			while (f != null)
			{
				String seg = f.getName();
				if (!".".equals(seg))
				{
					// getName() liefert für Laufwerke bzw. die Wurzel einen leeren String
					if (StringUtils.isEmpty(seg))
						break;
					result.add(seg);
				}
				f = f.getParentFile();
			}
	
			return result;
		}
		catch (FileToolsException exc)
		{
			return null;
		}
	}

	/**
	 * liefert das Verzeichnis in dem die uebergebene Datei liegt
	 */
	public static File getParentDirectory (File file)
	{
		try
		{
			if (file == null)
				return null;

			File parent = file.getParentFile();

			if (parent != null)
				return parent;

			// A bare relative name has no parent. Its absolute form gives the working directory.
			File absolute = file.getAbsoluteFile();
			if (absolute == null)
				return null;

			return absolute.getParentFile();
		}
		catch (FileToolsException exc)
		{
			return null;
		}
	}
	
	public static BufferedReader createBufferedReader(InputStream is)
	{
		try
		{
			// Uses the platform default charset.
			return new BufferedReader(new InputStreamReader(is));
		}
		catch (FileToolsException exc)
		{
			return null;
		}
	}
	
	/**
	 * Uses Java serialization. An object that cannot be serialized ends in an IOException from
	 * writeObject.
	 */
	public static byte[] serialize(Object obj) throws IOException
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.flush();
			oos.close();
			return bos.toByteArray();
		}
		catch (FileToolsException exc)
		{
			return null;
		}
	}
	
	public static String readText(InputStream is)
	{
		try
		{
			Iterator<String> lineIt = lineIterator(is);
			// Lines are read without a ready() check.
			return Converter.convert(lineIt, String.class);
		}
		catch (FileToolsException exc)
		{
			return null;
		}
	}
	
	/**
	 * liefert das Laufwerk (zB "C:") der angegebenen Datei/des Verzeichnisses,
	 * File.separator bei Pfaden, die mit zwei Separatoren beginnen, sonst einen leeren String.
	 * Relative Angaben werden dazu vorher absolut gemacht.
	 */
	public static String getRootPath(File f)
	{
		try
		{
			String result;
			if (f.isAbsolute())
			{
				String path = f.getAbsolutePath();
				// Cuts at the first colon anywhere. Example: "C:\\x" gives "C:".
				int colIx = path.indexOf(':');
				if (colIx >= 0)
					result = path.substring(0, colIx + 1);
				else
				{
					// Tests the path as given. For example, "\\\\server\\share" yields
					// File.separator.
					if (f.getPath().startsWith(File.separator+File.separator))
						result = File.separator;
					else
						result = "";
				}
			}
			else
			{
				File absoluteFile = f.getAbsoluteFile();
				if (absoluteFile.isAbsolute())
					result = getRootPath(absoluteFile);
				else
					result = "";
			}
			return result;
		}
		catch (FileToolsException exc)
		{
			return null;
		}
	}
	
	private static List<String> readWordTokens(InputStream is, StreamTokenizer st)
		throws IOException
	{
			try
			{
				List<String> words = new ArrayList<String>();

				// A null stream or tokenizer gives an empty list, not null.
				if (is == null || st == null)
					return words;

				while (st.nextToken() != StreamTokenizer.TT_EOF)
				{
					// Only word tokens are collected. Quoted strings and other characters are
					// dropped.
					if (st.ttype == StreamTokenizer.TT_WORD)
					{
						words.add(st.sval);
					}
				}

				return words;
			}
			catch (FileToolsException exc)
			{
				return null;
			}
	}


	/**
	 * liefert das letzte Segment von s (wie mit dem separator definiert) inklusive separator,
	 * null falls s leer ist oder separator nicht vorkommt
	 */
	public static String getLastSegment(String s, char separator)
	{
		try
		{
			return getLastSegmentLimited(s, separator, true, -1);
		}
		catch (FileToolsException exc)
		{
			return null;
		}
	}
	public static String getLastSegmentWithFlag(String s, char separator, boolean sepIncluded)
	{
		try
		{
			return getLastSegmentLimited(s, separator, sepIncluded, -1);
		}
		catch (FileToolsException exc)
		{
			return null;
		}
	}
	/**
	 * Returns null for null or empty s and when separator is absent. A cntMax below 0 disables the
	 * limit. Otherwise a longer segment gives null, as if no separator occurred.
	 */
	public static String getLastSegmentLimited(String s, char separator, boolean sepIncluded, int cntMax)
	{
		if (s == null || s.length() == 0)
			return null;

		int ix = s.lastIndexOf(separator);
		if (ix == -1)
			return null;

		// sepIncluded decides whether the separator starts the segment. Example: "a.b.txt" gives
		// ".txt" or "txt".
		String seg = s.substring(sepIncluded ? ix : ix + 1, s.length());
		if (cntMax >= 0 && StringTools.length((CharSequence) seg) > cntMax)
			return null;
		return seg;
	}

	/**
	 * teilt den Namen von file in Namen und Extension auf. Die Extension wird nach dem
	 * letzten Punkt gesucht, wenn sie nicht laenger als 4 Zeichen ist.
	 *
	 * @return {@link TwoVals} mit dem Namen ohne Extension und der Extension (ohne Punkt);
	 * bei Verzeichnissen ist die Extension leer, ohne passende Extension null und der Name vollstaendig
	 */
	public static TwoVals<String, String> splitNameAndExtension(File file)
	{
		try
		{
			String name, exa;
			// A path that does not exist is not a directory, so it takes the file branch.
			if (file.isDirectory())
			{
				name = file.getName();
				exa = "";
			}
			else
			{
				name = file.getName();
				// Example: "report.pdf" gives ("report", "pdf"). "archive.tar.gz" gives
				// ("archive.tar", "gz").
				exa = getLastSegmentLimited(file.getName(), '.', false, 4);
				if (exa != null)
					name = stripLastSegment(name, '.');
			}
			return new TwoVals<String, String>(name, exa);
		}
		catch (FileToolsException exc)
		{
			return null;
		}
	}

	/**
	 * vermehrt pfad um f
	 *
	 * @return aktuellen Pfad + f
	 */
	public static String joinPath(String pfad, String f)
	{
		try
		{
			// Adds File.separator only when pfad lacks a trailing one. A null pfad throws
			// NullPointerException.
			return pfad + (pfad.endsWith(File.separator) ? "" : File.separator) + f;
		}
		catch (FileToolsException exc)
		{
			return null;
		}
	}

	/**
	 * liefert den aus pfad geparsten Pfad-Anteil mit abschliessendem File.separator
	 * und den Dateinamen als FilePathParts Objekt zurueck.
	 */
	public static FilePathParts splitPath(String pfad)
	{
		try
		{
			String file = pfad;
			// With '/' as separator: "/tmp/a.txt" gives ("/tmp/", "a.txt") and "a.txt" gives ("",
			// "a.txt"). With a trailing separator, such as "/tmp/", fileName stays the whole
			// input.
			int ix = file.lastIndexOf(File.separator);
			String parentPath;
			if (ix >= 0)
				parentPath = file.substring(0, ix + 1);
			else
				parentPath = "";
			if (ix+1 < file.length())
				file = file.substring(ix+1);
			return FilePathParts.create(parentPath, file);
		}
		catch (FileToolsException exc)
		{
			return null;
		}
	}

	/**
	 * Ermittelt die Groesse der Datei.
	 *
	 * @param f
	 *            Datei, deren Groesse ermittelt werden soll. Bei uebergabe
	 *            eines Verzeichnisnamens wird die Groesse des Verzeichnisses(!)
	 *            ermittelt.
	 * @return Groesse der Datei in Byte, falls Fehler, dann -1 als Laenge
	 *         zurueckgegeben
	 *
	 *         (bei einem Ueberlauf beim Ermitteln der Verzeichnisgroesse
	 *         wird Long.MAX_VALUE zurueckgegeben)
	 */
	public static long getFileSize(File f)
	{
		if(log.isDebugEnabled())
			log.debugf("getFileSize: Groesse der Datei %s ermitteln", f);

		// Runs before the null check. isFloppyDrive itself gives false for null.
		if (isFloppyDrive(f))	// fuer Disketten wird keine Groesse ermittelt
			return -1;

		try
		{
			if (f == null || !f.exists())
				return -1;

			if (f.isFile())
			{
				long result = f.length();

				return result;
			}

			// f ist Verzeichnis

			try
			{
				// groesse des Verzeichnisses bestimmen

				long result = FileUtils.sizeOfDirectory(f);

				// resultat kommt in Bytes!

				return result;
			}
			catch (ArithmeticException ae)
			{
				/*
				 * Ueberlauf bei der Berechnung der Verzeichnisgroesse
				 */
				log.warn(ae);

				// Overflow while summing a directory is reported as Long.MAX_VALUE, not -1.
				return Long.MAX_VALUE;
			}
		}
		catch (SecurityException se)
		{
			log.error(se.getMessage(), se);
			return -1;
		}
	}
	
	public static Iterator<String> lineIterator(InputStream is)
	{
		try
		{
			return createLineIterator(is, true);
		}
		catch (FileToolsException exc)
		{
			return null;
		}
	}

	/**
	 * Iterator der zeilenweise aus is liest
	 *
	 * @param skipReadyCheck true: es wird ohne vorherigen ready()-Aufruf gelesen;
	 * false: es wird nur gelesen, wenn der Reader bereit ist, sonst endet die Iteration
	 */
	public static Iterator<String> createLineIterator(final InputStream is,final boolean skipReadyCheck)
	{
		try
		{
			assert (CommonTools.verify (is != null));
			final BufferedReader br = createBufferedReader(is);

			return new Iterator<String>()
			{
				// One line of read-ahead. hasNext fills it and next consumes it.
				private String next = null;

				private final String getNextLine()
				{
					if (next==null)
					{
						try
						{
							/*
							 * ready() prueft, ob Daten ohne Blockieren gelesen werden koennen
							 */
							if (skipReadyCheck || br.ready())
								next = br.readLine();
						}
						catch (IOException ioe)
						{
							// An IOException is logged and treated as end of data.
							log.errorf("getNextLine: %s",ioe,ioe);
							return null;
						}
					}
					return next;
				}

				public boolean hasNext()
				{
					return getNextLine () != null;
				}

				public String next()
				{
					try
					{
						String t = getNextLine ();
						// Clearing the cache makes the following call read a new line. Past the
						// end, next() returns null instead of throwing.
						next = null;
						return t;
					}
					catch (FileToolsException exc)
					{
						return null;
					}
				}

				public void remove()
				{
					try
					{
						// UnsupportedOperationException is not a FileToolsException, so it reaches
						// the caller.
						throw new UnsupportedOperationException ();
					}
					catch (FileToolsException exc)
					{
						return;
					}

				}
			};
		}
		catch (FileToolsException exc)
		{
			return null;
		}
	}

	/**
	 * Liefert eine Liste aller Datei- bzw. Verzeichnisnamen unterhalb von baseDir,
	 * die dem Wildcard aus options entsprechen.
	 *
	 * @param baseDir das Basisverzeichnis, von dem ausgehend (ggf. rekursiv) nach matchenden Dateien
	 * gesucht werden soll.
	 */
	public static List<String> findMatchingFiles(File baseDir, FileOptions options)
	{
		try
		{
			// Entries are names relative to baseDir, not full paths.
			ArrayList<String> files = new ArrayList<String>();

			addMatchingFiles(baseDir, options, files);

			return files;
		}
		catch (FileToolsException exc)
		{
			return null;
		}
	}
	
	/**
	 * haengt alle gefundenen Namen (die dem Wildcard aus options entsprechen) an files an
	 */
	private static void addMatchingFiles(File baseDir, FileOptions options, List<String> files)
	{
		try
		{
			/* valid Dir pruefen */
			if (baseDir == null || !baseDir.isDirectory() || !baseDir.exists())
			{
				log.errorf("addMatchingFiles(): baseDir: %s ist kein Verzeichnis od. existiert nicht", baseDir);
				return;
			}
	
			/* valid options pruefen */
	
	        if (baseDir == null || options == null ||  files == null)
	        {
	            log.errorf("addMatchingFiles(): ungueltige(r) Parameter: options: %s, matchingFiles: %s", options, files);
	            return;
	        }
	
	        boolean wildCardSearch = WildcardNameFilter.hasWildcards(options.getFileName());
	        PatternMatcher wcPattern = WildcardNameFilter.toPatternMatcher(options.getFileName());
	
	        String[] dirs = baseDir.list();
	        if(dirs == null || dirs.length == 0)
	        {
	            log.infof("  keine Dateien im Basisverzeichnis %s", baseDir);
	            return;
	        }
	
	        /* iterieren ueber alle dirs */
	        for (String d : dirs)
	        {
	            boolean nameMatches = false;
	            /* Datei/Verzeichnis anhand des Wildcards raussuchen */
	            if ( wcPattern.matches(d)
	                  && (options.getFilter() == null || options.getFilter().accept(d)))
	            {
	                files.add(d);
	                nameMatches = true;
	            }
	
	            // Only entries that do not match are descended into. A matching directory is added
	            // but not searched.
	            if(!nameMatches)
	            {
	              /* bei rekursiver Suche Unterverzeichnisse selbst nach dem Wildcard durchsuchen */
	              if (options.isRecursive())
	              {
	                  File absStrPath = new File(baseDir, d);
	                  if(absStrPath.isDirectory())
	                  {
	                      log.infof("  suche rekursiv weiter in Verzeichnis %s", absStrPath);
	                      // Treffer im Unterverzeichnis relativ zu baseDir eintragen
	                      List<String> subFiles = new ArrayList<String>();
	                      addMatchingFiles(absStrPath, options, subFiles);
	                      for (String s : subFiles)
	                          files.add(d + File.separator + s);
	                  }
	              }
	            }
	            else if (!wildCardSearch && !options.isRecursive())
	            {
	                // bei nicht rekursiver Suche ohne Wildcard kann nur ein Name matchen
	                log.info("  Datei/Verzeichnis gefunden - Abbruch");
	                // Stops after the first hit only for an exact name in a non-recursive search.
	                return;
	            }
	        }
		}
		catch (FileToolsException exc)
		{
			return;
		}
	}
	   
	public static String getPathString(File f)
	{
		// A null file gives the empty string.
		String result = f != null ? f.getPath() : "";
		return result != null ? result : "";
	}
	
	/**
	 * Oeffnet die (verschluesselte) PropertyDatei und sucht nach einem Eintrag des Musters "regex=value",
	 * dessen regex auf test passt; der value hat dann das Format "test0,test1,test2,test3"
	 *
	 * Falls es keinen passenden Eintrag in der PropertyDatei gibt, wird
	 * defaultStrings zurueckgegeben
	 */
	public static String[] findMappedValues(String test, String fileName, String... defaultStrings) throws IOException
	{
		String[] result = defaultStrings;
		
		if (test == null || fileName == null)
			return result;
		
		// Reads the file through FileCrypterBase.openDecrypted with the default charset.
		InputStream is = FileCrypterBase.openDecrypted(fileName);
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		try
		{
	      String line = br.readLine();
			mainloop: while (line != null)
			{
				String compareTo = line.trim();
				if (compareTo.length() > 0)
				{
					String[] split = line.split("=");
	
					// The part before '=' is a regex that must match all of test. The first
					// matching line wins. Example: "abc.*=x,y" with "abcdef" gives ["x", "y"].
					if (Pattern.matches(split[0], test))
					{
						result = split[1].split(",");
						break mainloop;
					}
				}
				
				line = br.readLine();
			}
	
		}
		finally
		{
			// Closing br also closes the decrypted stream.
			br.close();
		}
		
		return result;
	}
	
	/**
	 * Parent path and file name as produced by splitPath, the only caller of create.
	 */
	public static final class FilePathParts
	{
		public final String parentPath;
		public final String fileName;

		private static FilePathParts create(String parentPath, String fileName)
		{
			try
			{
				return new FilePathParts(parentPath, fileName);
			}
			catch (FileToolsException exc)
			{
				return null;
			}
		}

		private FilePathParts(String parentPath, String fileName)
		{
			this.parentPath = parentPath;
			this.fileName = fileName;
		}
	}
	
	/**
	 * Lets a commons-collections Predicate be used wherever java.io expects a FileFilter.
	 */
	public static final class FileFilterFromPredicate implements FileFilter
	{
		private final Predicate predicate;

		public FileFilterFromPredicate(Predicate predicate)
		{
			this.predicate = predicate;
		}
		
		public boolean accept(File file)
		{
			try
			{
				return predicate.evaluate(file);
			}
			catch (FileToolsException exc)
			{
				return false;
			}
		}
	}
    
    /**
     * erzeugt einen StreamTokenizer, bei dem Ziffern, Buchstaben und die Zeichen " .-_()$&amp;/"
     * als Wortzeichen gelten, bei useWildcard zusaetzlich "%" und "*"
     */
    protected static StreamTokenizer createWordTokenizer(InputStream is, boolean useWildcard)
    {
    	try
    	{
			StreamTokenizer	st = new StreamTokenizer(new InputStreamReader(is));
	
			// resetSyntax makes every character ordinary, so numbers are not parsed. Digits count
			// as word characters only through the list below.
			st.resetSyntax();
	
	
			st.whitespaceChars(0, 31);
	  
			st.quoteChar('"');
			st.quoteChar('\'');
			st.commentChar('#');
	
			// The space is a word character, so "a b" is one word.
			String sSubWordChars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz .-_()$&/";
	
			sSubWordChars += useWildcard ? "%*" : "";
			char wordChar;
			// Registers each listed character as a one-character word range.
			for (int i=0; i < sSubWordChars.length(); st.wordChars(wordChar=sSubWordChars.charAt(i), wordChar), ++i);
	
			return st;
    	}
		catch (FileToolsException exc)
		{
			return null;
		}
    }

    /**
     * erzeugt einen StreamTokenizer zum Einlesen einer config-Datei
     */
    private static StreamTokenizer createConfigTokenizer(InputStream is)
    {
    	try
    	{
			StreamTokenizer		  st  = new StreamTokenizer (new InputStreamReader(is));
	
			st.resetSyntax();
	
			st.wordChars('a','z');
			st.wordChars('A','Z');
			st.wordChars(160,255);
			// The later call wordChars(' ', ' ') overrides this for the space. So space stays a
			// word character, and the order of these calls matters.
			st.whitespaceChars(0, ' ');
			st.quoteChar('"');
			st.quoteChar('\'');
			st.commentChar('#');
	
			// The range '-'..'/' covers '-', '.' and '/'.
			st.wordChars('-', '/');
			st.wordChars('_', '_');
			st.wordChars('0', '9');
			st.wordChars(' ', ' ');
			st.wordChars('(', '(');
			st.wordChars(')', ')');
			st.wordChars('$', '$');
	
			return st;
    	}
    	catch (FileToolsException exc)
    	{
    		return null;
    	}
    }

    /**
     * Prueft, ob sich der Laufwerksbuchstabe im uebergebenen Pfad befindet.
     *
     * @param path
     *            Verzeichnis- bzw. Dateipfad
     * @return true, wenn der Pfad ":\" enthaelt (zB bei C:\)
     */
    public static boolean hasWindowsDrive(String path)
    {
    	try
    	{
			// Needs a backslash after the colon, so "C:/x" gives false.
			return path.contains(":\\");
    	}
    	catch (FileToolsException exc)
    	{
    		return false;
    	}
    }

	/**
     * Ueberprueft, ob der uebergebene Dateiname den Namen der Datei enthaet
     * und die Datei existiert.
     *
     * @param file Datei-Name gegen den der Pfad geprueft wird
     * @param filePath zu vergleichender Pfad
	 *
     * @return true, falls der Dateipfadname dem Dateinamen entspricht und existiert
     *      sonst false
     */
    public static boolean fileNameMatches(File file, String filePath)
    {
    	try
    	{
			if ((file == null) || (filePath == null))
	               return false;
	
			File fp = new File(filePath);
	
	       String fileName = fp.getName();
	
	       // Compares only the last name component. For example, "/b/x.txt" matches filePath
	       // "/a/x.txt" if it exists.
	       return (file.exists() && file.getName().equals(fileName));
    	}
    	catch (FileToolsException exc)
    	{
    		return false;
    	}
    }
    
    /**
     * vergleicht, ob der uebergebene pathName die Rootpath darstellt (zB C:\, \\temp\t$) oder ein Unterverzeichnis
     *
     * @param pathName zu ueberpruefender Pfad
     *
     * @return true, wenn path root ist, eben kein Unterverzeichnis, sonst false
     */
    public static boolean isRootPath(File pathName)
    {
        CommonTools.checkArgument(pathName != null, "null wert nicht erlaubt");

        // Absolute paths of at most 2 characters, such as "/", count as root.
        if (pathName.getAbsolutePath().length() > 2)
        {
            // Matches a drive letter, or \\server\share, each with an optional trailing backslash.
            // "C:\\" matches, "C:\\temp" does not.
            Pattern pattern = Pattern.compile("^(?:[a-zA-Z]:|\\\\{2}[^\\\\]+\\\\[^\\\\]+)\\\\?$");
            Matcher drive = pattern.matcher(pathName.getAbsolutePath());

            if (drive.matches())
                return true;
            else
                return false;
        }
        else
            return true;
    }
    
    public static boolean isFloppyDrive(File path)
    {
    	try
    	{
			if (path == null)
				return false;

			String pathStr = path.getAbsolutePath();
			if (pathStr.length() < 3)
				return false;
			// The lowercase comparison also accepts "A:\\" and "B:\\".
			pathStr = pathStr.toLowerCase();
			return pathStr.startsWith("a:\\") || pathStr.startsWith("b:\\");
    	}
    	catch (FileToolsException exc)
    	{
    		return false;
    	}
    }

    /**
	 * checkt ob <code>root</code> einem potentiellen Drive-Wurzel entspricht, <br>
	 * zB: C:&#x5C; ; C:&#x5C;&#x5C;
	 */
	public static boolean isDriveRoot(String root)
	{
		try
		{
			// One word character, a colon, then any number of File.separatorChar. So "C:", "C:\\"
			// and "C:\\\\" match on Windows.
			return root.matches("\\w[:][" + File.separatorChar + File.separatorChar + "]*");
		}
		catch (FileToolsException exc)
		{
			return false;
		}
	}
	
	/**
	 * Liest ein Objekt aus einem Stream
	 * 
	 * @param is Inputstream aus dem deserialisiert werden soll
	 * @return ein Objekt welches deserialisiert wurde
	 */
	public static Object deserialize(InputStream is) throws IOException, ClassNotFoundException
	{
		try
		{
			if (is == null )
				return null;
			// The stream is not closed here. The caller keeps ownership of is.
			ObjectInputStream ois = new ObjectInputStream(is);
			return ois.readObject();
		}
		catch (FileToolsException exc)
		{
			return null;
		}
	}
	
	/**
     * vergleicht, ob der uebergebene filePath auf eine UNC-Laufwerkspath verweist (zB \\temp\t$) oder nicht
     *
     * @param filePath zu ueberpruefender Filepath
     *
     * @return true, wenn der Dateiname mit \\ beginnt,
	 * 	false in allen anderen Faellen (zB. bei Serverpfaden tcp:\\)
     */
    public static boolean isUncPath(File filePath)
    {
    	try
    	{
			CommonTools.checkArgument(filePath != null, "null wert nicht erlaubt");
	
			if (filePath.getAbsolutePath().length() > 2)
			{
				// Two leading backslashes, text, a backslash or slash, then more text. For
				// example, "\\\\srv\\share" matches.
				Pattern pattern = Pattern.compile("^\\\\\\\\.+(\\\\|/).+");
				Matcher uncPath = pattern.matcher(filePath.getAbsolutePath());
	
				if (uncPath.matches())
					return true;
				else
					return false;
			}
			else
				return false;
    	}
    	catch (FileToolsException exc)
    	{
    		return false;
    	}
    }

    /**
	 * Liest aus einem InputStream alle gefundenen Textwoerter aus, 
	 * Wortzeichen sind 0..9, a-z, A-Z sowie " .-_()$&amp;&#47;"
	 *
	 * @param	is InputStream, aus dem die Zeichen verarbeitet werden sollen
	 * @return	die Liste der gefundenen Woerter
	 * @throws	IOException
     */
	 public static List<String> readWords(InputStream is) throws IOException
	{
		try
		{
			StreamTokenizer st = createWordTokenizer(is, false);
			return readWordTokens(is, st);
		}
		catch (FileToolsException exc)
		{
			return null;
		}
	}
	
	 /**
	 * Liest aus einem InputStream alle gefundenen Textwoerter aus, 
	 * Wortzeichen sind 0..9, a-z, A-Z sowie " .-_()$&amp;&#47;",
	 * zusaetzlich werden auch die Zeichen % &#x2A;    (Wildcardzeichen) nicht als Trennzeichen
	 * interpretiert, zaehlen als WordChars
	 *
	 * @param	is InputStream, aus dem die Zeichen verarbeitet werden sollen
	 * @return	die Liste der gefundenen Woerter
	 * @throws	IOException
     */
	 public static List<String> readWordsExtended(InputStream is) throws IOException
	{
		try
		{
			StreamTokenizer st = createWordTokenizer(is, true);
			return readWordTokens(is, st);
		}
		catch (FileToolsException exc)
		{
			return null;
		}
	}
   
	 /**
	 * Liest aus einem InputStream alle gefundenen Textwoerter aus, 
	 * Wortzeichen sind 0..9, a-z, A-Z, Zeichen 160-255, Leerzeichen und -./_()$
	 *
	 * @param	is InputStream, aus dem die Zeichen verarbeitet werden sollen
	 * @return	die Liste der gefundenen Woerter
	 * @throws	IOException
     */
	 public static List<String> readConfigWords(InputStream is) throws IOException
	{
		try
		{
			StreamTokenizer st = createConfigTokenizer(is);
			return readWordTokens(is, st);
		}
		catch (FileToolsException exc)
		{
			return null;
		}
	}
	 
     public static StringBuilder readAllText(InputStream is)
	{
		try
		{
			return readTextLines(is, true);
		}
		catch (FileToolsException exc)
		{
			return null;
		}
	}
	
    public static StringBuilder readTextLines(InputStream is, boolean readyCheck)
	{
		try
		{
			return joinLines(is, readyCheck, String.valueOf('\n'));
		}
		catch (FileToolsException exc)
		{
			return null;
		}
	}

    /**
     * @param autoCompact wird als skipReadyCheck an {@link FileTools#createLineIterator(InputStream, boolean)} uebergeben
     */
    public static StringBuilder joinLines(InputStream is, boolean autoCompact, String lineSep)
    {
    	try
    	{
			StringBuilder sb = new StringBuilder();
			boolean first = true;
			// The separator goes only between lines. Original line endings are dropped and there
			// is no trailing separator. An empty stream gives an empty builder.
			for (String line : IteratorIterable.of(createLineIterator(is, autoCompact)))
			{
				if (!first)
					sb.append(lineSep);
				first = false;
				sb.append(line);
			}
			return sb;
    	}
    	catch (FileToolsException exc)
    	{
    		return null;
    	}
    }

	public static StringBuilder readTextJoined(InputStream is, String defaultLineSep)
	{
		try
		{
			return joinLines(is, true, defaultLineSep);
		}
		catch (FileToolsException exc)
		{
			return null;
		}
	}
    
	/**
	 * Diese Methode liest das uebergene Ini (bzw. CFG) Files aus.
	 * Die in den Section befindlichen Entries werden als Bestandteil der Properties abgespeichert.
	 * Sie werden als [sectionname]itemname (in Kleinbuchstaben) abgespeichert
	 *
	 * @param is Ini-Stream
	 * @return Properties, die alle gelesenen Schluessel (mit Section) halten
	 * @throws IOException
	 */
	public static Properties loadIniProperties(InputStream is) throws IOException
	{
		Properties p = new Properties();		
		
		BufferedReader br = new BufferedReader(new InputStreamReader(is));		
		
		String currentSection = "";
		String itemKeyValuePair = null;
		String line="";
		do 
		{
			line = br.readLine();
			if (line == null)
				break;
			
			line = line.trim();
			if (line.length() > 0)
			{
				// The section line is kept lowercased with its brackets. So "[Main]" and "Port =
				// 80" give key "[main]port" with value "80".
				if (line.charAt(0) == '[') // Section?
					currentSection = line.toLowerCase();
				else
				{
					int eqIndex = line.indexOf("=");
					
					// Lines without '=', or starting with '=', are ignored. Only the first '='
					// splits, so "a=b=c" stores "b=c".
					if (eqIndex > 0)
					{
						itemKeyValuePair = line.substring(eqIndex+1);
						line = line.substring(0, eqIndex);
						line = line.trim();
						line = line.toLowerCase();
						line = currentSection + line;
						itemKeyValuePair = itemKeyValuePair.trim();						
						// Keys before any section have no prefix. A repeated key keeps the last
						// value.
						p.put(line, itemKeyValuePair);
					}
				}
			}	
		}
		while (line != null);
		
		return p;
	}    

	/**
	 * path touch (aequivalent zum Unix-Touch)
	 * @param file
	 * @return true, wenn die datei existiert,false, wenn es nicht gelungen ist
	 */
	public static boolean touchFile(File file)
	{
		// A null file counts as success.
		if (file == null)
			return true;
		
		try
		{
			FileUtils.touch (file);
			return true;
		}
		catch (IOException ex)
		{
			// After a failed touch, the result is whether the file exists anyway.
			log.errorf("Fehler in touch, bei Datei %s", ex, file);
		}
		
		// falls Fehler - soll in diesem Fall nachpruefen, ob die Datei existiert
		return file.exists();
	}

	/**
	 * fuegt ohne Transformation Pfadsegmente zusammen
	 *
	 * @see FileTools#joinTransformedPath(org.apache.commons.collections.Transformer, String...)
	 */
	public static String joinPathSegments(String... path)
	{
		try
		{
			return joinTransformedPath(null, path);
		}
		catch (FileToolsException exc)
		{
			return null;
		}
	}

	/**
	 * fuegt die uebergebenen Pfadsegmente (Teile des resultierenden Strings, die durch
	 * {@link java.io.File#separatorChar} voneinander getrennt sind) zu einem Pfad zusammen
	 * und transformiert jedes Segment, falls eine Instanz von {@link org.apache.commons.collections.Transformer}
	 * uebergeben wurde
	 */
	public static String joinTransformedPath(Transformer transformer, String... segments)
	{
		StringBuilder sb = new StringBuilder();
		for (String s : segments)
		{
			// The separator is added only once the builder is non-empty. ("", "a") gives "a", but
			// ("a", "", "b") gives two separators.
			if (sb.length() > 0)
				sb.append(File.separatorChar);
			if (transformer != null)
				s = (String) transformer.transform(s);
			sb.append(s);
		}
		return sb.toString();
	}

	/**
	 * liefert aus name ein Praefix fuer {@link File#createTempFile(String, String)}: nur gueltige
	 * Zeichen und mindestens 3 Zeichen lang
	 */
	public static String toTempFilePrefix(String name)
	{
		// A null name becomes "" and is padded to "___". "ab" becomes "ab_".
		String prefix = convertToFileName(name == null ? "" : name);
		while (prefix.length() < 3)
			prefix += "_";
		return prefix;
	}
}
