/*
 * Decodes the source with a charset, applies string replacements chunk by chunk and serves the
 * re-encoded result as bytes. refill reads up to bufferSize characters and runs String.replaceAll
 * for each key, so keys act as regular expressions and values as replacement strings. It also
 * holds back the last maxKeyLength characters, so a key split across two chunks can still match.
 * The read methods drain the encoded buffer and call refill when it runs dry.
 */
package at.cyveto.elb_base.io;

import at.cyveto.elb_base.collections.CollectionTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public final class StringReplaceInputStream extends InputStream {

    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

    /**
     * Characters taken from the reader per refill; values below 512, including the -1 passed by
     * the shorter constructor, fall back to 4096.
     */
    private final int bufferSize;

    private final InputStreamReader reader;
    private byte[] buffer;
    private int bufferPos;

    private final Map<String, String> replacements;

    private final int maxKeyLength;

    /**
     * Already replaced text held back from the previous chunk and put in front of the next one; at
     * end of input it becomes the final buffer.
     */
    private String carry;

    public StringReplaceInputStream(final InputStream is, final Charset charset,
            final Map<String, String> replacements, final int bufferSize) {
        this.reader = new InputStreamReader(is, charset);
        this.setBuffer(null);
        this.carry = "";
        // With null or empty replacements maxKeyLength stays 0, so nothing is held back and the
        // text is only decoded and re-encoded.
        this.replacements = replacements != null ? replacements : new HashMap<String, String>();

        int maxKeyLength = 0;
        for (String key : this.replacements.keySet()) {
            maxKeyLength = key.length() > maxKeyLength ? key.length() : maxKeyLength;
        }
        this.maxKeyLength = maxKeyLength;

        if (bufferSize >= 512) {
            this.bufferSize = bufferSize;
        } else {
            this.bufferSize = DEFAULT_BUFFER_SIZE;
        }
    }

    public StringReplaceInputStream(final InputStream is, final Charset charset, final Map<String, String> replacements) {
        this(is, charset, replacements, -1);
    }

    @Override
    public int read() throws IOException {
        try {
            refill();

            return nextByte();
        } catch (StringReplaceInputStreamException e) {
            return 0;
        }
    }

    @Override
    public int read(final byte[] b) throws IOException {
        try {
            return read(b, 0, b.length);
        } catch (StringReplaceInputStreamException e) {
            return 0;
        }
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        refill();
        if (isBufferExhausted()) {
            return -1;
        }

        if (remainingInBuffer() >= len) {
            System.arraycopy(buffer, bufferPos, b, off, len);
            bufferPos += len;
            return len;
        }

        int bytesCopied = 0;

        do {
            final boolean exhausted;
            int copied = 0;
            // Takes what is left in the buffer or only what is still needed; for example, len 10
            // with 4 bytes left copies 4, refills, then copies 6 from the new buffer and returns
            // 10.
            if (remainingInBuffer() <= (len - bytesCopied)) {
                exhausted = true;
                copied = remainingInBuffer();
            } else {
                exhausted = false;
                copied = len - bytesCopied;
            }
            System.arraycopy(buffer, bufferPos, b, off + bytesCopied, copied);
            bytesCopied += copied;
            if (exhausted) {
                setBuffer(null);
                refill();
            } else {
                bufferPos += copied;
            }
        } while (bytesCopied < len && !isBufferExhausted());

        return bytesCopied;
    }

    @Override
    public void close() throws IOException {
        try {
            reader.close();
            super.close();
        } catch (StringReplaceInputStreamException e) {
        }
    }

    private void setBuffer(final byte[] buffer) {
        try {
            this.buffer = buffer;
            this.bufferPos = 0;
        } catch (StringReplaceInputStreamException e) {
        }
    }

    private boolean isBufferExhausted() {
        try {
            return this.buffer == null || this.buffer.length <= bufferPos;
        } catch (StringReplaceInputStreamException e) {
            return false;
        }
    }

    private int remainingInBuffer() {
        try {
            return Math.max(0, CollectionTools.sizeOf(buffer) - bufferPos);
        } catch (StringReplaceInputStreamException e) {
            return 0;
        }
    }

    private void refill() throws IOException {
        try {
            if (!isBufferExhausted()) {
                return;
            }

            final char[] input = new char[bufferSize];
            final int read;
            // At end of input the carry becomes the last buffer; once the carry is empty, refill
            // leaves an empty buffer and the reads report -1.
            if ((read = reader.read(input)) <= 0) {
                setBuffer(carry.getBytes(reader.getEncoding()));
                carry = "";
                return;
            }

            // the last maxKeyLength characters are kept back so a key spanning two chunks can still be replaced
            String inputString = carry + new String(input, 0, read);
            for (String key : replacements.keySet()) {
                // Replacements run in the map's key iteration order; the carried characters join
                // this string and go through all replacements again.
                inputString = inputString.replaceAll(key, replacements.get(key));
            }
            final int length = inputString.length();
            // For example, with bufferSize 512 and a longest key of 3, a 512-character chunk with
            // no matches emits its first 509 characters and carries the last 3.
            setBuffer(StringUtils.substring(inputString, 0, length - maxKeyLength).getBytes(reader.getEncoding()));
            carry = StringUtils.substring(inputString, length - maxKeyLength);
            // If everything was held back, for example when the text is exactly maxKeyLength
            // characters long, more input is read at once.
            if (isBufferExhausted()) {
                refill();
            }
        } catch (StringReplaceInputStreamException e) {
        }
    }

    private int nextByte() {
        try {
            if (isBufferExhausted()) {
                return -1;
            }
            return buffer[bufferPos++] & 0xFF;
        } catch (StringReplaceInputStreamException e) {
            return 0;
        }
    }

}
