/*
 * Unchecked exception caught by CopyJavaRuntimeAction's logger setup and getJavaRuntimeSize; it
 * declares no members.
 */
package at.cyveto.izpack.actions;

public class CopyJavaRuntimeActionInitException extends RuntimeException {

}
