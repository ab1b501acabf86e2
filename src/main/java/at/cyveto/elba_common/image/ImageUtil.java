package at.cyveto.elba_common.image;

import at.cyveto.elb_base.tools.CommonTools;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.apache.log4j.Logger;

/**
 * Allgemeine Methoden auf Images.
 */
public final class ImageUtil
{
  private static final Logger logger = Logger.getLogger(ImageUtil.class);
  /**
   * Bit masks for pixels 0 to 7 of a packed byte, leftmost pixel in the highest bit.
   */
  private static byte[] bitMasks = new byte[]{
    (byte) 0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01};
  /**
   * Each entry clears exactly the bit of the matching bitMasks entry.
   */
  private static byte[] inverseBitMasks = new byte[]{
    (byte) 0x7f, (byte) 0xbf, (byte) 0xdf, (byte) 0xef, (byte) 0xf7, (byte) 0xfb, (byte) 0xfd, (byte) 0xfe};
  /**
   * lowBitMasks[n] sets the lowest n bits. It covers the 0 to 7 padding bits at the end of a
   * packed row.
   */
  private static byte[] lowBitMasks = new byte[]{
    0x00, 0x01, 0x03, 0x07, 0x0f, 0x1f, 0x3f, 0x7f};
  
  private ImageUtil()
  { }
  
  /**
   * Wandelt ein Belichter-Bild (Indexfeld ohne ColorModel)
   * in ein RGB-Bild um.
   * Damit können mehrere Images in einem neuen zusammengefügt werden.
   *
   * @param originalBild das originale Bild.
   * @return das Image in einem anderen ColorModell.
   */
  public static BufferedImage convertToRgb(BufferedImage originalBild)
  {
    try
    {
      boolean isPacked = isPackedBitmap(originalBild);
      boolean isFullSize = isPackedBitmapFullSize(originalBild);
      // Only byte rasters with a MultiPixelPackedSampleModel are converted. Any other image is
      // returned unchanged.
      if (isPacked || isFullSize)  // Nur umwandeln, wenn ein gepacktes Byte-Raster vorhanden
      {
        WritableRaster ziel;
        DirectColorModel cm;
        
        int w = originalBild.getWidth();
        int h = originalBild.getHeight();
        
        int[] rgbPixels = new int[w * h];
        if (isPacked)
          unpackBitsToInts(((DataBufferByte) originalBild.getRaster().getDataBuffer()).getData(), rgbPixels, w, h);
        else
          grayBytesToInts(((DataBufferByte) originalBild.getRaster().getDataBuffer()).getData(), rgbPixels, w, h);
        
        // Erzeugt einen Data-Buffer, der das Vollformat der Belichterdaten darstellt.
        DataBufferInt dbi = new DataBufferInt(rgbPixels, rgbPixels.length);
        
        // erzeugt ein dreiteiliges Raster
        int masken[] = {0x00ff0000, 0x0000ff00, 0x000000ff};
        ziel = Raster.createWritableRaster(
          new SinglePixelPackedSampleModel(DataBuffer.TYPE_INT, originalBild.getWidth(), originalBild.getHeight(), originalBild.getWidth(), masken),
          dbi, null);
        
        // das ColorModel für dieses Raster
        cm = new DirectColorModel(24, 0xff0000, 0x00ff00, 0x0000ff, 0x0);
        // The image shares rgbPixels as its buffer. It has no alpha because the alpha mask is 0.
        originalBild = new BufferedImage(cm, ziel, true, null);
      }
      return originalBild;
    }
    catch (ImageUtil.ArrayOutOfBoundsException e)
    {
      return null;
    }
  }
  
  /**
   * rgbPixel must hold at least w*h values in row order. It becomes the image buffer itself, so
   * later changes to the array show in the image.
   */
  public static BufferedImage createRgbImage(int w, int h, int[] rgbPixel)
  {
    try
    {
      // Erzeugt einen Data-Buffer, der das Vollformat der Belichterdaten darstellt.
      DataBufferInt dbi = new DataBufferInt(rgbPixel, rgbPixel.length);
      WritableRaster ziel;
      DirectColorModel cm;
      
      // erzeugt ein dreiteiliges Raster
      int masken[] = {0x00ff0000, 0x0000ff00, 0x000000ff};
      ziel = Raster.createWritableRaster(
        new SinglePixelPackedSampleModel(DataBuffer.TYPE_INT, w, h, w, masken),
        dbi, null);
      
      // das ColorModel für dieses Raster
      cm = new DirectColorModel(24, 0xff0000, 0x00ff00, 0x0000ff, 0x0);
      return new BufferedImage(cm, ziel, true, null);
    }
    catch (ImageUtil.ArrayOutOfBoundsException e)
    {
      return null;
    }
  }

