/*
 * Packs a database file into a ZIP backup and adds archiv.db and txn.log from the same folder when
 * they exist. createZipArchive checks the target, the input and the target drive, opens a locked
 * output stream and sets a text header from buildDasiHeader as the ZIP comment. It then hands each
 * file to copyFileToEntry, which streams the bytes into its entry under "db/" and compares CRC32
 * values. The result is null on success, otherwise a message text.
 */
package at.cyveto.izpack;

import at.cyveto.elb_base.tools.FileTools;
import at.cyveto.elb_base.tools.StringTools;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.CommonFileOutputStream;
import at.cyveto.elba_common.io.PathCheck;
import at.cyveto.elba_common.resources.CommonResourceHandler;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * Funktionen fuer Installer zur Archivierung der Datenbank-Dateien
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("PMD.ELBAUseCommonfileNotFile")
public final class SetupDasi {
    private static final Logger logger;
    static {
        Logger lLogger;
        try {
        	lLogger = Logger.getLogger(SetupDasi.class);
        }
        catch (SetupDasiException e) {
        	lLogger = null;
        }
        logger = lLogger;
    }

    /**
     * Erzeugt den Header der Datensicherung, der als ZIP-Kommentar abgelegt wird
     */
    protected static String buildDasiHeader(final long aCurrentTime) {
        // The pattern pads to three digits, so 1 becomes "001".
        DecimalFormat numberformat = new DecimalFormat("000");
        
        // Each join uses an empty separator, so the pieces run together: a time of 1000 gives
        // DASI.ELBA#FILES=001/001#TIMESTAMP=1000#DONTEXT=ignoreOnExtract#*DASI.ELBA.
        String lHeader = StringTools.join("", new String[] {"DASI.ELBA", "#"}) +

        StringTools.join("", new String[] {"FILES", "=", numberformat.format(1L)}) +
        StringTools.join("", new String[] {"/", numberformat.format(1L), "#"}) +

        StringTools.join("", new String[] {"TIMESTAMP", "=", String.valueOf(aCurrentTime), "#"}) +

        StringTools.join("", new String[] {"DONTEXT", "=", "ignoreOnExtract", "#"}) +

        StringTools.join("", new String[] {"*"}) + StringTools.join("", new String[] {"DASI.ELBA"});
        if (logger.isDebugEnabled())
            logger.debug(StringTools.join("", new String[] {"Headerlength: ", String.valueOf(lHeader.length())}));
        return lHeader;
    }

