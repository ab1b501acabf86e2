/*
 * Reads a whole TIFF file into memory and exposes each image file directory (IFD) as a page that
 * can be turned into a BufferedImage. Construction checks the byte order marker and the magic
 * number 42, then follows the chain of directory offsets and keeps one array of 12-byte directory
 * entries per page. Array and rational values are fetched on demand through the shared accessor,
 * and dataLength bounds the range checks. A page image is built by concatenating its strips,
 * decoding them with T.6 when compression is 4, and wrapping the bytes as either 8-bit RGB or
 * 1-bit bilevel data.
 */
package at.cyveto.elba_common.image;

import at.cyveto.elb_base.tools.CommonIOException;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public final class TiffFile {

	/**
	 * TIFF field type codes; the value getters reject any other type with
	 * IllegalArgumentException.
	 */
	private final static int		SHORT_TYPE = 3, LONG_TYPE = 4, RATIONAL_TYPE = 5;
	/**
	 * TIFF tag numbers matched against IFDEntry.tag by findEntry; the hex ones are ResolutionUnit
	 * (296), XResolution (282) and YResolution (283).
	 */
	private final static int		FILL_ORDER = 266,
																PHOTOMETRIC = 262,
																COMPRESSION = 259,
																IMAGE_LENGTH = 257,
																IMAGE_WIDTH = 256,
																ROWS_PER_STRIP = 278,
																STRIP_OFFSETS = 273,
																STRIP_BYTE_COUNTS = 279,
																BITS_PER_SAMPLE = 258,
																SAMPLES_PER_PIXEL = 277,
																RESOLUTION_UNIT = 0x128,
																X_RESOLUTION_TAG = 0x11A,
																Y_RESOLUTION_TAG = 0x11B;
	
	/**
	 * Reads shorts, ints and bits from the whole file in the byte order chosen by parseHeader;
	 * every IFDEntry and IFD reads through it, so it must be set before readIfds runs.
	 */
	private IndexedAccessor			accessor;
	/**
	 * Total file size in bytes, the upper bound used by checkValueRange and readStrip.
	 */
	private int						dataLength;
	/**
	 * One entry array per page, in the order the directory chain lists them.
	 */
	private final List<IFDEntry[]> 	ifdEntries = new ArrayList<IFDEntry[]>();

	/**
	 * Buffers the entire stream in 4 KB chunks until end of stream, because directory entries and
	 * strips are addressed by absolute file offsets.
	 */
	public TiffFile(final InputStream inputStream) throws IOException {
		
		final ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
		final byte[] buffer = new byte[4096];
		int read;
		
		while ((read = inputStream.read(buffer)) != -1)
			baos.write(buffer, 0, read);
		parseHeader(baos.toByteArray());
	}
	
	/**
	 * Parses the given array directly, without the stream copy.
	 */
	public TiffFile(final byte[] bytes) throws IOException {
		parseHeader(bytes);
	}
	
	/**
	 * One page per directory read by readIfds, so 0 when the chain starts at offset 0.
	 */
	public int getPageCount() {
		try {
			return ifdEntries.size();
		} catch (final TiffFileNullPointerException e) { return 0; }
	}
	
	/**
	 * Wraps the page's entry array in a new IFD view; indices at or past the page count give null.
	 */
	public IFD getPage(final int pageIndex) {
		try {
			if (pageIndex >= ifdEntries.size())
				return null;
			return new IFD(ifdEntries.get(pageIndex));
		} catch (final TiffFileNullPointerException e) { return null; }
	}
	
	/**
	 * Null when the page does not exist, otherwise the decoded page image.
	 */
	public BufferedImage getPageImage(final int pageIndex) {
		try {
			return getPage(pageIndex) != null ? getPage(pageIndex).toImage() : null;
		} catch (final TiffFileNullPointerException e) { return null; }
	}
	
	private final void parseHeader(final byte[] bytes) throws IOException {
		try {
			dataLength = bytes.length;
			final String idString = "" + (char) bytes[0] + (char) bytes[1];
			final ByteArrayAccessor byteAccessor = new ByteArrayAccessor(bytes);
			
			// The first two bytes are the TIFF byte order marker, II for little-endian and MM for
			// big-endian; the accessor flag is true for II.
			if ("MM".equals(idString))
				accessor = new IndexedAccessor(byteAccessor, false);
			else if ("II".equals(idString))
				accessor = new IndexedAccessor(byteAccessor, true);
			else
				throw new CommonIOException("Invalid Header " + idString);
	
			// The magic number is read in the byte order just chosen, so 42 matches under either
			// marker.
			final int magic = accessor.readShort(2);
			if (magic != 42)
				throw new CommonIOException("Invalid magic " + magic);
			readIfds();
		} catch (final TiffFileNullPointerException e) {}
	}
	
	/**
	 * Walks the directory chain from the offset stored at byte 4; each directory holds a 2-byte
	 * entry count, then 12-byte entries, then the 4-byte offset of the next directory, and offset
	 * 0 ends the chain.
	 */
	private final void readIfds() {
		try {
			int currentOffset = accessor.readInt(4);
			// The loop stops when an offset repeats, so a chain that points back to an earlier
			// directory yields each page once instead of looping forever.
			final Set<Integer> visitedOffsets = new HashSet<Integer>();
			
			while (currentOffset != 0 && visitedOffsets.add(currentOffset)) {
				final int entryCount = accessor.readShort(currentOffset);
				final IFDEntry[] currentEntries = new IFDEntry[entryCount];
				this.ifdEntries.add(currentEntries);
				
				// Entry i starts after the 2-byte count: for a directory at 8, entry 0 is at 10
				// and entry 3 at 8 + 36 + 2 = 46.
				for (int i = 0; i < entryCount; ++i)
					currentEntries[i] = new IFDEntry(currentOffset + i * 12 + 2);
				// The next-directory offset follows the last entry: with 5 entries at 8 it is read
				// at 8 + 60 + 2 = 70.
				currentOffset = accessor.readInt(currentOffset + entryCount * 12 + 2);
			}
		} catch (final TiffFileNullPointerException e) {}
	}
	
	/**
	 * Rejects a negative count and, for more than one element, a block ending past dataLength;
	 * long arithmetic keeps the product from overflowing. Example: offset 1000, count 10, size 4
	 * ends at 1040, so dataLength must be at least 1040. A single element is not checked.
	 */
	private void checkValueRange(final int offset, final int count, final int elementSize) {
		if (count < 0 || (count > 1 && (long) offset + (long) elementSize * count > dataLength))
			throw new IllegalArgumentException("Value count out of range!");
	}
	
	/**
	 * One 12-byte directory entry: tag, field type and count are read when it is built, and the
	 * last four bytes are kept both as a value and by their position.
	 */
	private final class IFDEntry {

		int	tag;
		int type;
		int count;
		/**
		 * Inline value of a single SHORT, otherwise the 4-byte field read as an int, which for
		 * larger values is a file offset.
		 */
		int valueOrOffset;
		/**
		 * File position of the entry's own 4-byte value field, used when up to two shorts fit
		 * inline.
		 */
		int valueOffset;
		
		private IFDEntry(final int offset) {
			tag = accessor.readShort(offset);
			type = accessor.readShort(offset + 2);
			count = accessor.readInt(offset + 4);
			valueOffset = offset + 8;
			
			// A single SHORT sits in the first two bytes of the value field, so it is read as a
			// short rather than as the whole int.
			if (type == SHORT_TYPE && count == 1)
				valueOrOffset = accessor.readShort(offset + 8);
			else
				valueOrOffset = accessor.readInt(offset + 8);
		}
		
		/**
		 * Returns the inline value of a single SHORT; any other type or count throws
		 * IllegalArgumentException.
		 */
		public int getShortValue() {
			if (type != SHORT_TYPE) throw new IllegalArgumentException("No Short!");
			if (count != 1) throw new IllegalArgumentException("Not a Short literal!");
			return valueOrOffset;
		}
		
		/**
		 * Accepts a single SHORT or LONG, both already held in valueOrOffset by the constructor.
		 */
		public int getIntValue() {
			if (type != SHORT_TYPE && type != LONG_TYPE) 
				throw new IllegalArgumentException("No Short!");
			if (count != 1) throw new IllegalArgumentException("Not a Short literal!");
			return valueOrOffset;
		}
		
		public int[] getShortValues() {
			try {
				if (type != SHORT_TYPE) throw new IllegalArgumentException("No Short!");
				// Up to two shorts (4 bytes) fit in the entry and are read from valueOffset; three
				// or more live at the stored offset. Example: count 2 reads valueOffset and
				// valueOffset + 2, count 3 reads six bytes at valueOrOffset.
				checkValueRange(count > 2 ? valueOrOffset : valueOffset, count, 2);
				final int[] rValue = new int[count];
				if (count == 1)
					rValue[0] = valueOrOffset;
				else
					for (int i = 0; i < count; ++i)
						rValue[i] = accessor.readShort((count > 2 ? valueOrOffset : valueOffset) + 2 * i);
				return rValue;
			} catch (final TiffFileNullPointerException e) { return null; }
		}
		
		/**
		 * A rational is eight bytes, numerator then denominator, always read at the stored offset;
		 * 300/1 gives 300.0.
		 */
		public double getRationalValue() {
			if (type != RATIONAL_TYPE) throw new IllegalArgumentException("No Rational!");
			if (count != 1) throw new IllegalArgumentException("Not a Rational literal!");
			return (double) accessor.readInt(valueOrOffset) / accessor.readInt(valueOrOffset + 4);			
		}
		
		/**
		 * A single LONG is the field value itself; two or more are read as consecutive 4-byte ints
		 * from the stored offset.
		 */
		public int[] getLongValues() {
			if (type != LONG_TYPE) throw new IllegalArgumentException("No Long!");
			checkValueRange(valueOrOffset, count, 4);
			final int[] rValue = new int[count];
			if (count == 1)
				rValue[0] = valueOrOffset;
			else
				for (int i = 0; i < count; ++i)
					rValue[i] = accessor.readInt(valueOrOffset + 4 * i);
			return rValue;
		}
		
		/**
		 * Reads SHORT or LONG arrays as ints, so strip offsets and byte counts work with either
		 * field type.
		 */
		public int[] getIntValues() {
			
			try {
				return type == SHORT_TYPE ? getShortValues() : getLongValues();
			} catch (final TiffFileNullPointerException e) { return null; }
		}

	}
	
	/**
	 * Read-only view of one page's directory that answers tag lookups, with TIFF defaults for
	 * several missing tags, and decodes the page into an image.
	 */
	public final class IFD {

		private final IFDEntry[] entries;
		
		private IFD(final IFDEntry[] entries) {
			this.entries = entries;
		}
		
		/**
		 * Builds the image from the concatenated strip bytes: photometric 2 is read as interleaved
		 * 8-bit RGB with 3 bytes per pixel, any other value as 1 bit per pixel packed into bytes,
		 * each row padded to whole bytes by MultiPixelPackedSampleModel.
		 */
		public BufferedImage toImage() {
			try {
				final byte[] data = assembleStrips();
				final int photometric = getPhotometric();
				
				// bilevel palette below: 0 black, 1 white. Raw strips are stored as the photometric
				// value says (WhiteIsZero is inverted); T.6 output holds white as 1 and is inverted
				// for BlackIsZero
				if (photometric == (getCompression() == 4 ? 1 : 0))
					for (int i = 0; i < data.length; ++i)
						data[i] ^= 0xFF;
				final DataBufferByte dbb = new DataBufferByte(data, data.length);
				SampleModel sampleModel;
				ColorModel colorModel = null;
					
				if (photometric == 2) {
					sampleModel = new ComponentSampleModel(DataBuffer.TYPE_BYTE, getImageWidth(), getImageHeight(), 
							3, 3 * getImageWidth(), new int[] {0, 1, 2});
					colorModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), 
							new int[] {8, 8, 8}, false, true, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
				} else {
					sampleModel = new MultiPixelPackedSampleModel(DataBuffer.TYPE_BYTE, getImageWidth(),
							getImageHeight(), 1);
					final byte[] colorComponent = new byte[] {0, (byte) 255};
					colorModel = new IndexColorModel(1, 2, colorComponent, 
							colorComponent, colorComponent);
				}
				final WritableRaster raster = Raster.createWritableRaster(sampleModel, dbb, null);
				final Hashtable<String, Object> metadata = new Hashtable<String, Object>();
				
				// The raw rational resolutions are attached as image properties, without the unit
				// conversion done by getXResolution.
				metadata.put("XResolution", new Double(readXResolution()));
				metadata.put("YResolution", new Double(readYResolution()));
				return new BufferedImage(colorModel, raster, false, metadata);
			} catch (final TiffFileNullPointerException e) { return null; }
		}
		
		/**
		 * For unit 2 (inch) the value becomes dots per centimetre, e.g. 300 / 2.54 ≈ 118.11; units
		 * above 2 are returned as stored, and unit 1 or lower yields 0.
		 */
		public double getXResolution() {
			final int resolutionUnit = getResolutionUnit();
			if (resolutionUnit < 2)
				return 0.0D;
			double xResolution = readXResolution();
			
			if (resolutionUnit == 2)
				xResolution /= 2.54D;
			return xResolution;
		}
		
		/**
		 * Same conversion as getXResolution, for the vertical resolution.
		 */
		public double getYResolution() {
			final int resolutionUnit = getResolutionUnit();
			if (resolutionUnit < 2)
				return 0.0D;
			double yResolution = readYResolution();
			
			if (resolutionUnit == 2)
				yResolution /= 2.54D;
			return yResolution;
		}
		
		/**
		 * Zero when the tag is missing; no unit conversion.
		 */
		private final double readXResolution() {
			try {
				final IFDEntry xResolutionTag = findEntry(X_RESOLUTION_TAG);
				return xResolutionTag == null ? 0.0D : xResolutionTag.getRationalValue();
			} catch (final TiffFileNullPointerException e) { return 0.0D; }
		}
		
		private final double readYResolution() {
			try {
				final IFDEntry yResolutionTag = findEntry(Y_RESOLUTION_TAG);
				return yResolutionTag == null ? 0.0D : yResolutionTag.getRationalValue();
			} catch (final TiffFileNullPointerException e) { return 0.0D; }
		}
		
		/**
		 * A missing ResolutionUnit counts as 2, the TIFF default of inches.
		 */
		private final int getResolutionUnit() {
			try {
				final IFDEntry resolutionUnitEntry = findEntry(RESOLUTION_UNIT);
				return resolutionUnitEntry == null ? 2 : 
					resolutionUnitEntry.getShortValue();
			} catch (final TiffFileNullPointerException e) { return 0; }
		}
		
		/**
		 * Concatenates strips in index order: strips of 10 and 20 bytes give 30 bytes, with the
		 * second starting at position 10.
		 */
		private final byte[] assembleStrips() {
			int size = 0;
			final byte[][] strips = readStrips();
			
			for (final byte[] strip : strips)
				size += strip.length;
			final byte[] rValue = new byte[size];
			
			for (int destPos = 0, i = 0; i < strips.length; ++i) {
				System.arraycopy(strips[i], 0, rValue, destPos,
						strips[i].length);
				destPos += strips[i].length;
			}
			return rValue;
		}
		
		private final byte[][] readStrips() {
			try {
				// The number of strips comes from the byte-count array; each strip's offset is
				// looked up in readStrip.
				final int stripCount = getStripByteCounts().length;
				final byte[][] rValue = new byte[stripCount][];
				
				for (int i = 0; i < stripCount; ++i)
					rValue[i] = readStrip(i);
				return rValue;
			} catch (final TiffFileNullPointerException e) { return null; }
		}
		
		private final byte[] readStrip(final int idx) {
			try {
				final int[] offsets = findEntry(STRIP_OFFSETS).getIntValues();
				final int[] byteCounts = getStripByteCounts();
				
				// Long addition keeps a large offset plus count from wrapping below dataLength;
				// under T.6 each strip is decoded with its own row count and the page's fill
				// order.
				if (byteCounts[idx] < 0 || (long) offsets[idx] + byteCounts[idx] > dataLength)
					throw new IllegalArgumentException("Strip out of range!");
				// compression 4: CCITT T.6
				if (getCompression() == 4)			
					return T6Compression.decompress(accessor.readBits(offsets[idx], byteCounts[idx], 
							hasReversedFillOrder()), getImageWidth(), getStripRowCount(idx));
				// Any other compression value returns the stored bytes unchanged.
				return accessor.readBytes(offsets[idx], byteCounts[idx]);
			} catch (final TiffFileNullPointerException e) { return null; }
		}
		
		/**
		 * Every strip holds RowsPerStrip rows except the one at index height / rowsPerStrip, which
		 * gets the remainder. Example: height 100 with 30 rows per strip gives 30 for strips 0 to
		 * 2 and 100 % 30 = 10 for strip 3. Without the tag one strip covers the full height.
		 */
		private final int getStripRowCount(final int index) {
			
			final IFDEntry rowsPerStripEntry = findEntry(ROWS_PER_STRIP);
			if (rowsPerStripEntry == null)
				return getImageHeight();
			
			final int rValue = getImageHeight();
			final int rowsPerStrip = rowsPerStripEntry.getIntValue();
			
			// 0xFFFFFFFF (read as -1): one strip for the whole image
			if (rowsPerStrip < 0)
				return rValue;
			if (index != rValue / rowsPerStrip)
				return rowsPerStrip;
			return rValue % rowsPerStrip;
		}
		
		/**
		 * FillOrder 2 in TIFF stores bits lowest first within each byte; the flag is passed to the
		 * bit reader.
		 */
		private final boolean hasReversedFillOrder() {
			final IFDEntry fillOrderEntry = findEntry(FILL_ORDER);
			
			if (fillOrderEntry == null) return false;
			return fillOrderEntry.getShortValue() == 2;
		}
		
		/**
		 * A missing Compression tag means 1, no compression, per TIFF.
		 */
		public int getCompression() {
			try {
				final IFDEntry compressionEntry = findEntry(COMPRESSION);
				if(compressionEntry == null)
					return 1;
				return compressionEntry.getShortValue();
			} catch (final TiffFileNullPointerException e) { return 0; }
		}
		
		/**
		 * Accepts SHORT or LONG counts through getIntValues.
		 */
		public int[] getStripByteCounts() {
			try {
				return findEntry(STRIP_BYTE_COUNTS).getIntValues();
			} catch (final TiffFileNullPointerException e) { return null; }
		}
		
		/**
		 * A missing tag is treated as 0, which TIFF defines as WhiteIsZero.
		 */
		public int getPhotometric() {
			try {
				return findEntry(PHOTOMETRIC) == null ? 0 : 
					findEntry(PHOTOMETRIC).getShortValue();
			} catch (final TiffFileNullPointerException e) { return 0; }
		}
		
		/**
		 * TIFF's ImageLength tag holds the row count.
		 */
		public int getImageHeight() {
			try {
				return findEntry(IMAGE_LENGTH).getIntValue();
			} catch (final TiffFileNullPointerException e) { return 0; }
		}
		
		public int getImageWidth() {
			try {
				return findEntry(IMAGE_WIDTH).getIntValue();
			} catch (final TiffFileNullPointerException e) { return 0; }
		}
		
		/**
		 * Defaults to 1 sample when the tag is missing.
		 */
		public int getSamplesPerPixel() {
			try {
				final IFDEntry samplesPerPixelEntry = findEntry(SAMPLES_PER_PIXEL);
			
				return samplesPerPixelEntry == null ? 1 : samplesPerPixelEntry.getShortValue();
			} catch (final TiffFileNullPointerException e) { return 0; }
		}
		
		/**
		 * Defaults to a single 1-bit sample when the tag is missing.
		 */
		public int[] getBitsPerSample() {
			try {
				final IFDEntry bitsPerSampleEntry = findEntry(BITS_PER_SAMPLE);
				
				return bitsPerSampleEntry == null ? new int[] {1} : bitsPerSampleEntry.getShortValues();
			} catch (final TiffFileNullPointerException e) { return null; }
		}
		
		public int getRowsPerStrip() {
			try {
				return findEntry(ROWS_PER_STRIP).getIntValue();
			} catch (final TiffFileNullPointerException e) { return 0; }
		}
		
		/**
		 * Linear scan in stored order; with duplicate tags the first wins, and null means the tag
		 * is absent.
		 */
		private final IFDEntry findEntry(final int tagId) {
			try {
				for (final IFDEntry entry : entries) {
					if (entry.tag == tagId)
						return entry;
				}
				return null;
			} catch (final TiffFileNullPointerException e) { return null; }
		}
	}
}
