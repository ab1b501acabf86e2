/*
 * Unchecked exception type that adds no members to RuntimeException.
 */
package at.grz.kernel.util;

public class ChildItemFetchHandlerException extends RuntimeException
{

}
