/*
 * Unchecked exception with no members; Crypto's methods catch it and return null, false, zero or
 * nothing instead of failing.
 */
package at.cyveto.elba_common.security;

public class CryptoRuntimeException extends RuntimeException {

}
