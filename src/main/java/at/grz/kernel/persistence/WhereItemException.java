/*
 * Unchecked exception type that adds no members to RuntimeException.
 */
package at.grz.kernel.persistence;

public class WhereItemException extends RuntimeException
{

}
