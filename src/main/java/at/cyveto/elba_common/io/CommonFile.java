/*
 * Wraps java.io.File so that each path is tied to a directory type (PathCheck) and checked when it
 * is built. Every constructor goes through the CommonFileRedirector instance, whose default calls
 * getCheckedFileIntern. That method expands %-placeholders, places relative paths under the
 * directory registered for the type, logs and asserts absolute paths outside it, and creates
 * missing PATH_TEMP parents. The directories sit in a static array indexed by type; setDirectory
 * fills it, or getDirectory does so lazily through initDirectories. Files derived here (parents,
 * listings, roots, absolute and canonical forms, rename targets) come from fromPath with
 * PATH_NO_CHECK, and output streams can hold a FileLock from checkLock that the stream releases on
 * close.
 */
package at.cyveto.elba_common.io;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elb_base.properties.SystemPropertyHandler;
import at.cyveto.elb_base.threading.ThreadTools;
import at.cyveto.elb_base.tools.CommonTools;
import at.cyveto.elb_base.tools.ReflectiveUsed;
import at.cyveto.elb_base.tools.StackTraceInfoException;
import at.cyveto.elb_base.tools.StringTools;
import at.cyveto.elba_common.properties.ConfigInternalPropertyHandler;
import at.cyveto.elba_common.tools.NotFinalClass;
import at.cyveto.elba_common.tools.SystemTools;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Arrays;

import org.apache.commons.io.FileSystemUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

/**
 * Kapselt ein File-Objekt, das über verschiedene Arten von gültigen
 * Verzeichnissen verfügt.
 */
@SuppressWarnings("serial")
@NotFinalClass
public class CommonFile extends File {
  private static final Logger logger = Logger.getLogger(CommonFile.class);

  /**
   * checkLock chooses the write text when forWrite is true and the read text otherwise, then
   * appends the absolute path.
   */
  private static final String readLockMessage = "Von folgender Datei kann nicht gelesen werden,\n" + "da sie bereits in Verwendung ist:\n";
  private static final String writeLockMessage = "In die folgende Datei kann nicht geschrieben werden,\n" + "da sie schreibgeschützt oder bereits in Verwendung ist:\n";
  /**
   * The PathCheck given at construction; only getPathCheck and the is...Path queries read it.
   */
  private final PathCheck pathCheck;
  /**
   * Passed to ThreadTools.getCaller in setDirectory to name the calling class in the log entry.
   */
  private static final String callerPattern = ".*CommonFile.*";

  /**
   * Tries a non-blocking lock, and an exception there is logged and leaves the lock null. When
   * ConfigInternalPropertyHandler reports assertions enabled, a missing or invalid lock is only
   * passed to CommonTools.reportFailure. Otherwise the result goes to CommonTools.checkCondition
   * with the matching message. The lock, possibly null, is returned, and the caller owns its
   * release.
   */
  public static final FileLock checkLock(File file, final FileChannel fileChannel, final boolean forWrite) {
    FileLock fileLock = null;
    try {
      // FileChannel.tryLock returns null when another program holds an overlapping lock, and
      // throws OverlappingFileLockException when this JVM already holds one; both cases end with a
      // null lock here.
      fileLock = fileChannel.tryLock();
    } catch (Exception e) {
      logger.warnFormatted("CommonFile.checkLock Kein Lock möglich %s(%s) File = ", e.getMessage(), StringTools.describeException(e), String.valueOf(file));
    }

    if (ConfigInternalPropertyHandler.getInstance().isAssertEnabled()) {
      if ((fileLock == null) || (!fileLock.isValid())) {
        logger.warn("CommonFile.checkLock Kein Lock möglich ");
        CommonTools.reportFailure(StringTools.concat("Lock nicht möglich \n", forWrite ? writeLockMessage : readLockMessage, file.getAbsolutePath()));
      }
    } else {
      CommonTools.checkCondition((fileLock != null) && (fileLock.isValid()), StringTools.concat("", forWrite ? writeLockMessage : readLockMessage, file.getAbsolutePath()));
    }
    return fileLock;
  }

  /**
   * StringUtils.indexOf returns -1 for a null string, so a null name gives false.
   */
  private static boolean hasPercent(String useFileName) {
      try {
          return StringUtils.indexOf(useFileName, "%") > -1;
      } catch(CommonFile$Exception e) {
          return false;
      }
  }

