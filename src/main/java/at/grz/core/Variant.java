package at.grz.core;

import at.cyveto.elb_base.BaseConstants;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A typed value holder: one value plus its type code.
 * <p>
 * Type codes (shared with AbstractEntryPropDesc and Property.type): 0 none, 1 Boolean, 2 Integer,
 * 3 Long, 4 BigInteger, 5 Double, 6 BigDecimal, 7 to 10 date/time (GregorianCalendar; a Calendar
 * value gets 9), 11 String, 12 VarArray, 13 any other Object.
 * </p>
 * The constructors store their value directly, never through the overridable setters, so that
 * {@link ImmutableVariant} can refuse every setter.
 */
public class Variant implements Cloneable {

    private Object value = null;

    private byte type = 0;

    public Variant() {
    }

    public Variant(Variant source) {
        // Shares the value object with source; clone gives a separate copy of Calendar and
        // VarArray values.
        this.value = source.value;
        this.type = source.type;
    }

    public Variant(VarArray value) {
        this(value, (byte) 12);
    }

    public Variant(boolean value) {
        this(Boolean.valueOf(value), (byte) 1);
    }

    public Variant(int value) {
        this(Integer.valueOf(value), (byte) 2);
    }

    public Variant(long value) {
        this(Long.valueOf(value), (byte) 3);
    }

    public Variant(double value) {
        this(Double.valueOf(value), (byte) 5);
    }

    public Variant(String value) {
        this(value, (byte) 11);
    }

    public Variant(BigInteger value) {
        this(value, (byte) 4);
    }

    public Variant(BigDecimal value) {
        this(value, (byte) 6);
    }

    public Variant(Calendar value) {
        this(value, (byte) 9);
    }

    /**
     * The type code follows the runtime class of value; null gives an empty variant.
     */
    public Variant(Object value) {
        this(value, typeOf(value));
    }

    private Variant(Object value, byte type) {
        this.value = value;
        this.type = type;
    }

    private static byte typeOf(Object value) {
        if (value == null)
            return 0;
        // Checked before the loop because a GregorianCalendar would otherwise match code 7; this
        // way every Calendar gets 9.
        if (value instanceof Calendar)
            return 9;
        // Stops at 12 because code 13 maps to Object and would match anything; the lowest matching
        // code wins, so 8 and 10 never come from here.
        for (byte code = 1; code <= 12; code++) {
            if (getTypeClass(code).isInstance(value))
                return code;
        }
        return 13;
    }

    /**
     * @return the Java class of a type code, null for 0 and unknown codes
     */
    public static Class<?> getTypeClass(byte type) {
        switch (type) {
            case 1: return Boolean.class;
            case 2: return Integer.class;
            case 3: return Long.class;
            case 4: return BigInteger.class;
            case 5: return Double.class;
            case 6: return BigDecimal.class;
            case 7:
            case 8:
            case 9:
            case 10: return GregorianCalendar.class;
            case 11: return String.class;
            case 12: return VarArray.class;
            case 13: return Object.class;
            default: return null;
        }
    }

    /**
     * Plain decimal text with '.', never in exponent form: 1.0E7 gives "10000000.0".
     */
    public static String formatDouble(double value) {
        // NaN and infinite values make BigDecimal.valueOf throw NumberFormatException.
        return BigDecimal.valueOf(value).toPlainString();
    }

    // ******************************** Mutators (overridden by ImmutableVariant) *****

    public void setBigInteger(BigInteger value) throws InvalidVariantException {
        set(value, (byte) 4);
    }

    public void setBoolean(boolean value) throws InvalidVariantException {
        set(Boolean.valueOf(value), (byte) 1);
    }

    public void setCalendar(Calendar value) throws InvalidVariantException {
        set(value, (byte) 9);
    }

    public void setDouble(double value) throws InvalidVariantException {
        set(Double.valueOf(value), (byte) 5);
    }

    public void setInt(int value) throws InvalidVariantException {
        set(Integer.valueOf(value), (byte) 2);
    }

    public void setLong(long value) throws InvalidVariantException {
        set(Long.valueOf(value), (byte) 3);
    }

    public void setDecimal(BigDecimal value) throws InvalidVariantException {
        set(value, (byte) 6);
    }

    /** Takes the type code from the runtime class, as the Object constructor does. */
    public void setObject(Object value) throws InvalidVariantException {
        set(value, typeOf(value));
    }

    public void setString(String value) throws InvalidVariantException {
        set(value, (byte) 11);
    }

