package at.grz.core;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;

/**
 * This class is a subclass of {@link Variant}. It only differs from its super class by the fact
 * that it implements {@link Immutable}: every attempt to modify the value or the type
 * throws an {@link InvalidVariantException}.
 */
public class ImmutableVariant extends Variant implements Immutable {

    /**
     * Shared by all typed setters; the untyped mutators below name themselves in their own
     * messages. Read-only behaviour covers only the mutators overridden here, so a Variant mutator
     * without an override here still changes the value.
     */
    private static String assignErrorMessage = "assign not allowed for Variants of type ImmutableVariant.";


    /**
     * Default constructor. It simply creates an empty variant.
     */
    public ImmutableVariant() {

        // Stays empty for good, because setNull, setValue and every typed setter throw.
        super();
    }


    /**
     * Copy constructor.
     *
     * @param source the value to be copied
     */
    public ImmutableVariant(Variant source) {

        // The way to get read-only content from an existing Variant, since setVariant and
        // replaceWith both throw here.
        super(source);
    }


    /**
     * Constructor for value of type <code>VarArray</code>.
     *
     * @param value the assigned <code>VarArray</code> value
     */
    public ImmutableVariant(VarArray value) {

        // If a Variant constructor stored its value through one of the setters overridden below,
        // dynamic dispatch would reach the throwing override during construction.
        super(value);
    }


    /**
     * Constructor for primitive type <code>boolean</code>.
     *
     * @param value the primitive <code>boolean</code> value
     */
    public ImmutableVariant(boolean value) {

        super(value);
    }


    /**
     * Constructor for primitive type <code>int</code>.
     *
     * @param value the primitive <code>int</code> value
     */
    public ImmutableVariant(int value) {

        super(value);
    }


    /**
     * Constructor for primitive type <code>long</code>.
     *
     * @param value the primitive <code>long</code> value
     */
    public ImmutableVariant(long value) {

        super(value);
    }


    /**
     * Constructor for primitive type <code>double</code>.
     *
     * @param value the primitive <code>double</code> value
     */
    public ImmutableVariant(double value) {

        super(value);
    }


    /**
     * Constructor for value of type <code>String</code>.
     *
     * @param value the assigned <code>String</code> value
     */
    public ImmutableVariant(String value) {

        super(value);
    }


    /**
     * Constructor for value of type <code>BigInteger</code>.
     *
     * @param value the assigned <code>BigInteger</code> value
     */
    public ImmutableVariant(BigInteger value) {

        super(value);
    }


    /**
     * Constructor for value of type <code>BigDecimal</code>.
     *
     * @param value the assigned <code>BigDecimal</code> value
     */
    public ImmutableVariant(BigDecimal value) {

        super(value);
    }


    /**
     * Constructor for a generic <code>Object</code> value.
     *
     * @param value the assigned <code>Object</code> value
     */
    public ImmutableVariant(Object value) {

        // Overloads are chosen by static type, so an argument declared as Object lands here even
        // when it holds a String, Calendar or number.
        super(value);
    }


    /**
     * Constructor for value of type <code>Calendar</code>.
     *
     * @param calendar the assigned <code>Calendar</code> value
     */
    public ImmutableVariant(Calendar calendar) {

        super(calendar);
    }


    /**
     * Assigning a <code>BigInteger</code> value is not allowed for this type of variant.
     *
     * @param value the <code>BigInteger</code> value
     * @throws InvalidVariantException always
     */
    @Override
    public void setBigInteger(BigInteger value) throws InvalidVariantException {

        // Every typed setter throws unconditionally, even when the new value equals the current
        // one.
        throw new InvalidVariantException(assignErrorMessage);
    }


    /**
     * Assigning a <code>boolean</code> value is not allowed for this type of variant.
     *
     * @param value the <code>boolean</code> value
     * @throws InvalidVariantException always
     */
    @Override
    public void setBoolean(boolean value) throws InvalidVariantException {

        throw new InvalidVariantException(assignErrorMessage);
    }


    /**
     * Assigning a <code>Calendar</code> value is not allowed for this type of variant.
     *
     * @param value the <code>Calendar</code> value
     * @throws InvalidVariantException always
     */
    @Override
    public void setCalendar(Calendar value) throws InvalidVariantException {

        throw new InvalidVariantException(assignErrorMessage);
    }


