/*
 * Unchecked exception without message or cause, caught inside CommonBuildInfo methods, which then
 * return null or false.
 */
package at.cyveto.elba_common.tools;

public class CommonBuildInfoParseException extends RuntimeException
{
}
