/*
 * Declares an unchecked exception type; callers need not declare or catch it.
 */
package at.cyveto.elb_base.collections;

public class RunnableQueueFault extends RuntimeException
{
}
