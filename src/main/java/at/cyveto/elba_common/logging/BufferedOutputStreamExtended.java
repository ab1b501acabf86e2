package at.cyveto.elba_common.logging;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

/**
 * Erweiterte Version von java.io.BufferedOutputStream.
 * <p>
 * Macht das protected Member out zugänglich, damit der unterliegende OutputStream ausgetauscht werden kann.
 * </p>
 */
public final class BufferedOutputStreamExtended extends BufferedOutputStream {
	/**
	 * Erzeugt einen neuen java.io.BufferedOutputStream mit der angegebenen Buffergrösse.
	 *
	 * @param		out		der unterliegende OutputStream
	 * @param		aSize	Grösse des Speichers
	 */
	public BufferedOutputStreamExtended(final OutputStream out, final int aSize) {
		super(out, aSize);
	}

	/**
	 * @return	Den currently unterliegenden OutputStream
	 */
	public OutputStream getOut() {
		return this.out;
	}

	/**
	 * Swapping does not flush: bytes still in the buffer go to the new stream on the next flush.
	 */
	public void setOut(final OutputStream out) {
		this.out = out;
	}
}
