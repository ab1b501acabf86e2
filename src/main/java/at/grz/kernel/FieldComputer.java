/*
 * Runtime-retained method annotation with a required name; type -1, key false, autoInc false and
 * an empty dbField are the defaults.
 */
package at.grz.kernel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface FieldComputer {
	String name();
	byte type() default -1;
	boolean key() default false;
	boolean autoInc() default false;
	String dbField() default "";
}
