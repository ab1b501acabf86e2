/*
 * Sends each write, flush and close to every stream in a list, in the order the streams were
 * added. Streams can be added or cleared between writes, and with no streams every call does
 * nothing.
 */
package at.cyveto.elb_base.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MultiOutputStream extends OutputStream {

    private final List<OutputStream> streams = new ArrayList<>();

    public MultiOutputStream(final OutputStream... outputStream) {
        streams.addAll(Arrays.asList(outputStream));
    }

    public boolean addStreams(final OutputStream... outputStream) {
        try {
            return streams.addAll(Arrays.asList(outputStream));
        } catch (MultiOutputStreamException e) {
            return false;
        }
    }

    public void clearStreams() {
        try {
            streams.clear();
        } catch (MultiOutputStreamException e) {
        }
    }

    /**
     * Returns the live list, so changes made through it change where later writes go.
     */
    public List<OutputStream> getStreams() {
        return streams;
    }

    @Override
    public void write(final int i) throws IOException {
        try {
            // An IOException from one stream ends the loop, so the streams after it miss this
            // write.
            for (OutputStream os : streams) {
                os.write(i);
            }
        } catch (MultiOutputStreamException e) {
        }
    }

    @Override
    public void write(final byte[] b) throws IOException {
        // Each stream receives the whole array, in the same order as the other overloads.
        for (OutputStream os : streams) {
            os.write(b);
        }
    }

    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException {
        try {
            for (OutputStream os : streams) {
                os.write(b, off, len);
            }
        } catch (MultiOutputStreamException e) {
        }
    }

    @Override
    public void close() throws IOException {
        // The first close that throws leaves the streams after it unclosed.
        for (OutputStream os : streams) {
            os.close();
        }
    }

    @Override
    public void flush() throws IOException {
        for (OutputStream os : streams) {
            os.flush();
        }
    }

}