  /**
   * Stackt zwei Images übereinander.
   *
   * @param w Endbreite
   * @param h Endhöhe
   * @param gapHeight Leer zwischen Bildern
   * @param originale Bilder in den verschiedenen Formaten
   * @return das zusammen geschobene Bild
   */
  public static BufferedImage stackWithGap(int w, int h, int gapHeight, BufferedImage[] originale)
  {
    try
    {
      // Example: h=100 and gapHeight=10 give swap=45. Rows 45 to 55 inclusive are white, the rows
      // above come from image 0 and the rows below from image 1.
      int swap = h / 2 - gapHeight / 2;
      
      int[][] origRgbPixels = extractPixelArrays(originale);
      int[] rgbPixel = new int[w * h];     // endpunkte, default 0;
      for (int y = 0; y < h; y++)
      {
        for (int x = 0; x < w; x++)
        {
          int pos = y * w + x;
          if (y >= swap && y <= swap + gapHeight)
            rgbPixel[pos] = 0x00ffffff;   // ein Spalt dazwischen
          else
          {
            // Diese Zeile verwenden:
            int f = y < swap ? 0 : 1;
            int xx = x;
            int yy = y;
            if (f == 1) yy -= gapHeight + swap;
            // Target pixels that fall outside the source image, or have no second image, stay
            // white.
            if (xx < 0 || yy < 0 || f >= originale.length || xx >= originale[f].getWidth() || yy >= originale[f].getHeight())
              rgbPixel[pos] = 0x00ffffff;
            else
              rgbPixel[pos] = origRgbPixels[f][yy * originale[f].getWidth() + xx];
          }
        }
      }
      
      return createRgbImage(w, h, rgbPixel);
    }
    catch (ImageUtil.ArrayOutOfBoundsException e)
    {
      return null;
    }
  }
  
  /**
   * Platziert Images an den Ecken, Rest bleibt offen.
   */
  public static BufferedImage placeInCorners(int w, int h, BufferedImage[] originale)
  {
    try
    {
      // Es muss ein gemeinsamer Datenbuffer geschaffen werden.
      BufferedImage zielimage = createCombinedCanvas(w, h, originale);
      
      // Index 0 goes top left, 1 top right, 2 bottom left, and every further image bottom right.
      int pos = 0;
      for (BufferedImage bild : originale)
      {
        Point spos;
        
        switch (pos++)
        {
          case 0:
            spos = new Point(0, 0);
            break;
          case 1:
            spos = new Point(w - bild.getWidth() - 1, 0);
            break;
          case 2:
            spos = new Point(0, h - bild.getHeight());
            break;
          default:
            spos = new Point(w - bild.getWidth(), h - bild.getHeight());
            break;
        }
        // The raster shares the buffer of bild and is only placed at spos. setData copies the part
        // that overlaps the canvas.
        Raster zielRaster =
          Raster.createRaster(bild.getSampleModel(), bild.getRaster().getDataBuffer(), spos);
        zielimage.setData(zielRaster);
      }
      return zielimage;
    }
    catch (ImageUtil.ArrayOutOfBoundsException e)
    {
      return null;
    }
  }

  /**
   * When not every image is a 1-bit bitmap, the entries of originale are replaced in the caller's
   * array with 8-bit gray versions. Then every image has the same pixel format as the gray canvas.
   * The canvas starts all white (0xff).
   */
  private static BufferedImage createCombinedCanvas(int w, int h, BufferedImage[] originale)
  {
    boolean isBitmap = true;
    for (BufferedImage orig : originale)
      isBitmap &= isPackedBitmap(orig);
    
    // A 1-bit canvas needs whole bytes per row, for example w=10 gives 2 bytes per row.
    byte[] grayPixel = new byte[isBitmap ? (w + 7) / 8 * h : w * h];
    for (int i=0;i<grayPixel.length;i++)
      grayPixel[i] = (byte) 0xff;
    if (isBitmap)
      return createBitmapFromPacked(grayPixel, w, h);
    
    // Alle Images mit Vollpixel darstellen
    for (int i=0;i<originale.length;i++)
      originale[i] = repack(originale[i]);
    return createGrayImage(grayPixel, w, h);
  }
  
  /**
   * Ermittelt für ein Array von Images ein Array von Int-Feldern, das den RGB-Inhalt von den Images enthält.
   *
   * @param originale die Bilder
   * @return int-Felder
   */
  private static int[][] extractPixelArrays(BufferedImage[] originale)
  {
    // 2.Auf diese Images diese Raster umlegen
    int[][] origRgbPixels = new int[originale.length][];
    for (int i = 0; i < originale.length; i++)
    {
      if (originale[i] == null) continue;
      BufferedImage bild;
      
      bild = convertToRgb(originale[i]);
      // getData() returns a copy of the raster, so the returned arrays do not share data with the
      // images. A null entry leaves its row null.
      DataBuffer e2db = bild.getData().getDataBuffer();
      assert CommonTools.checkAssertion(e2db instanceof DataBufferInt) : "copy4ImagesIntoNewImage: Falscher Datenbuffer";
      origRgbPixels[i] = ((DataBufferInt) e2db).getData();
    }
    return origRgbPixels;
  }