    public void setVariant(Variant value) throws InvalidVariantException {
        setFromVariant(value);
    }

    /** Copies value and type of variant; every copying method goes through here. */
    protected void setFromVariant(Variant variant) throws InvalidVariantException {
        set(variant.value, variant.type);
    }

    /** Removes the value; the type stays. */
    public void setNull() {
        // The type code stays, so isNull can be true while getType still names a typed value.
        value = null;
    }

    /** Sets the type code; the value stays. */
    public void setType(byte type) {
        // Nothing checks that the current value fits the new type code.
        this.type = type;
    }

    /** Sets the value; the type code stays. */
    public void setValue(Object value) {
        this.value = value;
    }

    public void replaceWith(Variant source) {
        setFromVariant(source);
    }

    /**
     * Raises the scale of a BigDecimal value to at least scale; other values stay as they are.
     */
    public void assureScale(int scale) {
        // setScale without a rounding mode only raises the scale here, so it cannot throw; 1.5
        // with scale 3 becomes 1.500.
        if (value instanceof BigDecimal && ((BigDecimal) value).scale() < scale)
            value = ((BigDecimal) value).setScale(scale);
    }

    /** Keeps the type code, e.g. the one preset before RegistryAccess.readValue. */
    public void setIntegerValue(Integer value) {
        setValue(value);
    }

    /** Keeps the type code, e.g. the one preset before RegistryAccess.readValue. */
    public void setStringValue(String value) {
        setValue(value);
    }

    public void assign(Variant source) throws InvalidVariantException {
        setFromVariant(source);
    }

    /**
     * Every typed setter comes through here, so value and type always change together.
     */
    private void set(Object value, byte type) {
        this.value = value;
        this.type = type;
    }

    // ******************************** Accessors ******************************

    public Object getValue() {
        return value;
    }

    public byte getType() {
        return type;
    }

    public boolean isNull() {
        return value == null;
    }

    /**
     * @return a number value as it is, a Boolean as Integer 1 or 0, null for anything else
     */
    public Number getNumberValue() {
        if (value instanceof Boolean)
            return Integer.valueOf(((Boolean) value).booleanValue() ? 1 : 0);
        return value instanceof Number ? (Number) value : null;
    }

    public String getStringValue() {
        return value == null ? null : value.toString();
    }

    /**
     * Compares this value with other's value. Numbers of different classes are compared by
     * value, values that cannot be ordered against each other give NOT_EQUAL.
     *
     * @param ignoreCase    compare strings without regard to case
     * @param nullIsSmaller a null value is smaller (true) or greater (false) than any other value
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public BaseConstants.CompareTyp compare(Variant other, boolean ignoreCase, boolean nullIsSmaller) {
        Object a = value;
        Object b = other == null ? null : other.value;
        int res;
        if (a == null || b == null)
            res = a == b ? 0 : ((a == null) == nullIsSmaller ? -1 : 1);
        else if (a instanceof String && b instanceof String)
            res = ignoreCase ? ((String) a).compareToIgnoreCase((String) b) : ((String) a).compareTo((String) b);
        else if (a instanceof Number && b instanceof Number && a.getClass() != b.getClass())
            res = new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        else if (a instanceof Comparable && (a.getClass().isInstance(b) || b.getClass().isInstance(a)))
            res = ((Comparable) a).compareTo(b);
        else
            return BaseConstants.CompareTyp.NOT_EQUAL;
        return BaseConstants.CompareTyp.fromComparison(res);
    }

    /**
     * Deep copy: Calendar and VarArray values are copied, too.
     */
    @Override
    public Object clone() {
        try {
            // super.clone copies the fields only; values other than Calendar and VarArray, type 13
            // objects included, stay shared with the original.
            Variant copy = (Variant) super.clone();
            if (value instanceof Calendar)
                copy.value = ((Calendar) value).clone();
            else if (value instanceof VarArray)
                copy.value = ((VarArray) value).clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since Variant implements Cloneable.
            throw new InvalidVariantException("clone", e);
        }
    }

    /** Equal values are equal variants, whatever the type codes. */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Variant))
            return false;
        Object o = ((Variant) obj).value;
        // The type codes are ignored, but Integer 1 and Long 1 are still unequal here, even though
        // compare finds them equal.
        return value == null ? o == null : value.equals(o);
    }

    @Override
    public int hashCode() {
        // Built from the value alone, like equals, so equal variants always hash alike.
        return value == null ? 0 : value.hashCode();
    }
}
