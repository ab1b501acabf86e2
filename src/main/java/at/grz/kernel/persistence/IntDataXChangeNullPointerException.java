/*
 * Unchecked exception; its only constructor takes no arguments and sets no message.
 */
package at.grz.kernel.persistence;

public class IntDataXChangeNullPointerException extends RuntimeException
{
   public IntDataXChangeNullPointerException()
   {
      super();
   }
}
