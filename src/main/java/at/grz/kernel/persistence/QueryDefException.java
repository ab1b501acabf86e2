/*
 * Unchecked exception with no members; QueryDef accessors catch it and return null, false or 0.
 */
package at.grz.kernel.persistence;

public class QueryDefException extends RuntimeException 
{
  // default Implementierung
}
