/*
 * Holds one lazily created, memory-only set of system parameters, with the no-login flag
 * defaulting to false.
 */
package at.cyveto.elba_common.properties;

import at.cyveto.elb_base.properties.AbstractPropertyHandler;

/**
 * Systemparameter des Programms, nur im Speicher gehalten.
 *
 * @see at.cyveto.elb_base.properties.AbstractPropertyHandler
 */
public final class SysParPropertyHandler extends AbstractPropertyHandler {

	/** Anmeldung abgeschaltet */
	private static final int noLoginKey = nextKey();

	// INSTANCE HOLDER PATTERN
	private static final class InstanceHolder {
		/**
		 * Created on the first getInstance call; class initialization makes this thread-safe
		 * without explicit locking.
		 */
		private static final SysParPropertyHandler instance = new SysParPropertyHandler();
	}

	public static SysParPropertyHandler getInstance() {
		return InstanceHolder.instance;
	}

	private SysParPropertyHandler() {
		super();
		// Sets the flag to false, so isNoLogin reports false until some other value is set.
		setProperty(noLoginKey, Boolean.FALSE);
		setInitialized(true);
	}

	public boolean isNoLogin() {
		return getBooleanProperty(noLoginKey);
	}
}
