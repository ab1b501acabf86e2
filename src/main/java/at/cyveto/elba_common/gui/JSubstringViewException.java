/*
 * Unchecked exception with no members of its own; JSubstringView catches it in its setters and
 * main.
 */
package at.cyveto.elba_common.gui;

public class JSubstringViewException extends RuntimeException {
}