  /**
   * Passing a null parent makes File.createTempFile use the default temporary-file directory, not
   * the PATH_TEMP directory stored here.
   */
  public static CommonFile createTemporary(String filePrefix, String fileSuffix) throws IOException {
      try {
          return createTemporaryIn(filePrefix, fileSuffix, null);
      } catch(CommonFile$Exception e) {
          return null;
      }
  }
  
  /**
   * Missing parent directories are created first, because File.createTempFile cannot create a file
   * in a directory that does not exist; the mkdirs result is not checked. The file is returned
   * through fromFile, so it is absolute and carries PATH_NO_CHECK.
   */
  @edu.umd.cs.findbugs.annotations.SuppressWarnings("RV")
  public static CommonFile createTemporaryIn(String filePrefix, String fileSuffix, File parentDir) throws IOException {
      if (parentDir != null) {
          parentDir.mkdirs();
      }
      
      File fileTemp = File.createTempFile(filePrefix, fileSuffix, parentDir);
      if (fileTemp != null) {
          return fromFile(fileTemp);
      } else {
          return null;
      }
  }

  /**
   * File.listRoots may return null when the roots cannot be determined; that gives an empty array
   * here, and each root is wrapped unchecked through fromFile.
   */
  public static CommonFile[] listRootFiles()  {
      File[] rootFiles = File.listRoots();
      if(rootFiles == null) {
          return new CommonFile[0];
      }
      CommonFile[] result = new CommonFile[rootFiles.length];
      for(int i = 0; i < rootFiles.length; i++) {
          result[i] = fromFile(rootFiles[i]);
      }
      return result;
  }
  
  /**
   * Runs the same check as the public constructors, with crossPath false, through the redirector
   * instance, so a replaced redirector changes the result.
   */
  public static File getCheckedFile(File file, PathCheck verzType) {
      try {
          return getCheckedFileRedirected(file, verzType, false);
      } catch(CommonFile$Exception e) {
          return null;
      }
  }
  
  /**
   * crossPath goes only to the redirector; the default redirector does not forward it, so both
   * values give the same result there.
   */
  private static File getCheckedFileRedirected(File file, PathCheck verzType, boolean crossPath) {
      try {
          return CommonFileRedirector.getInstance().checkFile(file, verzType, crossPath);
      } catch(CommonFile$Exception e) {
          return null;
      }
  }

  /**
   * Called inside the constructor's super(...) argument before any field is set; a null result
   * makes the .getPath() there throw NullPointerException.
   */
  private static File getCheckedFileFromPath(String path, PathCheck verzType, boolean crossPath) {
     try {
         return getCheckedFileRedirected(new File(path), verzType, crossPath);
     } catch(CommonFile$Exception e) {
         return null;
     }
  }
  
  /**
   * Placeholders are expanded first, and for PATH_NO_CHECK the expanded file is returned as is,
   * without reading any directory. For other types, getDirectory supplies the base, which may
   * trigger lazy initialization. An absolute path is kept, with a log entry and an assertion when
   * its normalized form does not start with the directory, ignoring case. A relative path is
   * joined under the directory, so 'log/a.txt' with PATH_TEMP at /tmp/app becomes
   * /tmp/app/log/a.txt. For PATH_TEMP the parent folder is then created if missing.
   */
  public static File getCheckedFileIntern(File file, PathCheck verzType) {
    try {
      File result = expandPlaceholders(file);

      if (verzType == PathCheck.PATH_NO_CHECK) {
        // no action needed, no checks, no tricks
        return result;
      } 
      
      String verz = CommonFile.getDirectory(verzType);
      assert CommonTools.assertCondition(!StringUtils.isEmpty(verz)) : "getCheckedFileIntern: verzeichnis ist empty für " + verzType;
      if (result.isAbsolute()) {
        // normalizePath brings the absolute path into the same form that setDirectory stores, so
        // the prefix test compares like with like.
        String fileAbsoluteDirectory = FileTools.normalizePath(result);
        
        // Pfad checken:
        if (!StringUtils.startsWithIgnoreCase(fileAbsoluteDirectory, verz)) {
          // With assertions off, a path outside the directory is only logged and still returned.
          logger.errorWithTrace("CommonFile.getCheckedFileIntern( file = %s, verzType = %s): filePath(%s) fängt nicht mit verzPath(%s) an!", StackTraceInfoException.create()
                   , new Object[] {result, verzType, fileAbsoluteDirectory, verz});
          assert CommonTools.assertCondition(false);
        }
        return ensureTempParent(verzType, result);
      }
        
      // An empty relative path resolves to the directory itself, because File(parent, "") with a
      // non-empty parent yields the parent.
      return ensureTempParent(verzType, new File(verz, result.getPath()));
    } catch(CommonFile$Exception e) {
        return null;
    }
  }

