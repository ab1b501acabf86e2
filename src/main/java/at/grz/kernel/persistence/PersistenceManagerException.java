/*
 * Unchecked exception with no members; PersistenceManager wrappers catch it and return 0, null or
 * nothing.
 */
package at.grz.kernel.persistence;

public class PersistenceManagerException extends RuntimeException 
{
  // default Implementierung
}
