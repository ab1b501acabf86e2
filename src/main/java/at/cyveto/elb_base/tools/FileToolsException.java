/*
 * Unchecked exception with no members of its own, caught in many FileTools methods, which then
 * return null or false.
 */
package at.cyveto.elb_base.tools;

public class FileToolsException extends RuntimeException
{
}