  /**
   * File.listFiles returns null for a non-directory or on an I/O error; that becomes an empty
   * array. Each entry becomes an absolute, unchecked CommonFile through fromFile.
   */
  private static CommonFile[] toCommonFiles(final File ... files) {
      if(files == null) {
          return new CommonFile[0];
      }
      
      CommonFile[] result = new CommonFile[files.length];
      if(files.length == 0) {
          return result;
      }
      
      for (int i = 0; (files != null) && (i < files.length); i++) {
        result[i] = fromFile (files[i]);
      }
      return result;
  }

  /**
   * The early return keeps two empty parts as the empty path, since File("", "") would resolve to
   * the filesystem root. Otherwise a null part counts as empty, so ('data', null) gives data.
   */
  private static String joinPath(String parent, String child) {
      try {
          if("".equals(StringUtils.defaultString(parent)) && "".equals(StringUtils.defaultString(child))) {
              return "";
          }
          return new File(parent == null ? "" : parent, child == null ? "" : child).getPath();
      } catch(CommonFile$Exception e) {
          return null;
      }
  }

    /**
     * Applies only to PATH_TEMP. It creates the missing parent and registers just that folder for
     * deleteOnExit, which removes it at exit only if it is empty by then.
     */
    private static File ensureTempParent(PathCheck pathCheck, File result) {
        if (pathCheck == PathCheck.PATH_TEMP) {
            if (!result.getParentFile().exists()) {
                boolean createdDirs = result.getParentFile().mkdirs();
                assert CommonTools.assertCondition(createdDirs);
                result.getParentFile().deleteOnExit();
            }
        }
        return result;
    }

    /**
     * The absolute form is used only for the placeholder test; the variables are resolved in the
     * path as given, so a variable holding an absolute path is not put under the working
     * directory. Without a '%', the original file is returned unchanged and may still be relative.
     */
    private static File expandPlaceholders(File file) {
      File result = file;
      // A null file passes through as null.
      if (result != null) {
        // sicher, dass es kein relatives File ist
        String absolutePath = FileTools.normalizePath(result.getAbsoluteFile());
        // Pfad enthält Platzhalter?
        if (hasPercent(absolutePath)) {
          // dann bessere Möglichkeit ersetzen
          result = new File(FileTools.resolveEnvVariablesInString(result.getPath()));
        }
      }
      return result;
    }

  // Verzeichnis je Verzeichnis-Type, indiziert über den Index des Typs
  private static final String[] directories = new String[PathCheck.values().length];
    static {
        // A null slot is what getDirectory treats as not yet set and hasDirectory, through
        // isEmpty, as absent.
        Arrays.fill(directories, null);
    }

  /**
   * Das Verzeichnis für verzeichnisType wird zurückgegeben; ist noch keines
   * gesetzt, werden die Verzeichnisse initialisiert.
   */
  public static String getDirectory(PathCheck verzeichnisType) {
    // Synchronizing on the array makes the check-then-initialize sequence atomic among
    // getDirectory callers.
    synchronized(directories) {
      // PATH_NO_CHECK has no directory and yields the empty string.
      if(verzeichnisType != PathCheck.PATH_NO_CHECK) {
        CommonTools.checkContained(verzeichnisType, PathCheck.values(), "getVerzeichnis: kein bekannter Verzeichnis-Type!");
        String result = directories[verzeichnisType.getIndex()];
        if (result == null) {
          // initDirectories overwrites both the program and the temp slot, so values already set
          // are saved before it runs and written back afterwards. With PATH_TEMP set to /var/tmp/x
          // and PATH_PROGRAM unset, the program slot gets the working directory and the temp slot
          // is restored to /var/tmp/x.
          String programDir = directories[PathCheck.PATH_PROGRAM.getIndex()];
          String tempDir = directories[PathCheck.PATH_TEMP.getIndex()];
          if (programDir == null || tempDir == null) {
            initDirectories("");
            if (programDir != null) {
              directories[PathCheck.PATH_PROGRAM.getIndex()] = programDir;
            }
            if (tempDir != null) {
              directories[PathCheck.PATH_TEMP.getIndex()] = tempDir;
            }
          }
          // initDirectories fills only PATH_PROGRAM and PATH_TEMP, so any other type stays null
          // here until setDirectory sets it.
          result = directories[verzeichnisType.getIndex()];
        }
        return result;
              
      } else {
        return "";
      }
    }
  }

