/*
 * Unchecked exception carrying only a message string.
 */
package at.grz.kernel.persistence;

public class PersistenceException extends RuntimeException
{   public PersistenceException(String msg)
    {   super(msg);
    }
}
