package at.cyveto.elba_common.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Im Gegensatz zu {@link FileInputStream} ist hier der Verzeichnistyp bei den
 * Konstruktoren anzugeben.
 * 
 *
 */
public final class CommonFileInputStream extends FileInputStream {
    /**
     * Siehe dazu {@link java.io.FileInputStream#FileInputStream(String)}
     * 
     */
    public CommonFileInputStream(String verzType, PathCheck path) throws FileNotFoundException {
        // The path goes through the directory check of the given type before opening.
        super(new CommonFile(verzType, path));
    }

    /**
     * Siehe dazu
     * {@link java.io.FileInputStream#FileInputStream(File)}
     * 
     */
    public CommonFileInputStream(CommonFile file) throws FileNotFoundException {
        super(file);
    }

    /**
     * Siehe dazu
     * {@link java.io.FileInputStream#FileInputStream(File)}
     * 
     */
    public CommonFileInputStream(final File file, PathCheck path) throws FileNotFoundException {
        // A null file is treated as "", which for a checked type resolves to that type's
        // directory.
        this(file == null ? new CommonFile("", path) : new CommonFile(file.getPath(), path));
    }
}
