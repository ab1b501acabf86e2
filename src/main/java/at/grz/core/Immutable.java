package at.grz.core;

/**
 * This interface only acts as a flag in conjunction with {@link Variant}. A <code>Variant</code> object that
 * implements this flag should not allow modification of its content (value or type), once it has been created.
 *
 * @see Variant
 * @see ImmutableVariant
 */
public interface Immutable {

}
