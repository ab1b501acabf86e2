/*
 * Unchecked exception; its only constructor takes no arguments and sets no message.
 */
package at.grz.kernel.persistence;

public class EntryDescriptorProviderException extends RuntimeException
{
    
public EntryDescriptorProviderException()
    {
        super();
    }
}
