/*
 * Unchecked exception with no members, caught by LizenzCheck's checksum code.
 */
package at.cyveto.elba_common.tools;

public class LizenzCheckException extends RuntimeException {}