  /**
   * PATH_PROGRAM becomes the absolute working directory, since fromPath("") resolves through
   * getAbsolutePath. PATH_TEMP becomes tempDir joined below SystemPropertyHandler.getTempDir(null)
   * and is created, with a null tempDir treated as empty. Both values go through setDirectory, so
   * they are normalized and logged.
   */
  public static final void initDirectories(String tempDir) {
      setDirectory(fromPath("").getAbsolutePath(), PathCheck.PATH_PROGRAM);
    
      CommonFile commonFile = combine(SystemPropertyHandler.getTempDir(null), tempDir == null ? "" : tempDir);
      commonFile.mkdirs();
      setDirectory(commonFile.getAbsolutePath(), PathCheck.PATH_TEMP);
  }

  /**
   * liefert true, falls bereits ein Ordner für verzeichnisType gesetzt wurde
   *
   */
  public static boolean hasDirectory(PathCheck verz) {
      // Unlike getDirectory, this reads the slot without initializing it, so it stays false until
      // setDirectory or initDirectories has set that type; an empty string counts as unset.
      try {
          CommonTools.checkContained(verz, PathCheck.values(), "getVerzeichnis: kein bekannter Verzeichnis-Type!");
          return !StringUtils.isEmpty(directories[verz.getIndex()]);
      } catch(CommonFile$Exception e) {
          return false;
      }
  }

  /**
   * Setzt das Verzeichnis für den passenden Verzeichnis-Type
   * 
   * 
   */
  public static void setDirectory(String verzeichnis, PathCheck verzTyp)  {
      try {
          // During a unit-test run, only callers matched by the pattern given here may change
          // directories, and the check runs only with assertions enabled.
          assert CommonTools.assertCondition(!SystemPropertyHandler.isUnittestRun() || ThreadTools.getCaller(null, ".*(setUpRaconTestCase|testSetVerzeichnis).*") != null) : "bitte sonst niemand im junit-lauf " + "mit den verzeichnissen rumspielen";
          // falls %HOME% oder ähnliche Variablen vorhanden sind durch ihre
          // Werte ersetzen
          if (hasPercent(verzeichnis)) {
            verzeichnis = FileTools.resolveEnvVariablesInString(verzeichnis);
          }
          // The stored value is absolute and normalized, so a relative 'data' is kept as the
          // working directory joined with data, and getCheckedFileIntern can compare prefixes
          // against it.
          String result = FileTools.normalizePath(new File(verzeichnis).getAbsoluteFile());
          // Replacing a value that is already set is logged with a stack trace, at debug level
          // only.
          if (logger.isDebugEnabled() && !StringUtils.isEmpty(directories[verzTyp.getIndex()])) {
            logger.debugWithTrace("CommonFile.setVerzeichnis quelle des Aufrufs und bisheriger Wert=%s", StackTraceInfoException.create(), directories[verzTyp.getIndex()]);
          }
          directories[verzTyp.getIndex()] = result;
          
          logger.infoFormatted("CommonFile: verzType=%s ist nun path=%s (callerClass = %s)", verzTyp, result, ThreadTools.getCaller(callerPattern, ".*").getClassName());
      } catch(CommonFile$Exception e) {
      }
  }

  /**
   * Erstellt ein neues CommonFile mit Verzeichnis-Type.
   *
   * @param datei
   *            Datei, die Grundlage für das neue CommonFile-Objekt ist.
   * @param verzTyp
   *            Verzeichnis-Type dieses Objekts
   */
  public CommonFile(File datei, PathCheck verzTyp) {
    // A null file counts as the empty path, which for a checked type resolves to that type's
    // directory itself.
    this(datei == null ? "" : datei.getPath(), verzTyp);
  }

  public CommonFile(File datei, String relative, PathCheck verzType) {
    this(datei == null ? "" : datei.getPath(), relative, verzType);
  }

  /**
   * Erstellt ein neues CommonFile mit Verzeichnis-Type.
   *
   *
   * @param verzTypRelativerOderAbsoluterPfad
   *            Pfad, aus dem eine Datei gebildet wird, die als
   *            Grundlage für das neue CommonFile-Objekt dient.
   * @param verzTyp
   *            Verzeichnis-Type dieses Objekts
   */
  public CommonFile(String verzTypRelativerOderAbsoluterPfad, PathCheck verzTyp) {
    // Public string constructors always check with crossPath false.
    this(verzTypRelativerOderAbsoluterPfad, verzTyp, false);
  }

