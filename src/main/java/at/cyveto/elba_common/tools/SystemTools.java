/*
 * Wraps operating-system services in static methods that all forward to one Windows-specific
 * instance. Most wrappers log the call, make sure the native "systemtools" library is registered,
 * then call the matching abstract *Impl hook. WindowsSystemTools implements these hooks through
 * JNA calls to Kernel32 and User32, registry reads, or the static native methods declared below.
 * The key-state, proxy and RAM wrappers call their hooks without the library check. Shared static
 * state is the instance and the searchPaths list, and paths must be added before the first library
 * load to take effect. The class also parses proxy strings into ProxyHost arrays and maps priority
 * class names to flags.
 */
package at.cyveto.elba_common.tools;

import at.cyveto.elb_base.properties.SystemPropertyHandler;
import at.cyveto.elb_base.tools.CommonTools;
import at.cyveto.elb_base.tools.ReflectiveUsed;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.PathCheck;
import at.cyveto.elba_common.logging.LoggingTools;
import at.cyveto.elba_common.tools.HtmlTools.ProxyHost;
import at.cyveto.elba_common.tools.HtmlTools.ProxyHost.PROTOKOLL;
import at.cyveto.elba_common.tools.jna.Kernel32;
import at.cyveto.elba_common.tools.jna.Kernel32.HANDLE;
import at.cyveto.elba_common.tools.jna.Kernel32.MEMORYSTATUSEX;
import at.cyveto.elba_common.tools.jna.User32;
import at.grz.core.RegistryAccess;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public abstract class SystemTools {

    /**
     * Holds the inverse of this class's assertion status, so the constructor's check runs only
     * when assertions are enabled.
     */
    private static final boolean assertionsDisabled = !SystemTools.class.desiredAssertionStatus();
    private static final Logger log = Logger.getLogger(SystemTools.class);
    /**
     * Plain integer levels 0 to 11; LEVEL_3_ALIAS and LEVEL_11_ALIAS repeat the values of LEVEL_3
     * and LEVEL_11, so comparisons cannot tell them apart.
     */
    public static final int LEVEL_0 = 0;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_3_ALIAS = 3;
    public static final int LEVEL_4 = 4;
    public static final int LEVEL_5 = 5;
    public static final int LEVEL_6 = 6;
    public static final int LEVEL_7 = 7;
    public static final int LEVEL_8 = 8;
    public static final int LEVEL_9 = 9;
    public static final int LEVEL_10 = 10;
    public static final int LEVEL_11 = 11;
    public static final int LEVEL_11_ALIAS = 11;
    /**
     * Priority-class flags that setProcessPriorityByName passes unchanged to SetPriorityClass,
     * each paired with one of the *_NAME strings below.
     */
    public static final int ABOVE_NORMAL_FLAG = 0x00008000;
    public static final int BELOW_NORMAL_FLAG = 0x00004000;
    public static final int HIGH_FLAG = 0x00000080;
    public static final int IDLE_FLAG = 0x00000040;
    public static final int NORMAL_FLAG = 0x00000020;
    public static final int BACKGROUND_BEGIN_FLAG = 0x00100000;
    public static final int BACKGROUND_END_FLAG = 0x00200000;
    public static final int REALTIME_FLAG = 0x00000100;
    /**
     * Names accepted by setProcessPriorityByName, compared with equals, so case and spelling must
     * match exactly.
     */
    public static final String REALTIME_PRIORITY_NAME = "REALTIME_PRIORITY_CLASS";
    public static final String PROCESS_MODE_BACKGROUND_END_NAME = "PROCESS_MODE_BACKGROUND_END";
    public static final String PROCESS_MODE_BACKGROUND_BEGIN_NAME = "PROCESS_MODE_BACKGROUND_BEGIN";
    public static final String NORMAL_PRIORITY_NAME = "NORMAL_PRIORITY_CLASS";
    public static final String IDLE_PRIORITY_NAME = "IDLE_PRIORITY_CLASS";
    public static final String BELOW_NORMAL_PRIORITY_NAME = "BELOW_NORMAL_PRIORITY_CLASS";
    public static final String ABOVE_NORMAL_PRIORITY_NAME = "ABOVE_NORMAL_PRIORITY_CLASS";
    public static final String HIGH_PRIORITY_NAME = "HIGH_PRIORITY_CLASS";
    public static final int OPTION_0 = 0x00000000;
    public static final int OPTION_1 = 0x00000001;
    public static final int OPTION_2 = 0x00000002;
    public static final int OPTION_3 = 0x00000003;
    public static final int OPTION_4 = 0x00000004;
    public static final int OPTION_5 = 0x00000005;
    public static final int OPTION_6 = 0x00000006;
    /**
     * Every static wrapper calls through this one instance; it is fixed to the Windows variant
     * when the class loads.
     */
    private static SystemTools instance = new WindowsSystemTools();
    /**
     * Directories joined into the native library search path; buildLibraryPath walks this list
     * backwards, so later additions come first.
     */
    private static final ArrayList<String> searchPaths = new ArrayList<String>();

    static {
        // Default entry; because later additions are placed in front of it, it ends up last in the
        // built path.
        searchPaths.add("programm/lib");
    }

    /**
     * Windows implementation of the hooks; failures are mostly turned into 0, false, null or a
     * default constant instead of being thrown.
     */
    private static final class WindowsSystemTools extends SystemTools {

        /**
         * Fills a MEMORYSTATUSEX through GlobalMemoryStatusEx and returns its total physical
         * memory in bytes; a false result from the call is logged and yields 0.
         */
        @Override
        final long getTotalRamImpl() {

            long toReturn = 0;

            try {
                MEMORYSTATUSEX stat = new MEMORYSTATUSEX();

                if (Kernel32.INSTANCE.GlobalMemoryStatusEx(stat)) {
                    toReturn = stat.ullTotalPhys;
                } else {
                    log.error("SystemTools.getTotalRAMImpl: Ermittlung der RAM ist fehlgeschlagen");
                }
            } catch (SystemToolsException ex) {
                return 0;
            }

            return toReturn;
        }
        /**
         * Subkey under HKEY_CURRENT_USER read by getSystemProxiesImpl; the two value names below
         * are looked up inside it.
         */
        public static final String INTERNET_SETTINGS_KEY = "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings\\";
        public static final String PROXY_ENABLE_VALUE = "ProxyEnable";
        public static final String PROXY_SERVER_VALUE = "ProxyServer";

        /**
         * Passes the title straight to the native method, which needs the library that
         * registerWindowMessageHandler loads first.
         */
        @Override
        final boolean registerWMHandlerImpl(String winTitle) {
            return registerWMHandlerNative(winTitle);
        }

        @Override
        final boolean unregisterWMHandlerImpl() {
            return unregisterWMHandlerNative();
        }

        /**
         * Returns the GetDriveType code for a root path, or CommonFile.DRIVE_UNKNOWN if the caught
         * exception occurs.
         */
        @Override
        final int getDriveTypeImpl(String rootPath) {

            try {
                return Kernel32.INSTANCE.GetDriveType(rootPath);
            } catch (SystemToolsException ex) {
                return CommonFile.DRIVE_UNKNOWN;
            }
        }

        /**
         * Climbs parent directories until none is left, so the result is the filesystem root; for
         * example "C:\data\x.txt" goes to "C:\data", then "C:\", and returns "C:\". Callers pass
         * absolute paths, so the root is the drive and not a relative first segment.
         */
        @Override
        final String getMountPointImpl(String path) {
            File tmpFile = new CommonFile(path, PathCheck.PATH_NO_CHECK);
            while (tmpFile.getParentFile() != null) {
                tmpFile = tmpFile.getParentFile();
            }

            return tmpFile.getAbsolutePath();
        }

        /**
         * The value is copied into a 32000-byte buffer, and the returned count gives how much of
         * it to decode.
         */
        @Override
        final String getEnvironmentVarImpl(String key) {
            try {
                byte[] buffer = new byte[32000];
                int size = Kernel32.INSTANCE.GetEnvironmentVariable(key, buffer, buffer.length);
                // A count of 0 is ambiguous: with a nonzero last error the variable is treated as
                // missing and null is returned, while with no error it exists but is empty and ""
                // is returned.
                if (size == 0) {
                    int error = Kernel32.INSTANCE.GetLastError();
                    if (error != 0) {
                        log.warn("SystemTools.getEnvironmentVarImpl: Umgebungsvariable konnte nicht gefunden werden. ErrorCode: " + error);
                        return null;
                    }
                    return "";
                }

                // Decodes the first size bytes with the platform default charset.
                return new String(buffer, 0, size);
            } catch (SystemToolsException ex) {
                return null;
            }
        }

        /**
         * Goes through the native SetEnvironmentVariable, so it changes this process's
         * environment; System.getenv, which the JVM reads once, does not see the change. A failure
         * is only logged with the last error code, and the caller gets no result.
         */
        @Override
        final void setEnvironmentVarImpl(String key, String value) {
            if (!Kernel32.INSTANCE.SetEnvironmentVariable(key, value)) {
                int error = Kernel32.INSTANCE.GetLastError();
                log.error("SystemTools.setEnvironmentVarImpl(): Beim setzten der Umgebungsvariable ist ein Fehler aufgetreten. Errorcode: " + error);
            }

        }

        /**
         * Masks the high-order bit of the key state, which GetKeyState sets while the key is held
         * down.
         */
        @Override
        final boolean isKeyDownImpl(int key) {
            return (User32.INSTANCE.GetKeyState(key) & 0x8000) > 0;
        }

        /**
         * Masks the low-order bit, which GetKeyState sets while a toggle key such as Caps Lock is
         * on.
         */
        @Override
        final boolean isKeyToggledImpl(int key) {
            try {
                return (User32.INSTANCE.GetKeyState(key) & 0x1) > 0;
            } catch (SystemToolsException ex) {
                return false;
            }
        }

        /**
         * Returns 0 on success and otherwise the Windows last-error code, both when the handle
         * check fails and when SetPriorityClass fails; the priority flag is passed through
         * unchanged.
         */
        @Override
        final int setProcessPriorityImpl(int priority) {
            try {
                HANDLE process = Kernel32.INSTANCE.GetCurrentProcess();

                if (!HANDLE.INVALID_HANDLE.equals(process)) {
                    if (!Kernel32.INSTANCE.SetPriorityClass(process, priority)) {
                        int error = Kernel32.INSTANCE.GetLastError();
                        log.error("SystemTools.setProcessPriorityImpl(): Prioritätsklasse konnte nicht gesetzt werden. Errorcode: " + error);
                        return error;
                    }
                    return 0;
                } else {
                    int error = Kernel32.INSTANCE.GetLastError();
                    log.error("SystemTools.setProcessPriorityImpl(): Prozesshandle konnte nicht ermittelt werden. Errorcode: " + error);
                    return error;
                }
            } catch (SystemToolsException ex) {
                return 0;
            }
        }

        @Override
        final int shellExecuteImpl(String file, String operation, String parmeters, String directory, int showFlag, boolean option7, int option8) {
            try {
                return shellExecuteNative(file, operation, parmeters, directory, showFlag, option7, option8);
            } catch (SystemToolsException ex) {
                return 0;
            }
        }

        /**
         * Starts from HtmlTools.DEFAULT_PROXY_HOSTS and replaces them only when the key opens,
         * ProxyEnable parses to a positive number and ProxyServer is present; the server string is
         * then parsed by parseProxy.
         */
        @Override
        final ProxyHost[] getSystemProxiesImpl() {
            ProxyHost[] proxies = HtmlTools.DEFAULT_PROXY_HOSTS;

            CommonRegistry reg = new CommonRegistry();

            // A handle of 0 means the key could not be opened for reading, so the defaults are
            // kept.
            int hkey = reg.getIntValue(RegistryAccess.HKEY_CURRENT_USER, INTERNET_SETTINGS_KEY, RegistryAccess.KEY_READ);

            if (hkey != 0) {

                // A missing or unparsable ProxyEnable gives -1, and a value of 0 means proxies are
                // switched off; in both cases the defaults are kept.
                int proxyState = reg.parseIntValue(hkey, PROXY_ENABLE_VALUE, -1);

                if (proxyState > 0) {

                    String regValue = reg.getStringValue(hkey, PROXY_SERVER_VALUE, null);

                    if (regValue != null) {

                        proxies = SystemTools.parseProxy(regValue);
                    }
                }
            }

            return proxies;
        }

        /**
         * Überprüft ob der Pfad verfügbar ist.
         *
         * @param path
         * @return TRUE wenn die Ressource verfügbar ist
         */
        @Override
        final boolean checkPathAvailable(String path) {

            // Needs at least two characters because toDevicePath takes the first two as the drive;
            // for example "d:\work" becomes "\\.\D:\" before the native isAvailable check.
            try {
                if (path != null && path.length() >= 2) {
                    return isAvailable(toDevicePath(path));
                }

                return false;
            } catch (SystemToolsException ex) {
                return false;
            }
        }

        /**
         * The native get returns a plain Object that is cast to Connection here.
         */
        @Override
        final Connection openConnectionImpl(String url, String user, int flags) {
            try {
                return (Connection) get(url, user, flags);
            } catch (SystemToolsException ex) {
                return null;
            }
        }

        @Override
        final Connection openConnectionSimpleImpl(String url, String user) {
            try {
                return (Connection) get1(url, user);
            } catch (SystemToolsException ex) {
                return null;
            }
        }

        /**
         * Formatiert die ersten beiden Zeichen des Pfads (Laufwerk) als Gerätepfad der Form \\.\X:\.
         *
         * @param path
         * @return der Gerätepfad
         */
        private final String toDevicePath(String path) {
            try {
                // For example "c:\temp" is uppercased and cut to "C:", giving \\.\C:\.
                return "\\\\.\\" + path.toUpperCase().substring(0, 2) + "\\";
            } catch (SystemToolsException ex) {
                return null;
            }
        }

        @Override
        final String cryptImpl(String clearString, boolean crypt) {
            try {
                return cryptNative(clearString, crypt);
            } catch (SystemToolsException ex) {
                return null;
            }
        }
    }

    /**
     * These natives resolve against the library that ensureLibraryLoaded registers; calling one
     * before the library is loaded fails with UnsatisfiedLinkError.
     */
    static native int shellExecuteNative(String file, String operation, String parmeters, String directory, int showFlag, boolean option7, int option8);

    static native boolean isAvailable(String path);

    static native boolean registerWMHandlerNative(String winTitle);

    static native boolean unregisterWMHandlerNative();

    static native Object get(String url, String user, int flags);

    static native Object get1(String url, String user);

    static native String cryptNative(String clearString, boolean crypt);

    /**
     * The constructor is package-private, so implementations must live in this package; the one
     * shown here is WindowsSystemTools.
     */
    SystemTools() {
        if (!assertionsDisabled && !CommonTools.checkCondition(true)) {
            throw new AssertionError();
        }
    }

    /**
     * Hooks that the static wrappers call on instance; each matches one public method of the same
     * name without the Impl suffix.
     */
    abstract boolean checkPathAvailable(String uncPath);

    abstract int getDriveTypeImpl(String rootPath);

    abstract String getMountPointImpl(String path);

    abstract String getEnvironmentVarImpl(String key);

    abstract void setEnvironmentVarImpl(String key, String value);

    abstract boolean isKeyDownImpl(int key);

    abstract boolean isKeyToggledImpl(int key);

    abstract Connection openConnectionImpl(String url, String user, int flags);

    abstract Connection openConnectionSimpleImpl(String url, String user);

    abstract int shellExecuteImpl(String file, String operation, String parmeters, String directory, int showFlag, boolean option7, int option8);

    abstract int setProcessPriorityImpl(int priority);

    abstract boolean registerWMHandlerImpl(String winTitle);

    abstract boolean unregisterWMHandlerImpl();

    abstract ProxyHost[] getSystemProxiesImpl();

    abstract long getTotalRamImpl();

    abstract String cryptImpl(String clearString, boolean crypt);

    /**
     * Diese Methode parst einen Proxy-String.
     */
    public static ProxyHost[] parseProxy(String proxyString) {

        // Splits on '=', ':' and ';' and reads the tokens in groups of three (protocol, host,
        // port). For example "http=p1:8080;https=p2:8443" gives [http, p1, 8080, https, p2, 8443],
        // which is two groups: HTTP p1 8080 and HTTPS p2 8443. "p1:8080" gives two tokens, which
        // become one proxy for all protocols.
        log.info("SystemTools.parseProxy(" + proxyString + ")");

        List<ProxyHost> retValue = new ArrayList<ProxyHost>();

        // A null string yields an empty array; an empty string yields no tokens, falls into the
        // error branch and also returns an empty array.
        if (proxyString != null) {

            ArrayList<String> workingList = new ArrayList<String>();

            StringTokenizer delimiterFinder = new StringTokenizer(proxyString, "=:;");

            while (delimiterFinder.hasMoreElements()) {
                workingList.add(delimiterFinder.nextToken());
            }


            /**
             * Wenn mehrere Proxies gefunden wurden, dann gibt es pro Proxy 3 Elemente ("[protokoll]", "[host]", "[port]")
             * Wurde nur ein Proxy gefunden, gilt er für alle Protokolle.
             */
            int numProxy = 1;
            
            // With three or more tokens the proxy count is size / 3 rounded down, so a trailing
            // incomplete group is ignored.
            if (workingList.size() > 2) {
                numProxy = workingList.size() / 3;
            }

            int offset = 0;

            LoggingTools.logCollection(log, Level.INFO, workingList);

            for (int x = 0; x < numProxy; x++) {


                // This checks the size of the whole list, not the tokens left after offset.
                if (workingList.size() >= 3) {

                    // The third token of a group must parse as an int, otherwise no proxy is
                    // created for that group.
                    if (isValidPort(workingList.get(2 + offset))) {
                        log.info("Proxy wird erstellt " + parseProtocol(workingList, offset) + " " + workingList.get(1 + offset) + " " + workingList.get(2 + offset));
                        retValue.add(new ProxyHost(parseProtocol(workingList, offset), workingList.get(1 + offset), workingList.get(2 + offset)));
                        offset += 3;
                    } else {
                        log.error("keine oder ungültige portangabe " + parseProtocol(workingList, offset) + " " + workingList.get(1 + offset) + " " + workingList.get(2 + offset));
                        offset += 2;
                    }
                } else if (workingList.size() > 1) {

                    // Two tokens mean host and port without a protocol, so the proxy gets
                    // PROTOKOLL.ALLE.
                    retValue.add(new ProxyHost(PROTOKOLL.ALLE, workingList.get(0 + offset), workingList.get(1 + offset)));
                } else {
                    log.error("Proxykonfiguration nicht verwendbar.");
                }
            }

            return retValue.toArray(new ProxyHost[retValue.size()]);

        }

        // Reached only for null input.
        return new ProxyHost[0];
    }

    /**
     * Accepts any non-empty string that Integer.parseInt accepts: "8080" passes, "" and "80a"
     * fail, and "-1" passes because the range is not checked.
     */
    private static boolean isValidPort(String port) {

        try {

            if (StringUtils.isEmpty(port)) {
                return false;
            }

            Integer.parseInt(port);

            return true;
        } catch (NumberFormatException ex) {
            assert CommonTools.checkCondition(true);
        }

        return false;
    }

    /**
     * Reads the token at offset and matches it without regard to case: "HTTP" gives HTTP, "https"
     * gives HTTPS, and anything else such as "ftp" gives SONSTIGE.
     */
    private static PROTOKOLL parseProtocol(List<String> workingList, int offset) {

        try {
            String proto = workingList.get(0 + offset);

            log.info("SystemTools.getProtokoll(" + proto + ")");

            if ("http".equalsIgnoreCase(proto)) {
                return PROTOKOLL.HTTP;
            } else if ("https".equalsIgnoreCase(proto)) {
                return PROTOKOLL.HTTPS;
            } else {
                return PROTOKOLL.SONSTIGE;
            }
        } catch (SystemToolsException ex) {
        }

        return null;
    }

    /**
     * Fügt ein Element dem Ende der angegebenen Umgebungsvariable hinzu. Das Element wird durch den
     * Pfadtrenner getrennt.
     *
     * @param key Name der Umgebungsvariable
     * @param value2Add Der Wert der angehängt werden soll.
     */
    public static void addToEnvVar(final String key, final String value2Add) {

        // Reads the variable, appends the separator if it is missing, then the new element, and
        // writes the result back. If the separator is ';', "a" plus "b" gives "a;b", and "a;" plus
        // "b" also gives "a;b".
        log.info("XSystem.add2EnvVar()");

        // Null, meaning the variable is missing or the read failed, makes the new element the
        // whole value.
        String envVar = getEnvironmentVar(key);

        log.info(key + " = " + envVar);

        String separator = SystemPropertyHandler.getPathSeparator(null);

        String value2Store = null;

        if (envVar != null) {
            // An existing but empty value does not end with the separator, so "" plus "b" becomes
            // ";b".
            if (!envVar.endsWith(separator)) {
                envVar += separator;
            }

            value2Store = envVar + value2Add;
        } else {
            value2Store = value2Add;
        }

        setEnvironmentVar(key, value2Store);

        // Reads the variable again so the log shows what was actually stored.
        log.info(key + " = " + getEnvironmentVar(key));
    }

    /**
     * Fügt ein Element an Anfang der Umgebungsvariable an.
     *
     * @param key
     * @param value2Insert
     */
    public static void insertInEnvVar(final String key, final String value2Insert) {

        // Puts the new element first and ends it with the separator. If the separator is ';',
        // inserting "x" into "a" gives "x;a", and into a missing variable gives "x;".
        log.info("XSystem.insertInEnvVar()");

        String envVar = getEnvironmentVar(key);

        log.info(key + " = " + envVar);

        String separator = SystemPropertyHandler.getPathSeparator(null);

        String value2Store = null;

        // Null is rejected only after the current value has been read and logged.
        if (value2Insert != null) {
            if (!value2Insert.endsWith(separator)) {
                value2Store = value2Insert + separator;
            } else {
                value2Store = value2Insert;
            }
        } else {
            throw new IllegalArgumentException("value2Insert is null");
        }

        if (envVar != null) {
            value2Store += envVar;

            setEnvironmentVar(key, value2Store);
        } else {
            setEnvironmentVar(key, value2Store);
        }

        log.info(key + " = " + getEnvironmentVar(key));

    }

    /**
     * Climbs from the absolute path to its root and checks that root's drive through the native
     * isAvailable; for example D:\data\f.txt checks "D:\". A null file gives false.
     */
    public static boolean isFileAvailable(File file) {
        if (file == null) {
            return false;
        }

        File root = file.getAbsoluteFile();
        while (root.getParentFile() != null) {
            root = root.getParentFile();
        }

        log.info("SystemTools.isAvailable( " + file.getAbsolutePath() + " )");

        checkLibraryLoaded();

        return instance.checkPathAvailable(root.getAbsolutePath());
    }

    public static String cryptString(String clearString, boolean crypt) {

        try {
            checkLibraryLoaded();

            return instance.cryptImpl(clearString, crypt);
        } catch (SystemToolsException ex) {
        }

        return null;
    }

    /**
     * Es wird zurückgegeben welchen Typ das Medium hat. Folgende Rückgabewerte stehen zur
     * verfügung:
     * DRIVE_UNKNOWN
     * DRIVE_NO_ROOT_DIR
     * DRIVE_REMOVABLE
     * DRIVE_FIXED
     * DRIVE_REMOTE
     * DRIVE_CDROM
     * DRIVE_RAMDISK
     *
     * @param path
     * @return int (siehe Kommentar)
     */
    public static int getDriveType(File path) {
        // Returns 0 for null, the same as DRIVE_UNKNOWN by the order of the list above.
        if (path == null) {
            return 0;
        }

        // The type is taken for the root that getMountPoint resolves, not for the file itself.
        String mountPoint = getMountPoint(path).getAbsolutePath();

        if (mountPoint == null) {
            return 0;
        }

        log.info("SystemTools.getDriveType( " + path.getAbsolutePath() + " )");

        checkLibraryLoaded();

        return instance.getDriveTypeImpl(new CommonFile(mountPoint, PathCheck.PATH_NO_CHECK).getAbsolutePath());
    }

    /**
     * Returns null for a null path and otherwise the root that getMountPointImpl derives.
     */
    public static CommonFile getMountPoint(File path) {
        log.info("SystemTools.getMountPoint()..." + path);

        if (path == null) {
            return null;
        }

        path = path.getAbsoluteFile();

        // A file is replaced by its directory before the search upward starts.
        if (path.isFile()) {
            path = path.getParentFile();
        }

        // Climbs until an existing directory or the top is reached, so paths that do not exist yet
        // still resolve; for example C:\new\sub resolves through C:\ when neither directory
        // exists.
        while (path.exists() == false && path.getParent() != null) {
            path = path.getParentFile();
        }

        log.info("SystemTools.getMountPoint( " + path.getAbsolutePath() + " )");

        checkLibraryLoaded();

        return new CommonFile(instance.getMountPointImpl(path.getAbsolutePath()), PathCheck.PATH_NO_CHECK).getAbsoluteFile();
    }

    /**
     * Diese Methode liefert den Inhalt einer Umgebungsvariable
     */
    public static String getEnvironmentVar(String key) {

        try {
            log.info("SystemTools.getEnvironmentVar( " + key + " )");

            // Null means missing or failed, and "" means set but empty, as decided by
            // getEnvironmentVarImpl.
            checkLibraryLoaded();

            return instance.getEnvironmentVarImpl(key);
        } catch (SystemToolsException ex) {
            return null;
        }
    }

    /**
     * Diese Methode setzt den Inhalt einer Umgebungsvariable
     */
    public static void setEnvironmentVar(String key, String value) {

        try {
            log.info("SystemTools.setEnvironmentVar( " + key + ", " + value + " )");

            checkLibraryLoaded();

            instance.setEnvironmentVarImpl(key, value);
        } catch (SystemToolsException ex) {
        }

    }

    /**
     * Führt ShellExecute über die native Bibliothek aus.
     *
     * @return Rückgabewert der nativen Funktion
     */
    public static int shellExecute(String file, String operation, String parmeters, String directory, int showFlag, boolean option7, int option8) {

        try {
            log.info("SystemTools.shellExecute( " + file + ", " + operation + ", " + parmeters + ", " + directory + ", " + showFlag + ", " + option7 + ", " + option8 + " )");

            checkLibraryLoaded();

            return instance.shellExecuteImpl(file, operation, parmeters, directory, showFlag, option7, option8);
        } catch (SystemToolsException ex) {
        }

        return 0;
    }

    public static int setProcessPriority(int priority) {

        try {
            log.info("SystemTools.setProcessPriority( " + priority + " )");

            checkLibraryLoaded();

            // rc is 0 on success and otherwise the Windows error code from setProcessPriorityImpl.
            int rc = instance.setProcessPriorityImpl(priority);

            log.info("rc: >" + rc + "<");

            return rc;

        } catch (SystemToolsException ex) {
        }

        return 0;
    }

    /**
     * @param virtualKey
     * @return true, wenn die Taste gedrückt ist
     */
    public static boolean isKeyDown(int virtualKey) {

        try {
            // Makes no library check; the Windows hook calls User32 through JNA.
            return instance.isKeyDownImpl(virtualKey);
        } catch (SystemToolsException ex) {
        }

        return false;
    }

    /**
     * @param virtualKey
     * @return true, wenn die Taste umgeschaltet ist
     */
    public static boolean isKeyToggled(int virtualKey) {

        try {

            return instance.isKeyToggledImpl(virtualKey);
        } catch (SystemToolsException ex) {
        }

        return false;
    }

    public static Connection openConnection(String serverIP, String path, int fileFlags) throws SQLException {

        try {
            checkLibraryLoaded();

            // The three arguments are passed in order to the native get as url, user and flags.
            return instance.openConnectionImpl(serverIP, path, fileFlags);
        } catch (SystemToolsException ex) {
        }

        return null;
    }

    public static Connection openConnectionSimple(String serverIP, String dbName) throws SQLException {

        try {
            checkLibraryLoaded();

            return instance.openConnectionSimpleImpl(serverIP, dbName);
        } catch (SystemToolsException ex) {
        }

        return null;
    }

    /**
     * The result of the load is checked only by an assertion; with assertions disabled, execution
     * goes on to the native call either way.
     */
    private static void checkLibraryLoaded() {
        boolean libLoaded = ensureLibraryLoaded();
        assert CommonTools.checkCondition(libLoaded);
    }

    /**
     * @param prioityClass
     * @return 0 wenn erfolgreich, sonst Fehlercode.
     */
    public static int setProcessPriorityByName(String prioityClass) {

        // A null or empty name counts as nothing to do and returns the success code 0.
        if (StringUtils.isEmpty(prioityClass)) {
            return 0;
        }

        // For example "HIGH_PRIORITY_CLASS" becomes setProcessPriority(HIGH_FLAG), and the Windows
        // result code is returned.
        if (HIGH_PRIORITY_NAME.equals(prioityClass)) {

            return setProcessPriority(HIGH_FLAG);
        } else if (ABOVE_NORMAL_PRIORITY_NAME.equals(prioityClass)) {

            return setProcessPriority(ABOVE_NORMAL_FLAG);
        } else if (BELOW_NORMAL_PRIORITY_NAME.equals(prioityClass)) {

            return setProcessPriority(BELOW_NORMAL_FLAG);
        } else if (IDLE_PRIORITY_NAME.equals(prioityClass)) {

            return setProcessPriority(IDLE_FLAG);
        } else if (NORMAL_PRIORITY_NAME.equals(prioityClass)) {

            return setProcessPriority(NORMAL_FLAG);
        } else if (PROCESS_MODE_BACKGROUND_BEGIN_NAME.equals(prioityClass)) {

            return setProcessPriority(BACKGROUND_BEGIN_FLAG);
        } else if (PROCESS_MODE_BACKGROUND_END_NAME.equals(prioityClass)) {

            return setProcessPriority(BACKGROUND_END_FLAG);
        } else if (REALTIME_PRIORITY_NAME.equals(prioityClass)) {

            return setProcessPriority(REALTIME_FLAG);
        } else {
            // An unknown name is logged and reported as -1, which is distinct from 0 for success
            // and the Windows error codes.
            log.error("Priority-Klasse wird nicht unterstützt: " + prioityClass);
        }

        return -1;
    }

    public static ProxyHost[] getSystemProxies() {

        try {

            // Gives the registry proxies or the HtmlTools defaults; null only when the caught
            // exception occurs.
            return instance.getSystemProxiesImpl();
        } catch (SystemToolsException ex) {
        }

        return null;
    }

    /**
     * @return 0 bei Fehler, sonst Menge in Bytes
     */
    public static long getTotalRam() {

        try {
            // Total physical RAM in bytes, read through JNA without the native library check.
            return instance.getTotalRamImpl();
        } catch (final SystemToolsException ex) {
        }

        return 0;
    }

    @ReflectiveUsed
    public static void reflectiveWindowMessageCallback(final int msgNum) {
        WindowMessageManager.dispatchMessage(msgNum);
    }

    /**
     * Loads the native library first, because the Windows hook calls a static native method.
     */
    public static boolean registerWindowMessageHandler(final String winTitle) {

        try {
            checkLibraryLoaded();

            return instance.registerWMHandlerImpl(winTitle);
        } catch (final SystemToolsException ex) {
        }

        return false;
    }

    public static boolean unregisterWindowMessageHandler() {

        try {
            checkLibraryLoaded();

            return instance.unregisterWMHandlerImpl();
        } catch (final SystemToolsException ex) {
        }

        return false;
    }

    /**
     * Only matters before the first load, because ensureLibraryLoaded builds the path only while
     * the library is unregistered.
     */
    public static final void addPath(String path) {
        try {
            // Enforced only with assertions enabled: the path must be non-empty and free of
            // File.pathSeparatorChar, since entries are joined with that character.
            assert CommonTools.checkCondition(path != null && path.length() > 0 && path.indexOf(File.pathSeparatorChar) < 0);
            searchPaths.add(path);
        } catch (SystemToolsException ex) {
        }
    }

    public static final void addPaths(final String... paths) {
        for (String p : paths) {
            addPath(p);
        }
    }

    /**
     * Joins the entries newest first, each followed by the separator; with [programm/lib, ext/lib]
     * on Windows the result is "ext/lib;programm/lib;".
     */
    private static final String buildLibraryPath() {
        try {
            String lp = "";

            for (int i = searchPaths.size() - 1; i > -1; --i) {
                lp += searchPaths.get(i);
                lp += File.pathSeparator;
            }

            return lp;
        } catch (SystemToolsException ex) {
            return null;
        }
    }

    public static boolean ensureLibraryLoaded() {

        // Registers the library under the name "systemtools" with the built path only when it is
        // not yet registered, so repeated calls do not register it again.
        if (!isLibraryLoaded()) {
            LibraryHandler.registerLibrary(SystemTools.class, "systemtools", buildLibraryPath(), File.pathSeparatorChar, true);
        }

        // Registration and a successful load are queried separately, so this can return false even
        // right after registering.
        return isLibraryAvailable();
    }

    private static boolean isLibraryLoaded() {

        try {
            return LibraryHandler.isRegistered(SystemTools.class);
        } catch (final SystemToolsException ex) {
        }

        return false;
    }

    public static boolean isLibraryAvailable() {

        try {
            return LibraryHandler.isLibraryLoaded(SystemTools.class);
        } catch (final SystemToolsException ex) {
        }

        return false;
    }
}
