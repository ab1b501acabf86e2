/*
 * Unchecked exception with no members, caught around ElbaShortcutData assignments.
 */
package at.cyveto.izpack;

public class ElbaShortcutDataException extends RuntimeException {

}
