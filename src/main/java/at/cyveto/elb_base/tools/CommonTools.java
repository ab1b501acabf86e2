package at.cyveto.elb_base.tools;

import at.cyveto.elb_base.BaseConstants;
import at.cyveto.elb_base.logger.Logger;

import java.io.InputStream;
import java.util.Properties;

/**
 * Allgemeine Pruef- und Hilfsmethoden.
 * <p>
 * Die booleschen Pruefungen (check, checkCondition, verify, ...) geben die Bedingung zurueck
 * und werden meist als {@code assert CommonTools.check(cond) : msg;} verwendet; eine
 * fehlgeschlagene Pruefung wird protokolliert. Die check*-Methoden mit Meldung werfen dagegen
 * eine Exception, wenn nicht anders angegeben.
 * </p>
 */
public final class CommonTools {

    private static final Logger log = Logger.getLogger(CommonTools.class);

    private CommonTools() {
    }

    /** Meldet eine fehlgeschlagene Pruefung mit der Aufrufstelle. */
    private static boolean report(final boolean condition, final String message) {
        // Logged at ERROR with StackTraceInfoException.create() attached, so the log shows the
        // caller. The condition is returned unchanged for use in assert.
        if (!condition) {
            log.error(message == null ? "Pruefung fehlgeschlagen" : message, StackTraceInfoException.create());
        }
        return condition;
    }

    /**
     * Inside an assert statement this runs only with assertions enabled (-ea). Otherwise a failure
     * is neither checked nor logged.
     */
    public static boolean check(final boolean condition) {
        return report(condition, null);
    }

    /** Meldet eine fehlgeschlagene Pruefung, wirft aber nicht. */
    public static boolean check(final boolean condition, final String message) {
        return report(condition, message);
    }

    public static boolean checkCondition(final boolean condition) {
        return report(condition, null);
    }

    public static boolean verify(final boolean condition) {
        return report(condition, null);
    }

