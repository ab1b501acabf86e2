/*
 * Checked install error with a message and optional cause; loading automated-install variables
 * exits the process when it is thrown.
 */
package at.cyveto.izpack.exception;

public final class FatalInstallException extends InstallException {
	public FatalInstallException(String message) {
		super(message);
	}
	
	public FatalInstallException(String message, Throwable e) {
		super(message, e);
	}
}
