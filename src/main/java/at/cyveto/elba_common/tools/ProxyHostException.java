/*
 * Unchecked exception type without message, cause or additional fields.
 */
package at.cyveto.elba_common.tools;

public class ProxyHostException extends RuntimeException {}
