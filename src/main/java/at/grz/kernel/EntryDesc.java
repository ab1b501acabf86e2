/*
 * Runtime-retained type annotation that declares table, alias, select clause, order, joins and
 * grouping. Its defaults are empty strings, no joins, SelectClause.ALL and no default group-by.
 */
package at.grz.kernel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EntryDesc {
	String table() default "";
	String alias() default "";
	SelectClause selectClause() default SelectClause.ALL;
	
	String orderBy() default "";
	Join[] join() default {};
	boolean useDefaultGroupBy() default false;
}
