package at.cyveto.elba_common.logging;

import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

/**
 * Erweiterte Version von javax.crypto.CipherOutputStream.
 * <p>
 * Macht das protected Member out zugänglich, damit der unterliegende OutputStream ausgetauscht werden kann.
 * </p>
 */
public final class CipherOutputStreamExtended extends CipherOutputStream {
	/**
	 * Erzeugt eine CipherOutputStream
	 * mit dem angegebenen OutputStream und Cipher.
	 *
	 * @param		os		ein OutputStream
	 * @param		ci		ein Cipher
	 */
	public CipherOutputStreamExtended(final OutputStream os, final Cipher ci) {
		super(os, ci);
	}

	/**
	 * @return	Den currently unterliegenden OutputStream
	 */
	public OutputStream getOut() {
		return this.out;
	}

	/**
	 * The Cipher keeps its state, so output still pending in it reaches the new stream on later
	 * writes or close.
	 */
	public void setOut(final OutputStream anOut) {
		this.out = anOut;
	}
}
