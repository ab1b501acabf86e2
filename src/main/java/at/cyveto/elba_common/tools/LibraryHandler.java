/*
 * Keeps a registry of native libraries keyed by class name and loads them with System.load. Each
 * registerLibrary overload builds a LibraryConfiguration holding a library name and candidate
 * directories, stores it under clazz.getName() and can load it at once. loadLibrary loads a stored
 * entry later, while isLibraryLoaded and isRegistered only query. Each public static method does
 * its map work while holding the INSTANCE monitor, which findConfiguration and storeConfiguration
 * also take. Loading tries each directory in turn with the platform file name from
 * System.mapLibraryName and stops at the first file that loads.
 */
package at.cyveto.elba_common.tools;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elb_base.tools.CommonTools;
import at.cyveto.elb_base.tools.ReflectionTools;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.FileTools;
import at.cyveto.elba_common.io.PathCheck;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public final class LibraryHandler
{
    private static final Logger logger;
    /**
     * Every static method locks this object, and it alone owns the map below.
     */
    private static final LibraryHandler INSTANCE;
    /**
     * Keyed by clazz.getName(), one entry per class; all reads and writes happen under the
     * INSTANCE monitor, which this plain HashMap depends on when several threads register or load.
     */
    private final Map<String,LibraryConfiguration> configurations = new HashMap<String,LibraryConfiguration>();

    static {
        LibraryHandler instance;
        Logger log;
        try {
            log = Logger.getLogger(LibraryHandler.class);
            instance = new LibraryHandler();
        }
        catch( LibraryHandlerException ex ){
            log      = null;
            instance = null;
        }
        logger   = log;
        INSTANCE = instance;
    }

    /**
     * Single directory with immediate load: wrapped in a one-element array and passed on to the
     * File[] overload.
     */
    public final static void registerLibrary( Class<?> clazz, String libraryName,
                                              File libPath ) {
        try {
            registerLibrary(clazz, libraryName, libPath, true);
        }
        catch( LibraryHandlerException ex ){
        }
    }

    public final static void registerLibrary( Class<?> clazz, String libraryName,
                                              File libPath, boolean loadImediate ) {
        try {
            registerLibrary(clazz, libraryName, new File[] { libPath }, loadImediate);
        }
        catch( LibraryHandlerException ex ){
        }
    }

    /**
     * Varargs form with immediate load; with no paths at all, the stored configuration has nothing
     * to search and load returns false.
     */
    public final static void registerLibrary( Class<?> clazz, String libraryName,
                                              File... libPaths ){
        try {
            registerLibrary(clazz, libraryName, libPaths, true);
        }
        catch( LibraryHandlerException ex ){
        }
    }

    /**
     * Build, store and optional load all run inside the INSTANCE lock, so a concurrent loadLibrary
     * for the same class waits until this immediate load has finished.
     */
    public final static void registerLibrary( Class<?> clazz, String libraryName,
                                              File[] libPaths, boolean loadImediate ){
        logger.info("LibraryHandler.registerLibrary(Class clazz, String libraryName, File[] libPaths, boolean loadImediate)");
        synchronized( INSTANCE ){
            LibraryConfiguration configuration = new LibraryConfiguration(libraryName, libPaths);

            // At debug level the whole registry is logged before the new entry is stored, so it
            // shows the old state; otherwise only the new configuration is logged at info.
            if( logger.isDebugEnabled() )
                logger.debug(INSTANCE.toString());
            else
                logger.info(configuration.toString());

            // Re-registering a class replaces its entry, loaded flag included. The result of load
            // is discarded, so success shows only in the log and in isLibraryLoaded.
            INSTANCE.storeConfiguration(clazz, configuration);
            if( loadImediate )
                configuration.load();
        }
    }

    /**
     *
     * @param clazz lib Eintrag
     * @param libraryName Name der Lib
     * @param libPaths Verzeichnisse in denen nach Lib gesucht werden soll
     * @param loadImediate false Lib wird bei loadLibrary(clazz) geladen
     */
    public final static void registerLibrary( Class<?> clazz, String libraryName, String libPaths,
                                              boolean loadImediate ){
        logger.info("LibraryHandler.registerLibrary(Class clazz, String libraryName, String libPaths, boolean loadImediate)");
        synchronized( INSTANCE ){
            // libPaths is split on File.pathSeparatorChar, which is ';' on Windows and ':' on
            // Unix-like systems.
            LibraryConfiguration configuration = new LibraryConfiguration(libraryName, libPaths);

            if( logger.isDebugEnabled() )
                logger.debug(INSTANCE.toString());
            else
                logger.info(configuration.toString());

            INSTANCE.storeConfiguration(clazz, configuration);
            if( loadImediate )
                configuration.load();
        }
    }


    /**
     *
     * @param clazz lib Eintrag
     * @param libraryName Name der Lib
     */
    public final static void registerPreLoadedLibrary( Class<?> clazz, String libraryName ){
        logger.info("LibraryHandler.registerPreLoadedLibrary");
        synchronized( INSTANCE ){
            // No directories and the flag set up front, so loadLibrary and isLibraryLoaded return
            // true without System.load being called here.
            LibraryConfiguration configuration = new LibraryConfiguration(libraryName, new File[0]);
            configuration.setLoaded(true);
            INSTANCE.storeConfiguration(clazz, configuration);
        }
    }

    /**
     * Wie registerLibrary(...,loadImediate)
     * Hier kann allerdings explizit angegegeben werden, mit welchem <code>pathSeparator</code>
     * die Verzeichnisse in <code>libPaths</code>getrennt werden.
     *
     * @param clazz lib Eintrag
     * @param libraryName Name der Lib
     * @param libPaths Verzeichnisse in denen nach Lib gesucht werden soll. Mehrere
     *                 durch <code>pathSeparator</code> getrennt.
     * @param pathSeparator Trennzeichen für <code>libPaths</code>
     * @param loadImediate false Lib wird bei loadLibrary(clazz) geladen
     */
    public final static void registerLibrary( Class<?> clazz, String libraryName, String libPaths,
            char pathSeparator, boolean loadImediate ){
        logger.debugf("LibraryHandler.registerLibrary(Class clazz=%s, String libraryName=%s, String libPaths=%s,"
                +"char pathSeparator=%c, boolean loadImediate=%b) - WorkingDir=%s",
                clazz, libraryName, libPaths, pathSeparator, loadImediate,
                FileTools.getDirectoryPath(FileTools.DIRECTORY.ARBEITSVERZEICHNIS));
        synchronized( INSTANCE ){
            LibraryConfiguration configuration = new LibraryConfiguration(libraryName, libPaths,
                    pathSeparator);

            if( logger.isDebugEnabled() )
                logger.debug(INSTANCE.toString());
            else
                logger.info(configuration.toString());

            INSTANCE.storeConfiguration(clazz, configuration);
            if( loadImediate ){
                // Only this overload checks the result; it feeds an assert, so the check runs only
                // when the JVM has assertions enabled.
                boolean loaded = configuration.load();
                assert CommonTools.checkAssertion(loaded) : "Library konnte nicht geladen werden";
            }
        }
    }

    public final static boolean loadLibrary( Class<?> clazz ){
        boolean loaded;
        synchronized( INSTANCE ){
            // Three outcomes: an unknown class gives false plus a warning; an entry already loaded
            // gives true without reloading; otherwise load runs now, so an earlier failure is
            // retried on every call.
            LibraryConfiguration configuration = INSTANCE.findConfiguration(clazz);
            if( configuration == null ){
                loaded = false;
                logger.warnf("Library für Klasse '%s' ist nicht bekannt.", clazz.getName());
            }
            else if( configuration.isLoaded() ){
                loaded = configuration.isLoaded();
            }
            else
                loaded = configuration.load();
        }
        return loaded;
    }

    public final static boolean isLibraryLoaded( Class<?> clazz ){
        boolean isLoaded;
        synchronized( INSTANCE ){
            LibraryConfiguration configuration = INSTANCE.findConfiguration(clazz);
            if( configuration == null ){
                isLoaded = false;
                logger.warnf("Library für Klasse '%s' ist derzeit nicht geladen.",
                        clazz.getName());
            }
            else
                isLoaded = configuration.isLoaded();
        }
        return isLoaded;
    }

    public final static boolean isRegistered( Class<?> clazz ){
        boolean isRegistered;
        synchronized( INSTANCE ){
            isRegistered = INSTANCE.findConfiguration(clazz) != null;
        }
        return isRegistered;
    }

    /**
     * Callers already hold the INSTANCE lock; the synchronized modifier locks the same object
     * again, which Java monitors allow.
     */
    private final synchronized LibraryConfiguration findConfiguration( Class<?> clazz ){
        LibraryConfiguration config;
        try {
            config = configurations.get(clazz.getName());
        }
        catch( LibraryHandlerException ex ){
            config = null;
        }
        return config;
    }

    private final synchronized void storeConfiguration( Class<?> clazz,
                                                        LibraryConfiguration configuration ){
        try {
            configurations.put(clazz.getName(), configuration);
        }
        catch( LibraryHandlerException ex ){
        }
    }

    @Override
    public String toString(){
        try {
            StringBuilder sb = new StringBuilder(this.getClass().getName()+"[");

            // values() is a live view of the map, not a copy, so iteration relies on
            // registerLibrary calling this inside the INSTANCE lock.
            Collection<LibraryConfiguration> copy = this.configurations.values();
            for( LibraryConfiguration configuration : copy ){
                sb.append("\n");
                sb.append(configuration.toString());
                sb.append("\n");
            }
            sb.append(" ]");

            return sb.toString();
        }
        catch( LibraryHandlerException ex ){
            return null;
        }
    }


    /**
     * One library: its base name, candidate directories in search order, and a loaded flag that is
     * read and written only through synchronized methods.
     */
    private static final class LibraryConfiguration
    {
        private final String     libraryName;
        private final List<File> libraryPaths;
        private boolean loaded = false;

        private LibraryConfiguration( String libraryName, File... libPaths ){
            this.libraryName  = libraryName;
            // Arrays.asList gives a fixed-size list backed by the array passed in, so that array
            // and this list share elements.
            this.libraryPaths = Arrays.asList(libPaths);
        }

        private LibraryConfiguration( String libraryName, String libPaths ){
          this( libraryName, libPaths, File.pathSeparatorChar );
        }

        private LibraryConfiguration( String libraryName, String libPaths, char pathSeparator ){
          this.libraryName  = libraryName;
          this.libraryPaths = new ArrayList<File>();

            // A null or empty string leaves the list empty, so load has nothing to try and returns
            // false.
            if( libPaths != null && libPaths.length() > 0 ){
                // StringTokenizer merges adjacent separators: 'a;;b' split on ';' yields just a
                // and b.
                StringTokenizer tokenizer = new StringTokenizer( libPaths,
                        String.valueOf(pathSeparator));
                while( tokenizer.hasMoreTokens() ){
                    try {
                        File  libPath;

                        // Each token becomes a CommonFile with path checking off; a
                        // ReflectionToolsException logs and skips only that token, and the
                        // remaining tokens are still processed.
                        libPath = ReflectionTools.instantiate(
                                CommonFile.class,
                                new Class<?>[] {String.class, PathCheck.class, boolean.class},
                                new Object[]   {tokenizer.nextToken(),
                                                PathCheck.PATH_NO_CHECK, true} );

                        // A token naming an existing file is replaced by its parent directory, so
                        // lib/native.so is searched as lib; a directory, or a path that does not
                        // exist, is kept and made absolute.
                        if( libPath.isFile() && libPath.getParentFile() != null ){
                            //Pfad soll auf Verzeichnis zeigen
                            libPath = libPath.getParentFile().getAbsoluteFile();
                            libraryPaths.add(libPath);
                        }
                        else {
                            libraryPaths.add(libPath.getAbsoluteFile());
                        }
                    }
                    catch( ReflectionTools.ReflectionToolsException ex ){
                        logger.errorf("LibraryConfiguration: ->Exception = %s", ex, ex);
                    }
                }
            }
        }

        private final synchronized boolean load(){
            // Directories are tried in list order until one System.load succeeds; a missing file
            // or a load error clears the flag and moves on, so after a fully failed pass the
            // result is false.
            if( libraryPaths != null ){
                for( File libraryPath : libraryPaths ){
                    try {
                        String library = this.getLibraryPath(libraryPath, libraryName);

                        File library_file = ReflectionTools.instantiate(
                                CommonFile.class,
                                new Class<?>[] {String.class, PathCheck.class, boolean.class},
                                new Object[]   {library, PathCheck.PATH_NO_CHECK, true} )
                                .getAbsoluteFile();
                         // System.load takes an absolute path; checking existence first turns an
                         // absent file into a logged miss rather than an UnsatisfiedLinkError.
                         if( !library_file.exists() ){
                            logger.errorf("Die Library '%s' wurde nicht gefunden.", library);
                            this.setLoaded(false);
                        }
                        else {
                            System.load( library );
                            this.setLoaded(true);
                            logger.debugf("### %s wurde geladen!", library);
                            break;
                        }
                    }
                    catch( Exception ex ){
                        logger.errorf("Die Library '%s' konnte im Pfad '%s' nicht geladen werden.",
                                 libraryName, libraryPath.getAbsolutePath());
                        this.setLoaded(false);
                    }
                    catch( UnsatisfiedLinkError ex ){
                        logger.errorf("Die Library '%s' konnte im Pfad '%s' nicht geladen werden.",
                                 libraryName, libraryPath.getAbsolutePath());
                        this.setLoaded(false);
                    }
                }
            }
            // With an empty list, as for a preloaded entry, the loop does nothing and the existing
            // flag is returned unchanged.
            return isLoaded();
        }

        private final synchronized boolean isLoaded(){
            return loaded;
        }

        private final synchronized void setLoaded( boolean loaded ){
            try {
                this.loaded = loaded;
            }
            catch( LibraryHandlerException ex ){
            }
        }

        private final synchronized String getLibraryPath( File libPath, String libraryName ){
            File fullLibPath = null;
            try {
                // Joins the directory with System.mapLibraryName, so directory /opt/x and name foo
                // give /opt/x/libfoo.so on Linux and foo.dll inside that directory on Windows.
                fullLibPath = ReflectionTools.instantiate(
                        CommonFile.class,
                        new Class<?>[] {String.class, String.class, PathCheck.class, boolean.class},
                        new Object[]   {libPath.getAbsolutePath(), System.mapLibraryName(libraryName),
                                        PathCheck.PATH_NO_CHECK, true} )
                        .getAbsoluteFile();
                // A missing file is only logged at debug here; load makes the existence decision.
                if( !fullLibPath.exists() ){
                    logger.debugf("LibraryHandler$LibraryConfiguration.getLibraryPath( %s, %s) wurde nicht gefunden!",
                            libPath.getPath(), libraryName);
                    logger.debugf("Voller Pfad ist %s", fullLibPath.getAbsolutePath());
                }
            }
            catch( ReflectionTools.ReflectionToolsException ex ){
                logger.errorf("getLibraryPath: ->Exception = %s", ex, ex);
            }
            // Null only if the reflective construction threw ReflectionToolsException.
            return (fullLibPath != null) ? fullLibPath.getAbsolutePath() : null;
        }

        @Override
        public synchronized String toString(){
            StringBuilder sb = new StringBuilder(
              this.getClass().getName()+"[");
            sb.append( " Libraryname = "+ this.libraryName +" ");
            // Every directory, the last one too, is followed by File.pathSeparator.
            for( File path : this.libraryPaths )
                sb.append(path.getAbsolutePath()+File.pathSeparator );
            sb.append( " ]" );

            return sb.toString();
        }
    } // class LibraryConfiguration


}
