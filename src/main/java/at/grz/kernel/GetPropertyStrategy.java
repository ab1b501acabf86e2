/*
 * Single-method callback that maps a given value to a property value.
 */
package at.grz.kernel;

public interface GetPropertyStrategy {
	Object getProperty(Object value);
}
