package at.cyveto.elba_common.logging;

import at.cyveto.elb_base.converter.Converter;
import at.cyveto.elb_base.properties.SystemPropertyHandler;
import at.cyveto.elb_base.tools.CommonTools;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.FileTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.FileChannel;

import org.apache.log4j.helpers.LogLog;

/**
 * Appends to a file through memory-mapped regions. The file grows chunk by chunk, and the unused
 * tail of the last chunk stays zero.
 */
public final class MappedByteBufferOutputStream extends OutputStream {
	// 256K
	private static final long	DEFAULT_CHUNK_SIZE	= 0x040000;

	// 2047MB
	private static final int	MAX_POSITION		= (int) (2047.0 * 0x0100000);

	private final CommonFile		file;

	private MappedByteBuffer	buffer;
	private FileChannel			channel;
	private int					offset				= 0;
	private RandomAccessFile	randomAccessFile;

	private boolean				resetting			= false;

	public MappedByteBufferOutputStream(final CommonFile aFile) {
		super();
		this.file = aFile;
		mapFile();
	}

	/**
	 * Opens the file and maps it starting behind the last written data.
	 */
	@SuppressWarnings("checkstyle:IllegalCatch")
	private final synchronized void mapFile() {
		// The previous mapping is forced to disk and its file closed before reopening.
		release(); // save current file (if necessary)
		try {
			// Map the file
			this.randomAccessFile = new RandomAccessFile(this.file, "rw"); //$NON-NLS-1$
			this.channel = this.randomAccessFile.getChannel();

			// Trailing zero bytes count as unused mapped space, so writing resumes at the first
			// zero of that run. For example, 10 data bytes followed by zeros give offset 10. Data
			// that really ends in zeros gets overwritten.
			int offset = (int) this.file.length();
			if (offset > 0) {
				final InputStream in = this.file.openInputStream();
				final byte[] bytes = FileTools.readBytes(in, offset);
				in.close();

				// Now scan backwards to find out where the data stops
				for (int i = bytes.length - 1; i >= 0; i--)
					if (bytes[i] == 0) offset = i;
					else break;
			}
			this.offset = offset;

			// A zero-length region makes the first write remap at offset.
			this.buffer = this.channel.map(FileChannel.MapMode.READ_WRITE, offset, 0);
		} catch (final IOException ex) {
			// Only in unit test runs does an interrupted channel lead to deleting the file and
			// retrying the mapping.
			if ((ex instanceof ClosedByInterruptException) && (SystemPropertyHandler.isUnittestRun() == true)) {
				// IF THIS IS RUN IN A INTERUPTED UNITTEST
				// TRY TO DELETE AND RECREATE THE FILE
				this.file.delete();
				mapFile();
			} else {
				LogLog.error("setWriter: ->Exception = " + ex.getMessage()); //$NON-NLS-1$

				assert CommonTools.isTrue(false) : "MappedByteBufferOutputStream.setMappedByteBuffer() -> Fehler beim mappen des Files" //$NON-NLS-1$
						+ Converter.convert(ex, String.class);
				// A null buffer makes every later write a no-op.
				this.buffer = null;
			}
		}
	}

	/**
	 * Save current log file (if there is one).
	 */
	private final void release() {
		forceBuffer();
		closeFile();
	}

	private final synchronized void forceBuffer() {
		if (this.buffer != null) {
			this.buffer.force();
			this.buffer = null;
		}
	}

	/**
	 * Close underlying channel and file.
	 */
	private final void closeFile() {
		if (this.randomAccessFile != null) try {
			this.randomAccessFile.close();
		} catch (final IOException ex) {
			LogLog.error("closeRandomAccessFile: ->Exception = " + ex.getMessage()); //$NON-NLS-1$
		}
	}

	@Override
	public void close() throws IOException {
		forceBuffer();
		closeFile();
		super.close();
	}

	@Override
	public void write(final byte[] b, final int off, final int len) throws IOException {
		// MAX_POSITION is 2047 * 0x100000 = 2,146,435,072, just below Integer.MAX_VALUE. The
		// resetting flag stops re-entry when reinitialize writes through this stream.
		if ((this.resetting == false) && (this.offset > MappedByteBufferOutputStream.MAX_POSITION)) {
			this.resetting = true;
			Log4JInit.reinitialize();
			this.resetting = false;
		}
		if (this.buffer != null) try {
			// Remaps from the current write position. Mapping beyond the end of the file enlarges
			// it. A write of 300,000 bytes maps 300,001 bytes; smaller writes map 262,144.
			if (this.buffer.remaining() < len) {
				// remap the buffer (expand it)
				this.offset += this.buffer.position();
				// Map at least DEFAULT_CHUNK_SIZE bytes, more if the data does not fit
				this.buffer = this.channel.map(FileChannel.MapMode.READ_WRITE, this.offset,
						len > MappedByteBufferOutputStream.DEFAULT_CHUNK_SIZE
								? len + 1
								: MappedByteBufferOutputStream.DEFAULT_CHUNK_SIZE);
			}
			this.buffer.put(b, off, len);
		} catch (final IOException ex) {
			LogLog.error("setWriter: ->Exception = " + ex.getMessage()); //$NON-NLS-1$
		}
	}

	@Override
	public void write(final int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

}
