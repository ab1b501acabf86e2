/*
 * Unchecked exception without fields or constructors of its own, so it carries no message.
 */
package at.grz.core;

public class CryptableGuard extends RuntimeException {
}
