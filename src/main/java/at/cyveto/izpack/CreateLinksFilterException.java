/*
 * Unchecked exception type declaring no members; only the implicit no-argument constructor exists.
 */
package at.cyveto.izpack;

public class CreateLinksFilterException extends RuntimeException {
}
