/*
 * Runtime-retained type annotation that pairs a required table name with a condition string.
 */
package at.grz.kernel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Join {
	String table();
	String condition();
}
