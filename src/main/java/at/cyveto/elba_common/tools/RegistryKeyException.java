/*
 * Unchecked exception that RegistryKey methods catch to return null, false or 0.
 */
package at.cyveto.elba_common.tools;

public class RegistryKeyException extends RuntimeException {

}
