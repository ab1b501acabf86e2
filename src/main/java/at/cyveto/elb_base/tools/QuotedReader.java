package at.cyveto.elb_base.tools;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

import org.apache.log4j.Logger;

/**
 * <p>Title: QuotedReader.java </p>
 * <p/>
 * <p>
 * This is an inputstream, that is able to recognize characters and
 * character sequences, that are marked
 * by an metachar, en route.
 * </p>
 * <p/>
 * <p>
 * Scheinen darüber hinaus Repliziervorgänge
 * verschiedener Art erlaubt zu sein.
 * </p>
 */

public final class QuotedReader extends FilterReader {

   private static final Logger LOG;

   static {
      LOG = Logger.getLogger(QuotedReader.class);
   }

   protected int count;
   protected int markedCount;
   protected int quote;
   protected int[] replacements;
   /**
    * -2 marks that nothing has been read yet, kept apart from -1, which is end of stream.
    */
   private int lastRead = -2;
   private boolean pushedBack;
   /**
    * Holds every character read since the last mark when the wrapped reader has no mark support of
    * its own.
    */
   private CharArrayWriter markBuffer;
   private Reader savedReader;

   public QuotedReader(final Reader in) {
      super(in);
   }

   /**
    * Defines the escapecharacter.
    *
    * @param theQuote the character that marks the following character
    */
   public void setQuote(final int theQuote) {
      try {
         // -1 is the end-of-stream value of read(), so it cannot also act as the quote.
         if (theQuote == -1) {
            throw new IllegalArgumentException(
               "-1 nicht als Quote erlaubt");
         }

         this.quote = theQuote;
      } catch (final QuotedReader$ArrayOutOfBoundsException ignore) {
      }
   }

   /**
    * Defines replacements for characters. Those characters are replaced on every
    * read, if the character is found in the replacements - array;
    * Characters, that are not in parameter marks, are mapped to themselves.
    * Sinnvolle Replikation wäre sowas wie a..z --> A...Z.
    *
    * @param marks        the offsets of the array, that have to be replaced
    * @param replacements the replacement characters
    */
   public void setReplacements(
      final int[] marks, final int[] replacements) {
      try {
         if (marks == null || replacements == null
             || marks.length != replacements.length) {
            throw new IllegalArgumentException(
               "Invalid Array - Sizes");
         }

         // Each call rebuilds the table from identity, so mappings from an earlier call are
         // dropped. The table covers codes 0..255.
         this.replacements = new int[256];

         for (int I = 0; I < 256; I++) {
            this.replacements[I] = I;
         }

         // For example, marks {'a'} with replacements {'A'} makes read() return 'A' for 'a' and
         // every other code unchanged.
         for (int I = 0; I < marks.length; I++) {
            this.replacements[marks[I]] = replacements[I];
         }
      } catch (final QuotedReader$ArrayOutOfBoundsException ignore) {
      }

   }

   /**
    * @see java.io.FilterReader#markSupported()
    */
   @Override
   public boolean markSupported() {
      return true;
   }

   /**
    * @see java.io.FilterReader#mark(int)
    */
   @Override
   public synchronized void mark(final int readAheadLimit) {
      // If the wrapped reader supports marks, it does the rewinding itself and no copy is kept.
      if (super.markSupported()) {
         try {
            super.mark(readAheadLimit);
         } catch (final IOException ioe) {
            LOG.error(
               "Fehler beim Setzen der Markierung für ein Wiederholen: ", ioe);
         }
      } else if (this.markBuffer == null) {
         this.markBuffer = new CharArrayWriter(readAheadLimit);
         this.savedReader = this.in;
         // Swaps in a reader that copies every character it delivers into markBuffer, so reset()
         // can replay them.
         this.in = new FilterReader(this.savedReader) {
            @Override
            public int read() throws IOException {
               final int result = this.in.read();

               if (result >= 0) {
                  QuotedReader.this.markBuffer.write(result);
               }

               return result;
            }

            /**
             * @see java.io.FilterReader#read(char[], int, int)
             */
            @Override
            public int read(final char[] cbuf, final int off, final int len)
               throws IOException {
               final int result = this.in.read(cbuf, off, len);

               if (result > 0) {
                  QuotedReader.this.markBuffer.write(cbuf, off, result);
               }

               return result;
            }
         };
      } else {
         // A repeated mark while already recording only drops the characters recorded so far.
         this.markBuffer.reset();
      }

      // Lets reset() restore the offset together with the stream position.
      this.markedCount = this.count;
   }

   /**
    * @see java.io.FilterReader#reset()
    */
   @Override
   public synchronized void reset() throws IOException {
      this.count = this.markedCount;

      if (this.markBuffer == null) {
         super.reset();
      } else {
         // Replays the recorded characters and then continues from the original reader.
         this.in =
            new SequenceReader(
               new CharArrayReader(this.markBuffer.toCharArray()),
               this.savedReader);
         // Clearing the buffer means the next mark() starts a new recording.
         this.markBuffer = null;
         this.savedReader = null;
      }
   }

   /**
    * Returns, whether a character sequence is found at
    * the current offset in the stream.
    *
    * @param chars the sequence to look for
    * @return if the sequence is found
    * @throws IOException
    */
   public boolean matches(final int[] chars) throws IOException {
      try {
         this.mark(chars.length);
         boolean found = true;

         for (final int c : chars) {
            if (this.read() != c) {
               found = false;
               break;
            }
         }

         this.reset();
         return found;
      } catch (final QuotedReader$ArrayOutOfBoundsException ignore) {
      }

      return false;
   }

