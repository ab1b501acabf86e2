/*
 * Unchecked exception type with no members of its own.
 */
package at.grz.kernel.persistence;

public class JunctorFailure extends RuntimeException { }