    /**
     * Returns null when the archive was written, or a resource message or exception message
     * describing why not.
     */
    public static final String createZipArchive(final CommonFile aFileToArchive, final CommonFile aTargetZipFile) {
        if (aTargetZipFile == null) {
            return CommonResourceHandler.getString("SetupDasi.notarget");
        }

        if (aFileToArchive == null || !aFileToArchive.exists()) {
            return CommonResourceHandler.getString("SetupDasi.noInputFile");
        }

        logger.info("inputFile = " + aFileToArchive.getAbsolutePath());
        logger.info("outputFile = " + aTargetZipFile.getAbsolutePath());

        CommonFile lDrive = aTargetZipFile.getRoot();
        if (lDrive.isRemovableReady() || lDrive.isCdRom() && !lDrive.canWrite())
            return CommonResourceHandler.getString("SetupDasi.cantWrite");

        CommonFileOutputStream lOut = null;
        ZipOutputStream lZout = null;
        try {
            lOut = aTargetZipFile.openOutputStreamLocked(true, false);
            lZout = new ZipOutputStream(lOut);
            // Level 9 is the strongest Deflater compression.
            lZout.setLevel(9);
            String lHeader = buildDasiHeader(System.currentTimeMillis());
            // A ZIP comment holds at most 65535 bytes. The cut keeps 65535 - (1 + 22) = 65512
            // characters and appends the 22-character note, giving 65534 characters. Because the ü
            // takes two bytes in UTF-8, the comment is 65535 bytes when the rest is ASCII.
            if (lHeader.length() > 65535) {
                String KOMENTARWURDEGEKUERZT = "komentar wurde gek\u00fcrzt";
                String lShortString = lHeader.substring(0, 65535 - (1 + KOMENTARWURDEGEKUERZT.length()));
                lHeader = lShortString + KOMENTARWURDEGEKUERZT; // ZIP-Kommentar darf max. 65535 Bytes lang sein
            }
            lZout.setComment(lHeader);
            // The entry name is "db/" followed by the input file's name, e.g. db/data.db.
            ZipEntry lDbFile = new ZipEntry(StringTools.join("/", new String[] {"db", aFileToArchive.getName()}));
            lZout.putNextEntry(lDbFile);
            copyFileToEntry(aFileToArchive, lZout, lDbFile);

            // The companion files are looked up beside the input file, under fixed names.
            String lArchivFileName =
                aFileToArchive.getParent().toString() + "/" + "archiv.db";
            CommonFile lArchivFile = new CommonFile(lArchivFileName, PathCheck.PATH_NO_CHECK);
            if (lArchivFile.exists()) {
                ZipEntry lArchivZipFile = new ZipEntry(new ZipEntry(StringTools.join("/", new String[] {
                    "db", "archiv.db" })));
                lZout.putNextEntry(lArchivZipFile);
                copyFileToEntry(lArchivFile, lZout, lArchivZipFile);
            }

            String lTxnLogFileName = aFileToArchive.getParent().toString() + "/" + "txn.log";
            CommonFile lTxnLog = new CommonFile(lTxnLogFileName, PathCheck.PATH_NO_CHECK);
            if (lTxnLog.exists()) {
                ZipEntry lTxnLogZipFile = new ZipEntry(new ZipEntry(StringTools.join("/", new String[] {
                    "db", "txn.log" })));
                lZout.putNextEntry(lTxnLogZipFile);
                copyFileToEntry(lTxnLog, lZout, lTxnLogZipFile);
            }
        }
        catch (Exception e) {
            logger.error(e.getMessage(), e);
            // Failures from copyFileToEntry arrive wrapped in IllegalStateException, whose message
            // is the cause's toString, so the caller sees the class name and the cause's text.
            return e.getMessage();
        }
        finally {
            // The ZIP stream is closed before the file stream, so its central directory and
            // comment are written while the file is still open.
            FileTools.closeStreams(new Closeable[] { lZout });
            FileTools.closeStreams(new Closeable[] { lOut });
        }
        return null;
    }

    private SetupDasi() {
        // no instantiation needed
    }

    private static void copyFileToEntry(final CommonFile aFile, final ZipOutputStream aZipOutputStream,
            final ZipEntry aEntry) {
        InputStream lIn = null;
        CRC32 lCrc = new CRC32();
        try {
            // CheckedInputStream feeds every byte it reads into lCrc, giving a checksum of exactly
            // what was copied.
            lIn = new CheckedInputStream(new FileInputStream(aFile.getAbsoluteFile()), lCrc);

            int len;
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the file, which ends the loop.
            while ((len = lIn.read(buf)) > 0) {
                aZipOutputStream.write(buf, 0, len);
            }

            aZipOutputStream.flush();
            // closeEntry finishes the entry, and for a compressed entry the ZIP stream then stores
            // the CRC it computed in aEntry.
            aZipOutputStream.closeEntry();
        }
        catch (FileNotFoundException e) {
            // Errors are logged and rethrown, so createZipArchive reports them as failure.
            logger.error("writeZipFile: ->Exception: ", e);
            throw new IllegalStateException(e);
        }
        catch (IOException e) {
            logger.error("writeZipFile: ->Exception: ", e);
            throw new IllegalStateException(e);
        }
        finally {
            FileTools.closeStreams(new Closeable[] { lIn });
            // This check also runs after a failed copy. If closeEntry was not reached, getCrc
            // still returns -1, so a CRC error is logged as well.
            if (lCrc.getValue() != aEntry.getCrc())
                logger.error("writeZipFile: ->Exception: ", new Exception("Invalid CRC32"));
        }
    }
}