   /**
    * Ermittelt durch Lesen, welche der übergebenen Zeichenfolgen hier folgt.
    *
    * @param sequences
    * @return the offset of the detected array, -1 if none is matched
    * @throws IOException
    */
   public int findSequence(final int[][] sequences) throws IOException {
      final int[] indexes = new int[sequences.length];
      int read;
      int length = 0;

      for (final int[] sequence : sequences) {
         length = Math.max(length, sequence.length);
      }

      // Marks with the longest sequence length, so a full match can be rewound.
      this.mark(length);
      int sinceMark = 0;

      while (true) {
         read = this.read();

         // At end of stream nothing is rewound, and the scanned characters stay consumed.
         if (read == -1) {
            return -1;
         }

         sinceMark++;
         boolean resetMark = true;

         for (int seq = 0; seq < sequences.length; seq++) {
            if (read == sequences[seq][indexes[seq]]) {
               indexes[seq]++;

               if (indexes[seq] == sequences[seq].length) {
                  // Rewinds and skips to the match start so the matched sequence is still unread.
                  // With {"ab"} and input "xab", 0 is returned and the next read() gives 'a'.
                  this.reset();

                  for (int skip = sinceMark - sequences[seq].length; skip > 0; skip--) {
                     this.read();
                  }

                  return seq;
               }

               resetMark = false;
            } else {
               indexes[seq] = QuotedReader.fallback(sequences[seq], indexes[seq], read);

               if (indexes[seq] > 0) {
                  resetMark = false;
               }
            }
         }

         // No sequence is partly matched, so the rewind point moves past this character.
         if (resetMark) {
            this.mark(length);
            sinceMark = 0;
         } else {
            int longest = 0;

            for (final int index : indexes) {
               longest = Math.max(longest, index);
            }

            // Moves the rewind point to the start of the longest partial match, so no more than
            // length characters are read past the mark.
            if (sinceMark > longest) {
               this.reset();

               for (int skip = sinceMark - longest; skip > 0; skip--) {
                  this.read();
               }

               this.mark(length);

               for (int i = 0; i < longest; i++) {
                  this.read();
               }

               sinceMark = longest;
            }
         }
      }
   }

   /**
    * Returns the longest prefix length of sequence that ends the matched part followed by next.
    */
   private static int fallback(final int[] sequence, final int matched, final int next) {
      for (int k = matched; k > 0; k--) {
         if (sequence[k - 1] != next) {
            continue;
         }

         boolean ok = true;

         for (int i = 0; i < k - 1; i++) {
            if (sequence[i] != sequence[matched - k + 1 + i]) {
               ok = false;
               break;
            }
         }

         if (ok) {
            return k;
         }
      }

      return 0;
   }

   /**
    * Returns the readers offset.
    *
    * @return the number of characters counted so far
    */
   public int getCount() {
      return this.count;
   }

   /**
    * Pushes the last read character back, so that the next read returns
    * it again. This will reduce the count of the reader by '1'.<br>
    * Do not call this if the last read character was a quote...
    * this will mess up the whole idea...
    */
   public void pushBack() {
      try {
         if (this.pushedBack) {
            throw new IllegalStateException("Bereits pushed");
         }

         if (this.lastRead == -2) {
            throw new IllegalArgumentException(
               "Noch kein Zeichen gelesen");
         }

         // Only one character can be pending, so a second pushBack() before a read is rejected.
         this.count--;
         this.pushedBack = true;
      } catch (final QuotedReader$ArrayOutOfBoundsException ignore) {
      }
   }

   /**
    * Returns whether a character has been pushed back.
    *
    * @return <code>true</code> if a pushed back character is pending
    */
   public boolean isPushedBack() {
      return this.pushedBack;
   }

   @Override
   public int read(@SuppressWarnings("ParameterHidingMemberVariable")
                   final char[] cbuf,
                   @SuppressWarnings("ParameterHidingMemberVariable")
                   final int off,
                   @SuppressWarnings("ParameterHidingMemberVariable")
                   final int len) throws IOException {
      if (cbuf == null) {
         throw new NullPointerException();
      }
      if ((off < 0) || (len < 0) || (len > cbuf.length - off)) {
         throw new IndexOutOfBoundsException();
      }

      if (len == 0) {
         return 0;
      }
      final int read = this.read();
      if (read == -1) {
         return -1;
      }

      cbuf[off] = (char) read;
      int index = 1;

      try {
         for (; index < len; index++) {
            final int readIter = this.read();

            if (readIter == -1) {
               return index;
            }

            cbuf[off + index] = (char) readIter;
         }
      } catch (final IOException ioex) {
         // An IOException after the first character is rethrown unchecked.
         throw new IllegalStateException(ioex);
      }

      return index;
   }

   @Override
   public int read() throws IOException {
      int next;
      // The pending raw character goes through quote and replacement handling again.
      if (this.pushedBack) {
         next = this.lastRead;
         this.pushedBack = false;
      } else {
         next = super.read();
      }

      // Stores the raw character. After a quote this is the quote itself, not the character it
      // marks.
      this.lastRead = next;

      if (next == -1) {
         return -1;
      }

      this.count++;

      if (next == this.quote) {
         // the character after the quote is returned unchanged
         next = super.read();

         if (next == -1) {
            throw
               new CommonIOException(
                  "Stream - Ende nach Quote");
         }

         // The quote and the quoted character both count toward the offset.
         this.count++;

         return next;
      }

      // setReplacements must have run before the first unquoted read.
      return next < this.replacements.length ? this.replacements[next] : next;
   }

   /**
    * Returns the next character, that is read from the inputstream of the
    * stream, and counts it. No replacement.
    *
    * @return the current character
    * @throws IOException if something goes wrong
    */
   public int readRaw() throws IOException {
      // Quote and replacement handling are skipped here.
      try {
         this.count++;
         return super.read();
      } catch (final QuotedReader$ArrayOutOfBoundsException e) {
         return 0;
      }
   }

}
