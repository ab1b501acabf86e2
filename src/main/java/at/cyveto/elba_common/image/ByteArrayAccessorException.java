/*
 * Unchecked exception type that adds nothing to RuntimeException.
 */
package at.cyveto.elba_common.image;

public class ByteArrayAccessorException extends RuntimeException {

}
