/*
 * Collects written bytes in memory and, on flush or close, logs them as one message through the
 * given log4j Logger at the given Level. The bytes become a String in the platform default
 * charset. A message that is exactly the line separator is skipped. When logger and level are
 * non-null and bytes are pending, the buffer is emptied whether or not anything was logged.
 * Nothing is logged unless the root logger has appenders.
 */
package at.cyveto.elba_common.logging;

import at.cyveto.elb_base.collections.CollectionTools;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class LoggingOutputStream extends OutputStream {
	protected static final String	lineSeparator	= System.getProperty("line.separator");

	private static final int	BUFFER_SIZE	= 0x40000; // 256K

	private byte[]	buffer;
	private int	count					= 0;

	private final Logger	logger;
	private final Level	level;

	public LoggingOutputStream(final Logger theLogger, final Level theLevel) {
		super();
		this.level = theLevel;
		this.logger = theLogger;
		this.buffer = new byte[LoggingOutputStream.BUFFER_SIZE];
	}

	@Override
	public void write(final int b) throws IOException {
		final byte[] bytes = new byte[1];
		bytes[0] = (byte) (b & 0xff);
		write(bytes, 0, bytes.length);
	}

	@Override
	public void write(final byte[] b, final int off, final int len) throws IOException {
		// Growth example: count 262,000 and len 200 reaches 262,200 ≥ 262,144, so the new array
		// holds max(262,144, 200) + 262,000 = 524,144 bytes.
		if ((this.count + len) >= LoggingOutputStream.BUFFER_SIZE) {
			final byte[] newBuffer = new byte[Math.max(LoggingOutputStream.BUFFER_SIZE, len) + this.count];
			// Copy buffer contents into new buffer
			System.arraycopy(this.buffer, 0, newBuffer, 0, this.count);
			this.buffer = newBuffer;
		}

		System.arraycopy(b, off, this.buffer, this.count, len);
		this.count += len;
	}

	@Override
	public void close() throws IOException {
		flush();
	}

	@Override
	public void flush() throws IOException {
		// Log the buffered bytes only if the root logger has appenders; the buffer is reset in any case
		if ((this.count != 0) && (this.logger != null) && (this.level != null)) {
			if (CollectionTools.sizeOf(Logger.getRootLogger().getAllAppenders()) > 0) {
				// Copy the buffer into our own buff
				final byte[] newBuffer = new byte[this.count];
				System.arraycopy(this.buffer, 0, newBuffer, 0, this.count);
				final String line = new String(newBuffer);
				// For example, on a system whose separator is "\n", flushing just a println's
				// newline produces no log message.
				if (!line.equals(LoggingOutputStream.lineSeparator)) this.logger.log(this.level, line);
			}

			// Reset buffer
			this.buffer = new byte[LoggingOutputStream.BUFFER_SIZE];
			this.count = 0;
		}
	}
}