  /**
   * The whole check runs inside the super(...) argument, because File takes its path only in its
   * constructor; pathCheck is set once that path is fixed.
   */
  protected CommonFile(String verzTypRelativerOderAbsoluterPfad, PathCheck verzTyp, boolean crossPath) {
    // Konstruktion am Parent-Constructor versuchen
    super(CommonFile.getCheckedFileFromPath(verzTypRelativerOderAbsoluterPfad == null ? "" : verzTypRelativerOderAbsoluterPfad, verzTyp, crossPath).getPath());
    pathCheck = verzTyp;
  }

  public CommonFile(final String parentPathRelativToVerzTyp, final String relativPath
      , final PathCheck verzTyp) {
    // Null parts count as empty before File(parent, child) joins them.
    this(new File(parentPathRelativToVerzTyp == null ? "" : parentPathRelativToVerzTyp, relativPath == null ? "" : relativPath).getPath(), verzTyp);
  }

  /**
   * Joins through joinPath, so two empty parts stay the empty path.
   */
  @ReflectiveUsed
  protected CommonFile(final String parentPathRelativToVerzTyp, final String relativPath
      , final PathCheck verzTyp, boolean crossPath) {
    this(joinPath(parentPathRelativToVerzTyp, relativPath), verzTyp, crossPath);
  }

  @edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
  @Override
  public boolean createNewFile() throws IOException {
    return super.createNewFile();
  }

  @edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
  @Override
  public boolean delete() {
    return super.delete();
  }

  /**
   * A missing source is first created as an empty file, and an IOException there is only logged.
   * The target is newFileName in the same parent directory, built by combine and therefore
   * unchecked. A false result from FileTools.renameFile is logged and returned.
   */
  public boolean renameFile(String newFileName) {
    try {
      if (!exists()) {
        createNewFile();
      }
    } catch (IOException e) {
      logger.errorWithTrace("CommonFile.doRename(newFileName=%.10s) Datei wurde nicht gefunden. StrackTrace = %s", e, new Object []{newFileName, e.getStackTrace()});
      
    }
    boolean result = false;

    if(at.cyveto.elb_base.tools.FileTools.renameFile(this, combine(getParent(), newFileName))) {
      result = true;
    } else {
        logger.warnFormatted("CommonFile.doRename Fehler beim Umbenennen: Datei %s konnte nicht umbenannt werden in %s", getAbsolutePath(), newFileName);
    }

    return result;
  }

    /**
     * Same target as renameFile, newFileName beside this file, but passed to
     * FileTools.replaceFile, and a missing source is not created first.
     */
    public boolean moveTo(String newFileName) {
      try {
          return at.cyveto.elb_base.tools.FileTools.replaceFile(this, combine(getParent(), newFileName));
      } catch(CommonFile$Exception e) {
          return false;
      }
      
    }

  @Deprecated
  @Override
  public boolean renameTo(File neuerPfad) {
      try {
          return super.renameTo(neuerPfad);
      } catch(CommonFile$Exception e) {
          return false;
      }
  }

  /**
   * Tests only File.exists; existsChecked(true) also requires SystemTools.isFileAvailable.
   */
  @Override
  public boolean exists() {
      try {
          return existsChecked(false);
      } catch(CommonFile$Exception e) {
          return false;
      }
  }

  /**
   * With checkAccess, File.exists is asked only after isAccessible has succeeded.
   */
  public boolean existsChecked(boolean checkAccess) {
      try {
          if(checkAccess) {
              return isAccessible() && super.exists();
          } else {
              return super.exists();
          }
      } catch(CommonFile$Exception e) {
          return false;
      }
  }

  /**
   * The result is a new CommonFile with PATH_NO_CHECK, so this object's type is not carried over
   * and isTempPath and similar queries return false on it.
   */
  @Override
  public CommonFile getAbsoluteFile() {
     try {
         return CommonFile.fromPath(super.getAbsoluteFile().getAbsolutePath());
     } catch(CommonFile$Exception e) {
         return null;
     }
  }

  /**
   * Goes through openOutputStream, so a missing file and its parents are created and a write lock
   * is tried, in overwrite mode.
   */
  public BufferedOutputStream openBuffered() throws IOException {
      try {
          return new BufferedOutputStream(openOutputStream());
      } catch(CommonFile$Exception e) {
          return null;
      }
  }

  public BufferedOutputStream openBufferedWith(boolean lock, boolean append) throws IOException {
      try {
          return new BufferedOutputStream(openOutputStreamLocked(lock, append));
      } catch(CommonFile$Exception e) {
          return null;
      }
  }

