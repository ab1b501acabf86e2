package at.cyveto.elb_base.properties;

import at.cyveto.elb_base.converter.Converter;
import at.cyveto.elb_base.date.DateTools;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Basis der Property-Handler.
 * <p>
 * Alle Werte liegen in einem Speicher, {@link #currentProperties}; die Vorgabewerte der
 * Datei-Handler in {@link #defaultProperties}. Handler ohne Datei verwenden int-Schluessel,
 * die einmalig mit {@link #nextKey()} vergeben werden und fuer alle Handler eindeutig sind.
 * </p>
 */
public abstract class AbstractPropertyHandler {

    /**
     * Shared by all handlers. The first key handed out is 1, so 0 is never a generated key.
     */
    private static final AtomicInteger keyCounter = new AtomicInteger();

    protected final CommentedProperties defaultProperties = new CommentedProperties();
    protected final CommentedProperties currentProperties = new CommentedProperties();

    /**
     * Volatile, so a flag set by one thread is seen by others without locking.
     */
    private volatile boolean initialized;

    protected AbstractPropertyHandler() {
    }

    /** @return ein neuer, fuer alle Handler eindeutiger int-Schluessel */
    public static int nextKey() {
        return keyCounter.incrementAndGet();
    }

    /** wie {@link #nextKey()} */
    public static int createKey() {
        return nextKey();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(final boolean initialized) {
        this.initialized = initialized;
    }

    public Properties getProperties() {
        return currentProperties;
    }

    /** Setzt einen Wert; null entfernt ihn. Ein leerer Schluessel bezeichnet keine Property. */
    public void setProperty(final Object key, final Object value) {
        // The empty key is ignored for setting and for removing.
        if ("".equals(key)) {
            return;
        }
        if (value == null) {
            currentProperties.remove(key);
        } else {
            currentProperties.put(key, value);
        }
    }

    // --- int-Schluessel ---

    public void setProperty(final Integer key, final Object value) {
        // Int keys are stored as their decimal text, so key 7 and the String key "7" are the same
        // entry.
        setProperty((Object) String.valueOf(key), value);
    }

    private Object getValue(final int key) {
        return currentProperties.get(String.valueOf(key));
    }

    /** @return der Wert als Text (ein Datum als dd.MM.yyyy), null wenn nicht gesetzt */
    public String getStringProperty(final int key) {
        final Object value = getValue(key);
        if (value instanceof Calendar) {
            // Calendar values are the only ones not passed to Converter.
            return DateTools.dateFormat.format(((Calendar) value).getTime());
        }
        return value == null ? null : Converter.convertToString(value);
    }

    public String getProperty(final int key) {
        return getStringProperty(key);
    }

    public boolean getBooleanProperty(final int key) {
        final Object value = getValue(key);
        // An unset value gives false, because parseBoolean(null) is false. Any text other than
        // "true" (case ignored) is false too.
        return value instanceof Boolean ? ((Boolean) value).booleanValue() : Boolean.parseBoolean(getStringProperty(key));
    }

    public boolean getBoolean(final int key) {
        return getBooleanProperty(key);
    }

    /** @return der Wert als Zahl, 0 wenn nicht gesetzt */
    public int getIntProperty(final int key) {
        final Object value = getValue(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        // Text is trimmed first, so " 42 " gives 42. Other text throws NumberFormatException.
        // Number values are truncated, so 2.9 gives 2.
        return value == null ? 0 : Integer.parseInt(getStringProperty(key).trim());
    }

    /** @return der Wert als Dezimalzahl, null wenn nicht gesetzt */
    public BigDecimal getBigDecimalProperty(final int key) {
        final Object value = getValue(key);
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return value == null ? null : new BigDecimal(getStringProperty(key).trim());
    }

    // --- String-Schluessel ---

    /** @return der gespeicherte Wert, null wenn nicht vorhanden (auch fuer einen leeren Schluessel) */
    public String getStoredValue(final String key) {
        // Properties.getProperty returns null for values that are not Strings. A Boolean or a
        // number put through setProperty(Object, Object) therefore reads back as null here.
        return "".equals(key) ? null : currentProperties.getProperty(key);
    }

    public String getProperty(final String key) {
        return getStoredValue(key);
    }

    public void setProperty(final String key, final String value) {
        setProperty((Object) key, value);
    }

    public void setProperty(final String key, final Boolean value) {
        // Stored as text so that getStoredValue can read it back.
        setProperty((Object) key, value == null ? null : value.toString());
    }

    /** Legt einen Wert ab, ohne {@link #setProperty(Object, Object)} zu durchlaufen. */
    public void putProperty(final String key, final String value) {
        if (!"".equals(key)) {
            // Skips the null check: a null value makes the Hashtable throw NullPointerException.
            currentProperties.put(key, value);
        }
    }

    /**
     * @param dflt Wert, falls der Schluessel fehlt (ohne Angabe false)
     */
    public boolean getBooleanProperty(final String key, final boolean... dflt) {
        final String value = getProperty(key);
        if (value == null) {
            // Only the first default counts.
            return dflt.length > 0 && dflt[0];
        }
        return Boolean.parseBoolean(value.trim());
    }
}
