package at.cyveto.izpack.exception;

/**
 * Base class for {@link FatalInstallException} and {@link NonFatalInstallException}.
 *
 */
public class InstallException extends Exception {
	/**
	 * Message-only form; no cause is attached to the exception chain.
	 */
	public InstallException(String message) {
		super(message);
	}
	
	public InstallException(String message, Throwable e) {
		super(message, e);
	}
}
