/*
 * Unchecked exception type declared with no members of its own.
 */
package at.cyveto.elba_common.tools;

public class NotFinalClassException extends RuntimeException {}