  /**
   * Like getAbsoluteFile, this returns an unchecked CommonFile with PATH_NO_CHECK.
   */
  @Override
  public CommonFile getCanonicalFile() throws IOException {
      try {
          return CommonFile.fromFile(super.getCanonicalFile());
      } catch(CommonFile$Exception e) {
          return null;
      }
  }

    /**
     * Codes compared with SystemTools.getDriveType in isCdRom, isRemovableReady, isRemote and
     * isFixed.
     */
    public static final int DRIVE_UNKNOWN = 0;
    public static final int DRIVE_NO_ROOT_DIR = 1;
    public static final int DRIVE_REMOVABLE = 2;
    public static final int DRIVE_FIXED = 3;
    public static final int DRIVE_REMOTE = 4;
    public static final int DRIVE_CDROM = 5;
    public static final int DRIVE_RAMDISK = 6;

    public int getDriveType() {
        return SystemTools.getDriveType(this);
    }
    
    /**
     * A missing file gives 0, the same as an empty one.
     */
    public long getLengthIfExists() {
      long length = 0;
      if (exists()) {
        length = super.length();
      }
      return length;
    }

    /**
     * Both overloads build the same CommonFileWriter from this file alone.
     */
    public CommonFileWriter openWriter() throws IOException {
        try {
            return openWriter(false);
        } catch(CommonFile$Exception e) {
            return null;
        }
    }
  
    public CommonFileWriter openWriter(boolean lock) throws IOException {
        try {
            return new CommonFileWriter(this);
        } catch(CommonFile$Exception e) {
            return null;
        }
    }

    /**
     * A local path with a parent reads the space at its mount root, and a UNC path whose parent is
     * also UNC reads it at the parent. Any other path uses File.getFreeSpace on itself.
     * File.getFreeSpace gives 0 for a path that names no partition, such as a file not yet
     * created.
     */
    @Override
    public long getFreeSpace() {
        try {
           File parentFile = null;
           if(!at.cyveto.elb_base.tools.FileTools.isUncPath(this) && getParentFile() != null) {
                return getRoot().getFreeSpace();
           } else {
                if(at.cyveto.elb_base.tools.FileTools.isUncPath(this) && getParentFile() != null && at.cyveto.elb_base.tools.FileTools.isUncPath(getParentFile())) {
                    return getParentFile().getFreeSpace();
                } else {
                    return super.getFreeSpace();
                }
           }
        } catch(CommonFile$Exception e) {
            return 0L;
        }
    }

    /**
     * The stream opens this already checked path; a missing file raises FileNotFoundException from
     * FileInputStream.
     */
    public InputStream openInputStream() throws FileNotFoundException {
        try {
            return new CommonFileInputStream(this);
        } catch(CommonFile$Exception e) {
            return null;
        }
    }

    /**
     * The mount point comes from SystemTools.getMountPoint and is wrapped unchecked; the space
     * methods read their values from it.
     */
    public CommonFile getRoot() {
        try {
            return fromFile(SystemTools.getMountPoint(this));
        } catch(CommonFile$Exception e) {
            return null;
        }
    }

    /**
     * Defaults to a locked stream that overwrites.
     */
    public CommonFileOutputStream openOutputStream() throws IOException {
        try {
            return openOutputStreamLocked(true, false);
        } catch(CommonFile$Exception e) {
          return null;
        }
    }
  
    public CommonFileOutputStream openOutputStream(boolean lock) throws IOException {
        try {
            return openOutputStreamLocked(lock, false);
        } catch(CommonFile$Exception e) {
            return null;
        }
    }
    
    /**
     * Missing parents and the file itself are created before opening, and the results of mkdirs
     * and createNewFile are not checked. With append false, FileOutputStream truncates an existing
     * file when it opens, before the lock is tried. The stream constructor asserts that this file
     * is not PATH_PROGRAM outside unit tests. A valid lock is handed to the stream, which releases
     * it in close, while a missing lock is handled inside checkLock.
     */
    public CommonFileOutputStream openOutputStreamLocked(final boolean lock, final boolean append) throws IOException {
        if (!this.exists()) {
            if(getParentFile() != null && !getParentFile().exists()) {
                getParentFile().mkdirs();
            } 
            createNewFile();
        }
        
        final CommonFileOutputStream commonFileOutputStream = new CommonFileOutputStream(this, append);
        if (lock) {
            FileLock fileLock = checkLock(this, commonFileOutputStream.getChannel(), true);
            if (fileLock != null && fileLock.isValid()) {
                commonFileOutputStream.setLock(fileLock);
            }
        }
        return commonFileOutputStream;
    }