  /**
   * Kopiert ganze Bytes eines gepackten Graubildes nach DWORDs (R,G,B).
   */
  private static void grayBytesToInts(byte[] grayPixels, int[] rgbPixels, int w, int h)
  {
    // Für jedes Byte ein int-Feld Werte erzeugen, jeweils in der gleichen Reihenfolge
    for (int y = 0; y < h; y++)
      for (int x = 0; x < w; x++)
      {
        int pos = y * w + x;
        int grayByte = grayPixels[pos] & 0xff;
        rgbPixels[pos] = grayByte * 256 * 256 + (grayByte << 8) + grayByte;
      }
  }

  private static void unpackBitsToInts(byte[] bitmapPixels, int[] rgbPixels, int w, int h)
  {
    // Die Bilddaten byteweise umrechnen
    int mod8width = (w + 7) / 8;
    for (int y = 0; y < h; y++)
    {
      int zeilepos = y * mod8width;
      for (int pos8 = 0; pos8 < mod8width; pos8++)
      {
        // Das Byte auf die Pixeleinträge auseinandersetzen
        byte packedpixel = bitmapPixels[zeilepos + pos8];
        int maske = 0x80;
        int l = 8;
        // Only w%8 bits of the last byte in a row are pixels. Example: w=10 uses 2 bits of the
        // second byte.
        if (pos8 == mod8width - 1 && (w % 8) != 0) l = w % 8;
        for (int i = 0; i < l; i++)
        {
          if ((packedpixel & maske) != 0)
          {
            // Set bits become white. Clear bits keep the 0 of the new array, which is black.
            int pos = (y) * w + ((pos8 << 3) /*2^3*/) + i;
            rgbPixels[pos] = 0x00ffffff;
          }
          maske /= 2;
        }
      }
    }
  }
  
  public static BufferedImage loadBelegImage(String kennung, String basePath) throws IOException
  {
    try
    {
      String name = null;
      if (kennung == null) return null;
      // Only the last character of kennung selects a resource. An unmatched ending, a null kennung
      // or a missing resource gives null.
      if (kennung.endsWith("1")) name = "001.tif";
      if (kennung.endsWith("2")) name = "002.tif";
      if (kennung.endsWith("3")) name = "013.tif";
      if (kennung.endsWith("4")) name = "002.tif";
      if (kennung.endsWith("5")) name = "001.tif";
      if (kennung.endsWith("7")) name = "013.tif";
      if (name == null) return null;
      InputStream is = CommonTools.getResourceStream(basePath + "belege/" + name);
      logger.info("Der InputStream liefert: " + is);
      if (is == null) return null;
      TiffFile tiffFile = new TiffFile(is);
      // Only the first page of the TIFF is returned.
      return tiffFile.getPageImage(0);
    }
    catch (ImageUtil.ArrayOutOfBoundsException e)
    {
      return null;
    }
  }
  
