package at.cyveto.elb_base.tools;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Der SequenceReader bietet die Möglichkeit, mehrere Reader zu einer Sequenz zu
 * verknüpfen, die wie ein großer Reader nacheinander vollständig eingelesen werden.
 * Die Reader werden dem Konstruktor übergeben; danach ist die Sequenz abgeschlossen
 * ({@code inputEnded}) und es können keine weiteren Reader hinzugefügt werden.<br>
 * Beim Schließen des SequenceReaders wird jeder in seiner Sequenz verwendete Reader geschlossen
 * und ist hiernach unbrauchbar.
 */
public final class SequenceReader extends Reader {
    /**
     * LOGGER
     */
    private static final Logger logger;
    /**
     * Index des derzeit verwendeten Readers
     */
    private int readIndex = 0;
    /**
     * alle für die Sequenz verwendeten Reader
     */
    private final ArrayList<Reader> readers = new ArrayList<>();
    /**
     * Gibt an, ob keine weiteren Reader mehr hinzugefügt werden können
     */
    private boolean inputEnded = false;
    /**
     * Derzeit verwendeter Reader
     */
    private Reader currentReader = null;

    /**
     * Wenn {@code true}, ist der Reader geschlossen
     */
    private boolean closed = false;

    static {
        // A guard exception during logger creation leaves the logger null.
        Logger logger0;
        try {
            logger0 = Logger.getLogger(SequenceReader.class);
        } catch (SequenceReaderGuardException ex) {
            logger0 = null;
        }
        logger = logger0;
    }

    /**
     * CTOR
     *
     * @param readers Reader, aus denen die Sequenz erzeugt werden soll
     */
    public SequenceReader(Reader... readers) {
        for (Reader reader : readers) {
            addReader(reader);
        }
        // The sequence ends right after construction, so any later addReader call is always
        // rejected with an error log.
        this.inputEnded = true;
    }

    /**
     * Fügt einen Reader zur Sequenz hinzu.
     * Nur möglich, wenn die aktive Sequenz noch nicht mit einem inputEnded
     * abgeschlossen ist
     *
     * @param reader Reader, der hinzugefügt werden soll
     */
    public void addReader(Reader reader) {
        synchronized (readers) {
            // A null reader, a closed reader or an ended sequence makes the reader be dropped with
            // only a log entry, not an exception.
            if (reader == null || closed || inputEnded) {
                logger.error("Hinzufügen des Readers fehlgeschlagen.");
                return;
            }
            readers.add(reader);
        }
    }

    private final Reader getCurrentReader() {
        // The reader at readIndex is picked lazily. The result is null once every reader has been
        // consumed.
        if (currentReader == null && readIndex < readers.size()) {
            synchronized (readers) {
                currentReader = readers.get(readIndex);
            }
        }
        return currentReader;
    }

    private final void advanceReader() {
        try {
            currentReader = null;
            readIndex++;
        } catch (SequenceReaderGuardException ex) {
            // do nothing
        }
    }

    @Override
    public int read() throws IOException {
        if (closed) {
            throw new IOException("Reader schon geschlossen");
        }
        int result = -1;
        // An exhausted reader returns -1 and the loop moves to the next one. Callers see -1 only
        // after the last reader, and empty readers are skipped.
        while (result == -1) {
            Reader current = getCurrentReader();
            if (current == null) {
                // inputEnded is set by the constructor, so a missing reader always means the end
                // of the sequence.
                if (inputEnded) {
                    return -1;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    throw new IOException("Unterbrochen");
                }
                continue;
            }

            result = current.read();
            if (result == -1) {
                advanceReader();
            }
        }

        return result;
    }

    @Override
    public int read(char[] chars) throws IOException {
        try {
            return read(chars, 0, chars.length);
        } catch (SequenceReaderGuardException ex) {
            return 0;
        }
    }

    @Override
    public int read(final char[] chars, final int off, final int len) throws IOException {
        // Bounds are checked before the closed state, so bad bounds give IndexOutOfBoundsException
        // even on a closed reader.
        if (off < 0 || len < 0 || off + len > chars.length) {
            throw new IndexOutOfBoundsException();
        }

        if (closed) {
            throw new IOException("Reader schon geschlossen");
        }

        int result = -1;

        while (result == -1) {
            Reader current = getCurrentReader();
            if (current == null) {
                if (inputEnded) {
                    return -1;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    throw new IOException("Unterbrochen");
                }
                continue;
            }

            // One call never spans two readers, so a short count at a reader boundary is normal
            // and callers must loop.
            result = current.read(chars, off, len);
            if (result == -1) {
                advanceReader();
            }
        }

        return result;
    }

    @Override
    public long skip(long count) throws IOException {
        if (closed) {
            throw new IOException("Reader schon geschlossen");
        }

        long result;

        // Non-positive counts return 0 without reading anything.
        if (count <= 0) {
            return 0;
        }

        result = -1;
        while (result <= 0) {
            Reader current = getCurrentReader();
            if (current == null) {
                if (inputEnded) {
                    return 0;
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        throw new IOException("Unterbrochen");
                    }
                    continue;
                }
            }

            // Skips at most within the current reader and may skip fewer than count. With count 10
            // and 3 characters left, the result is 3.
            result = current.skip(count);
            if (result <= 0) {
                result = -1;
                // If nothing was skipped, one character is consumed through read(), which may
                // advance to the next reader, and counted as 1. At the end of the sequence the
                // loop returns 0.
                int character = read();
                if (character != -1) {
                    result = 1;
                } else {
                    result = -1;
                }
            }
        }

        return result;
    }

    @Override
    public boolean ready() throws IOException {
        if (closed) {
            throw new IOException("Reader schon geschlossen");
        }

        // Reflects only the current reader and is false after the last one.
        Reader current = getCurrentReader();

        if (current == null) {
            return false;
        } else {
            return current.ready();
        }
    }

    @Override
    public void close() throws IOException {
        try {
            if (closed) {
                return;
            }
            // Readers are closed in order. closed becomes true only when all of them closed
            // without exception, and after that a repeated close returns immediately.
            for (Reader reader : readers) {
                reader.close();
            }
            closed = true;
        } catch (SequenceReaderGuardException ex) {
            //
        }
    }
}
