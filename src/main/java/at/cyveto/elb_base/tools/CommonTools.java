package at.cyveto.elb_base.tools;

import at.cyveto.elb_base.logger.Logger;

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
        if (!condition) {
            log.error(message == null ? "Pruefung fehlgeschlagen" : message, StackTraceInfoException.create());
        }
        return condition;
    }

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

    /** @throws NullPointerException wenn eines der Objekte null ist */
    public static void checkAllNotNull(final String message, final Object... objects) {
        checkNotNull(objects, message);
        for (final Object o : objects) {
            checkNotNull(o, message);
        }
    }

    /** @throws IllegalArgumentException wenn value keiner der erlaubten Werte ist */
    public static void checkIntOneOf(final int value, final int[] allowed, final String message) {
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
            if (a == null ? value == null : a.equals(value)) {
                return;
            }
        }
        throw new IllegalArgumentException(message);
    }

    /** @return true, wenn from dem Typ to zuweisbar ist */
    public static boolean isAssignable(final Class<?> from, final Class<?> to) {
        return to.isAssignableFrom(from);
    }
}
