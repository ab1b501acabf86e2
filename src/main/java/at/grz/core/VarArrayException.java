/*
 * Unchecked exception that VarArray's deprecated wrappers catch and swallow.
 */
package at.grz.core;

public class VarArrayException extends RuntimeException
{
}
