/*
 * Unchecked, message-less exception that CommandLineParser methods catch, falling back to false,
 * null or no action.
 */
package at.cyveto.elba_common.tools;

public class CommandLineParserException extends RuntimeException
{
}
