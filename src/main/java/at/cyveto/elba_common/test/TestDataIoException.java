/*
 * Unchecked exception that carries no message or cause, only its type.
 */
package at.cyveto.elba_common.test;

public class TestDataIoException extends RuntimeException
{
}
