/*
 * Unchecked exception that RegistryAccess catches and maps to 0, false or null.
 */
package at.grz.core;

public class RegistryAccessException extends RuntimeException
{
}