    /**
     * Null when the path has no parent. Otherwise the parent is made absolute through fromFile, so
     * even a relative path's parent comes back absolute and unchecked.
     */
    @Override
    public CommonFile getParentFile() {
        File parentFile = super.getParentFile();
        return parentFile == null ? null : fromFile(parentFile);
    }

    /**
     * Factory-Methode für das Erstellen einer CommonFile
     * 
     * @param relatives
     *            Verzeichnis
     * @param optionalDatei
     *            Datei
     * @return CommonFile file
     */
    private static CommonFile combine(final String relatives, final String optionalDatei) {
        try {
            // FileTools.joinPathSegments builds the path, and fromPath gives it PATH_NO_CHECK, so
            // no directory check applies to the target.
            return CommonFile.fromPath(at.cyveto.elb_base.tools.FileTools.joinPathSegments(relatives, optionalDatei));
        } catch(CommonFile$Exception e) {
            return null;
        }
    }

    /**
     * The absolute path is used, so the wrapped file no longer depends on a later relative
     * resolution.
     */
    private static CommonFile fromFile(final File file) {
        try {
            return CommonFile.fromPath(file.getAbsolutePath());
        } catch(CommonFile$Exception e) {
            return null;
        }
    }

        /**
         * PATH_NO_CHECK stops getCheckedFileIntern before it reads any directory. This is what
         * lets initDirectories call fromPath("") while the directories are still unset;
         * placeholders are still expanded.
         */
        private static CommonFile fromPath(final String absolutePath) {
            try {
                return new CommonFile(absolutePath, PathCheck.PATH_NO_CHECK, true);
            } catch(CommonFile$Exception e) {
                return null;
            }
        }

  /**
   * Logs and returns null when the file cannot be opened, so callers must check for null.
   * FileReader decodes with the platform default charset.
   */
  public BufferedReader openReader() {
    BufferedReader result = null;
    try {
      result = new BufferedReader(new FileReader(this));
    } catch (FileNotFoundException fnfex) {
      logger.error("CommonFile.getReaderForFile: ->Exception = %s", fnfex);
    }
    return result;

  }

  /**
   * Returns the rest of the absolute path after the first prefix that matches, with
   * SystemUtils.IS_OS_WINDOWS passed as the flag to StringTools.startsWithAny, and drops a leading
   * separator. On Unix, /share/data/a.txt with prefix /share gives data/a.txt. No match, or no
   * prefixes, yields null, because StringUtils.removeStart passes null through.
   */
  public String relativePath(String... uncVerzeichnis) {
    String result = null;
    String absolutePathToFile = getAbsolutePath();
    for (String uncVerz : uncVerzeichnis) {
      if (StringTools.startsWithAny(absolutePathToFile, SystemUtils.IS_OS_WINDOWS, uncVerz)) {
        result = absolutePathToFile.substring(uncVerz.length());
        break;
      }
    }

    return StringUtils.removeStart(result, File.separator);
  }

    /**
     * A path with a parent reports the total of its mount root from getRoot, and a root reports
     * its own.
     */
    @Override
    public long getTotalSpace() {
        try {
            File parentFile = null;
            if (getParentFile() != null) {
                return getRoot().getTotalSpace();
            } else {
                 return super.getTotalSpace();
            }
        } catch(CommonFile$Exception e) {
            return 0L;
        }
    }

    public PathCheck getPathCheck() {
        return pathCheck;    
    }
    
    /**
     * FileSystemUtils.freeSpaceKb, which runs an operating-system command, is tried first. If it
     * fails, a path with a parent uses File.getUsableSpace of its mount root, and a root uses its
     * own.
     */
    @Override
    public long getUsableSpace() {
      try {
        // freeSpaceKb reports kilobytes, e.g. 2048 KB times 1024 gives 2,097,152 bytes. An
        // IOException, or the IllegalArgumentException of commons-io 2.x for a path that does not
        // exist, leads to the fallback below.
        long freeSpace = FileSystemUtils.freeSpaceKb(this.getAbsolutePath()) * 1024;
        return freeSpace;
      } catch (IOException | IllegalArgumentException e) {
        logger.warn("CommonFile.getUsableSpace() per FileSystemUtils.freeSpaceKb() fehlgeschlagen für: " + this.getAbsolutePath() + ", Fallbackstrategie wird versucht...");
      }
      File parentFile = null;
      if (getParentFile() != null) {
        return getRoot().getUsableSpace();
      } else {
         return super.getUsableSpace();
      }
    }

