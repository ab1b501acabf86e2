/*
 * Unchecked Error subclass that carries another Throwable as its cause.
 */
package at.grz.kernel;

public class DevelopmentError extends java.lang.Error {

        public DevelopmentError(Throwable nested) {
                super(nested);
        }

}
