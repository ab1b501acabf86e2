/*
 * Unchecked exception type with no members beyond those it inherits.
 */
package at.cyveto.izpack.uninstaller;

public class ElbaUninstallerException extends RuntimeException {

}
