/*
 * Declares an unchecked exception carrying no message, cause or extra state.
 */
package at.cyveto.elb_base.breakable;

public class BreakExceptionFault extends RuntimeException
{
}
