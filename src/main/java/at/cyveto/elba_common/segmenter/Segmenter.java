/*
 * Converts between byte streams and sequences of segments no larger than a writer's or reader's
 * size. On the writing side, writeSegments pulls from an InputStream, and segmentOutputStream
 * returns an OutputStream that buffers single bytes and splits arrays into chunks; both hand the
 * chunks to a SegmentWriter. On the reading side, copySegments pushes each segment to an
 * OutputStream, and segmentInputStream serves a reader's segments as an InputStream.
 * ListSegmentWriter and ListSegmentReader keep segments in a List, and runDemo round-trips a file
 * through them with 59-byte segments.
 */
package at.cyveto.elba_common.segmenter;

import at.cyveto.elb_base.tools.CommonIOException;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.PathCheck;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Klasse zum Lesen und Schreiben von Segmenten variabler Groessen
 */
public class Segmenter
{
	// Memberdeklarationen
	private static final Logger log;

	/**
	 * The logger goes through a local variable assigned in finally because a final static field
	 * must be assigned exactly once on every path of the initializer.
	 */
	static
	{
		Logger logger = null;
		try
		{
			logger = Logger.getLogger(Segmenter .class);
		}
		catch (SegmenterException e)
		{
			logger = null;
		}
		finally
		{
			log = logger;
		}
	}

	/**
	 * Reads d:\temp\x.log one byte at a time into 59-byte segments and logs each segment as text.
	 * It then reads the same list back and writes it to d:\temp\x2.log, so the output holds the
	 * same bytes as the input.
	 */
	public static void runDemo(String[] args_)
	{
		try
		{
			CommonFile inputFile = new CommonFile("d:\\temp\\x.log", PathCheck.PATH_NO_CHECK);
			InputStream inputStream = inputFile.openInputStream();

			ListSegmentWriter segmentWriter = new ListSegmentWriter(new ArrayList<byte[]>(), 59);
			OutputStream segmentOutputStream = segmentOutputStream(segmentWriter);
			while (true)
			{
				int nextByte = inputStream.read();
				if (nextByte == -1)
				{
					break;
				}

				segmentOutputStream.write(nextByte);
			}
			segmentOutputStream.close();

			inputStream.close();

			// The cast holds because getSegments returns the ArrayList passed to the constructor
			// above.
			ArrayList<byte[]> segmentList = (ArrayList<byte[]>) segmentWriter.getSegments();
			for (int i = 0; i < segmentList.size(); i++)
			{
				byte[] segment = segmentList.get(i);
				log.info("Line " + i + ":" + new String(segment));
			}

			CommonFile outputFile = new CommonFile("d:\\temp\\x2.log", PathCheck.PATH_NO_CHECK);
			FileOutputStream fileOutputStream = outputFile.openOutputStreamLocked(true, false);

			// The reader size must be at least the largest segment, or SegmentReader.Stub.read
			// throws IllegalStateException; the same 59 meets this.
			InputStream segmentInputStream = segmentInputStream(new ListSegmentReader(segmentWriter.getSegments(), 59));
			while (true)
			{
				int nextByte = segmentInputStream.read();
				if (nextByte == -1)
				{
					break;
				}

				fileOutputStream.write(nextByte);
			}
			fileOutputStream.close();

			segmentInputStream.close();
		}
		catch (IOException e)
		{
			log.warn("main: ", e);
		}
	}

	/**
	 * Fills a buffer of the writer's size from the stream and passes it on each time it is full,
	 * then writes any remainder and closes the writer. Example: size 4 and 10 input bytes give
	 * segments of 4, 4 and 2, while 8 bytes give just 4 and 4.
	 */
	public static void writeSegments(InputStream is_, SegmentWriter writer_) throws IOException
	{
		byte[] writerBuffer = new byte[writer_.getSize()];
		int bytesInWriterBuffer = 0;

		while (true)
		{
			// Writerbuffer fuellen
			if (bytesInWriterBuffer > writerBuffer.length)
			{
				throw new IllegalStateException("filled > buffer.length: " + bytesInWriterBuffer + "/" + writerBuffer.length);
			}
			if (bytesInWriterBuffer == writerBuffer.length)
			{
				// The same buffer array is passed on every round, so a writer must copy the data
				// it keeps, as ListSegmentWriter does.
				writer_.write(writerBuffer);
				bytesInWriterBuffer = 0;
			}

			// Daten lesen
			int byteCount = is_.read(writerBuffer, bytesInWriterBuffer, writerBuffer.length - bytesInWriterBuffer);
			if (byteCount == -1)
			{
				break;
			}
			bytesInWriterBuffer += byteCount;
		}

		// Writerbuffer wegschreiben
		if (bytesInWriterBuffer > 0)
		{
			writer_.write(writerBuffer, 0, bytesInWriterBuffer);
		}

		// writer schliessen
		writer_.close();
	}

