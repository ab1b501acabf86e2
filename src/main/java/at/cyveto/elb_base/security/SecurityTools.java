/*
 * Wraps an input stream so that reading it yields the data run through a given Cipher. The cipher
 * must already be initialized for encryption or decryption.
 */
package at.cyveto.elb_base.security;

import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

/**
 * Hilfsmethoden fuer verschluesselte Datenstroeme.
 */
public final class SecurityTools {

    private SecurityTools() {
    }

    /**
     * Liest einen Datenstrom durch eine (initialisierte) Cipher.
     */
    public static class CipherSecurityInputStream extends CipherInputStream {

        public CipherSecurityInputStream(final InputStream is, final Cipher cipher) {
            super(is, cipher);
        }
    }

    /**
     * Returns the CipherInputStream subclass, typed as a plain InputStream.
     */
    public static InputStream createCipherInputStream(final InputStream is, final Cipher cipher) {
        return new CipherSecurityInputStream(is, cipher);
    }
}
