/*
 * Unchecked exception caught and ignored by LicenseAction's logger setup.
 */
package at.cyveto.izpack.actions;

public class LicenseActionException extends RuntimeException {

}
