package at.cyveto.elb_base.tools;

import java.io.IOException;
import java.io.InputStream;

/**
 * Basis fuer verschluesselt abgelegte Dateien.
 * <p>
 * Schluessel und Verfahren sind nicht Teil dieser Bibliothek: ohne sie kann keine Datei
 * entschluesselt werden, {@link #openDecrypted(String)} meldet das als IOException.
 * </p>
 */
public abstract class FileCrypterBase {

    /**
     * Always throws, whatever the file name, so callers never get a stream from here and must
     * handle the CommonIOException.
     */
    public static InputStream openDecrypted(final String fileName) throws IOException {
        throw new CommonIOException("Kein Schluessel zum Entschluesseln vorhanden: " + fileName);
    }
}
