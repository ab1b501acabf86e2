package at.cyveto.elba_common.segmenter;

import at.cyveto.elb_base.tools.CommonTools;

import java.io.IOException;

/**
 * Receives data one segment at a time. Segmenter never passes more than getSize() bytes per write.
 */
public interface SegmentWriter
{
	/**
	 * Definierte Groesse eines Segments
	 */
	int getSize();

	/**
	 * Segment schreiben
	 * 
	 * @param buffer_ Inhalt des Buffers
	 * @param start_ Start der zu schreibenden Daten
	 * @param len_ Anzahl zu schreibender Daten
	 */
	void write(byte[] buffer_, int start_, int len_) throws IOException;

	/**
	 * Segment schreiben
	 * 
	 * @param buffer_ Inhalt des Buffers
	 */
	void write(byte[] buffer_) throws IOException;

	/**
	 * Writer schliessen
	 */
	void close() throws IOException;

	/**
	 * Stores the size and maps write(buffer) onto the three-argument write. close does nothing, so
	 * a subclass that holds resources overrides it.
	 */
	public abstract class Stub implements SegmentWriter
	{
		private final int size;

		// Methodendeklarationen

		public Stub(int size_)
		{
			super();

			if (size_ <= 0)
			{
				throw new IllegalArgumentException("size < 1: " + size_);
			}
			size = size_;
		}

		@Override
		public int getSize()
		{
			return size;
		}

		/**
		 * Segment schreiben
		 * 
		 * @param buffer_ Inhalt des Buffers
		 */
		@Override
		public void write(byte[] buffer_) throws IOException
		{
			try
			{
				write(buffer_, 0, buffer_.length);
			}
			catch (SegmentWriterException e)
			{
				// do nothing
			}
		}

		/**
		 * Writer schliessen
		 */
		@Override
		public void close() throws IOException
		{
			try
			{
				// hier gibt es nichts zum Schliessen
				assert CommonTools.checkAssertion(true);
			}
			catch (SegmentWriterException e)
			{
				// do nothing
			}
		}
	}
}