	/**
	 * Returns an OutputStream that buffers single bytes up to the writer's size and sends whole
	 * arrays in chunks of that size; close flushes, closes the writer and marks the stream closed.
	 */
	public static OutputStream segmentOutputStream(SegmentWriter writer_)
	{
		try
		{
			return new OutputStream()
			{
				// Memberdeklarationen
				private final byte[] buffer = new byte[writer_.getSize()];

				// Number of buffered bytes; it is -1 after close, which makes write(int) throw.
				private int count = 0;

				public void writeChunks(byte[] bytes_, int pos_, int anz_) throws IOException
				{
					// Example: size 4 and 10 bytes from position 0 write the ranges 0-3, 4-7 and
					// 8-9; exactly 4 bytes skip the loop and go out as one chunk from the tail
					// branch.
					int i = pos_, n = anz_;
	
					// pointer larger than writer size?
					while (n > writer_.getSize())
					{
						// write the complete buffer
						writer_.write(bytes_, i, writer_.getSize());
						i += writer_.getSize();
						n -= writer_.getSize();
					}
	
					// write the rest (if positive)
					if (n > 0)
					{
						writer_.write(bytes_, i, n);
					}
				}

				@Override
				public void flush() throws IOException
				{
					if (count > 0)
					{
						writer_.write(buffer, 0, count);
						count = 0;
					}
				}

				@Override
				public void write(int b_) throws IOException
				{
					if (count < 0)
					{
						throw new CommonIOException("Stream wurde bereits geschlossen");
					}
	
					// Flushes only once the buffer is full, so with size 59 the 60th byte first
					// sends a 59-byte segment and then becomes the first byte of the next one.
					if (count == buffer.length)
					{
						flush();
					}
	
					buffer[count] = (byte) b_;
					count++;
				}

				@Override
				public void write(byte buf_[], int off_, int len_) throws IOException
				{
					try
					{
						// Pending single bytes go out first so the array data keeps its place
						// after them; the array bypasses the buffer and therefore starts a new
						// segment.
						flush();
						writeChunks(buf_, off_, len_);
					}
					catch (SegmenterException e)
					{
						// do nothing
					}
				}

				@Override
				public void close() throws IOException
				{
					try
					{
						flush();
						writer_.close();
						count = -1;
					}
					catch (SegmenterException e)
					{
						// do nothing
					}
				}
			};
		}
		catch (SegmenterException e)
		{
			return null;
		}
	}

	/**
	 * Writes each segment's bytes to the stream until the reader reports the end with a negative
	 * count, then closes the reader; the stream itself stays open.
	 */
	public static void copySegments(SegmentReader reader_, OutputStream os_) throws IOException
	{
		try
		{
			byte[] buffer = new byte[reader_.getSize()];
			while (true)
			{
				int byteCount = reader_.read(buffer);
				if (byteCount < 0)
				{
					break;
				}

				os_.write(buffer, 0, byteCount);
			};
			reader_.close();
		}
		catch (SegmenterException e)
		{
			// do nothing
		}
	}

