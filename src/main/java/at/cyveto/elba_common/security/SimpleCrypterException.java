/*
 * Unchecked exception that SimpleCrypter's decryptFile and stripCheckByte catch and turn into
 * null.
 */
package at.cyveto.elba_common.security;

public class SimpleCrypterException extends RuntimeException
{
}
