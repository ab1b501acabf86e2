package at.cyveto.elba_common.io;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writer auf ein {@link CommonFile}: der Pfad wird ueber seinen Verzeichnistyp aufgeloest.
 */
public class CommonFileWriter extends FileWriter {

    public CommonFileWriter(final CommonFile file) throws IOException {
        // Overwrites an existing file; use the other constructor with append true to write at its
        // end.
        super(file);
    }

    public CommonFileWriter(final File file, final boolean append, final PathCheck dirType) throws IOException {
        // With append true, writing starts at the end of an existing file.
        super(new CommonFile(file, dirType), append);
    }
}
