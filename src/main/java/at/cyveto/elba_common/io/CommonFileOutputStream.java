package at.cyveto.elba_common.io;

import at.cyveto.elb_base.properties.SystemPropertyHandler;
import at.cyveto.elb_base.tools.CommonTools;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;

import org.apache.log4j.Logger;

/**
 * Kapselt einen {@link FileOutputStream}-Stream, bei dem geprüft wird, ob es den richtigen Verzeichnistyp hat.
 */
public final class CommonFileOutputStream extends FileOutputStream {

    /**
     * Uses log4j directly, unlike CommonFile.
     */
    private static final Logger logger = Logger.getLogger(CommonFileOutputStream.class);
	private FileLock fileLock;

	/**
	 * Erstellt einen streamenden Verzeichnistyp-Aware-Writer.
	 * 
	 * @param dirType Verzeichnistyp
	 */
	CommonFileOutputStream(String path, PathCheck dirType) throws FileNotFoundException {
		this(path, dirType, false);
	}
	
	/**
	 * Erstellt einen streamenden Verzeichnistyp-Aware-Writer.
	 * 
	 * @param path Dateiname der Datei, dessen Verzeichnistyp beachtet werden muss.
	 */
	CommonFileOutputStream(String path, PathCheck dirType, boolean append) throws FileNotFoundException {
		// The path is resolved and checked against dirType before the stream opens.
		this(new CommonFile(path, dirType), append);
	}

	CommonFileOutputStream(CommonFile file) throws FileNotFoundException {
		super(file);
	}

    public CommonFileOutputStream(CommonFile file, boolean append) throws FileNotFoundException {
        super(file, append);
		// Writing into the program directory is asserted to happen only during unit test runs.
		assert CommonTools.assertCondition(file.getPathCheck() != PathCheck.PATH_PROGRAM || SystemPropertyHandler.isUnittestRun());
    }

    @Override
    public void close() throws IOException {
    	// The lock is released while the channel is still open; FileLock.release on a closed
    	// channel throws. Clearing the field keeps a second close from releasing again.
    	if (fileLock != null) {
    		fileLock.release();
    		// wurde gereleasd, 
    		// vorbeugen dass man sie nicht versehentlich mehrmals closed
    		fileLock = null;
    	}
    	super.close();
    }
    

    @Override
    public String toString() {
      StringBuffer sb = new StringBuffer(this.getClass().getName());
      sb.append("[");

      sb.append(" ]");
      return sb.toString();
    }
    

	/**
	 * The stream takes ownership of the lock and releases it in close.
	 */
	public void setLock(FileLock lock) {
		this.fileLock = lock;
	}
}
