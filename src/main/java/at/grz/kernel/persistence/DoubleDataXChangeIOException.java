/*
 * Unchecked exception with no message or cause, named in DoubleDataXChange's catch clauses.
 */
package at.grz.kernel.persistence;

public class DoubleDataXChangeIOException extends RuntimeException
{
    
public DoubleDataXChangeIOException()
    {
        super();
    }
}
