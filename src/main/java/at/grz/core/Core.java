package at.grz.core;

import at.cyveto.elb_base.collections.GenericCollectionsGenerator;
import at.cyveto.elb_base.tools.CommonTools;

import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Map;

/**
 * This class contains some static functions like {@link #getJavaVersion},
 * {@link #setLogChecker} and {@link #getScreenSize2}.
 */
public class Core {

    /**
     * Read once at class load, so a later System.setProperty does not change getJavaVersion.
     */
    private static String javaVersion = System.getProperty("java.version");
    public static Boolean debugFlag = null;
    private static LogChecker logChecker = null;
    private static boolean isIbmVm =
            System.getProperty("java.vendor").startsWith("IBM");
    private static boolean isJava13 = false;
    private static boolean isJava14 = false;
    private static boolean isJava15 = false;
    private static boolean isJava16 = false;
    private static boolean isJava17 = false;
    private static boolean isJava18 = false;
    private static Cryptable cryptable = null;

    static {
        // Tests the newest version first and leaves at the first prefix match, so at most one
        // isJavaNN flag is true. A version string matching none of "1.3" to "1.8", such as "11",
        // leaves every flag false.
        versionCheck: {

        String version = getJavaVersion();
        isJava18 = version.startsWith("1.8");
        if (isJava18) { // short-cut
            break versionCheck;
        }

        isJava17 = version.startsWith("1.7");
        if (isJava17) { // short-cut
            break versionCheck;
        }

        isJava16 = version.startsWith("1.6");
        if (isJava16) { // short-cut
            break versionCheck;
        }

        isJava15 = version.startsWith("1.5");
        if (isJava15) { // short-cut
            break versionCheck;
        }

        isJava14 = version.startsWith("1.4");
        if (isJava14) { // short-cut
            break versionCheck;
        }

        isJava13 = version.startsWith("1.3");

        assert CommonTools.checkAssertion(isJava13);
        }
    }


    public static interface LogChecker {
        String check(String flag);
    }


    /**
     * Returns the value of the system property <code>java.version</code>.
     *
     * @return the value of the system property <code>java.version</code>.
     */
    public static String getJavaVersion() {

        return javaVersion;
    }


    public static LogChecker getLogChecker() {

        return logChecker;
    }


    /**
     * Returns the screen size. This method returns the same value of <code>java.awt.Toolkit()
     * .getScreenSize()</code> if <code>spanAll</code> is <code>false</code>.
     * For <code>true</code>, this method attempts to return the total size of so called virtual screen made up of all
     * the physical ones.
     * Physical screens might be different in height and/or width,
     * can be ordered horizontally (side-by-side) or vertically
     * (above-below).
     * The result will give you the height to the lowest screen (or the longest
     * <code>height</code>, in other words), and the width to the widest
     * (longest <code>width</code>) - having in mind that some physical screen
     * occupy the same initial <code>width</code> or <code>height</code>.
     * <pre>
     * +---------+
     * |    |    |
     * +----+----+---------+
     * |         |         |
     * |         |         |
     * |         +---------+
     * |             |     |
     * +-------------+-----+
     * </pre>
     *
     * @param spanAll <code>true</code> to span screen size (width and height) by all the
     *                physical screens available.
     * @return screen size, i.e., (0, 0) to (width, height).
     * @see java.awt.GraphicsDevice#getDefaultConfiguration
     */
    public static Dimension getScreenSize2(boolean spanAll) {

        // Fetched before the spanAll test so the single-screen returns and the final assertion can
        // share it.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        if (!spanAll) {
            return screenSize;
        }

        GraphicsDevice device[] = GraphicsEnvironment
                .getLocalGraphicsEnvironment().getScreenDevices();
        // With a single device the toolkit size is returned as is, without reading any device
        // bounds.
        if (device.length == 1) {
            return screenSize;
        }
        // Screens sharing an x origin count once, by their widest, and distinct x origins add
        // their widths; height works the same way by y origin. Example: two 1920x1080 screens at
        // (0,0) and (1920,0) give width 1920 + 1920 = 3840 and height 1080, because both share y =
        // 0.
        int width = 0, height = 0;
        // Raw maps keyed by the autoboxed origin; the Integer casts below hold because only widths
        // or heights are stored.
        Map x_map = GenericCollectionsGenerator.newHashMap();
        Map y_map = GenericCollectionsGenerator.newHashMap();
        Rectangle rectangle;
        Object object;
        for (int i = 0; i < device.length; i++) {
            rectangle = device[i].getDefaultConfiguration().getBounds();
            object = x_map.get(rectangle.x);
            if (object == null) {
                width += rectangle.width;
                x_map.put(rectangle.x, rectangle.width);
            } else if (rectangle.width > (Integer) object) {
                // Swaps the narrower width already counted for this origin for the wider one.
                width = width - (Integer) object + rectangle.width;
                x_map.put(rectangle.x, rectangle.width);
            }

            object = y_map.get(rectangle.y);
            if (object == null) {
                height += rectangle.height;
                y_map.put(rectangle.y, rectangle.height);
            } else if (rectangle.height > (Integer) object) {
                height = height - (Integer) object + rectangle.height;
                y_map.put(rectangle.y, rectangle.height);
            }
        }
        assert CommonTools.checkAssertion(screenSize.height <= height
                && screenSize.width <= width);
        return new Dimension(width, height);
    }


    /**
     * @return <code>true</code> if running on a Java VM version from 1.3 up to 1.8.
     */
    public static boolean isJava13OrOlder() {

        // Each isJavaNNOrOlder chains to the next newer version, so it is true from NN through 1.8
        // and false on a VM that set no flag.
        return isJava13 || isJava14OrOlder();
    }


    /**
     * @return <code>true</code> if running on a Java VM version from 1.4 up to 1.8.
     */
    public static boolean isJava14OrOlder() {

        return isJava14 || isJava15OrOlder();
    }


    /**
     * @return <code>true</code> if running on a Java VM version from 1.5 up to 1.8.
     */
    public static boolean isJava15OrOlder() {

        return isJava15 || isJava16OrOlder();
    }


    /**
     * @return <code>true</code> if running on a Java VM version from 1.6 up to 1.8.
     */
    public static boolean isJava16OrOlder() {

        return isJava16 || isJava17OrOlder();
    }


    /**
     * @return <code>true</code> if running on a Java VM version 1.7 or 1.8.
     */
    public static boolean isJava17OrOlder() {
        return isJava17 || isJava18();
    }


    /**
     * @return <code>true</code> if running on Java VM version 1.8.
     */
    public static boolean isJava18() {
        return isJava18;
    }


    public static boolean isIbmVm() {

        return isIbmVm;
    }


    /**
     * Replaces the VM-wide hook; getLogChecker returns null until this is called.
     */
    public static void setLogChecker(LogChecker logChecker) {

        Core.logChecker = logChecker;
    }


    /**
     * Only static members; no instances are created.
     */
    private Core() {

    }


    /**
     * Process-wide: the last call wins, and getCryptable returns null until one is set.
     */
    public static void setCryptable(Cryptable cryptable) {

        Core.cryptable = cryptable;
    }


    public static Cryptable getCryptable() {

        return cryptable;
    }
}
