/*
 * Unchecked exception, built either without a message or with one.
 */
package at.grz.kernel;

public class KernelException extends RuntimeException {
	public KernelException() {
		super();
	}
	
	public KernelException(String msg) {
		super(msg);
	}
}
