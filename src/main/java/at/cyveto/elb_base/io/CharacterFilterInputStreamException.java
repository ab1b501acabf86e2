/*
 * Unchecked exception without members; CharacterFilterInputStream's array read catches it and
 * returns 0.
 */
package at.cyveto.elb_base.io;

public class CharacterFilterInputStreamException extends RuntimeException {
}
