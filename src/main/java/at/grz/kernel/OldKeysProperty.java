/*
 * Runtime-retained marker annotation for fields, with no members of its own.
 */
package at.grz.kernel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OldKeysProperty {

}
