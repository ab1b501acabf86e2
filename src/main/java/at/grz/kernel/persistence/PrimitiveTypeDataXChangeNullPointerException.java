/*
 * Unchecked exception with no members; PrimitiveTypeDataXChange swallows it, and getResultCol then
 * returns null.
 */
package at.grz.kernel.persistence;

public class PrimitiveTypeDataXChangeNullPointerException extends RuntimeException 
{
  // default Implementierung
}
