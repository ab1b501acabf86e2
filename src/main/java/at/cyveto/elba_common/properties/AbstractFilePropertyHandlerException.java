/*
 * Unchecked exception with no members, named in the file property handler's catch blocks.
 */
package at.cyveto.elba_common.properties;

public class AbstractFilePropertyHandlerException extends RuntimeException
{
}
