/*
 * Declares an unchecked exception type that adds no fields, constructors or methods of its own.
 */
package at.cyveto.elba_common.properties;

public class MerkurPropertyHandlerException extends RuntimeException {

}
