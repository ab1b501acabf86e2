/*
 * Wraps streams for Base64: decodeInput decodes bytes as they are read and encodeOutput encodes
 * bytes as they are written, both through the commons-codec stream classes with a buffer in front
 * and no line breaks.
 */
package at.cyveto.elb_base.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.codec.binary.Base64InputStream;
import org.apache.commons.codec.binary.Base64OutputStream;

public final class Base64 {

    private Base64() {
    }

    public static InputStream decodeInput(final InputStream is) {
        try {
            return new BufferedInputStream(new Base64InputStream(is, false, -1, null));
        } catch (Base64Exception e) {
            return null;
        }
    }

    public static OutputStream encodeOutput(final OutputStream os) {
        try {
            // Callers must flush or close the returned stream so that the buffered bytes and the
            // final padding reach os.
            return new BufferedOutputStream(new Base64OutputStream(os, true, -1, null));
        } catch (Base64Exception e) {
            return null;
        }
    }

    public static boolean isBase64(final byte[] bytes) {
        return org.apache.commons.codec.binary.Base64.isBase64(bytes);
    }

}
