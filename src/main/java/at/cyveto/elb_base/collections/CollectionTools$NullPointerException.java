/*
 * Unchecked exception with no members of its own; many CollectionTools methods catch it.
 */
package at.cyveto.elb_base.collections;

public class CollectionTools$NullPointerException extends RuntimeException {
}