    /**
     * Assigning a <code>double</code> value is not allowed for this type of variant.
     *
     * @param value the <code>double</code> value
     * @throws InvalidVariantException always
     */
    @Override
    public void setDouble(double value) throws InvalidVariantException {

        throw new InvalidVariantException(assignErrorMessage);
    }


    /**
     * Assigning an <code>int</code> value is not allowed for this type of variant.
     *
     * @param value the <code>int</code> value
     * @throws InvalidVariantException always
     */
    @Override
    public void setInt(int value) throws InvalidVariantException {

        throw new InvalidVariantException(assignErrorMessage);
    }


    /**
     * Assigning a <code>long</code> value is not allowed for this type of variant.
     *
     * @param value the <code>long</code> value
     * @throws InvalidVariantException always
     */
    @Override
    public void setLong(long value) throws InvalidVariantException {

        throw new InvalidVariantException(assignErrorMessage);
    }


    /**
     * Assigning a <code>BigDecimal</code> value is not allowed for this type of variant.
     *
     * @param value the <code>BigDecimal</code> value
     * @throws InvalidVariantException always
     */
    @Override
    public void setDecimal(BigDecimal value) throws InvalidVariantException {

        throw new InvalidVariantException(assignErrorMessage);
    }


    /**
     * Assigning a generic <code>Object</code> value is not allowed for this type of variant.
     *
     * @param value the <code>Object</code> value
     * @throws InvalidVariantException always
     */
    @Override
    public void setObject(Object value) throws InvalidVariantException {

        throw new InvalidVariantException(assignErrorMessage);
    }


    /**
     * Assigning a <code>String</code> value is not allowed for this type of variant.
     *
     * @param value the <code>String</code> value
     * @throws InvalidVariantException always
     */
    @Override
    public void setString(String value) throws InvalidVariantException {

        throw new InvalidVariantException(assignErrorMessage);
    }


    /**
     * Assigning a <code>Variant</code> value is not allowed for this type of variant.
     *
     * @param value the <code>Variant</code> value
     * @throws InvalidVariantException always
     */
    @Override
    public void setVariant(Variant value) throws InvalidVariantException {

        throw new InvalidVariantException(assignErrorMessage);
    }


    /**
     * Assigning an absolute <code>Variant</code> value is not allowed for this type of variant.
     *
     * @param variant source <code>Variant</code> object
     * @throws InvalidVariantException always
     */
    @Override
    protected void setFromVariant(Variant variant) throws InvalidVariantException {

        // Any inherited Variant method that copies through this protected hook fails on this class
        // as well.
        throw new InvalidVariantException(assignErrorMessage);
    }


    /**
     * Assigning <code>null</code> is not allowed for this type of variant.
     *
     * @throws InvalidVariantException always
     */
    @Override
    public void setNull() {

        // InvalidVariantException is unchecked, so this override may throw it without a throws
        // clause, and callers get no compile-time warning.
        throw new InvalidVariantException("setNull not allowed for Variants of type ImmutableVariant.");
    }


    /**
     * Assigning a type is not allowed for this type of variant.
     *
     * @param type the type to be assigned
     * @throws InvalidVariantException always
     */
    @Override
    public void setType(byte type) {

        throw new InvalidVariantException("setType not allowed for Variants of type ImmutableVariant.");
    }


    /**
     * Assigning a value is not allowed for this type of variant.
     *
     * @param value the value to be assigned
     * @throws InvalidVariantException always
     */
    @Override
    public void setValue(Object value) {

        throw new InvalidVariantException("setValue not allowed for Variants of type ImmutableVariant.");
    }


    /**
     * Replacing the current value is disabled for <code>ImmutableVariant</code> objects.
     *
     * @param source the variant to replace the current value with
     * @throws InvalidVariantException always
     */
    @Override
    public void replaceWith(Variant source) {

        throw new InvalidVariantException("replaceWith not allowed for Variants of type ImmutableVariant.");
    }


    /**
     * Changing the scale of the value is not allowed for this type of variant.
     *
     * @param scale the sought-for lower bound for the <code>java.math.BigDecimal</code> scale.
     * @throws InvalidVariantException always
     */
    @Override
    public void assureScale(int scale) {

        // Throws even when the current scale already meets the bound, because nothing is checked
        // first.
        throw new InvalidVariantException("assureScale not allowed for Variants of type ImmutableVariant.");
    }
}
