/*
 * Unchecked exception that declares no constructor, so only the implicit no-argument one exists.
 */
package at.grz.kernel.persistence;

public class GregorianCalendarDataXChangeException extends RuntimeException
{
}
