/*
 * Unchecked exception that StringCompareable.compareWith catches, reporting the two as equal.
 */
package at.grz.core;

public class StringCompareableException extends RuntimeException
{
}
