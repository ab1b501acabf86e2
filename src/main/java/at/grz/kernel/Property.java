/*
 * Runtime-retained field annotation declaring a required property name. It has optional database
 * field, type, ordering, grouping, precision, scale, key, autoInc, nullValue and crypted settings.
 * The defaults are -1, empty strings, zeros, false, IgnoreFor.NOTHING and NullValue.NO.
 */
package at.grz.kernel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Property {
	String name();
	String dbField() default "";
	byte type() default -1;
	String orderBy() default "";
	String groupBy() default "";
	boolean ignoreGroupBy() default false;
	IgnoreFor ignoreFor() default IgnoreFor.NOTHING;
	int precision() default 0;
	int scale() default 0;
	boolean key() default false;
	boolean autoInc() default false;
	NullValue nullValue() default NullValue.NO;
	boolean crypted() default false;
}
