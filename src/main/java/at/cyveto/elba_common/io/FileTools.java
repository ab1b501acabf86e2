package at.cyveto.elba_common.io;

import at.cyveto.elb_base.collections.CollectionTools;
import at.cyveto.elb_base.converter.Converter;
import at.cyveto.elb_base.io.FileOptions;
import at.cyveto.elb_base.io.WildcardNameFilter;
import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elb_base.properties.CommentedProperties;
import at.cyveto.elb_base.properties.SystemPropertyHandler;
import at.cyveto.elb_base.tools.CommonTools;
import at.cyveto.elb_base.tools.ReflectionTools;
import at.cyveto.elba_common.collections.GeneralStack;
import at.cyveto.elba_common.collections.ListStack;
import at.cyveto.elba_common.logging.LoggingOutputStream;
import at.cyveto.elba_common.performance.PerformanceTest;
import at.cyveto.elba_common.security.Crypto;
import at.cyveto.elba_common.tools.CommonRegistry;
import at.cyveto.elba_common.tools.RegistryKey;
import at.cyveto.elba_common.tools.SystemTools;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.PropertyResourceBundle;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;

/**
 * The naming check is suppressed because this class has the same simple name as its superclass.
 * Most methods turn a FileToolsException into false or null instead of letting it propagate.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("Nm")
public final class FileTools extends at.cyveto.elb_base.tools.FileTools {
    /** Ordner Typ Resource (wird im jar gesucht) -> reines Lesen */
    public static final int     TYPE_RESOURCE  = 2;

    /** Ordner Typ verschlüsselt (Jeweiliger Default-Key muss dann verwedet werden) */
    public static final int     TYPE_ENCRYPTED = 1;

    /** Ordner Typ plain */
    public static final int     TYPE_PLAIN     = 0;

    /**
     * The only type values loadProps accepts.
     */
    private static final int[]  VALID_TYPES    = { TYPE_PLAIN, TYPE_ENCRYPTED, TYPE_RESOURCE };
    private static final Logger logger         = Logger.getLogger(FileTools.class);

    /**
     * Konstante für die Referenz auf das Elternverzeichnis.
     */
    public static final String  PARENT_DIR     = "..";
    public static final String  TEMP_EXTENSION = "tmp";

    /**
     * appends <code>source</code> to <code>target</code>
     */
    public static void appendFile(final CommonFile source, final CommonFile target) {

        CommonFileOutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            // Failures are only logged. The caller gets no result and cannot tell a partial append
            // from a complete one.
            inputStream = new CommonFile( source, PathCheck.PATH_NO_CHECK).openInputStream();
            outputStream = new CommonFile( target, PathCheck.PATH_NO_CHECK).openOutputStreamLocked( true, true);
            final byte[] buf = new byte[8196];

            // read returns -1 at the end of the stream. The loop also stops on 0, which read does
            // not return for a non-empty buffer.
            for( int bytesRead = 0; (bytesRead = inputStream.read( buf)) > 0;) {
                outputStream.write( buf, 0, bytesRead);
            }
        } catch( final FileNotFoundException e1) {
            logger.warn( "FileTools.addFile appendFile: folgende Exception ignored ", e1);
        } catch( final IOException e) {
            logger.warn( "FileTools.addFile appendFile: folgende Exception ignored ", e);
        } finally {

            IOUtils.closeQuietly( outputStream);
            IOUtils.closeQuietly( inputStream);

        }
    }

    /**
     * Versuche, das beigefügte File temporaer anders zu benennen, um evtl. vorhandene locks
     * auf das file zu erkennen.
     *
     * !  Hinweis: Derzeit wird false geliefert, wenn das file nicht umbenannt werden konnte.
     *
     * @param file file das zu überprüfen ist
     * @return true, wenn das File umbenannt und wiederhergestellt werden konnte, sonst false.
     */
    public static boolean checkRename(final CommonFile file) {

        boolean ok = false;
        CommonTools.checkNotNull( file, "checkRename():" );

        // check ob es überhaupt existiert
        if( !file.exists() ) {
            return false;
        }

        try {
            // A temp file in the same directory is created only to get an unused name. It is then
            // deleted so the rename has a free target. Renaming within one directory keeps the
            // test on the file's own file system.
            final CommonFile oriPath = CommonFile.createTemporaryIn( at.cyveto.elb_base.tools.FileTools.toTempFilePrefix( file.getName() ), ".ori", file.getParentFile() );
            if( oriPath == null ) {
                logger.errorf( "FileTools.checkRename(file=%.10s)  failed to create temp file for rename check", file );
            } else if( !oriPath.delete() ) {
                logger.errorf( "FileTools.checkRename(file=%.10s)  failed to delete empty temp file for rename check", file );
            } else if( oriPath.exists() ) {
                logger.errorf( "FileTools.checkRename(file=%.10s)  cannot rename, temp file already exists: %s", file, oriPath);
            } else {
                ok = at.cyveto.elb_base.tools.FileTools.renameFile(file, oriPath);
                if( ok ) { logger.info( "FileTools.checkRename   file can be renamed");
                    // True is returned only when both renames succeed. If the restore fails, the
                    // file stays under the temp name and false is returned.
                    ok = at.cyveto.elb_base.tools.FileTools.renameFile(oriPath, file);
                    if( !ok ) {
                        logger.debugf( "FileTools.checkRename failed to restore %s to %s after rename check: ", oriPath, file );
                    }
                } else {
                    logger.debugf( "FileTools.checkRename   file %s cannot be renamed", file );
                }
            }
        } catch( final Exception e ) {
            ok = false;
            logger.debugf( "FileTools.checkRename file cannot be renamed: %s", file );
        }
        return ok;
    }

    /**
     * Kopiert <code>source</code> nach <code>target</code>
     *
     * @param source Quelldatei oder -verzeichnis
     * @param target Zieldatei. Falls nicht vorhanden wird sie angelegt.
     * @param overwrite bei true wird eine vorhandene Zieldatei ueberschrieben
     */
    public static boolean copy(final CommonFile source, final CommonFile target, final boolean overwrite, final FileSummary summary) {
        try {
            CommonTools.checkNotNullArgs( "copy():", new Object[] { source, target } );

            // Source and target are split into name and parent so copyFileAndLog resolves each
            // against its own directory. A path without a parent gives a null directory, and
            // copyFileInternal then returns false.
            final String sourceName = source.getName();
            final CommonFile sourceDir = source.getParentFile();
            final String targetName = target.getName();
            final CommonFile targetDir = target.getParentFile();
            return FileTools.copyFileAndLog( sourceName, sourceDir, targetName, targetDir, overwrite, summary );
        } catch( FileToolsException e ) {
            return false;
        }
    }

    /**
     * Quelldatei <code>source</code> in das Verzeichnis <code>targetDir</code> kopieren.
     * Dabei bleiben der reletive Pfad und der Dateiname erhalten
     *
     * @param sourceFile Datei oder Verzeichnis
     * @param targetDir  Zielverzeichnis der Datei. Falls nicht vorhanden wird das Verzeichnis angelegt
     * @param summary FileSummary Zum protokollieren der Aktionen (null zum ignorieren)
     * @param overwrite overwrites files in target location, if true
     *
     * @return true, wenn
     *              * bei Verzeichnis alle Objekte in dem Verzeichnis erfolgreich kopiert wurden
     * 				* bei gequellter Datei diese erfolgreich kopiert wurde
     * 				* sourceFile == targetFile
     */
    public static boolean copyFile(final CommonFile sourceFile, final CommonFile targetDir, final boolean overwrite, final FileSummary summary) {
        String sourceName = null;
        CommonFile sourceDir = null;
        if( sourceFile == null || targetDir == null ) {
            return false;
        } else {
            // An absolute source is split into name and parent. A relative source keeps its whole
            // path as the name, so the same relative path is rebuilt under targetDir. A bare name
            // without a directory part has no parent and fails below.
            if( sourceFile.isAbsolute() ) {
                sourceName = sourceFile.getName();
                sourceDir = sourceFile.getParentFile();
            } else {
                sourceName = sourceFile.getPath();
                final CommonFile dir = sourceFile.getParentFile();
                sourceDir = dir == null ? null : new CommonFile( ".", PathCheck.PATH_NO_CHECK ).getAbsoluteFile();
            }
            if( sourceDir == null ) {

                logger.errorf( "FileTools.copyFile(sourceFile=%.10s,targetDir=%.10s,overwrite=%.10s,summary=%.10s)  Basisverzeichnis kann nicht ermittelt werden", sourceFile, targetDir, overwrite, summary );
                return false;
            } else {

                return FileTools.copyFileAndLog( sourceName, sourceDir, sourceName, targetDir, overwrite, summary );
            }
        }
    }

    /**
     * Kopiert <code>source</code> nach <code>targetName</code> in <code>targetDir</code>
     *
     * @param source Quelle (z. B. InputStream)
     * @param targetName Zieldatei oder Verzeichnis (Pfad bezieht sich auf targetDir)
     * @param targetDir Basisverzeichnis des Ziels. Falls nicht vorhanden wird das Verzeichnis angelegt
     *
     * @return true, wenn erfolgreich kopiert wurde.
     *         false bei Fehler (row in det Applog is written).
     */
    public static boolean copyStreamToFile(final InputStream source, final String targetName, final CommonFile targetDir) {
        // The source stream is only read and never closed here; the caller keeps ownership. Only
        // the target stream is closed in finally.
        boolean rc = false;
        CommonFile targetFile = null;
        CommonFileOutputStream target = null;

        try {
            targetFile = new CommonFile( targetDir, targetName, PathCheck.PATH_NO_CHECK);
            if( !(at.cyveto.elb_base.tools.FileTools.checkDirectory(targetDir, true, true)) ) {

                logger.errorf( "FileTools.copyFile(source=%.10s,target=%.10s,targetDir=%.10s)  Fehler beim Kopieren nach %s", source, targetName, targetDir, targetFile );
            }
            target = new CommonFile( targetFile, PathCheck.PATH_NO_CHECK).openOutputStream();
            at.cyveto.elb_base.tools.FileTools.copyStream(source, target);
            logger.debugf( "FileTools.copyFile Daten nach %s kopiert", targetFile );
            rc = true;
        } catch( final Exception exp ) {
            rc = false;
            logger.exceptionf( "FileTools.copyFile(source=%.10s,target=%.10s,targetDir=%.10s)  Fehler beim Kopieren nach %s", exp, source, targetName, targetDir, targetFile );
        } finally {

            IOUtils.closeQuietly( target );

        }

        return rc;
    }

    /**
     * Kopiert <code>source</code> nach <code>target</code>.
     * Dabei werden Quelldatei und Zieldatei auf relativ überprüft
     * und -wenn true- auf absolute geaendert.
     * In der Applog wird ein row geschrieben, wenn ein Fehler auftritt
     *
     * @param sourceName Name der Datei (ohne relativem Pfad)
     * @param sourceDir file object. Dies ist das Basisverzeichnis zur Quelldatei. Falls sourceName einen relativen Pfad enthält, so wird dieser relativ zu sourceDir ermittelt.
     * @param targetName Zieldatei oder Verzeichnis, welches ueberschrieben werden soll
     * @param targetDir Zielverzeichnis der Datei. Falls nicht vorhanden wird das Verzeichnis angelegt
     * @param overwrite overwrites target if true
     *
     * @return true bei Erfolg (falls z. B. sourceFile == targetFile, erfolgt ebenfalls true)
     *         false bei Fehler (row in det Applog is written).
     */
    public static boolean copyFileAndLog(final String sourceName, final CommonFile sourceDir, final String targetName, final CommonFile targetDir, final boolean overwrite,
                                         final FileSummary summary) {

        boolean rc = false;
        try {
            // The result is logged in finally. An unchecked exception from copyFileInternal is
            // therefore still logged, at WARN with false, before it propagates.
            rc = copyFileInternal( sourceName, sourceDir, targetName, targetDir, overwrite, summary );
        } finally {
            logger.logf( rc ? Level.INFO : Level.WARN, "FileTools.copyFile(source=(%s),sourceDir=(%s),target=(%s),targetDir=(%s),overwrite=(%b),summary=(%15s)) -> OK? -> %b", sourceName, sourceDir, targetName, targetDir, overwrite, summary, rc );
        }

        return rc;
    }

    /**
     * Kopiert <code>source</code> nach <code>target</code>. Dabei werden Quelldatei und Zieldatei auf relativ überprüft und -wenn true- auf absolute geaendert.
     * In der Applog wird ein Row geschrieben, wenn ein Fehler auftritt.
     * FileStreams werden nach dem Copy automatisch geschlossen.
     *
     * @param sourceName Name der Datei (ohne relativem Pfad).
     * @param sourceDir file object. Dies ist das Basisverzeichnis zur Quelldatei. Falls sourceName einen relativen Pfad enthaelt, so wird dieser relativ zu sourceDir ermittelt.
     * @param targetName Zieldatei oder Verzeichnis, welches ueberschrieben werden soll.
     * @param targetDir Zielverzeichnis der Datei. Falls nicht vorhanden, wird das Verzeichnis angelegt.
     * @param overwrite overwrites target if true, returns false if target exists and overwrite == false.
     *
     * @return true bei Erfolg (falls z. B. sourceFile == targetFile, erfolgt ebenfalls true) oder false bei Fehler (row in det Applog is written).
     */
    private static boolean copyFileInternal(final String sourceName, final CommonFile sourceDir, final String targetName, final CommonFile targetDir, final boolean overwrite,
                                            final FileSummary summary) {
        // The checks run in a fixed order, and each failure logs and returns false: arguments
        // non-null, source exists and is readable, targetDir passes checkDirectory, sourceDir is a
        // directory. A file is then copied directly. A directory is created at the target and its
        // entries are copied one by one through copyFileAndLog, so each level logs its own result.
        CommonFile sourceFile = null;
        CommonFile targetFile = null;
        InputStream source = null;
        CommonFileOutputStream target = null;

        try {

            if( sourceName == null || sourceDir == null || targetName == null || targetDir == null ) {

                logger.errorf( "FileTools.copyFileIntern(source=(%s),sourceDir=(%s),target=(%s),targetDir=(%s),overwrite=(%b),summary=(%15s)) Fehler bei copyFile(): Parameter ist <null>", sourceName, sourceDir, targetName, targetDir, overwrite, summary );
                return false;
            } else {
                try {
                    // Both paths are made absolute so the equals check below compares them in the
                    // same form.
                    sourceFile = ReflectionTools.instantiate( CommonFile.class, new Class[] { String.class, String.class, PathCheck.class, boolean.class }, new Object[] { sourceDir.getPath(), sourceName, PathCheck.PATH_NO_CHECK, true } ).getAbsoluteFile();

                    targetFile = ReflectionTools.instantiate( CommonFile.class, new Class[] { String.class, String.class, PathCheck.class, boolean.class },
                                                    new Object[] { targetDir.getPath(), targetName, PathCheck.PATH_NO_CHECK, true } ).getAbsoluteFile();

                } catch( ReflectionTools.ReflectionToolsException e ) {
                    logger.exceptionf( "FileTools.copyFileIntern(source=(%s),sourceDir=(%s),target=(%s),targetDir=(%s),overwrite=(%b),summary=(%15s)) getAbsoluteFile: ->Exception = %s", e, sourceName, sourceDir, targetName, targetDir, overwrite, summary, e );
                    return false;
                }
            }
            if( !sourceFile.exists() ) {

                logger.errorf( "FileTools.copyFileIntern(source=(%s),sourceDir=(%s),target=(%s),targetDir=(%s),overwrite=(%b),summary=(%15s)) Quelldatei/-verzeichnis existiert nicht", sourceName, sourceDir, targetName, targetDir, overwrite, summary );
                return false;
            } else if( !sourceFile.canRead() ) {

                logger.errorf( "FileTools.copyFileIntern(source=(%s),sourceDir=(%s),target=(%s),targetDir=(%s),overwrite=(%b),summary=(%15s)) Quelldatei/-verzeichnis kann nicht gelesen werden", sourceName, sourceDir, targetName, targetDir, overwrite, summary );
                return false;
            } else if( !(at.cyveto.elb_base.tools.FileTools.checkDirectory(targetDir, true, true)) ) {

                logger.errorf( "FileTools.copyFileIntern(source=(%s),sourceDir=(%s),target=(%s),targetDir=(%s),overwrite=(%b),summary=(%15s)) targetDir existiert nicht", sourceName, sourceDir, targetName, targetDir, overwrite, summary );
                return false;
            } else if( !(at.cyveto.elb_base.tools.FileTools.checkDirectory(sourceDir, false, false)) ) {

                logger.errorf( "FileTools.copyFileIntern(source=(%s),sourceDir=(%s),target=(%s),targetDir=(%s),overwrite=(%b),summary=(%15s)) Quell-Basisverzeichnis ist kein Verzeichnis", sourceName, sourceDir, targetName, targetDir, overwrite, summary );
                return false;
            } else if( sourceFile.isFile() ) {

                if( !(at.cyveto.elb_base.tools.FileTools.checkDirectory(targetFile.getParentFile(), true, true)) ) {

                    logger.errorf( "FileTools.copyFileIntern(source=(%s),sourceDir=(%s),target=(%s),targetDir=(%s),overwrite=(%b),summary=(%15s)) Pfad zur Zieldatei existiert nicht", sourceName, sourceDir, targetName, targetDir, overwrite, summary );
                    return false;
                }

                // This check runs before any stream is opened. Copying a file onto itself
                // therefore never opens it for writing, and it still counts as success.
                if( targetFile.equals( sourceFile ) ) {
                    logger.info( "FileTools.copyFileIntern -- source and target file are the same - no need to copy" );
                    return true;
                }

                // The source stream is opened before the overwrite check. If that check returns
                // false, the finally block still closes the stream.
                source = sourceFile.openInputStream();

                if( targetFile.exists() ) {
                    if( !overwrite ) {
                        logger.debugf( "FileTools.copyFileIntern - zieldateidatei existiert und wird nicht überschrieben %s oberwrite = %b", targetFile, overwrite );
                        return false;
                    } else {
                        logger.infof( "FileTools.copyFileIntern - overwriting file %s", targetFile );
                    }
                }
                target = targetFile.openOutputStreamLocked( true, false );
                at.cyveto.elb_base.tools.FileTools.copyStream(source, target);
                // An entry is recorded only after copyStream returned, so only completed copies
                // are listed.
                if( summary != null ) {
                    summary.addEntry( new FileSummary.CopyEntry( sourceFile, targetFile ) );
                }
                return true;

            } else {

                // Dir
                logger.debugf( "FileTools.copyFileIntern  - kopiere Verzeichnis: %s", sourceFile );
                if( !targetFile.exists() ) {
                    if( !(targetFile.mkdirs()) ) {

                        logger.errorf( "FileTools.copyFileIntern(source=(%s),sourceDir=(%s),target=(%s),targetDir=(%s),overwrite=(%b),summary=(%15s)) Verzeichnis targetFile=(%s) konnte nicht angelegt werden", sourceName, sourceDir, targetName, targetDir, overwrite, summary, targetFile );
                        return false;
                    }
                }
                // list() returns null when the directory cannot be read. That case counts as
                // success with nothing copied.
                final String[] entries = sourceFile.list();
                if( entries == null ) {
                    return true;
                } else {
                    boolean rc = true;
                    for( final String en : entries ) {
                        // nach dem ersten Fehler wird nicht mehr weiterkopiert
                        rc = rc && copyFileAndLog( en, sourceFile, en, targetFile, overwrite, summary );
                    }
                    // The directory's own entry goes in after its children's entries, and only
                    // when all of them succeeded. So undoCopies, walking the list forward, reaches
                    // the children before the directory.
                    if( rc && summary != null ) {
                        summary.addEntry( new FileSummary.CopyEntry( sourceFile, targetFile ) );
                    }
                    return rc;
                }
            }
        } catch( final java.io.FileNotFoundException fnfExp ) {
            logger.exceptionf( "FileTools.copyFileIntern(source=(%s),sourceDir=(%s),target=(%s),targetDir=(%s),overwrite=(%b),summary=(%15s)) FileStream: Fehler beim Lesen/Schreiben: %s", fnfExp, sourceName, sourceDir, targetName, targetDir, overwrite, summary, fnfExp.getMessage() );
            return false;
        } catch( final IOException ioExp ) {
            logger.exceptionf( "FileTools.copyFileIntern(source=(%s),sourceDir=(%s),target=(%s),targetDir=(%s),overwrite=(%b),summary=(%15s)) Fehler(%s) beim Kopieren", ioExp, sourceName, sourceDir, targetName, targetDir, overwrite, summary, ioExp.getMessage() );
            return false;
        } finally {

            IOUtils.closeQuietly( source );
            IOUtils.closeQuietly( target );

        }
    }

    /**
     * copies from file-map such as:
     * <code>
     * <pre>
     * m.put( "c:\\5.AEP\\test\\test.jpg", "d:\\test.jpg" )
     * </pre>
     * </code>
     *
     * @param fileMappings    Quellname (relativ zu sourceDir) -> Zielname (relativ zu targetDir)
     * @param sourceDir       Basisverzeichnis der Quelldateien
     * @param targetDir       Basisverzeichnis der Zieldateien
     * @param summary         zum Protokollieren der Aktionen (optional)
     *
     * @return false, wenn irgendein Copy fehlschlaegt
     */
    public static boolean copyFiles(final Map<String, String> fileMappings, final CommonFile sourceDir, final CommonFile targetDir, final FileSummary summary) {

        try {
            if( fileMappings == null || fileMappings.isEmpty() ) {
                return true;
            } else {
                boolean rc = true;
                for( final Map.Entry<String, String> entry : fileMappings.entrySet() ) {

                    final String sourceFileName = entry.getKey();
                    final String targetFileName = entry.getValue();

                    logger.debugf( "FileTools.copyFiles Kopiere Datei/Verzeichnis - %s nach %s", sourceFileName, targetFileName );
                    // Always called with overwrite false, so an existing target makes that entry
                    // fail. Every entry is attempted, because ok is computed before it is combined
                    // into rc.
                    final boolean ok = copyFileAndLog( sourceFileName, sourceDir, targetFileName, targetDir, false, summary );
                    if( ok ) {
                        logger.info( "FileTools.copyFiles   kopiert" );
                    } else {
                        logger.warn( "FileTools.copyFiles   nicht kopiert" );
                    }
                    rc = rc && ok;
                }
                return rc;
            }
        } catch( FileToolsException e ) {
            return false;
        }

    }

    /**
     * Name des Quellverzeichnisses + die zu kopierenden Dateinamen: die Zieldateinamen sind gleich dem Quellnamen
     */
    public static boolean copyFiles(final String[] dataNames, final CommonFile sourceDir, final CommonFile targetDir, final FileSummary summary) {
        // Duplicate names collapse into one map key, and HashMap iteration leaves the copy order
        // unspecified.
        if( dataNames == null || dataNames.length == 0 ) {
            return true;
        } else {
            final Map<String, String> map = new HashMap<String, String>();
            for( final String data : dataNames ) {
                map.put( data, data );
            }
            return copyFiles( map, sourceDir, targetDir, summary );
        }
    }

    /**
     * Erstellt eine temporaere Datei mit der Erweiterung {@link #TEMP_EXTENSION}
     * bzw. im Fehlerfall null.
     *
     * @param name Name der temporaeren Datei; wird im Namen eingebaut
     *
     * @return Referenz auf file oder <code>null</code>.
     *         Das File (mit vollstaendigem Pfad) wird angelegt;
     *         files werden am Programmende geloescht
     */
    public static CommonFile createTempFile(final String name) {
        try {
            return FileTools.createTempFile( name, TEMP_EXTENSION );
        } catch( FileToolsException e ) {
            return null;
        }
    }

    /**
     * Erstellt eine temporaere Datei bzw. im Fehlerfall null.
     *
     * @param name Name der temporaeren Datei
     * @param ext Erweiterung der gewuenschten temporaeren Datei (z. B. "txt").
     *            Wird im Namen eingebaut
     *
     * @return Referenz auf file oder <code>null</code>. Das File (mit vollstaendigem Pfad) wird angelegt; files werden am Programmende geloescht.
     */
    public static CommonFile createTempFile(final String name, final String ext) {
        try {
            return FileTools.createTempFile( name, ext, null );
        } catch( FileToolsException e ) {
            return null;
        }
    }

    /**
     * Erstellt ggf. das Basisverzeichnis und legt darin ein temporaeres (leeres) File an
     * bzw. liefert im Fehlerfall null.
     *
     * @param name Name der temporaeren Datei
     * @param ext Erweiterung der gewuenschten temporaeren Datei (z. B. "txt"); wird im Namen eingebaut
     * @param baseDir optionales basisVerzeichnis in dem das File abgelegt werden soll
     *
     * @return Referenz auf file oder <code>null</code> falls dieses nicht angelegt werden konnte; Das File (mit vollstaendigem Pfad) wird angelegt; files werden am Programmende geloescht
     */
    public static CommonFile createTempFile(final String name, final String ext, final CommonFile baseDir) {
        final String prefix = at.cyveto.elb_base.tools.FileTools.toTempFilePrefix( name );
        // A missing baseDir is created first, and an existing plain file at that path makes the
        // call return null. With a null baseDir the location is left to createTemporaryIn.
        if( baseDir != null ) {
            if( baseDir.exists() ) {
                if( baseDir.isFile() ) {
                    logger.errorf( "FileTools.createTempFile(name=%.10s,ext=%.10s,baseDir)  baseDir is a file %s", name, ext, baseDir );
                    return null;
                }
            } else if( !(at.cyveto.elb_base.tools.FileTools.createDir(baseDir)) ) {

                logger.errorf( "FileTools.createTempFile(name=%.10s,ext=%.10s,baseDir)  failed to create directory: %s", name, ext, baseDir );
                return null;
            }
        }
        CommonFileOutputStream out = null;
        CommonFile rc = null;
        try {
            final CommonFile canPath = CommonFile.createTemporaryIn( prefix, ext, baseDir );
            // The file is registered for deletion at JVM exit before the stream is opened, so it
            // stays scheduled even when opening fails and null is returned.
            canPath.deleteOnExit();
            rc = new CommonFile( canPath, PathCheck.PATH_NO_CHECK );
            // Opening and closing an output stream leaves the file existing on disk at the
            // returned path.
            out = rc.openOutputStream();
        } catch( final IOException exp ) {
            rc = null;
            logger.exceptionf( "FileTools.createTempFile(name,ext=%.10s,baseDir=%.10s)  Fehler beim Anlegen des temp files fuer %s", exp, ext, baseDir, name );
        } finally {

            IOUtils.closeQuietly( out );

        }

        return rc;
    }

    public static boolean deleteFiles(final CommonFile... dirs) {
        try {
            boolean ok = true;
            for( final CommonFile dir : dirs ) {
                // &= does not short-circuit, so every entry is deleted even after one fails.
                ok &= FileTools.delete( dir );
            }
            return ok;
        } catch( FileToolsException e ) {
            return false;
        }
    }

    /**
     * Loescht das gewuenschte File. Falls directory nicht leer ist, wird das Verzeichnis rekursiv geloescht
     *
     * @param file directory, das geloescht werden soll
     *
     * @return boolean Loeschung wurde durchgefuehrt: z. B. auch file existierte nicht => true& wahr;
     *         false bzw. falsch, wenn nicht geloescht werden konnte!
     */
    public static boolean delete(final CommonFile file) {
        try {
            CommonTools.checkNotNull( file, "delete():" );
            final CommonFile dir = file.getAbsoluteFile();
            final CommonFile basicDir = dir.getParentFile();
            // A path at the root has no parent and is refused.
            if( basicDir == null ) {
                logger.errorf( "FileTools.delete(file=%s) failed to find parent", file );
                return false;

            } else {
                // Option 0 makes deleteMatching remove matching directories themselves, not just
                // their contents.
                final FileOptions options = new FileOptions( file.getName(), 0 );
                // A name with wildcards is matched inside the parent directory. A plain name is
                // deleted directly, recursively if it is a directory.
                if( WildcardNameFilter.hasWildcards( file.getName() ) ) {
                    return FileTools.deleteMatching( basicDir, options, null );

                } else {
                    // A missing file still goes to deleteFile so that a dangling link is removed.
                    if( !(file.exists()) ) {
                        return FileTools.deleteFile( file, null );
                    } else if( file.isDirectory() ) {
                        return FileTools.deleteDir( file, true, null );
                    } else {
                        return FileTools.deleteFile( file, null );
                    }
                }
            }
        } catch( FileToolsException e ) {
            return false;
        }
    }

    /**
     * Entfernt das gesamte Verzeichnis unterhalb des beigefuegten Verzeichnis + ggf. gleich das Verzeichnis selbst
     *
     * @param directory Verzeichnis das geloescht werden soll
     * @param includingSelf bei true wird auch das Verzeichnis dir selbst geloescht
     * @param summary zum Protokollieren der Aktionen (optional)
     *
     * @exception IllegalArgumentException wenn directory kein Verzeichnis enthaelt
     *
     * @return true, wenn alle Eintrge (unterhalb von directory) geloescht wurden (und ggfs. directory loeschbar war);
     *         false wenn mindestens ein file nicht geloescht werden konnte
     */
    private static boolean deleteDir(final CommonFile directory, final boolean includingSelf, final FileSummary summary) throws IllegalArgumentException {
        // A null directory counts as success. A path that exists but is not a directory throws
        // IllegalArgumentException, which is not caught here. A missing path skips the listing but
        // is still deleted when includingSelf is true.
        try {
            boolean rc = true;
            CommonFile child = null;

            if( directory == null ) {
                logger.warn( "FileTools.deleteDir directory not specified (null) " );
                return true;
            } else if( !(directory.exists()) ) {
                logger.warn( "FileTools.deleteDir file does not exist - might be a broken file link, try to delete anyway..." );
            } else if( !(directory.isDirectory()) ) {
                throw new IllegalArgumentException( directory + " is no directory" );
            } else {
                final String[] children = directory.list();

                if( children != null ) {
                    logger.debugf( "FileTools.deleteDir   loesche Inhalte von Verzeichnis %s (%d Eintraege)", directory, children.length );

                    for( final String name : children ) {
                        child = new CommonFile( directory, name, PathCheck.PATH_NO_CHECK );
                        // a child may not exist (e.g. broken link on linux), but is deleted anyway
                        if( !(child.exists()) ) {
                            logger.debugf( "FileTools.deleteDir child does not exist (might be a broken link on linux): %s", child );
                            logger.info( "FileTools.deleteDir trying to delete anyway..." );
                            // The call comes before "&& rc", so every child is attempted even
                            // after an earlier failure. The directory copy, by contrast, stops at
                            // the first error.
                            rc = FileTools.deleteFile( child, summary ) && rc;
                        } else if( child.isFile() ) {
                            rc = FileTools.deleteFile( child, summary ) && rc;
                        } else {
                            rc = FileTools.deleteDir( child, true, summary ) && rc;
                        }
                    }
                }
            }
            if( includingSelf ) {
                // The directory is deleted last, after its children, because File.delete removes
                // only empty directories.
                rc = FileTools.deleteFile( directory, summary ) && rc;
            }

            return rc;
        } catch( FileToolsException e ) {
            return false;
        }
    }

    /**
     * try deleting a file (if successful, return true, if file does not exist return true)
     *
     * @param file file to be deleted
     *
     * @return true, if deletion was successful or file does not exist
     */
    public static boolean deleteFileSafely(final CommonFile file) {
        try {
            return FileTools.deleteFile( file, null );
        } catch( FileToolsException e ) {
            return false;
        }
    }

    /**
     * Loescht die in der Liste angegebenen entries.
     *
     * @param options liste von fileOptions welche files zum Loeschen vorgesehen sind
     * @param baseDir Basisverzeichnis, das die im options angegebenen Dateninfos enthaelt;
     *        wird verwendet falls innerhalb der fileOptions ein '.' oder '..' erkannt wird.
     * @param summary zum Protokollieren der Aenderungen am Filesystem (optional)
     *
     * @return true, wenn alle Dateien geloescht werden konnten.
     *         Falls z. B. filter in der FileOptions kein Resultat liefert -> true(!)
     *         Hinweis: Bei Fehler wird mit dem naechsten weitergemacht;
     */
    public static boolean deleteFiles(final List<FileOptions> options, final CommonFile baseDir, final FileSummary summary) {
        String name = null;
        if( options != null && !(options.isEmpty()) ) {
            boolean rc = true;
            boolean ok = true;
            FileOptions opt = null;
            // Each option is handled on its own. A failure or exception marks the result false,
            // and the loop moves on.
            for( int i = 0; i < options.size(); i++ ) {
                try {
                    opt = options.get( i );
                    name = opt.getFileName();
                    logger.debugf( "FileTools.deleteFiles Entferne Datei/Verzeichnis - %s, options: %s", name, opt );
                    ok = FileTools.deleteMatching( baseDir, opt, summary );
                    rc = rc && ok;

                } catch( final Exception exp ) {
                    rc = false;
                    logger.exceptionf( "FileTools.deleteFiles(fileOptions=%.10s,baseDir=%.10s,summary=%.10s)  Fehler beim Loeschen von %s", exp, options, baseDir, summary, name );
                }
            }
            return rc;
        }
        return true;
    }

    /**
     * Loescht die in <code>options</code> angegebenen entries (mehrfache identische fileOptions werden mehrfach geloescht).
     * Ein '.' als Dateiname wird ueber das Elternverzeichnis von baseDir aufgeloest.
     *
     * @param baseDir Basisverzeichnis, das die im options angegebenen Dateien enthaelt
     * @param options fileOptions welche files zum Loeschen vorgesehen sind
     *
     * @return true, wenn alle Dateien geloescht werden konnten. Falls z. B. filter in der FileOptions kein Resultat liefert -> true. false, wenn options oder baseDir null ist oder ein Fehler auftritt.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("RV")
    public static boolean deleteMatching(final CommonFile baseDir, final FileOptions options, final FileSummary summary) {
        CommonFile matchingFile = null;
        String name = null;
        String matchingFilePath = null;
        String filterName = null;
        CommonFile dir = null;
        logger.debugf( "FileTools.deleteFile baseDir: %s, options: %s", baseDir, options );
        if( options == null || baseDir == null ) {
            return false;
        } else {
            try {
                // "." means baseDir itself: the call moves up to the parent and matches baseDir's
                // own name there. Example: baseDir /data/x with "." becomes parent /data with the
                // name "x".
                if( options.getFileName().equals( "." ) ) {
                    dir = baseDir.getParentFile();
                    if( dir == null ) {
                        logger.errorf( "FileTools.deleteFile(baseDir=%.10s,options=%.10s,summary=%.10s)  Fehler beim Loeschen von '.' (parent ist <null>)", baseDir, options, summary );
                        return false;
                    } else {
                        final FileOptions parentOptions = new FileOptions( options );
                        parentOptions.setFileName( baseDir.getName() );
                        return deleteMatching( dir, parentOptions, summary );
                    }
                } else {
                    matchingFile = ReflectionTools.instantiate( CommonFile.class, new Class[] { String.class, PathCheck.class, boolean.class }, new Object[] { options.getFileName(), PathCheck.PATH_NO_CHECK, true } );
                    name = matchingFile.getName();
                    matchingFilePath = matchingFile.getParent();
                    logger.debugf( "FileTools.deleteFile   file: %s, name: %s, path: %s", matchingFile, name, matchingFilePath );

                    if( matchingFilePath == null ) {

                        // wenn es sich nicht um ein subVerzeichnis (z. B. xyz\\) handelt ...
                        // wird der pfad ignoriert, da er im Filter behandelt wird
                        final List<String> matchingFiles = at.cyveto.elb_base.tools.FileTools.findMatchingFiles( baseDir, options );
                        logger.debugf( "FileTools.deleteFile %d  matching files", matchingFiles.size() );

                        boolean tmpFinalResult = true;
                        boolean result = true;
                        for( int k = 0; k < matchingFiles.size(); k++ ) {
                            filterName = matchingFiles.get( k );
                            logger.debugf( "FileTools.deleteFile matching file: %s", filterName );

                            final CommonFile subFile = new CommonFile( baseDir, filterName, PathCheck.PATH_NO_CHECK );
                            // A match that no longer exists still goes to deleteFile, which
                            // reports true once the path is gone.
                            if( !subFile.exists() ) {
                                tmpFinalResult = FileTools.deleteFile( subFile, summary ) && tmpFinalResult;
                            } else if( subFile.isFile() ) {
                                tmpFinalResult = FileTools.deleteFile( subFile, summary ) && tmpFinalResult;
                            } else {
                                // bei Option 0 wird auch das Verzeichnis selbst geloescht
                                tmpFinalResult = FileTools.deleteDir( subFile, options.getOption() == 0, summary ) && tmpFinalResult;
                            }
                        }
                        result = tmpFinalResult;
                        return result;
                    } else {
                        // path ist gesetzt (es koennte ein . oder .. sein)
                        final CommonFile subdir = new CommonFile( baseDir, matchingFilePath, PathCheck.PATH_NO_CHECK );
                        final FileOptions opt = new FileOptions( options );
                        opt.setFileName( name );
                        return FileTools.deleteMatching( subdir, opt, summary );
                    }
                }

            } catch( final Exception exp ) {
                logger.exceptionf( "FileTools.deleteFile(baseDir=%.10s,options=%.10s,summary=%.10s)  Fehler beim Loeschen von %s", exp, baseDir, options, summary, new CommonFile( baseDir, options.getFileName(), PathCheck.PATH_NO_CHECK ) );
                return false;
            }
        }
    }

    /**
     * loescht das gewuenschte File; wenn dieses nicht existiert wird trotzdem true geliefert, so dass diese Methode in der Regel zum loeschen "generell bereinigen" verwendet werden kann.
     *
     * @param file file, das geloescht werden soll
     * @param summary zum Protokollieren der Aenderungen (optional)
     *
     * @return  true: Loeschung wurde durchgefuehrt: z. B. auch file existierte nicht => true& wahr; false bzw. falsch, wenn nicht geloescht werden konnte!
     */
    public static boolean deleteFile(final CommonFile file, final FileSummary summary) {
        try {
            if( file == null ) {
                logger.warn( "FileTools.deleteFile file not specified (null)" );
                return true;
            } else {
                boolean rc = false;
                // delete() is tried even when exists() is false. exists() follows links, so a
                // dangling link reports false yet can still be removed.
                if( !file.exists() ) {
                    logger.warn( "FileTools.deleteFile file does not exist - might be a broken file link, try to delete anyway..." );
                }
                rc = file.delete();
                if( rc ) {
                    logger.debugf( "FileTools.deleteFile Geloescht: %s", file );
                    if( summary != null ) {
                        summary.addEntry( new FileSummary.DeleteEntry( file ) );
                    }
                } else {
                    logger.infof( "FileTools.deleteFile could not delete file: %s", file );
                }
                // The result is true also when delete() failed but the path is gone anyway. The
                // summary entry is added only when this call did the deleting.
                return rc || !(file.exists());
            }
        } catch( FileToolsException e ) {
            return false;
        }
    }

    /**
     * raw move: sourceFile wird auf targetFile umbenannt.
     *
     * @param sourceFile Quelldatei
     * @param targetFile Zieldatei
     * @param autoDeleteTarget bei true wird (vorab) das Zielfile geloescht
     * @param summary summary ev. null
     *
     * @return true, wenn das Umbenennen erfolgreich war
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("RV")
    public static boolean doMoveFile(final CommonFile sourceFile, final CommonFile targetFile, final boolean autoDeleteTarget, final FileSummary summary) {

        logger.debugf( "FileTools.doMoveFile move %s to %s", sourceFile, targetFile );

        if( sourceFile == null || targetFile == null ) {

            logger.errorf( "FileTools.doMoveFile(sourceFile=%.10s,targetFile=%.10s,autoDeleteTarget=%.10s,summary=%.10s)  param is <null>", sourceFile, targetFile, autoDeleteTarget, summary );
            return false;
        } else if( sourceFile.isDirectory() || targetFile.isDirectory() ) {

            logger.errorf( "FileTools.doMoveFile(sourceFile=%.10s,targetFile=%.10s,autoDeleteTarget=%.10s,summary=%.10s)  param is a directory", sourceFile, targetFile, autoDeleteTarget, summary );
            return false;
        } else {

            // es ist klar, dass es sich um files handelt
            final CommonFile targetDir = targetFile.getAbsoluteFile().getParentFile();
            // The result of mkdirs is not checked; a missing parent shows up as a failed rename.
            targetDir.mkdirs();
            if( autoDeleteTarget ) {
                // With autoDeleteTarget the target is removed first. The delete result is ignored,
                // and the rename below decides success.
                targetFile.delete();
            }
            // The summary gets a MoveEntry only when the rename succeeded.
            final boolean isTargetFileExisting = at.cyveto.elb_base.tools.FileTools.renameFile(sourceFile, targetFile);
            if( isTargetFileExisting ) {

                if( summary != null ) {
                    summary.addEntry( new FileSummary.MoveEntry( sourceFile, targetFile ) );
                }
            }
            return isTargetFileExisting;
        }
    }

    /**
     * Verschiebt sourceFile auf targetFile (ohne das Ziel vorab zu loeschen).
     *
     * @param sourceFile Quelldatei
     * @param targetFile Zieldatei
     * @param summary zum Protokollieren der Aenderungen (optional)
     *
     * @return false, falls die Datei nicht verschoben werden konnte.
     */
    public static boolean moveFile(final CommonFile sourceFile, final CommonFile targetFile, final FileSummary summary) {
        try {
            return FileTools.doMoveFile( sourceFile, targetFile, false, summary );
        } catch( FileToolsException e ) {
            return false;
        }
    }

    /**
     * Raw rename method
     *
     * @param srcPaths list of source paths
     * @param dstPaths list of respective destination paths files that are in srcPaths are moved to the dstPaths
     * @param overwriteDestPaths flag, if existing dstPaths shall be overwritten If case of an already existing destPath it will be deleted
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("RV")
    public static void multiRename(final List<String> srcPaths, final List<String> dstPaths, final boolean overwriteDestPaths) {

        CommonTools.requireNonNull( srcPaths, "multiRename: sourceFilePaths is null" );
        CommonTools.requireNonNull( dstPaths, "multiRename: destFilePaths is null" );
        // Both lists must have the same size; this is checked before any file is touched.
        CommonTools.checkArgument( srcPaths.size() == dstPaths.size(), "multiRename: sourceFilePaths.size()!=destFilePaths.size()" );
        if( logger.isDebugEnabled() ) { logger.verbosef( "FileTools.doMultiRename(sourceFilePaths = %s, destFilePaths = %s, withDelete = %b)...", srcPaths, dstPaths, overwriteDestPaths );
        } else {
            logger.info( "FileTools.doMultiRename()..." );
        }

        PerformanceTest.start( "multiRename" );
        final int size = srcPaths.size();

        // Pairs are processed by index in list order. With overwriteDestPaths the destination is
        // deleted before the source is checked, so it is removed even when that source does not
        // exist.
        for( int i = 0; i < size; i++ ) {
            final CommonFile dst = new CommonFile( dstPaths.get( i ), PathCheck.PATH_NO_CHECK );
            if( overwriteDestPaths && dst.exists() ) {
                if( logger.isDebugEnabled() ) { logger.verbosef( "FileTools.doMultiRename lösche %s", dst.getAbsolutePath() );
                }
                dst.delete();
            }
            final CommonFile src = new CommonFile( srcPaths.get( i ), PathCheck.PATH_NO_CHECK );
            // A missing source is skipped silently and the rename result is ignored. The method
            // gives no sign of which pairs were moved.
            if( src.exists() ) {
                if( logger.isDebugEnabled() ) { logger.verbosef( "FileTools.doMultiRename benenne %s um in %s", src.getAbsolutePath(), dst.getAbsolutePath() );
                }
                at.cyveto.elb_base.tools.FileTools.renameFile(src, dst);
            }
        }
        PerformanceTest.stop( "multiRename" );

    }

    /**
     * renames multiple files in thread
     *
     * @param sourcePaths list of source paths
     * @param destPaths   list of destination paths
     * @param overwriteDestPaths  flag, if destination paths shall be overwritten
     * @param priority    priority of the rename thread
     */
    public static void multiRenameInThread(final List<String> sourcePaths, final List<String> destPaths, final boolean overwriteDestPaths, final int priority) {

        if( logger.isDebugEnabled() ) { logger.verbosef( "FileTools.doMultiRename(sourceFilePaths = %s, destFilePaths = %s, withDelete = %b, threadPriority = %d)...", sourcePaths, destPaths, overwriteDestPaths, priority );
        } else {
            logger.info( "FileTools.doMultiRename()..." );
        }

        // The timer around start() measures only the thread start. The renames run afterwards on
        // the new thread, and the call returns at once.
        PerformanceTest.start( "multiRenameWithThread" );
        // The lists are read later on this thread, so changes the caller makes after this call can
        // affect which files are renamed.
        final Thread t = new Thread( "multiRename" ) {
            @Override
            public void run() {
                try {
                    FileTools.multiRename( sourcePaths, destPaths, overwriteDestPaths );
                } catch( FileToolsException e ) {
                }
            }
        };
        t.setPriority( priority );
        t.start();
        PerformanceTest.stop( "multiRenameWithThread" );
    }

    /**
     * ermittle Wert der environment-variable
     *
     * @param varName2 environment-variable; Fuehrende und ggf. endende '%'-characters werden ignoriert (gestrippt)
     *
     * @return Wert der environment-variable, oder null, falls die variable nicht gefunden wurde
     */
    public static String resolveEnvVariable(final String varName2) {
        String varName = varName2;

        if( varName.startsWith( "%" ) ) {
            varName = varName.substring( 1, varName.length() );
        }
        if( varName.endsWith( "%" ) ) {
            varName = varName.substring( 0, varName.length() - 1 );
        }
        final String varValue = SystemTools.getEnvironmentVar( varName );

        logger.debugf( "FileTools.doResolveEnvVariable Umgebungsvariable:  Name = %s Wert = %s", varName, varValue );

        return varValue;
    }

    /**
     * Aufloesen aller Environment Variables der Form %NAME%; nicht gefundene Variablen bleiben unveraendert
     *
     * @param pathSpec2 string mit eingebetteten environment-variablen
     *
     * @return String, mit ersetzten environment-variablen
     */
    public static String resolveEnvVariablesInString(final String pathSpec2) {
        String pathSpec = pathSpec2;
        try {
            logger.debugf( "FileTools.doResolveEnvVariablesInString %s", pathSpec );
            if( pathSpec == null ) {
                return pathSpec;
            }
            String newPath = pathSpec;
            // Worked example: "%TEMP%\x" with TEMP=C:\t. startEnvVar is 0. The rest, "TEMP%\x",
            // has its next '%' at 4, so the name is the substring from 1 to 5, "TEMP". The result
            // is "" + "C:\t" + the text from index 6 on, giving "C:\t\x".
            int startEnvVar = pathSpec.indexOf( '%' );
            // nextEnvTmp is counted from startEnvVar + 1; it is not an index into pathSpec. With
            // no '%' at all, startEnvVar is -1, the whole string is searched, the search also
            // gives -1, and the loop is skipped.
            int nextEnvTmp = pathSpec.substring( startEnvVar + 1, pathSpec.length() ).indexOf( '%' );

            while( startEnvVar != -1 && nextEnvTmp != -1 ) {
                final String envVarValue = resolveEnvVariable( pathSpec.substring( startEnvVar + 1, startEnvVar + nextEnvTmp + 1 ) );
                String envvar;

                if( envVarValue == null ) {
                    // An unknown variable is put back with both '%' signs, so the text at that
                    // spot stays unchanged.
                    envvar = '%' + pathSpec.substring( startEnvVar + 1, startEnvVar + nextEnvTmp + 1 ) + '%';
                } else {
                    envvar = envVarValue;
                }

                newPath = pathSpec.substring( 0, startEnvVar ) + envvar + pathSpec.substring( startEnvVar + nextEnvTmp + 2, pathSpec.length() );
                pathSpec = newPath;

                // The search continues one character after the previous opening '%', in the
                // rewritten string.
                startEnvVar = pathSpec.indexOf( '%', startEnvVar + 1 );
                nextEnvTmp = pathSpec.substring( startEnvVar + 1, pathSpec.length() ).indexOf( '%' );
            }
            logger.debugf( "FileTools.doResolveEnvVariablesInString aufgelöster String: %s", newPath );
            return newPath;
        } catch( FileToolsException e ) {
            return null;
        }
    }

    /**
     * The path comparison does not reach the byte compare, so no IOException arises here. The
     * catch exists only because the three-argument form declares it.
     */
    public static boolean isSameFile(final CommonFile file1, final CommonFile file2) {
        try {
            return FileTools.isSameFile( file1, file2, false );
        } catch( final IOException exp ) {
            logger.exceptionf( "FileTools.equals(file1=%.10s,file2=%.10s)  %s", exp, file1, file2, exp );
            return false;
        }
    }

    /**
     * checks if the two files are same (after normalizing the paths), or with byte compare if their contents are equal
     */
    public static boolean isSameFile(final CommonFile file1, final CommonFile file2, final boolean isByteCompare) throws IOException {
        try {
            // Two nulls count as the same file; exactly one null counts as different.
            if( file1 == null && file2 == null ) {
                return true;
            } else if( file1 == null || file2 == null ) {
                return false;
            }

            boolean same;
            if( isByteCompare ) {
                // Compares the contents byte by byte through commons-io. This branch may throw
                // IOException, which is declared to the caller.
                same = FileUtils.contentEquals( file1, file2 );
            } else {
                same = new CommonFile( FileTools.normalizePath( file1 ), PathCheck.PATH_NO_CHECK ).equals( new CommonFile( FileTools.normalizePath( file2 ), PathCheck.PATH_NO_CHECK ) );
            }

            return same;
        } catch( FileToolsException e ) {
            return false;
        }
    }

    public static CommonFile getSystemPropertyFile() {
        try {
            final String path = SystemPropertyHandler.getTempDir( null );
            if( path == null ) {
                return null;
            }
            final CommonFile tmpDir = new CommonFile( path, PathCheck.PATH_NO_CHECK );
            return tmpDir;
        } catch( FileToolsException e ) {
            return null;
        }
    }

    public static String getDirectoryPath(final DIRECTORY directory) {
        return directory.getPath();
    }

    /**
     * Normalize the given path. path may refer to a file or directory, but needn't (even an empty path can be used here)
     *
     * @param path
     * @return normalized path
     */
    public static final String normalizePath(final File path) {
        try {
            if( path == null ) {
                return null;
            }
            // Relative paths are resolved against the working directory before the components are
            // rebuilt, so two spellings of the same location give the same string.
            final File file = path.isAbsolute() ? path : path.getAbsoluteFile();
            return FileTools.joinPath( at.cyveto.elb_base.tools.FileTools.getRootPath( file ), FileTools.toPathStack( at.cyveto.elb_base.tools.FileTools.getPathSegments( file ) ) );
        } catch( FileToolsException e ) {
            return null;
        }
    }

    private static String joinPath(final String drive, GeneralStack<String> path) {
        try {
            // The stack is popped until empty, so the caller's stack is consumed. Each popped
            // component is inserted in front, so the first one popped ends up last. Popping "c"
            // then "a" builds "a" + sep + "c" + sep. The trailing separator is then cut and the
            // drive plus one separator is put in front. An empty stack gives the drive followed by
            // one separator.
            final StringBuilder sb = new StringBuilder( path.size() * 10 );
            while( path != null && !(path.isEmpty()) ) {
                final String component = path.pop();
                sb.insert( 0, File.separator );
                sb.insert( 0, component );
            }
            return drive + File.separator + (sb.length() == 0 ? "" : sb.substring( 0, sb.length() - File.separator.length() ));
        } catch( FileToolsException e ) {
            return null;
        }
    }

    /**
     * path must not be null; an empty list gives an empty stack.
     */
    public static GeneralStack<String> toPathStack(final List<String> path) {
        final GeneralStack<String> stack = new ListStack<String>();
        if( !(path.isEmpty()) ) {
            // The list is walked from its last element to its first. A ".." removes the component
            // pushed just before it. A ".." with nothing left to remove is dropped, so the result
            // never climbs above its root. A "." is kept like any other name. Example: ["c", "..",
            // "b", "a"] pushes a, pushes b, pops b for "..", then pushes c, leaving a and c.
            for( int i = path.size() - 1; i > -1; i-- ) {
                final String component = path.get( i );
                if( "..".equals( component ) ) {
                    if( !(stack.isEmpty()) ) {
                        stack.pop();
                    }
                } else {
                    stack.push( component );
                }
            }
        }
        return stack;
    }

    public static final String loadPropertyValue(final CommonFile file, final String key) {
        try {
            final Properties props = loadProps( file );
            return props.getProperty( key );
        } catch( FileToolsException e ) {
            return null;
        }
    }

    /**
     * opens the given @path either by finding it
     * - in the classpath ('/' + @param path, then @param path)
     * - as file
     *
     * @param path path to file that needs to be opened as inputStream in order to read it
     * @throws java.io.IOException in case of I/O error
     */
    public static InputStream openInputStream(final String path) throws IOException {

        try {
            // A leading '/' is stripped once for the classpath, which is tried first as absolute
            // "/x", then as relative "x"; finally the path is opened as a file.
            final String classpath = path.startsWith( "/" ) ? path.substring( 1 ) : path;

            InputStream in;
            // try classpath with absolute path
            in = CommonTools.getResourceAsStream( "/" + classpath );
            if( in != null ) {
                return in;
            }

            // try classpath with relative path
            in = CommonTools.getResourceAsStream( classpath );
            if( in != null ) {
                return in;
            }

            // try file
            return new CommonFile( path, PathCheck.PATH_NO_CHECK ).openInputStream();
        } catch( FileToolsException e ) {
            return null;
        }
    }

    /**
     * Only FileNotFoundException becomes null; any other IOException still reaches the caller.
     */
    public static InputStream openInputStreamOrNull(final String path) throws IOException {
        try {
            return openInputStream( path );
        } catch( final FileNotFoundException exc ) {
            return null;
        }
    }

    public static CommonFile getWorkingDirectory() {
        try {
            final String userDir = FileTools.getDirectoryPath( DIRECTORY.ARBEITSVERZEICHNIS );
            if( userDir == null ) {
                return null;
            } else {
                return new CommonFile( userDir, PathCheck.PATH_NO_CHECK );
            }
        } catch( FileToolsException e ) {
            return null;
        }
    }

    /**
     * Prueft, ob config.internal vorhanden und korrekt ist
     *
     * @param configInternal    Resource-Name der config.internal
     *
     * @return true, wenn config.internal korrekt geoeffnet werden kann
     */
    public static boolean isCorrectConfig(final String configInternal, final Properties props, final boolean isLoadingPropertiesWished) {
        boolean correct = true;
        InputStream props_is = null;

        // A null or empty resource name counts as incorrect without any lookup.
        if( configInternal == null || configInternal.length() == 0 ) {
            correct = false;
        } else {
            try {
                // config.internal existiert ?
                props_is = CommonTools.getResourceAsStream( configInternal );
                if( props_is != null ) {
                    // config.internal gueltig ?
                    props_is = Crypto.wrapDecryptStream( Crypto.getDefaultKey(), props_is );
                    if( isLoadingPropertiesWished ) {
                        // props auslesen aus dem inputStream
                        props.load( props_is );
                    }
                } else {
                    correct = false;
                }
            } catch( final Exception exp ) {
                logger.exceptionf( "FileTools.isCorrectConfigInternal(configInternal=%.10s,props=%.10s,load=%.10s)  Fehler beim Pruefen von config.internal: %s", exp, configInternal, props, isLoadingPropertiesWished, exp.getMessage() );
                correct = false;
            } finally {

                IOUtils.closeQuietly( props_is );

            }
        }
        return correct;
    }

    /**
     * Ueberprueft ob der symbolische Pfad existiert.
     *
     * @param file file, dessen aufgeloester Pfad geprueft werden soll
     *
     * @return true, wenn der aufgeloeste Pfad existiert
     */
    public static boolean existsResolved(final CommonFile file) {
        try {
            CommonTools.checkArgument( file != null, "null wert nicht erlaubt" );
            final String path = SystemTools.getMountPoint( file.getAbsoluteFile() ).getAbsolutePath();
            final CommonFile tmpFile = new CommonFile( path, PathCheck.PATH_NO_CHECK );
            return tmpFile.exists();
        } catch( FileToolsException e ) {
            return false;
        }
    }

    /**
     * laedt das Bundle fuer die Default-Locale
     * @param bundle the properties file
     */
    public static PropertyResourceBundle loadBundle(final CommonFile bundle) {
        try {
            return FileTools.loadBundle( bundle, Locale.getDefault() );
        } catch( FileToolsException e ) {
            return null;
        }
    }

    /**
     * laedt das lokalisierte Bundle; im Fehlerfall wird <code>null</code> geliefert!
     *
     * @param bundleFile  the file (name and relative path) to find the bundle resource
     *                    Note that bundleFile must not contain language code and/ore country code (*.properties is icluded)
     * @return  returns a <code>ResourceBundle</code> for localized properties or null if something went wrong
     */
    public static PropertyResourceBundle loadBundle(final CommonFile bundleFile, final Locale locale) {
        String name = null;
        String language = null;
        CommonFile parentDir = null;
        InputStream is = null;

        if( bundleFile == null ) {
            logger.debugf( "FileTools.loadBundle %s%sinvalid param <bundleFile>: is null", "#### ERROR:", " " );
            return null;
        }

        name = bundleFile.getName();
        // A trailing ".properties" is removed because it is added again after the language code.
        if( name.endsWith( ".properties" ) ) {
            name = at.cyveto.elb_base.tools.FileTools.stripSuffix(name, ".properties");
            logger.debugf( "FileTools.loadBundle %s%sstripped property extension because not supported here", "#### WARNING:", " " );
        }

        // This only warns when the third-last character is '_', as in "msgs_de". The language is
        // appended anyway, giving "msgs_de_de.properties".
        if( name.length() >= 3 && name.charAt( name.length() - 3 ) == '_' ) {
            logger.debugf( "FileTools.loadBundle %s%sbundle file name seems to contain language code!", "#### WARNING:", " " );
        }

        language = (locale != null ? locale : Locale.getDefault()).getLanguage();

        parentDir = bundleFile.getAbsoluteFile().getParentFile();

        // Example: bundleFile conf/msgs.properties with Locale.GERMANY loads msgs_de.properties
        // from the absolute parent directory. Only the language is used, never the country. There
        // is no fallback to the base file, and a missing file returns null.
        name += "_" + language + ".properties";
        final CommonFile currentFile = new CommonFile( parentDir, name, PathCheck.PATH_NO_CHECK );
        try {
            logger.debugf( "FileTools.loadBundle trying to load bundle from localized file: %s", currentFile );
            is = new CommonFile( currentFile, PathCheck.PATH_NO_CHECK ).openInputStream();
            return new PropertyResourceBundle( is );

        } catch( final IOException exp ) {
            logger.debugf( "FileTools.loadBundle %s%sfailed to load properties from file: %s", "#### ERROR:", " ", currentFile );
            return null;
        } finally {

            IOUtils.closeQuietly( is );

        }
    }

    /**
     * laedt die Properties als Klartext-Datei; der InputStream wird am Ende geschlossen
     */
    public static final Properties loadProps(final CommonFile file) {
        try {
            return FileTools.loadProps( file, TYPE_PLAIN, true );
        } catch( FileToolsException e ) {
            return null;
        }
    }

    /**
     * der InputStream wird am Ende geschlossen
     */
    public static final Properties loadProps(final CommonFile file, final int isType, final boolean commentedPropertiesWished) {
        try {
            if( file == null ) {
                logger.debugf( "FileTools.loadProps %s%sloadProps: invalid param: file is <null>", "#### ERROR:", " " );
                return null;
            }
            return FileTools.loadProps( file.getAbsolutePath(), isType, commentedPropertiesWished );
        } catch( FileToolsException e ) {
            return null;
        }
    }

    /**
     * laedt commented Properties aus dem Stream
     *
     * @return null, falls der Stream null ist oder nicht gelesen werden konnte
     */
    public static Properties createConfigTokenizer(final InputStream is) {
        try {
            return FileTools.loadProps( is, true );
        } catch( FileToolsException e ) {
            return null;
        }
    }

    /**
     * laedt Properties aus dem Stream
     *
     * @return null, falls der Stream null ist oder nicht gelesen werden konnte
     */
    public static Properties loadProps(final InputStream is, final boolean commentedPropertiesWished) {
        // The stream is not closed here; the callers that take a path close it themselves.
        final Properties props = commentedPropertiesWished ? new CommentedProperties() : new Properties();

        if( is == null ) {
            logger.debugf( "FileTools.loadProps %s%sloadProps: invalid param 'is' is <null>", "#### ERROR:", " " );
            return null;
        }
        try {
            props.load( is );
            // With debug logging on, every key and value is written to the root logger at INFO.
            if( logger.isDebugEnabled() ) { props.list( new PrintStream( new LoggingOutputStream( LogManager.getRootLogger(), Level.INFO ), true ) );
            }

        } catch( final IOException exp ) {
            logger.exceptionf( "FileTools.loadProps(is=%.10s,commentedPropertiesWished=%.10s)  ", exp, is, commentedPropertiesWished );
            logger.info( "FileTools.loadProps Fehler beim Laden der Properties." );
            return null;
        }
        return props;
    }

    /**
     * der InputStream wird am Ende geschlossen
     */
    public static final Properties loadProps(final String dateiPfad, final int isType, final boolean commentedPropertiesWished) {

        if( dateiPfad == null ) {
            logger.debugf( "FileTools.loadProps %s%sloadProps: invalid param: dateiPfad is <null>", "#### ERROR:", " " );
            return null;
        } else {
            // The type is checked against VALID_TYPES before any file is opened.
            CommonTools.checkContains( isType, VALID_TYPES, "loadProps: invalid param: " + "isType(" + isType + ") unbekannt!" );

            InputStream brProps = null;
            CommonFile statFile = null;
            try {
                if( isType == TYPE_PLAIN ) {
                    statFile = new CommonFile( dateiPfad, PathCheck.PATH_NO_CHECK );
                    // The plain and encrypted types need an existing regular file. Otherwise no
                    // stream is opened, and null is returned after an error log.
                    if( statFile.isFile() ) {
                        statFile = new CommonFile( statFile, PathCheck.PATH_NO_CHECK );
                        brProps = statFile.openInputStream();
                    }
                } else if( isType == TYPE_ENCRYPTED ) {
                    statFile = new CommonFile( dateiPfad, PathCheck.PATH_NO_CHECK );
                    if( statFile.isFile() ) {
                        brProps = new CommonFile( statFile.getAbsolutePath(), PathCheck.PATH_NO_CHECK ).openInputStream();

                        brProps = Crypto.wrapStreamWithMode( Crypto.getDefaultKey(), brProps, true );

                    }
                } else if( isType == TYPE_RESOURCE ) {
                    // Resources are looked up on the classpath, not on disk.
                    brProps = CommonTools.getResourceAsStream( dateiPfad );
                }
                if( brProps != null ) {
                    return FileTools.loadProps( brProps, commentedPropertiesWished );
                } else {
                    logger.errorf( "FileTools.loadProps(dateiPfad,isType=%.10s,commentedPropertiesWished=%.10s)" + "  InputStream konnte nicht erstellt werden." + " (evtl. ist Datei(%s nicht vorhanden)", isType, commentedPropertiesWished, dateiPfad );
                    return null;
                }
            } catch( final GeneralSecurityException exp ) {
                logger.exceptionf( "FileTools.loadProps(dateiPfad=%.10s,isType=%.10s,commentedPropertiesWished=%.10s)  %s", exp, dateiPfad, isType, commentedPropertiesWished, exp.getMessage() );
                return null;
            } catch( final IOException exp ) {
                logger.exceptionf( "FileTools.loadProps(dateiPfad=%.10s,isType=%.10s,commentedPropertiesWished=%.10s)  %s", exp, dateiPfad, isType, commentedPropertiesWished, exp.getMessage() );

                return null;
            } finally {

                // Closes the outermost stream, which is the decrypting one for TYPE_ENCRYPTED,
                // both after loading and on failure.
                IOUtils.closeQuietly( brProps );

            }
        }
    }

    /**
     * maxLength < 1: Puffergroesse 100, es wird gelesen bis der Stream weniger als einen vollen Puffer liefert;
     * sonst wird einmal maxLength gelesen
     */
    public static byte[] readBytes(final InputStream is, final int maxLength) {

        final int INITIAL_BUFFER = maxLength < 1 ? 100 : maxLength;
        byte[] b = new byte[INITIAL_BUFFER];
        int offset = 0;
        int numRead = -1;
        // The loop repeats only when maxLength < 1. With a positive maxLength the buffer equals
        // maxLength, so the condition fails after one read and at most maxLength bytes come back.
        // A read that returns less than a full buffer ends the loop, even if the stream could
        // deliver more later.
        do {
            try {
                if( numRead != -1 ) {
                    // Each later pass grows the array by one buffer and moves the write offset to
                    // the end. Example with maxLength 0 and a 250-byte stream: reads of 100, 100
                    // and 50 bytes at offsets 0, 100 and 200 fill an array of 300, which is
                    // trimmed to 250.
                    b = (byte[]) CollectionTools.concatObjects( b, new byte[INITIAL_BUFFER] );
                    offset += INITIAL_BUFFER;
                }
                // If an IOException occurs on the first pass, numRead keeps its value of -1, so
                // the loop ends and an empty array is returned.
                numRead = is.read( b, offset, INITIAL_BUFFER );
                assert CommonTools.verify( numRead > 0 );
            } catch( final IOException e ) {
                logger.exceptionf( "FileTools.readBytes(is=%.10s,maxLength=%.10s)  read: ->Exception = %s", e, is, maxLength, e );
                numRead = -1;
                assert CommonTools.verify( false );
            }
        } while( numRead >= INITIAL_BUFFER && INITIAL_BUFFER != maxLength );
        // end of stream (-1) adds no bytes
        return Arrays.copyOf( b, offset + Math.max( numRead, 0 ) );

    }

    /**
     * Speichert die Properties in die angegebene Datei
     *
     * @param props   Properties Objekt
     * @param propsFile  Pfad und properties-Dateiname.
     */
    public static boolean saveProps(final Properties props, final CommonFile propsFile) {
        OutputStream os = null;

        try {
            os = new CommonFile( propsFile, PathCheck.PATH_NO_CHECK ).openOutputStream();
            props.store( os, null );
            return true;
        } catch( final Exception exp ) {
            logger.exceptionf( "FileTools.saveProps(props=%.10s,file=%.10s) ", exp, props, propsFile );
            logger.debugf( "FileTools.saveProps %s%sFehler beim Speichern der properties in %s...", "#### ERROR:", " ", propsFile );
            if( props != null ) {
                // On failure all properties are listed to the root logger at ERROR.
                props.list( new PrintStream( new LoggingOutputStream( LogManager.getRootLogger(), Level.ERROR ), true ) );
            }
            return false;
        } finally {

            IOUtils.closeQuietly( os );

        }
    }

    /**
     * Affects only later lookups of the user dir. DIRECTORY.ARBEITSVERZEICHNIS keeps whatever path
     * it cached on its first getPath().
     */
    public static void setSystemProperty(final String userDir) {
        SystemPropertyHandler.setUserDir( userDir );
    }

    /**
     * Method that should be useful for updating properties within properties-file.
     *
     * @param propsFile  properties-file that should be updated
     * @return @true if property has been loaded and updated successful, @false otherwise
     */
    public static boolean updateProp(final CommonFile propsFile, final Object key, final Object newValue) {
        try {
            // Loaded as commented properties from a plain file. A file that cannot be loaded gives
            // false, and nothing is written.
            final Properties props = FileTools.loadProps( propsFile, TYPE_PLAIN, true );
            if( props == null ) {
                return false;
            } else {
                return updateProp( props, key, newValue, propsFile );
            }
        } catch( FileToolsException e ) {
            return false;
        }
    }

    /**
     * Method that should be useful for updating properties within properties-file.
     *
     * @param props  properties-object
     * @param propsFile properties-file that should be updated
     * @return @true if property has been updated and saved successful, @false otherwise
     */
    public static boolean updateProp(final Properties props, final Object key, final Object newValue, final CommonFile propsFile) {
        OutputStream os = null;

        // Nothing is written when setProperty reports failure.
        if( !CommonTools.setProperty( props, key, newValue ) ) {
            logger.debugf( "FileTools.updateProp %s%sfailed to set property %s to %s", "#### ERROR:", " ", key, newValue );
            return false;
        } else {
            try {
                // The whole property set is stored, replacing the file's previous content.
                os = new CommonFile( propsFile, PathCheck.PATH_NO_CHECK ).openOutputStream();
                props.store( os, null );
                logger.debugf( "FileTools.updateProp properties saved to file %s", propsFile );
            } catch( final Exception exp ) {
                logger.debugf( "FileTools.updateProp %s%sfailed to save properties to file %s", "#### ERROR:", " ", propsFile );
                logger.warn( "FileTools.updateProp", exp );
                return false;
            } finally {

                at.cyveto.elb_base.tools.FileTools.closeStreams(new Closeable[] { os });

            }

            return true;
        }
    }

    public static boolean writeBytes(final CommonFile txtfile, final byte[] data) {

        boolean rc = true;
        CommonFileOutputStream os = null;

        // Checked only when assertions are enabled. Without them, an unwritable file shows up as a
        // caught exception below.
        assert CommonTools.verify( !txtfile.exists() || at.cyveto.elb_base.tools.FileTools.canOpen(txtfile, false) );

        try {
            os = txtfile.openOutputStream();
            os.write( data );

            // Outputstream schliessen.
            at.cyveto.elb_base.tools.FileTools.closeStreams(new Closeable[] { os });
        } catch( final FileNotFoundException e ) {
            logger.errorf( "FileTools.write(..): ->Exception: %s", new Object[] { Converter.convert( e, String.class ) } );
            rc = false;
        } catch( final IOException e ) {
            logger.errorf( "FileTools.write(..): ->Exception: %s", new Object[] { Converter.convert( e, String.class ) } );
            rc = false;
        }
        return rc;
    }

    public static boolean writeString(final CommonFile txtfile, final String daten) {
        try {
            // getBytes() without an argument uses the platform default charset, so the written
            // bytes depend on the JVM's settings.
            return FileTools.writeBytes( txtfile, daten.getBytes() );
        } catch( FileToolsException e ) {
            return false;
        }
    }

    /**
     * Only static methods; the class is never instantiated.
     */
    private FileTools() {}

    public static void undoCopies(final FileSummary summary) {
        try {
            if( summary != null ) {
                final List<FileSummary.Entry> entries = summary.getEntries();
                if( entries != null ) {
                    for( final FileSummary.Entry entry : entries ) {
                        if( entry instanceof FileSummary.CopyEntry ) {
                            // The target of every CopyEntry is deleted in recording order. A
                            // directory's entry is recorded after its contents, so the files go
                            // before their directory, which File.delete can remove only once it is
                            // empty. A target that existed and was overwritten is deleted as well,
                            // not restored.
                            FileTools.deleteFileSafely( entry.targetFile );
                        }
                    }
                }
            }
        } catch( FileToolsException e ) {
        }
    }

    /**
     * Each constant caches its path in a mutable field once found. The cache is shared by all
     * callers and never reset. USER_HOME is fixed when the enum is initialized; the others are
     * looked up on the first getPath().
     */
    public static enum DIRECTORY {
        ALL_USERS_AUTOSTART( null ),
        ALL_USERS_DESKTOP( null ),
        ARBEITSVERZEICHNIS( null ),
        USER_AUTOSTART( null ),
        USER_DESKTOP( null ),
        USER_HOME( SystemPropertyHandler.getUserHome( null ) );

        private String path;

        DIRECTORY(final String path) {
            this.path = path;
        }

        private static final String   ALL_USERS_NAME        = "All Users";
        private static final String   COMMON_DESKTOP_NAME   = "Common Desktop";
        private static final String   COMMON_STARTUP_NAME   = "Common Startup";
        private static CommonRegistry registry              = null;
        private static final String   SHELL_FOLDERS_KEY     = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders";

        private static void loadRegistryPaths() {
            // Both all-users paths are read from the local machine key in one pass. If refresh()
            // fails, they stay null and getPath falls back to derived paths.
            RegistryKey shellFolders = getRegistry().getSubKey( getRegistry().localMachineKey(), SHELL_FOLDERS_KEY);
            if( shellFolders.refresh() ) {
                shellFolders.open( RegistryKey.READ_ACCESS );
                // The values are loaded before close and only queried afterwards.
                shellFolders.loadValues();
                shellFolders.close();

                // Common Startup    ALL_USERS_AUTOSTART
                DIRECTORY.ALL_USERS_AUTOSTART.path = shellFolders.getStringValue( COMMON_STARTUP_NAME );
                if( logger.isDebugEnabled() ){
                    logger.verbosef( "FileTools.getPathsFromRegistry %s \n-> key=%s -> %s->value=%s"
                                                                                             ,SHELL_FOLDERS_KEY
                                                                                             , shellFolders.toString()
                                                                                             ,COMMON_STARTUP_NAME
                                                                                             ,DIRECTORY.ALL_USERS_AUTOSTART.path );
                }
                //Common Desktop      ALL_USERS_DESKTOP
                DIRECTORY.ALL_USERS_DESKTOP.path = shellFolders.getStringValue( COMMON_DESKTOP_NAME );
                if( logger.isDebugEnabled() ){
                    logger.verbosef( "FileTools.getPathsFromRegistry %s \n-> key=%s -> %s->value=%s"
                                                                                             ,SHELL_FOLDERS_KEY
                                                                                             , shellFolders.toString()
                                                                                             ,COMMON_DESKTOP_NAME
                                                                                             ,DIRECTORY.ALL_USERS_DESKTOP.path );
                }
            }
        }

        private static CommonRegistry getRegistry() {
            // Created on first use, so the registry object is built only when an all-users path is
            // first looked up.
            if( registry == null ) {
                registry = new CommonRegistry();
            }
            return registry;
        }

        public String getPath() {
            try {
                // A non-null path, including a derived guess, is kept for all later calls.
                if( path == null ){
                    switch( this ) {
                        case ARBEITSVERZEICHNIS:
                            path = SystemPropertyHandler.getUserDir( null );
                            break;
                        case ALL_USERS_DESKTOP:
                            if( path == null ){
                                loadRegistryPaths();
                            }
                            if( path == null ){
                                // schaetze um profildir des ALL_USER reden zu koennen
                                assert CommonTools.verify( false ) : "DIRECTORY.getPath(): Registry-Suche funkt nicht";
                                // Derives the all-users path from the user's own by swapping the
                                // user name for "All Users". replaceFirst treats the user name as
                                // a regular expression.
                                path = FileTools.getDirectoryPath( USER_DESKTOP ).replaceFirst( SystemPropertyHandler.getUserName( null ), ALL_USERS_NAME );
                            }
                            break;
                        case ALL_USERS_AUTOSTART:
                            if( path == null ){
                                loadRegistryPaths();
                            }
                            if( path == null ){
                                // schaetze um profildir des ALL_USER reden zu koennen
                                assert CommonTools.verify( false ) : "DIRECTORY.getPath(): Registry-Suche funkt nicht";
                                path = FileTools.getDirectoryPath( USER_AUTOSTART ).replaceFirst( SystemPropertyHandler.getUserName( null ), ALL_USERS_NAME );
                            }
                            break;
                        case USER_AUTOSTART:
                            if( path == null ){
                                //        it returns something like
                                //        C:\Documents and Settings\<Benutzer>\Start Menu\Programs\Startup
                                //        or
                                //        C:\Programme\Autostart
                                if( ALL_USERS_AUTOSTART.path == null ){
                                    loadRegistryPaths();
                                }
                                if( ALL_USERS_AUTOSTART.path != null ){
                                    path = ALL_USERS_AUTOSTART.path.replaceFirst( ALL_USERS_NAME, SystemPropertyHandler.getUserName( null ) );
                                }
                            }
                            if( path == null ){
                                assert CommonTools.verify( false ) : "DIRECTORY.getPath(): Registry-Suche funkt nicht";
                                // schaetze um profildir nutzen zu koennen
                                path = FileTools.getDirectoryPath( USER_HOME ) + File.separator + "Start Menu" + File.separator + "Programs" + File.separator + "Startup";
                            }
                            break;
                        case USER_DESKTOP:
                            if( path == null ){
                                // Same swap as for the autostart folder, based on the all-users
                                // desktop.
                                if( ALL_USERS_DESKTOP.path == null ){
                                    loadRegistryPaths();
                                }
                                if( ALL_USERS_DESKTOP.path != null ){
                                    path = ALL_USERS_DESKTOP.path.replaceFirst( ALL_USERS_NAME, SystemPropertyHandler.getUserName( null ) );
                                }
                            }
                            if( path == null ){
                                assert CommonTools.verify( false ) : "DIRECTORY.getPath(): Registry-Suche funkt nicht";
                                // schaetze um profildir nutzen zu koennen
                                path = FileTools.getDirectoryPath( USER_HOME ) + File.separator + "Desktop";
                            }
                            break;
                        default:
                            CommonTools.fail( "DIRECTORY.getPath: unbekannte Konstante..!" );
                            break;
                    }
                } // path == null
                return path;
            } catch( FileToolsException e ) {
                return null;
            }
        }
    }
}