  /**
   * Skaliert ein Image auf einen anderen Maßstab.
   *
   * @param from Ursprungsbild
   * @param zoom Verhältnis
   * @return skaliertes Bild
   */
  public static BufferedImage scaleImage(BufferedImage from, double zoom)
  {
    try
    {
      // Returns the same instance, not a copy, when no scaling is needed.
      if (Math.abs(zoom - 1) < 0.00001) return from;  // Keine Skalierung erforderlich ?
      
      BufferedImage out = null;
      if (isPackedBitmap(from))
      {
        // Gepacktes Bitmap über Pixelanteile in ein Graubild skalieren
        int w1 = from.getWidth();
        int h1 = from.getHeight();
        int w = (int) (w1 * zoom);
        int h = (int) (h1 * zoom);
        // The gray output width is rounded up to a multiple of 8. Example: width 100 at zoom 0.5
        // gives 50, which is stored as 56 columns.
        int bits1 = (w + 7) / 8;
        int w2 = bits1 << 3;
        byte[] ziel = new byte[w2 * h];
        DataBuffer dbFrom = from.getData().getDataBuffer();
        byte[] grayFrom = ((DataBufferByte) dbFrom).getData();
        accumulateScaled(w1, h1, grayFrom, w2, h, ziel);
        return createGrayImage(ziel, w2, h);
      } else if (isPackedBitmapFullSize(from))
      {
        int w3 = (int) (from.getWidth() * zoom);
        int h3 = (int) (from.getHeight() * zoom);
        // Drawing onto white first turns the byte raster into RGB, so Graphics can scale it.
        BufferedImage asRgb = new BufferedImage(from.getWidth(), from.getHeight(), BufferedImage.TYPE_INT_RGB);
        asRgb.createGraphics().drawImage(from, 0, 0, Color.WHITE, null);
        out = new BufferedImage(w3, h3, BufferedImage.TYPE_INT_RGB);
        out.createGraphics().drawImage(asRgb, 0, 0, w3, h3, Color.WHITE, null);
        return out;
      } else
      {
        AffineTransform at = new AffineTransform();
        at.scale(zoom, zoom);
        
        AffineTransformOp atop = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);
        out = atop.filter(from, null);
        
        return out;
      }
    }
    catch (ImageUtil.ArrayOutOfBoundsException e)
    {
      return null;
    }
  }
  
  /**
   * Wandelt ein Image in ein PNG-Bild in einem ByteArray um.
   *
   * @param from das Ursprungbild
   * @return das PNG-Image
   */
  public static byte[] toPngBytes(BufferedImage from)
  {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    try
    {
      ImageOutputStream ios = ImageIO.createImageOutputStream(os);
      try
      {
        ImageWriter writer = ImageIO.getImageWritersBySuffix("png").next();
        writer.setOutput(ios);
        writer.write(from);
        writer.dispose();
      } finally
      {
        if (ios != null) ios.close();
      }
    } catch (Exception ex)
    {
      // On any failure, including no PNG writer, the error is only logged and whatever bytes were
      // written are returned, possibly none.
      logger.warn("asPNG", ex);
    }
    
    return os.toByteArray();
  }
  
  public static BufferedImage rotateImage(BufferedImage from, double angle)
  {
    try
    {
      // Returns the same instance, not a copy, for angles below 0.01 rad.
      if (Math.abs(angle) < 0.01) return from;
      BufferedImage to = null;
      // Only angles within 0.01 rad of PI/2, PI or 3*PI/2 take the bit-exact path for 1-bit
      // images. Negative angles use the general rotation.
      int q = quadrantOf(angle);
      if (q > 0 && isPackedBitmap(from))
      {
        // Hier eigene Drehung nach Quarterrichtungen verwenden
        to = rotateQuarterTurns(from, q);
      } else
      {
        // Allgemeine Drehung über die umschließende Fläche
        Area r = new Area(new Rectangle(0, 0, from.getWidth(), from.getHeight()));
        r.transform(AffineTransform.getRotateInstance(angle));
        // The bounds of the rotated rectangle give the output size. Translating by their origin
        // moves the rotated image into positive coordinates.
        Rectangle2D bounds2d = r.getBounds();
        
        AffineTransform trans = new AffineTransform();
        // Draw without left side gap: draw from 0,0
        trans.translate(-bounds2d.getX(), -bounds2d.getY());
        trans.rotate(angle);
        AffineTransformOp op = new AffineTransformOp(trans, AffineTransformOp.TYPE_BILINEAR);
        // A supplied 1-bit target makes the filter keep the 1-bit format. Its all-zero bytes are
        // black wherever the rotated image does not reach.
        if (isPackedBitmap(from))
          to = createBlankBitmap((int) bounds2d.getWidth(), (int) bounds2d.getHeight());
        to = op.filter(from, to);
      }
      return to;
    }
    catch (ImageUtil.ArrayOutOfBoundsException e)
    {
      return null;
    }
  }
  
  public static BufferedImage mergeImages(BufferedImage em1, BufferedImage em2)
  {
    // If one image is null, the other is returned unchanged.
    if (em2 == null) return em1;
    else if (em1 == null) return em2;
    else
    {
      byte[] gray1, gray2;
      int w1, h1, w2, h2;
      int maxW = Math.max(em1.getWidth(), em2.getWidth());
      int maxH = Math.max(em1.getHeight(), em2.getHeight());
      byte[] compGrayPixel = null;
      // Two 1-bit images are combined bitwise. Any other mix is expanded to 8-bit gray first.
      // Either way the result is maxW by maxH.
      if (isPackedBitmap(em1) && isPackedBitmap(em2))
      {
        byte[] packed1 = ((DataBufferByte) em1.getData().getDataBuffer()).getData();
        byte[] packed2 = ((DataBufferByte) em2.getData().getDataBuffer()).getData();
        compGrayPixel = andPackedBits(em1.getWidth(), em1.getHeight(), packed1, em2.getWidth(), em2.getHeight(), packed2);
        return createBitmapFromPacked(compGrayPixel, maxW, maxH);
      }
      w1 = em1.getWidth();
      h1 = em1.getHeight();
      gray1 = ((DataBufferByte) em1.getData().getDataBuffer()).getData();
      // A buffer smaller than w*h holds 1-bit packed data and is expanded to one byte per pixel.
      if (gray1.length < w1 * h1) gray1 = unpackBitmap(gray1, w1, h1);
      w2 = em2.getWidth();
      h2 = em2.getHeight();
      gray2 = ((DataBufferByte) em2.getData().getDataBuffer()).getData();
      if (gray2.length < w2 * h2) gray2 = unpackBitmap(gray2, w2, h2);
      
      // Immer general purpose
      compGrayPixel = sumGrayBuffers(w1, h1, gray1, w2, h2, gray2);
      return createGrayImage(compGrayPixel, maxW, maxH);
    }
  }

  /**
   * Or/And-Verknüpfung von gepackten Bits bei verschiedenen Größen.
   *
   * @param w1  Breite erstes Bild
   * @param h1  Höhe erstes Bild
   * @param gray1 Feld Daten 1
   * @param w2  Breite zweites Bild
   * @param h2  Höhe zweites Bild
   * @param gray2 Feld Daten 2
   * @return Verknüpfung
   */
  private static byte[] andPackedBits(int w1, int h1, byte[] gray1, int w2, int h2, byte[] gray2)
  {
    // Die Ausgangsdaten sind byte-schräg
    // 1. Gesamtes Feld initialisieren
    byte[] compareGrayPixel;
    int compW = Math.max(w1, w2);
    int compH = Math.max(h1, h2);
    compareGrayPixel = new byte[compH * ((compW + 7) / 8)];
    byte mask = (byte) 0xff;
    
    // 2. Getrennt die einzelnen Byte zusammenführen, Rest dahinter eintragen
    byte maske2 = lowBitMasks[(((w1 + 7) / 8) << 3) - w1];
    // Image 1 is copied row by row into the wider stride of the combined width. Bytes to the right
    // of it, and rows below it, are filled white.
    int zeileLen = (w1 + 7) / 8;
    int zeileZiel = (compW + 7) / 8;
    for (int zeile = 0; zeile < h1; zeile++)
    {
      int zeileZielPos = zeile * zeileZiel;
      int zeileFromPos = zeile * zeileLen;
      for (int b1 = 0; b1 < zeileLen - 1; b1++)
        compareGrayPixel[zeileZielPos + b1] =
          gray1[zeileFromPos + b1];
      // Padding bits in the last byte of each row are forced to 1 (white). Otherwise they would
      // black out pixels of the second image in the AND. Example: w1=10 gives 2 bytes per row and
      // 6 padding bits, and lowBitMasks[6]=0x3f sets them. If the width is a multiple of 8, the
      // mask is 0x00.
      compareGrayPixel[zeileZielPos + zeileLen - 1] =
        (byte) (gray1[zeileFromPos + zeileLen - 1] | maske2);   // Sonst überlappt die weitere Bitumwandlung
      for (int b1 = zeileLen; b1 < zeileZiel; b1++)
        compareGrayPixel[zeileZielPos + b1] = mask;
    }
    for (int b1 = h1 * zeileZiel; b1 < compareGrayPixel.length; b1++)
      compareGrayPixel[b1] = mask;
    
    // 3. Auf den Hintergrund nun ein AND-verknüpfen
    byte maske1 = lowBitMasks[(((w2 + 7) / 8) << 3) - w2];
    zeileLen = (w2 + 7) / 8;
    for (int zeile = 0; zeile < h2; zeile++)
    {
      int zPos = zeile * zeileZiel;
      int zPosFrom = zeile * zeileLen;
      for (int b1 = 0; b1 < zeileLen - 1; b1++)
        compareGrayPixel[zPos + b1] &= gray2[zPosFrom + b1];
      // Because 0 means black, the AND keeps every pixel that is black in either image.
      compareGrayPixel[zPos + zeileLen - 1] &=
        gray2[zPosFrom + zeileLen - 1] | maske1;
    }
    
    return compareGrayPixel;
  }

  /**
   * 2-Bild durch Summierung der Schwärzung verknüpft
   */
  private static byte[] sumGrayBuffers(int w1, int h1, byte[] gray1, int w2, int h2, byte[] gray2)
  {
    try
    {
      byte[] compareGrayPixel;
      int cw = Math.max(w1, w2);
      int ch = Math.max(h1, h2);
      compareGrayPixel = new byte[cw * ch];
      for (int i = 0; i < compareGrayPixel.length; i++)
        compareGrayPixel[i] = (byte) 0xff;
      
      int mw = Math.min(w1, w2);
      int mh = Math.min(h1, h2);
      for (int x = 0; x < mw; x++)
      {
        for (int y = 0; y < mh; y++)
        {
          // Darkness is 255 minus gray, and the two darknesses are added. Example: 0xff and 0x80
          // give 0 + 127, so the result is 128. Only the area covered by both images is filled.
          // Everything else stays white.
          int invup = 0xff - (gray1[y * w1 + x] & 0xff);
          int invlow = 0xff - (gray2[y * w2 + x] & 0xff);
          int inv = invup + invlow;
          int v = Math.max(0, 0xff - inv);
          byte vv = (byte) v;
          compareGrayPixel[y * cw + x] = vv;
        }
      }
      
      return compareGrayPixel;
    }
    catch (ImageUtil.ArrayOutOfBoundsException e)
    {
      return null;
    }
  }
  
  /**
   * Rotiert ein Image blitartig im viertel Winkelbereichen.
   *
   * @param from  zu drehendes Image (muss ein gepacktes Graubild sein).
   * @param quarterTurns Viertelwinkel
   * @return der Zielbild
   */
  private static BufferedImage rotateQuarterTurns(BufferedImage from, int quarterTurns)
  {
    BufferedImage to;
    byte[] grayPixel = ((DataBufferByte) from.getData().getDataBuffer()).getData();
    int w = from.getWidth();
    int h = from.getHeight();
    byte[] destPixel = rotatePackedBits(w, h, grayPixel, quarterTurns);
    if (quarterTurns % 2 == 1)
    {
      h = from.getWidth();
      w = from.getHeight();
    }
    to = createBitmapFromPacked(destPixel, w, h);
    
    return to;
  }

  /**
   * Rotiert gepackte Bits in Viertelwinkel.
   *
   * @param w Original-Breite
   * @param h Orignal-höhe
   * @param grayPixel  originale Feld-Pixeln
   * @param quarterTurns Viertelposition
   * @return gedrehtes Bild
   */
  private static byte[] rotatePackedBits(int w, int h, byte[] grayPixel, int quarterTurns)
  {
    try
    {
      // For an odd number of quarter turns the destination has w rows of (h+7)/8 bytes. Otherwise
      // it keeps the source stride of (w+7)/8 bytes over h rows.
      int w8bit = (w + 7) / 8;
      int h8bit = w8bit;
      int accor = w8bit * h;
      if (quarterTurns % 2 == 1)
      {
        h8bit = (h + 7) / 8;
        accor = h8bit * w;
      }
      byte[] destPixel = new byte[accor];
      // Jetzt nach der Richtigen Transformations-Matrix Drehen
      switch (quarterTurns)
      {
        case 0:
        {
          transformPackedBits(w, h, grayPixel, destPixel, 1, 0, 0, 1, 0, 0, w8bit, h8bit);
          break;
        }
        // Maps (x, y) to (h-1-y, x). This is the same on-screen direction as AffineTransform with
        // +PI/2 in Java's y-down space.
        case 1:
        {
          transformPackedBits(w, h, grayPixel, destPixel, 0, -1, 1, 0, h - 1, 0, w8bit, h8bit);
          break;
        }
        case 2:
        {
          transformPackedBits(w, h, grayPixel, destPixel, -1, 0, 0, -1, w - 1, h - 1, w8bit, h8bit);
          break;
        }
        // Maps (x, y) to (y, w-1-x), the inverse of one quarter turn.
        case 3:
        {
          transformPackedBits(w, h, grayPixel, destPixel, 0, 1, -1, 0, 0, w - 1, w8bit, h8bit);
          break;
        }
      }
      
      return destPixel;
    }
    catch (ImageUtil.ArrayOutOfBoundsException e)
    {
      return null;
    }
  }
  
  /**
   * Rotiert Bitfelder entsprechend einer Matrix
   */
  private static void transformPackedBits(int w, int h, byte[] grayPixel, byte[] destPixel, int xx, int xy, int yx, int yy, int tx, int ty, int w8bit, int h8bit)
  {
    int zeile;
    
    for (int i = 0; i < destPixel.length; i++) destPixel[i] = (byte) 0xff;
    for (zeile = 0; zeile < h; zeile++)
    {
      int from_zeilen_pos = zeile * w8bit;
      // The general mapping is x' = xx*x + xy*y + tx and y' = yx*x + yy*y + ty, where x is the
      // pixel within the row and y is the row. The row-dependent parts are computed once per row.
      int d_Offs = xy * zeile + tx;
      int y_Offs = yy * zeile + ty;
      
      for (int maskeP = 0; maskeP < 8; maskeP++)
      {
        byte maske = bitMasks[maskeP];
        for (int b = 0; b < w8bit; b++)
        {
          int from_pos = from_zeilen_pos + b;
          if ((grayPixel[from_pos] & maske) == 0 && (b << 3) + maskeP < w)
          {
            // Exakter x-offset im Ziel
            int x = d_Offs + (((b << 3 /*2^3*/) + maskeP) * xx);
            // Exakter y-offset
            int y = y_Offs + (((b << 3 /*2^3*/) + maskeP) * yx);
            // Ziel b/w...
            
            int dp = x / 8;
            // The destination starts all white, and only black (0) source bits are copied by
            // clearing their bit. This is why the loops can run in any order.
            destPixel[y * h8bit + dp] &= inverseBitMasks[x % 8];
          }
        }
      }
    }
  }
  
  /**
   * Baut ein aus dem Orignal skaliertes Image zusammen. Diese
   * Routine akkumuliert die Anteile eines Pixels auf das Ziel und zeichnet damit
   * einen Scharfen ergebnishaften Rand.
   */
  private static void accumulateScaled(
    int orgW, int orgH,
    byte[] fromPixel, int targetW, int targetH, byte[] toPixel)
  {
    // Vorbereitung: Ziel-Image weiß färben, zur Akkumulierung
    for (int i = 0; i < toPixel.length; i++) toPixel[i] = (byte) 0xff;
    // Each black source pixel spreads its darkness over the target pixels it overlaps. Coordinates
    // are scaled by orgW and orgH so all arithmetic stays in integers. One target pixel is orgW by
    // orgH units, and one source pixel is targetW by targetH units. Example: 100x100 source to
    // 50x50 target. Source pixel (1,0) lands fully in target pixel (0,0) with a 50x50 unit
    // overlap, so 255*2500/10000 = 63 is subtracted. Four black source pixels take that target
    // pixel from 255 to 3.
    int fromZeicTarget = (orgW + 7) / 8;    // Bytes pro Zeile der Quelle
    int orgSize = orgW * orgH;              // Fläche eines Pixels auf dem Ziel (als faktor, wg. Integerbereich)
    for (int zeile = 0; zeile < orgH; zeile++)
    {
      int fromZeiPos = zeile * fromZeicTarget;  // Anfang Zeile wg. Breite berechnet
      for (int bit = 0; bit < 8; bit++)
      {
        byte bitM = bitMasks[bit];
        for (int b = 0; b < fromZeicTarget; b++)
        {
          int fromPos = fromZeiPos + b;
          if ((fromPixel[fromPos] & bitM) == 0)   // von pixel immer gesetzt
          {
            int pixelX = (b << 3 /*2^3*/) + bit;
            // Row padding bits past orgW are skipped. They are not pixels.
            if (pixelX < orgW) // Hier oft einfach ein Byte weiter, ignorieren (eigentlich volle Bauhöhe = 0)
            {
              // An welche Ziel-Matrix-Ortung auf dem Image kann das Pixel gehen ?
              // Ziel-Positionen durch ganzzahlige Multiplikatione errechnet.
              int targetStartX = (pixelX * targetW);
              int targetStartY = (zeile * targetH);
              int toXpos = targetStartX / orgW;
              int toYpos = targetStartY / orgH;
              // Jetzt die Summe der Pixelanteile links, rechts, oben, unten berechnen
              // und im Grauanteil auf dem Image akkumulieren, ab dem jeweiligen Ort
              int wtar1 = orgW - (targetStartX % orgW);     // um soviel geht es nach rechts weiter, wenn noch Platz
              // The overlap with the first target pixel can be no wider than the source pixel
              // itself. wtar2 is the part that spills into the next column. The spill reaches only
              // one neighbour in each direction, so the weighting covers the whole source pixel
              // only while targetW <= orgW and targetH <= orgH.
              if (wtar1 > targetW) wtar1 = targetW;         // Hier gehts ganz nach rechts
              int htar1 = orgH - (targetStartY % orgH);
              if (htar1 > targetH) htar1 = targetH;
              int wtar2 = targetW - wtar1;        // was kommt an die rechte Seite everflow
              int H2 = targetH - htar1;
              // Jetzt die 4 Ecken berechnen, summieren
              int Aytx = toYpos * targetW + toXpos;   // Start f. Ecke 0/0
              try
              {
                toPixel[Aytx] -= (byte) (0xff * (wtar1 * htar1) / orgSize);    // Start mit Anteil oben links
                if (wtar2 > 0) toPixel[Aytx + 1] -= (byte) (0xff * (wtar2 * htar1) / orgSize); // rechts oben
                if (H2 > 0) toPixel[Aytx + targetW] -= (byte) (0xff * (wtar1 * H2) / orgSize); // linksunten
                if (wtar2 > 0 && H2 > 0) toPixel[Aytx + targetW + 1] -= (byte) (0xff * (wtar2 * H2) / orgSize); // rechtsUnten, komplexe Zeile
              } catch (ArrayIndexOutOfBoundsException e)
              {
                // An index error logs the sizes and stops the whole accumulation, so the target
                // keeps only the pixels added so far.
                logger.info("Error on scale " + targetW + "/" + targetH + " " + Aytx + " " + toPixel.length + " Setting " + toXpos + "/" + toYpos + " w1 " + orgW + " x1 " + pixelX, e);
                return;
              }
            }
          }
        }
      }
    }
  }

  /**
   * Ermittelt die Quadrant eines Winkels, links herum.
   */
  private static int quadrantOf(double winkel)
  {
    try
    {
      // The angle is in radians and only 0, PI/2, PI and 3*PI/2 within 0.01 are recognised. Any
      // other angle, including a negative one, gives -1.
      if (Math.abs(winkel) < 0.01) return 0;
      if (Math.abs(winkel - Math.PI / 2) < 0.01) return 1;
      if (Math.abs(winkel - Math.PI) < 0.01) return 2;
      if (Math.abs(winkel - 3 * (Math.PI / 2)) < 0.01) return 3;
      return -1;
    }
    catch (ImageUtil.ArrayOutOfBoundsException e)
    {
      return 0;
    }
  }

  // Private Methoden für interne Bildumrechnungen
  private static BufferedImage createBlankBitmap(int orgW, int orgH)
  {
    try
    {
      // A new byte array is all zeros, so every pixel is black.
      return createBitmapFromPacked(new byte[((orgW + 7) / 8) * orgH], orgW, orgH);
    }
    catch (ImageUtil.ArrayOutOfBoundsException e)
    {
      return null;
    }
  }
  
  /**
   * Erzeugt ein Images mit eigenem IndexColorModel, welches
   * direkt Gepackte '1'/'0'-Werte eines Feldes passend darstellt.
   */
  private static BufferedImage createBitmapFromPacked(byte[] grayPixel, int w, int h)
  {
    try
    {
      DataBufferByte dbb1 = new DataBufferByte(grayPixel, grayPixel.length);
      MultiPixelPackedSampleModel spsm = new MultiPixelPackedSampleModel(DataBuffer.TYPE_BYTE, w, h, 1);
      // Index 0 is black and 1 is white, so a 0 bit is a black pixel. The array is used directly
      // as the image buffer.
      byte[] palette = {(byte) 0x00, (byte) 0xff};
      IndexColorModel greyScaleColorModel =
        new IndexColorModel(1, 2, palette, palette, palette);
      WritableRaster raster =
        Raster.createWritableRaster(spsm, dbb1, null);
      return new BufferedImage(greyScaleColorModel, raster, false, null);
    }
    catch (ImageUtil.ArrayOutOfBoundsException e)
    {
      return null;
    }
  }
  
  /**
   * Entpackt ein Eingabebild vollständig als Graubild
   */
  private static byte[] unpackBitmap(byte[] grayPixel, int w, int h)
  {
    byte[] u = new byte[w * h];
    
    int b8w = (w + 7) / 8;
    
    // Die Bilddaten byteweise auflösn
    for (int y = 0; y < h; y++)
    {
      for (int pos8w = 0; pos8w < b8w; pos8w++)
      {
        // Das Byte auf entsprechende Pixelstellen ausfächeren
        byte packedpixel = grayPixel[b8w * y + pos8w];
        int l = y * w + (pos8w << 3 /*2^3*/);
        for (int i = 0; i < 8 && (pos8w << 3) + i < w; i++)
        {
          byte maske = bitMasks[i];
          // A 1 bit becomes 255 (white), a 0 bit stays 0 (black).
          if ((packedpixel & maske) != 0)
          {
            u[l + i] = (byte) 0xff;
          }
        }
      }
    }
    
    return u;
  }
  
  /**
   * Erzeugt ein Grayimage aus Graubytes.
   */
  private static BufferedImage createGrayImage(byte[] grayPixel, int w, int h)
  {
    try
    {
      // Erzeugt ein Image aus Graubytes
      DataBufferByte dbb1 = new DataBufferByte(grayPixel, grayPixel.length);
      MultiPixelPackedSampleModel spsm = new MultiPixelPackedSampleModel(DataBuffer.TYPE_BYTE, w, h, 8);
      byte[] palette = new byte[256];
      // An identity gray palette: the byte value is the brightness, from 0 black to 255 white.
      // Rows are w bytes without padding.
      for (int i = 0; i < 256; i++) palette[i] = (byte) i;
      IndexColorModel greyScaleColorModel =
        new IndexColorModel(8, 256, palette, palette, palette);
      WritableRaster raster =
        Raster.createWritableRaster(spsm, dbb1, null);
      return new BufferedImage(greyScaleColorModel, raster, false, null);
    }
    catch (ImageUtil.ArrayOutOfBoundsException e)
    {
      return null;
    }
  }
  
  private static boolean isPackedBitmap(BufferedImage oImage)
  {
    try
    {
      // Fewer bytes than pixels means a packed bitmap, for example a 10x10 1-bit image uses 20
      // bytes. A width of 1 gives exactly w*h bytes even at 1 bit, so such an image counts as full
      // size.
      return
        oImage.getRaster().getSampleModel() instanceof MultiPixelPackedSampleModel &&
        oImage.getRaster().getDataBuffer() instanceof DataBufferByte &&
        oImage.getRaster().getDataBuffer().getSize() < oImage.getWidth() * oImage.getHeight();
    }
    catch (ImageUtil.ArrayOutOfBoundsException e)
    {
      return false;
    }
  }
  
  private static boolean isPackedBitmapFullSize(BufferedImage oImage)
  {
    try
    {
      // Exactly one byte per pixel.
      return
        oImage.getRaster().getSampleModel() instanceof MultiPixelPackedSampleModel &&
        oImage.getRaster().getDataBuffer() instanceof DataBufferByte &&
        oImage.getRaster().getDataBuffer().getSize() == oImage.getWidth() * oImage.getHeight();
    }
    catch (ImageUtil.ArrayOutOfBoundsException e)
    {
      return false;
    }
  }

  /**
   * Rohbilder in jedem Fall auf Byte-basiertes Graubild umwandeln.
   */
  public static BufferedImage repack(BufferedImage from)
  {
    try
    {
      if (from == null || isPackedBitmapFullSize(from))
        return from;
      if (isPackedBitmap(from))
      {
        DataBuffer dbFrom = from.getData().getDataBuffer();
        byte[] bits = ((DataBufferByte) dbFrom).getData();
        byte[] unpacked = unpackBitmap(bits, from.getWidth(), from.getHeight());
        return createGrayImage(unpacked, from.getWidth(), from.getHeight());
      } else assert CommonTools.checkAssertion(false);
      // Anything other than a 1-bit or a full-size byte bitmap gives null.
      return null;
    }
    catch (ImageUtil.ArrayOutOfBoundsException e)
    {
      return null;
    }
  }
  
  /**
   * The catch blocks in this class catch this type, not java.lang.ArrayIndexOutOfBoundsException.
   */
  public static class ArrayOutOfBoundsException extends RuntimeException
  {
  }
  
}
