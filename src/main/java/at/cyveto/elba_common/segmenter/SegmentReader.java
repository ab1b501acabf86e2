package at.cyveto.elba_common.segmenter;

import java.io.IOException;

/**
 * Supplies data one segment at a time. No segment is longer than getSize() bytes.
 */
public interface SegmentReader
{
	// Memberdeklarationen

	/**
	 * Definierte Groesse eines Segments
	 */
	int getSize();

	/**
	 * Naechstes Segment auslesen
	 * 
	 * @param buffer_ Puffer fuer das Segment
	 * @return Anzahl der gelesenen Bytes, <tt>-1</tt> falls
	 *         das Ende erreicht wurde
	 */
	int read(byte[] buffer_) throws IOException;

	/**
	 * Reader schliessen
	 */
	void close() throws IOException;

	/**
	 * Calls onStart once before the first read. close only clears started, so the next read calls
	 * onStart again and begins anew.
	 */
	public abstract class Stub implements SegmentReader
	{
		private final int size;

		private boolean started = false;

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
		 * Read next segment into the buffer
		 * 
		 * @param buffer_ segment buffer
		 * @return number of bytes read, -1 if the end is reached
		 */
		@Override
		public int read(byte[] buffer_)
		{
			try
			{
				// lazy initialization
				if (!started)
				{
					ensureStarted();
					started = true;
				}

				byte[] lineData = readSegment();
				if (lineData == null)
				{
					return -1;
				}

				// The caller's buffer must hold at least as many bytes as the segment; readers
				// size it by getSize().
				if (lineData.length > getSize())
				{
					throw new IllegalStateException("Segmentgröße überschritten: " + getSize() + "/" + lineData.length);
				}

				System.arraycopy(lineData, 0, buffer_, 0, lineData.length);

				return lineData.length;
			}
			catch (SegmentReaderException e)
			{
				// Reported as an empty read, not as the end, so reading loops carry on.
				return 0;
			}
		}

		/**
		 * Bereits zum Lesen geoeffnetes segmentweise einlesen
		 * 
		 * @return Segmentdaten, <tt>null</tt> falls das Ende erreicht wurde
		 */
		protected abstract byte[] readSegment();

		protected void reset()
		{
			try
			{
				started = false;
			}
			catch (SegmentReaderException e)
			{
				// do nothing
			}
		}

		/**
		 * Reader initialisieren, z. B. Datei zum Lesen oeffnen
		 */
		protected abstract void onStart();

		protected final synchronized void ensureStarted()
		{
			if (!started)
			{
				started = true;
				onStart();
			}
		}

		@Override
		public void close()
		{
			reset();
		}
	}
}
