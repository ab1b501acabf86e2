package at.cyveto.elba_common.logging;

import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

/**
 * Erweiterte Version von javax.crypto.CipherOutputStream.
 * <p>
 * Schreibt über einen {@link CipherFilterOutputStream}, damit der unterliegende OutputStream ausgetauscht werden kann;
 * CipherOutputStream selbst schreibt nur in seinen eigenen, privaten Stream.
 * </p>
 */
public final class CipherOutputStreamExtended extends CipherOutputStream {
	/** Der austauschbare Stream, in den CipherOutputStream schreibt. */
	private final CipherFilterOutputStream target;

	/**
	 * Erzeugt eine CipherOutputStream
	 * mit dem angegebenen OutputStream und Cipher.
	 *
	 * @param		os		ein OutputStream
	 * @param		ci		ein Cipher
	 */
	public CipherOutputStreamExtended(final OutputStream os, final Cipher ci) {
		this(new CipherFilterOutputStream(os), ci);
	}

	private CipherOutputStreamExtended(final CipherFilterOutputStream aTarget, final Cipher ci) {
		super(aTarget, ci);
		this.target = aTarget;
	}

	/**
	 * @return	Den currently unterliegenden OutputStream
	 */
	public OutputStream getOut() {
		return this.target.getOut();
	}

	/**
	 * The Cipher keeps its state, so output still pending in it reaches the new stream on later
	 * writes or close.
	 */
	public void setOut(final OutputStream anOut) {
		this.target.setOut(anOut);
	}
}
