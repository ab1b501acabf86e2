package at.cyveto.elba_common.logging;

import java.io.FilterOutputStream;
import java.io.OutputStream;

/**
 * Erweiterte Version von java.io.FilterOutputStream.
 *
 * Macht das protected Member out zugänglich, damit der unterliegende OutputStream ausgetauscht werden kann.
 */
public class CipherFilterOutputStream extends FilterOutputStream {
	/**
	 * Erzeugt einen FilterOutputStream
	 * mit dem angegebenen OutputStream.
	 *
	 * @param os	ein OutputStream
	 */
	public CipherFilterOutputStream(final OutputStream os) {
		super(os);
	}

	/**
	 * @return	Den currently unterliegenden OutputStream
	 */
	public OutputStream getOut() {
		return this.out;
	}

	/**
	 * FilterOutputStream has no buffer of its own, so every following write goes directly to the
	 * new stream.
	 */
	public void setOut(final OutputStream anOut) {
		this.out = anOut;
	}
}
