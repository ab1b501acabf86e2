/*
 * Unchecked exception with no members, caught inside several RefGenerator implementations.
 */
package at.cyveto.elba_common.tools;

public class RefGeneratorException extends RuntimeException {}
