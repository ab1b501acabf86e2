/*
 * Holds bytes gzip-compressed in memory and later replays them decompressed. Each write passes
 * through output (a DigestOutputStream that also updates the given MessageDigest, or the counting
 * stream directly), then a counter, a buffer and the gzip compressor into rawBytes. toInputStream
 * closes this chain so the gzip trailer gets written, then reads from a copy of the compressed
 * bytes. All appends therefore belong before toInputStream.
 */
package at.cyveto.elba_common.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.output.CountingOutputStream;

public final class ZippedByteBuffer {
	/**
	 * Initial capacity is 1024^2 = 1,048,576 bytes; the array still grows past that if more
	 * compressed data arrives.
	 */
	private final ByteArrayOutputStream	rawBytes	= new ByteArrayOutputStream((int) Math.pow(1024, 2));
	/**
	 * The counter sits above the compressor, so getCount reports uncompressed bytes written, not
	 * compressed size.
	 */
	private final CountingOutputStream	countingOut	= new CountingOutputStream(new BufferedOutputStream(
															new GZIPOutputStream(this.rawBytes)));
	private final OutputStream				output;

	public ZippedByteBuffer() throws IOException, NoSuchAlgorithmException {
		this(null);
	}

	public ZippedByteBuffer(final MessageDigest digest) throws IOException, NoSuchAlgorithmException {
		this.output = (digest == null) ? this.countingOut : new DigestOutputStream(this.countingOut, digest);
	}

	public void setDigestOn(final boolean on) {
		if (this.output instanceof DigestOutputStream)
			((DigestOutputStream) this.output).on(on);
	}

	public OutputStream getOutput() {
		return this.output;
	}

	public ZippedByteBuffer append(final InputStream... stream) throws IOException {
		if (stream != null) for (final InputStream s : stream)
			if (s != null) try {
				final BufferedInputStream in = new BufferedInputStream(s);
				// Copies one byte at a time until read returns -1 at end of stream.
				for (int eof = in.read(); eof != -1; eof = in.read())
					this.output.write(eof);
			} finally {
				// Runs in finally, so bytes already passed in are flushed and the caller's stream
				// is closed here even when reading fails.
				this.output.flush();
				s.close();
			}
		return this;
	}

	public InputStream toInputStream() throws IOException {
		this.output.close();
		return new FilterInputStream(new GZIPInputStream(new ByteArrayInputStream(this.rawBytes.toByteArray()))) {
			@Override
			public int available() throws IOException {
				// Returns the total uncompressed byte count ever written, which does not shrink as
				// this stream is read.
				return ZippedByteBuffer.this.countingOut.getCount();
			}
		};
	}
}