	/**
	 * Returns an InputStream over the reader's segments, holding one segment at a time in a buffer
	 * of the reader's size.
	 */
	public static InputStream segmentInputStream(SegmentReader reader_)
	{
		try
		{
			return new InputStream()
			{
				// Memberdeklarationen
				private final byte[] buffer = new byte[reader_.getSize()];

				private int bufferPos = 0;

				// End of valid data in the buffer; it becomes -1 once the reader reports the end
				// and stays there, so later reads keep returning -1.
				private int bufferEnd = 0;

				/**
				 * Liefert die naechste Bytefolge falls noch Daten vorhanden sind
				 * 
				 * @return <tt>true</tt>, falls mehr Daten vorhanden sind
				 */
				private final boolean fillBuffer() throws IOException
				{
					// Stream bereits geschlossen ?
					if (bufferEnd < 0)
					{
						return false;
					}

					// Loops so that empty segments, read with a count of 0, are skipped instead of
					// ending the stream.
					while (bufferEnd >= 0 && bufferPos >= bufferEnd)
					{
						// Naechstes Segment lesen
						bufferPos = 0;
						bufferEnd = reader_.read(buffer);
					}
					return bufferEnd >= 0;
				}

				@Override
				public int read() throws IOException
				{
					try
					{
						if (!fillBuffer())
						{
							return -1;
						}
	
						// Masking gives 0 to 255, so a stored byte of -1 is not taken for end of
						// stream.
						return buffer[bufferPos++] & 0xff;
					}
					catch (SegmenterException e)
					{
						return 0;
					}
				}

				@Override
				public int read(byte[] cbuf_, int off_, int len_) throws IOException
				{
					if (!fillBuffer())
					{
						return -1;
					}
	
					// Returns at most what is left of the current segment, so reads can be shorter
					// than requested; for example, segment length 59, position 50 and len 20 copy
					// 9 bytes.
					if (len_ > bufferEnd - bufferPos)
					{
						len_ = bufferEnd - bufferPos;
					}
	
					System.arraycopy(buffer, bufferPos, cbuf_, off_, len_);
					bufferPos += len_;
	
					return len_;
				}

				@Override
				public void close() throws IOException
				{
					try
					{
						// SegmentReader.Stub's close resets its started flag, so a later read on
						// the same reader starts over through onStart.
						reader_.close();
					}
					catch (SegmenterException e)
					{
						// do nothing
					}
				}
			};
		}
		catch (SegmenterException e)
		{
			return null;
		}
	}

	// Innere Klasse
	public static final class ListSegmentReader extends SegmentReader.Stub
	{
		// Memberdeklarationen
		private final List<byte[]> segments;

		/**
		 * Null until onStart runs on the first read; each restart creates a fresh iterator that
		 * reads the list from the beginning again.
		 */
		private Iterator<byte[]> iterator;

		// Methodendeklarationen

		public ListSegmentReader(List<byte[]> segments_, int size_)
		{
			super(size_);
			iterator = null;
			this.segments = segments_;
		}

		/**
		 * Element aus Liste lesen
		 * 
		 * @return Segment, <tt>null</tt> falls das Ende erreicht ist
		 */
		@Override
		public byte[] readSegment()
		{
			try
			{
				return iterator.hasNext() ? iterator.next() : null;
			}
			catch (SegmenterException e)
			{
				return null;
			}
		}

		/**
		 * Iterator auf Beginn der Liste setzen
		 */
		@Override
		protected void onStart()
		{
			try
			{
				this.iterator = segments.iterator();
			}
			catch (SegmenterException e)
			{
				// do nothing
			}
		}
	}

	// Innere Klasse
	public static final class ListSegmentWriter extends SegmentWriter.Stub
	{
		// Memberdeklarationen
		private final List<byte[]> segments;

		// Methodendeklarationen

		public ListSegmentWriter(List<byte[]> segments_, int size_)
		{
			super(size_);

			// A null list is replaced with a new ArrayList, so getSegments never returns null.
			if (segments_ == null)
			{
				this.segments = new ArrayList<byte[]>();
			}
			else
			{
				this.segments = segments_;
			}
		}

		/**
		 * Kopie des Segments an Liste anhaengen
		 * 
		 * @param buffer_ Inhalt des Buffers
		 * @param start_ Start der zu schreibenden Daten
		 * @param len_ Anzahl zu schreibender Daten
		 */
		@Override
		public void write(byte[] buffer_, int start_, int len_)
		{
			try
			{
				// Copies the range because callers such as writeSegments and segmentOutputStream
				// reuse their buffer for the next segment.
				byte[] data = new byte[len_];
				System.arraycopy(buffer_, start_, data, 0, len_);
				this.segments.add(data);
			}
			catch (SegmenterException e)
			{
				// do nothing
			}
		}

		/**
		 * Liste mit Segmentdaten anfordern
		 * 
		 * @return Liste mit Segmentdaten
		 */
		public List<byte[]> getSegments()
		{
			// Returns the live list, not a copy, so later writes append to the same list.
			return segments;
		}
	}
}
