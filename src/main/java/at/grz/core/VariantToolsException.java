/*
 * Unchecked exception type with no members of its own.
 */
package at.grz.core;

public class VariantToolsException extends RuntimeException
{
}
