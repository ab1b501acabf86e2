/*
 * Checked install error with a message and optional cause, sibling of the fatal variant under
 * InstallException.
 */
package at.cyveto.izpack.exception;

public final class NonFatalInstallException extends InstallException {
	public NonFatalInstallException(String message) {
		super(message);
	}
	
	public NonFatalInstallException(String message, Throwable e) {
		super(message, e);
	}
}