    public boolean isCdRom() {
        try {
            return SystemTools.getDriveType(this) == DRIVE_CDROM;
        } catch(CommonFile$Exception e) {
            return false;
        }
    }

    /**
     * True only when the drive code is removable and FileTools.isFloppyDrive also accepts the
     * path.
     */
    public boolean isRemovableReady() {
        try {
            return SystemTools.getDriveType(this) == DRIVE_REMOVABLE && at.cyveto.elb_base.tools.FileTools.isFloppyDrive(this);
        } catch(CommonFile$Exception e) {
            return false;
        }
    }

    public boolean isRemote() {
        return SystemTools.getDriveType(this) == DRIVE_REMOTE;
    }

    /**
     * Wenn sich dieses Objekt auf ein Verzeichnis bezieht, das existiert,
     * {@link File#isDirectory()}&& {@link File#exists()}, so ist es leer,
     * wenn es keine Kindobjekte enthält.<br>
     *
     * Wenn sich dieses Objekt auf eine Datei bezieht, dann wird die Größe der
     * Datei betrachtet. Ist die Datei 0 Byte groß, so ist sie leer.
     *
     */
    public boolean isEmpty() {
      if (exists()) {
        if (isDirectory()) {
          // listFiles never returns null here, because toCommonFiles turns a null listing into an
          // empty array, so an unreadable directory also counts as empty.
          return (listFiles().length <= 0);
        } else if (isFile()) {
          return (length() <= 0);
        }
      }
      // A path that does not exist, or is neither a directory nor a file, counts as not empty.
      return false;
    }

    public boolean isFixed() {
        return SystemTools.getDriveType(this) == DRIVE_FIXED;
    }

    public boolean isAccessible() {
      return SystemTools.isFileAvailable(this);    
    }

    /**
     * Each of these queries compares the type given at construction. Parents, listings, roots and
     * absolute or canonical forms carry PATH_NO_CHECK, so all four return false for them.
     */
    public boolean isDbPath() {
        try {
            return pathCheck == PathCheck.PATH_DB;
        } catch(CommonFile$Exception e) {
            return false;
        }
    }

    public boolean isProgramPath() {
        return pathCheck == PathCheck.PATH_PROGRAM;
    }

    public boolean isTempPath() {
        return pathCheck == PathCheck.PATH_TEMP;
    }

    public boolean isVariableDataPath() {
        try {
            return pathCheck == PathCheck.PATH_VARIABLE_DATA;
        } catch(CommonFile$Exception e) {
            return false;
        }
    }

    /**
     * Children are wrapped as absolute, unchecked CommonFiles, and the filter overloads below wrap
     * theirs the same way.
     */
    @Override
    public CommonFile[] listFiles()  {
        try {
            return toCommonFiles(super.listFiles());
        } catch(CommonFile$Exception e) {
            return null;
        }
    }

    @Override
    public CommonFile[] listFiles(FileFilter filter)  {
        try {
            return toCommonFiles(super.listFiles(filter));
        } catch(CommonFile$Exception e) {
            return null;
        }
    }

    @Override
    public CommonFile[] listFiles(FilenameFilter filter)  {
        try {
            return toCommonFiles(super.listFiles(filter));
        } catch(CommonFile$Exception e) {
            return null;
        }
    }

    /**
     * Erstellt das Verzeichnis dieses CommonFiles.
     *
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
    @Override
    public boolean mkdir() {
        return super.mkdir();
    }

    /**
     * Erstellt das gesamte Verzeichnis(baum) dieses CommonFiles, wenn es nicht
     * bereits vorhanden ist.
     * 
     *
     * @see File#mkdirs()
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
    @Override
    public boolean mkdirs() {
        return super.mkdirs();
    }

    /**
     * Liefert <code>true</code>, falls der absolute Pfad dieses Objekts
     * mit den beiden Backslash-Zeichen <code>\\</code> beginnt. Es wird also
     * nicht festgestellt ob es sich überhaupt um einen andern Rechner handelt.
     */
    public boolean isUncPath() {
        try {
            // A relative path is first made absolute against the working directory, so it counts
            // as UNC only when that directory starts with two backslashes.
            return (getAbsolutePath()).startsWith("\\\\");
        } catch(CommonFile$Exception e) {
            return false;
        }
    }
}
