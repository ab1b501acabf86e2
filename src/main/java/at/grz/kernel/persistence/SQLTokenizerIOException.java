/*
 * Unchecked exception without fields, carrying no message, built only through the implicit
 * no-argument constructor.
 */
package at.grz.kernel.persistence;

public class SQLTokenizerIOException extends RuntimeException 
{
  // default Implementierung
}
