/*
 * Drops every byte whose value, taken as a character code from 0 to 255, occurs in the excluded
 * string, in both single-byte and array reads. A null excluded string makes StringUtils.contains
 * find nothing, so all bytes pass.
 */
package at.cyveto.elb_base.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.StringUtils;

public final class CharacterFilterInputStream extends FilterInputStream {

    private final String excluded;
    /**
     * Scratch array reused across array reads, and regrown only when the caller's array is larger
     * than it.
     */
    private byte[] buffer = null;

    public CharacterFilterInputStream(final InputStream in, final String excluded) {
        super(in);
        this.excluded = excluded;
    }

    @Override
    public int read() throws IOException {
        int b;

        // The -1 test comes first, so end of input is returned rather than being checked against
        // the excluded characters.
        while ((b = in.read()) != -1 && StringUtils.contains(excluded, (char) b)) {
            // continue
        }
        return b;
    }

    @Override
    public int read(final byte[] b, final int offset, final int length) throws IOException {
        try {
            if (buffer == null || buffer.length < b.length) {
                buffer = new byte[b.length];
            }
            // Reads of up to length bytes, then filtering; a chunk made only of excluded bytes
            // is followed by another read.
            int res;
            int pos = offset;
            do {
                res = in.read(buffer, 0, length);
                if (res < 0) {
                    return res;
                }
                for (int i = 0; i < res; i++) {
                    if (!StringUtils.contains(excluded, (char) (buffer[i] & 0xFF))) {
                        b[pos++] = buffer[i];
                    }
                }
            } while (pos == offset && res > 0);
            return pos - offset;
        } catch (CharacterFilterInputStreamException e) {
            return 0;
        }
    }

}