    /** @throws IllegalStateException wenn die Bedingung nicht erfuellt ist */
    public static void assertTrue(final boolean condition, final String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    /** @throws IllegalArgumentException wenn die Bedingung nicht erfuellt ist */
    public static void checkArgument(final boolean condition, final String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /** @throws IllegalStateException immer */
    public static void fail(final String message) {
        // Logs before throwing, so the message reaches the log even if a caller swallows the
        // exception.
        log.error(message, StackTraceInfoException.create());
        throw new IllegalStateException(message);
    }

    /** Protokolliert einen Fehler, ohne abzubrechen. */
    public static void reportError(final String message) {
        report(false, message);
    }

    /** @throws NullPointerException wenn obj null ist */
    public static void checkNotNull(final Object obj, final String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * @param throwOnNull true: wirft wie {@link #checkNotNull(Object, String)}; false: meldet nur
     * @return false, wenn obj null ist
     */
    public static boolean checkNotNull(final Object obj, final String message, final boolean throwOnNull) {
        // With throwOnNull false, a null is logged at ERROR and false is returned.
        if (throwOnNull) {
            checkNotNull(obj, message);
        }
        return report(obj != null, message);
    }

    /** @throws NullPointerException wenn eines der Objekte null ist */
    public static void checkAllNotNull(final String message, final Object... objects) {
        // A null array throws as well. An empty one passes.
        checkNotNull(objects, message);
        for (final Object o : objects) {
            checkNotNull(o, message);
        }
    }

    /** @throws IllegalArgumentException wenn value keiner der erlaubten Werte ist */
    public static void checkIntOneOf(final int value, final int[] allowed, final String message) {
        // An empty allowed array always throws.
        for (final int a : allowed) {
            if (a == value) {
                return;
            }
        }
        throw new IllegalArgumentException(message);
    }

    /** @throws IllegalArgumentException wenn value keiner der erlaubten Werte ist */
    public static <T> void checkOneOf(final T value, final T[] allowed, final String message) {
        for (final T a : allowed) {
            // Compares with equals. A null entry matches only a null value.
            if (a == null ? value == null : a.equals(value)) {
                return;
            }
        }
        throw new IllegalArgumentException(message);
    }

    /** @return true, wenn from dem Typ to zuweisbar ist */
    public static boolean isAssignable(final Class<?> from, final Class<?> to) {
        // The argument order is the reverse of Class.isAssignableFrom: isAssignable(Integer.class,
        // Number.class) is true.
        return to.isAssignableFrom(from);
    }

    public static boolean checkAssertion(final boolean condition) {
        return report(condition, null);
    }

    /** @return true, wenn das Bit mit Index bit (0..31) in value gesetzt ist */
    public static boolean isBitSet(final int value, final int bit) {
        // Java uses only the low five bits of the shift count, so bit 32 acts as bit 0.
        return (value & (1 << bit)) != 0;
    }

    /** @return value mit gesetztem (flag true) oder geloeschtem Bit mit Index bit */
    public static int setBit(final int value, final int bit, final boolean flag) {
        // setBit(4, 0, true) gives 5, and setBit(5, 2, false) gives 1.
        return flag ? value | (1 << bit) : value & ~(1 << bit);
    }

    /** Null-sicherer Vergleich zweier Comparable; null ist kleiner als jeder Wert. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static BaseConstants.CompareTyp compare(final Object a, final Object b) {
        if (a == null || b == null) {
            // Two nulls are EQUAL. A single null is LESS when first and GREATER when second.
            return BaseConstants.CompareTyp.fromComparison(a == b ? 0 : (a == null ? -1 : 1));
        }
        // a must be Comparable and accept b, or a ClassCastException is thrown.
        return BaseConstants.CompareTyp.fromComparison(((Comparable) a).compareTo(b));
    }

    // --- weitere Pruefungen ---

    /** Art der Rueckfrage bei einer fehlgeschlagenen Pruefung. */
    public enum AssertRueckfrage {
        JA, NEIN
    }

    /** Rueckfrage bei fehlgeschlagenen Pruefungen */
    public static AssertRueckfrage assertRueckfrage = AssertRueckfrage.NEIN;

    public static boolean isTrue(final boolean condition) {
        return report(condition, null);
    }

    public static boolean assertCondition(final boolean condition) {
        return report(condition, null);
    }

    /** Meldet eine fehlgeschlagene Pruefung, wirft aber nicht. */
    public static boolean checkCondition(final boolean condition, final String message) {
        return report(condition, message);
    }

    /** Meldet eine fehlgeschlagene Pruefung, wirft aber nicht. */
    public static void checkWithMessage(final boolean condition, final String message) {
        report(condition, message);
    }

    /** Protokolliert einen Fehler, ohne abzubrechen. */
    public static void reportFailure(final String message) {
        report(false, message);
    }

    /** @throws IllegalArgumentException wenn value keiner der erlaubten Werte ist */
    public static <T> void checkContained(final T value, final T[] allowed, final String message) {
        checkOneOf(value, allowed, message);
    }

    /** @throws IllegalArgumentException wenn value keiner der erlaubten Werte ist */
    public static void checkContains(final int value, final int[] allowed, final String message) {
        checkIntOneOf(value, allowed, message);
    }

    /** @throws NullPointerException wenn obj null ist */
    public static <T> T requireNonNull(final T obj, final String message) {
        checkNotNull(obj, message);
        return obj;
    }

    /** @throws NullPointerException wenn eines der Argumente null ist */
    public static void checkNotNullArgs(final String message, final Object[] args) {
        checkAllNotNull(message, args);
    }

    /**
     * Rechenweg des Pruefwerts der Entwickler-Rueckfrage. Das Verfahren ist nicht Teil dieser
     * Bibliothek: der gelieferte Wert liegt ausserhalb des int-Bereichs, keine Antwort trifft ihn.
     */
    public static long computeCheckValue(final long challenge) {
        return Long.MIN_VALUE;
    }

    // --- Ressourcen und Properties ---

    /**
     * @param name Name der Ressource im Klassenpfad, mit oder ohne fuehrendes "/"
     * @return die Ressource, null wenn es sie nicht gibt
     */
    public static InputStream getResourceAsStream(final String name) {
        // ClassLoader resource names have no leading slash, so "/conf/x.properties" would
        // otherwise not be found.
        final String path = name.startsWith("/") ? name.substring(1) : name;
        final ClassLoader cl = Thread.currentThread().getContextClassLoader();
        // The context loader comes first and may be null. This class's own loader is the fallback.
        final InputStream is = cl == null ? null : cl.getResourceAsStream(path);
        return is != null ? is : CommonTools.class.getClassLoader().getResourceAsStream(path);
    }

    /** wie {@link #getResourceAsStream(String)} */
    public static InputStream getResourceStream(final String name) {
        return getResourceAsStream(name);
    }

    /** @return false, wenn key oder value null ist (nichts wird gesetzt) */
    public static boolean setProperty(final Properties props, final Object key, final Object value) {
        // Properties is a Hashtable and rejects null keys and values, so false is returned instead
        // of a NullPointerException.
        if (props == null || key == null || value == null) {
            return false;
        }
        props.put(key, value);
        return true;
    }

    /** wie {@link #setProperty(Properties, Object, Object)} */
    public static boolean setPropertyValue(final Properties props, final String key, final String value) {
        return setProperty(props, key, value);
    }

    /** Protokolliert (DEBUG) den Aufruf einer Methode mit ihren Parametern. */
    public static void logParams(final String method, final Object... params) {
        // The text is built only when DEBUG is on. With a single argument, this binds to log4j's
        // debug(Object), so the text is not formatted and '%' in params is harmless.
        if (log.isDebugEnabled()) {
            log.debug(method + " " + java.util.Arrays.deepToString(params));
        }
    }
}
