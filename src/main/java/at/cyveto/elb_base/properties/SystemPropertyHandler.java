package at.cyveto.elb_base.properties;

import java.io.File;

/**
 * Zugriff auf die System-Properties der JVM.
 */
public final class SystemPropertyHandler {

    /** Ist diese System-Property "true", laeuft das Programm als Unit-Test. */
    public static final String UNITTEST_KEY = "unittest";

    private SystemPropertyHandler() {
    }

    /** @return true, wenn die System-Property {@value #UNITTEST_KEY} auf "true" steht */
    public static boolean isUnittestRun() {
        // Boolean.getBoolean ignores case, so "TRUE" counts too. A missing property gives false.
        return Boolean.getBoolean(UNITTEST_KEY);
    }

    /** System-Property, die at.grz.jnitools.win32.Registry fuer den Namen ihrer Bibliothek liest */
    public static final String REGISTRY_DLL_NAME_KEY = "at.grz.jnitools.win32.Registry.DllName";

    private static String get(final String key, final String dflt) {
        return System.getProperty(key, dflt);
    }

    /** @return das Temp-Verzeichnis, immer mit abschliessendem Trennzeichen */
    public static String getTempDir(final String dflt) {
        final String dir = get("java.io.tmpdir", dflt);
        // "/tmp" becomes "/tmp/". A null result stays null.
        return dir == null || dir.endsWith(File.separator) ? dir : dir + File.separator;
    }

    public static String getUserDir(final String dflt) {
        return get("user.dir", dflt);
    }

    public static void setUserDir(final String dir) {
        System.setProperty("user.dir", dir);
    }

    public static String getUserHome(final String dflt) {
        return get("user.home", dflt);
    }

    public static String getUserName(final String dflt) {
        return get("user.name", dflt);
    }

    public static String getPathSeparator(final String dflt) {
        return get("path.separator", dflt);
    }

    public static String getFileEncoding(final String dflt) {
        return get("file.encoding", dflt);
    }

    /** @return true ab Java 1.6 Update 1 (jede heutige JVM) */
    public static boolean isJavaVersionAtLeast61() {
        final String v = get("java.version", "0");
        // Versions from 9 on have no "1." prefix and count as new. Older ones are compared as text
        // against "1.6.0_01". A missing java.version reads as "0" and also counts as new.
        return !v.startsWith("1.") || v.compareTo("1.6.0_01") >= 0;
    }

    /** Setzt den Namen der Registry-Bibliothek ({@value #REGISTRY_DLL_NAME_KEY}). */
    public static void setRegistryDllName(final String name) {
        System.setProperty(REGISTRY_DLL_NAME_KEY, name);
    }
}
