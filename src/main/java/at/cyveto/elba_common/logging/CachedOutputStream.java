/*
 * Output stream that either forwards each write straight to a target stream or, while caching is
 * enabled, keeps it in its own inherited byte array. enableCache starts holding bytes.
 * disableCache and flushCache write the held bytes to the target, flush it and empty the cache,
 * but only disableCache goes back to direct forwarding. IOExceptions from the target are reported
 * through log4j's LogLog and swallowed, so callers never see a write failure.
 */
package at.cyveto.elba_common.logging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.helpers.LogLog;

public final class CachedOutputStream extends ByteArrayOutputStream {
	private OutputStream	target;
	private boolean	cachingEnabled	= false;

	/**
	 * Erzeugt einen CachedOutputStream, der zunächst direkt in das angegebene Ziel schreibt.
	 */
	public CachedOutputStream(final OutputStream theTarget) {
		super();
		this.target = theTarget;
		this.cachingEnabled = false; // Always start with caching off
	}

	public void enableCache() {
		this.cachingEnabled = true;
	}

	public void disableCache() {
		// The flag is cleared first, so later writes go straight to the target even if writing out
		// the cache fails below.
		this.cachingEnabled = false;
		try {
			this.target.write(super.toByteArray());
			this.target.flush();
			// Runs only after the target write succeeded; on an IOException the cached bytes stay
			// held.
			super.reset();
		} catch (IOException ex) {
			LogLog.error("doTurnOffCache: ->Exception = " + ex.getMessage());
		}
	}

	public void flushCache() {
		try {
			this.target.write(super.toByteArray());
			this.target.flush();
			super.reset(); // Reset this cache
		} catch (IOException ex) {
			LogLog.error("stop: ->Exception = " + ex.getMessage());
		}
	}

	@Override
	public synchronized void write(final byte[] writeBuffer, final int arg1, final int anArg2) {
		try {
			if (!this.cachingEnabled)
				this.target.write(writeBuffer, arg1, anArg2);
			else
				// Cache it
				super.write(writeBuffer, arg1, anArg2);
		} catch (IOException ex) {
			LogLog.error("write: ->Exception = " + ex.getMessage());
		}
	}

	@Override
	public synchronized void write(final int b) {
		try {
			if (!this.cachingEnabled)
				this.target.write(b);
			else
				// Cache it
				super.write(b);
		} catch (IOException ex) {
			LogLog.error("write: ->Exception = " + ex.getMessage());
		}
	}

	public OutputStream getTarget() {
		return this.target;
	}

	public void setTarget(final OutputStream theTarget) {
		// Changing the target does not move cached bytes; they go to whichever target is set when
		// the cache is next written out.
		this.target = theTarget;
	}


}
