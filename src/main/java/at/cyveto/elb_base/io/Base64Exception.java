/*
 * Unchecked exception without members; Base64's stream factories catch it and return null.
 */
package at.cyveto.elb_base.io;

public class Base64Exception extends RuntimeException {
}
