/*
 * Keeps a process-wide set of runtime settings in memory only, in a singleton built lazily by a
 * holder class. Keys are ints from createKey, assigned in a static block. The constructor calls
 * reset, which clears the map and writes each key's default, and typed getters and setters then
 * read and write by those keys. Every accessor catches MemoryOnlyPropertyHandlerException and
 * falls back to null, false or no change.
 */
package at.cyveto.elba_common.properties;

import at.cyveto.elb_base.properties.AbstractPropertyHandler;
import at.cyveto.elb_base.tools.CommonTools;

import org.apache.commons.lang.StringUtils;

/**
 * An instance of a memory-only property handler.
 *
 * @see at.cyveto.elb_base.properties.AbstractPropertyHandler
 */
public final class MemoryOnlyPropertyHandler extends AbstractPropertyHandler {

	/** The label key */
	private static final int labelKey;
	/** The "active" key*/
	private static final int activeKey;
	/** The debug key */
	private static final int debugEnabledKey;
	/** The verbose key */
	private static final int verboseKey;
	/** The path key */
	private static final int pathKey;
	/** The persistent key */
	public static final int persistentKey;
	/** The "session-scoped" key */
	public static final int sessionScopedKey;
	/** The strict key */
	private static final int strictKey;
	/** The logging key */
	public static final int loggingKey;

	static {
		// These must all be assigned before reset runs; the outer class's static block completes
		// before getInstance can reach InstanceHolder.
		activeKey = createKey();
		debugEnabledKey = createKey();
		labelKey = createKey();
		pathKey = createKey();
		verboseKey = createKey();
		persistentKey = createKey();
		sessionScopedKey = createKey();
		strictKey = createKey();
		loggingKey = createKey();
	}

	// INSTANCE HOLDER PATTERN
	private static final class InstanceHolder {
		// INSTANCE HOLDER PATTERN
		private static final MemoryOnlyPropertyHandler instance = new MemoryOnlyPropertyHandler();

		// INSTANCE HOLDER PATTERN
		private static MemoryOnlyPropertyHandler getInstance() {
			// Created once when InstanceHolder is first loaded, which the JVM makes thread-safe.
			return instance;
		}
	}
	
	/***
	 * Gibt die Singleton-Instanz des {@link MemoryOnlyPropertyHandler}s zur&uuml;ck.
	 * @return die Singleton-Instanz des {@link MemoryOnlyPropertyHandler}s.
	 */
	public static MemoryOnlyPropertyHandler getInstance() {
		return InstanceHolder.getInstance();
	}
	/**	
	 * Default constructor.
	 */
	private MemoryOnlyPropertyHandler() {
		super();
		// Calls reset so that a new instance starts with every default in place.
		reset();
	}
	
	/**
	 * Reset all values to default.
	 */
	public void reset() {
		try {
			// Clearing first drops any entries not listed below. Afterwards active, persistent,
			// session-scoped and logging are true, debug, verbose and strict are false, and label
			// and path are empty strings.
			getProperties().clear();
			setProperty(activeKey, Boolean.TRUE);
			setProperty(debugEnabledKey, Boolean.FALSE);
			setProperty(labelKey, StringUtils.EMPTY);
			setProperty(pathKey, StringUtils.EMPTY);
			setProperty(verboseKey, Boolean.FALSE);
			setProperty(persistentKey, Boolean.TRUE);
			setProperty(sessionScopedKey, Boolean.TRUE);
			setProperty(strictKey, Boolean.FALSE);
			setProperty(loggingKey, Boolean.TRUE);
		} catch (MemoryOnlyPropertyHandlerException exc) {
			// Do nothing
		}
	}


	@Override
	public void setProperty(Object key, Object value) {
		try {
			// reset and every setter in this class route through this override, so the assertion
			// and the exception handling apply to all writes.
			assert CommonTools.checkAssertion(key instanceof String);
			super.setProperty(key, value);
		} catch (MemoryOnlyPropertyHandlerException exc) {
			// Do nothing
		}
	}

	public String getPath() {
		try {
			// After reset this gives an empty string; null comes only from the caught exception.
			return getProperty(pathKey);
		} catch (MemoryOnlyPropertyHandlerException exc) {
			return null;
		}
	}

	public void setPath(String path) {
		try {
			setProperty(pathKey, path);
		} catch (MemoryOnlyPropertyHandlerException exc) {
			// Do nothing
		}
	}

	/**
	 * Takes a Boolean object, so callers can store null as well as true or false.
	 */
	public void setActive(Boolean active) {
		try {
			setProperty(activeKey, active);
		} catch (MemoryOnlyPropertyHandlerException exc) {
			// Do nothing
		}
	}

	public String getLabel() {
		try {
			return getProperty(labelKey);
		} catch (MemoryOnlyPropertyHandlerException exc) {
			return null;
		}
	}

	public void setLabel(String label) {
		try {
			setProperty(labelKey, label);
		} catch (MemoryOnlyPropertyHandlerException exc) {
			// Do nothing
		}
	}

	public boolean isDebugEnabled() {
		try {
			// Reads the stored value by its int key; the exception path reports false.
			return getBoolean(debugEnabledKey);
		} catch (MemoryOnlyPropertyHandlerException exc) {
			return false;
		}
	}

	public void setDebugEnabled(boolean debugEnabled) {
		try {
			// The primitive is boxed to a Boolean, matching the Boolean objects that reset stores.
			setProperty(debugEnabledKey, debugEnabled);
		} catch (MemoryOnlyPropertyHandlerException exc) {
			// Do nothing
		}
	}

	public boolean isVerbose() {
		try {
			return getBoolean(verboseKey);
		} catch (MemoryOnlyPropertyHandlerException exc) {
			return false;
		}
	}

	public void setVerbose(boolean verbose) {
		try {
			setProperty(verboseKey, verbose);
		} catch (MemoryOnlyPropertyHandlerException exc) {
			// Do nothing
		}
	}
	
	public boolean isStrict() {
		try {
			return getBoolean(strictKey);
		} catch (MemoryOnlyPropertyHandlerException exc) {
			return false;
		}
	}

	public void setStrict(boolean strict) {
		try {
			setProperty(strictKey, strict);
		} catch (MemoryOnlyPropertyHandlerException exc) {
			// Do nothing
		}
	}
	public boolean isLogging() {
		try {
			// Defaults to true after reset, unlike debug, verbose and strict.
			return getBoolean(loggingKey);
		} catch (MemoryOnlyPropertyHandlerException exc) {
			return false;
		}
	}

	public void setLogging(boolean logging) {
		try {
			setProperty(loggingKey, logging);
		} catch (MemoryOnlyPropertyHandlerException exc) {
			// Do nothing
		}
	}
}
