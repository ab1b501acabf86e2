/*
 * Unchecked exception that SortedVector's methods catch, answering with a default.
 */
package at.grz.core;

public class SortedVectorException extends RuntimeException
{
}
