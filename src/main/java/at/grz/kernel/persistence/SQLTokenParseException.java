/*
 * Unchecked exception without fields, carrying no message, built only through the implicit
 * no-argument constructor.
 */
package at.grz.kernel.persistence;

public class SQLTokenParseException extends RuntimeException 
{
  // default Implementierung
}
