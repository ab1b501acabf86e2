/*
 * Models one Windows registry key as an in-memory object. A CommonRegistry performs the actual
 * handle operations for it. Hive keys are built from one of four predefined root handles through
 * ofHandle and count as top level. Keys below a hive are made through getSubKey and create; each
 * stores its hive key as parent plus the backslash-joined path beneath it. A key must hold a
 * usable handle before loadValues, getSubKeys, flush or deleteSubKey use it. Values are buffered
 * in a Hashtable, changed with putValue or copyValuesFrom, and written back by flush or
 * saveAndClose.
 */
package at.cyveto.elba_common.tools;

import at.cyveto.elb_base.collections.CollectionTools;
import at.cyveto.elb_base.tools.CommonTools;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;

public final class RegistryKey {
	
	private static final Logger log;
	public static final char SUBSTITUTE_CHAR = '_';
	/**
	 * Predefined hive handles accepted by isRootHandle; a key whose handle is one of these is
	 * treated as top level.
	 */
	protected static final int[] HIVE_HANDLES;
	/**
	 * Maps each hive handle to the name that setHandle assigns as keyName.
	 */
	protected static final Hashtable<Integer, String> HIVE_NAMES;
	/**
	 * The only modes open accepts; any other mode is refused before the registry is called.
	 */
	public static final int[] ACCESS_MODES;
	public static final int READ_ACCESS = 0x20019;
	public static final int WRITE_ACCESS = 0x20006;
	public static final int ALL_ACCESS = 0xf003f;
	public static final char NULL_CHAR = '\0';
	public static final int ACCESS_NONE = 0;
	public static final int MAX_BYTE = 0xff;
	public static final int BITS_14_MASK = 0x3fff;
	public static final int THRESHOLD = 0x3fac;
	public static final String CURRENT_VERSION_PATH = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion";
	public static final String UNINSTALL = "Uninstall";
	protected String keyName;
	protected String parentPath;
	protected RegistryKey parent;
	/**
	 * Zero means no handle: it is the initial state and the value close sets after a successful
	 * close.
	 */
	protected int handle = 0;
	protected boolean open;
	protected int accessMode;
	protected boolean topLevel;
	/**
	 * Buffered value data keyed by value name; loadValues and putValue fill it, and flush writes
	 * it out.
	 */
	protected Hashtable<String, Object> values = new Hashtable<String, Object>();
	private final CommonRegistry registry;

	/**
	 * Builds a key directly from a handle; setHandle marks it top level and names it when the
	 * handle is a hive handle.
	 */
	protected RegistryKey(int handle, CommonRegistry registry) {
		setHandle(handle);
		this.registry = registry;
	}

	protected RegistryKey(RegistryKey parent, String parentPath, String keyName, CommonRegistry registry) {
		setKeyName(keyName);
		setParent(parent);
		setParentPath(parentPath);
		this.registry = registry;
	}

	/**
	 * A missing parent or path, or an empty or null name, gives null; otherwise the result is
	 * whatever registry.cacheKey returns for the new key.
	 */
	protected static RegistryKey create(CommonRegistry registry, RegistryKey parent, String parentPath, String keyName) {
		try {
			if(parent == null || parentPath == null || keyName == null || keyName.length() == 0)
				return null;
			RegistryKey key = new RegistryKey(parent, parentPath, keyName, registry);
			return registry.cacheKey(key);
		} catch (RegistryKeyException _ex) {
			return null;
		}
	}

	/**
	 * Child keys always hang directly off a hive key: a top-level key passes itself with an empty
	 * path, and any other key passes its own parent plus its full path. Example: on
	 * HKEY_LOCAL_MACHINE, getSubKey("SOFTWARE") gives parent HKEY_LOCAL_MACHINE and path "";
	 * calling getSubKey("X") on that result gives parent HKEY_LOCAL_MACHINE and path "SOFTWARE".
	 */
	public RegistryKey getSubKey(String keyName) {
		String parentPath;
		RegistryKey parent;
		if(isTopLevel()) {
			parentPath = "";
			parent = this;
		} else {
			parentPath = buildPath();
			parent = getParent();
		}
		return create(registry, parent, parentPath, keyName);
	}

	protected void setOpen(boolean open) {
		try {
			this.open = open;
		} catch (RegistryKeyException _ex) { }
	}

	public boolean isOpen() {
		return open;
	}

	protected void setTopLevel(boolean topLevel) {
		try {
			this.topLevel = topLevel;
		} catch (RegistryKeyException _ex) { }
	}

	public boolean isTopLevel() {
		return topLevel;
	}

	protected void setNameFromBytes(byte bytes[]) {
		try {
			String name = decodeBytes(bytes);
			setKeyName(name);
		} catch (RegistryKeyException _ex) { }
	}

	protected void setKeyName(String keyName) {
		try {
			this.keyName = keyName;
		} catch (RegistryKeyException _ex) { }
	}

	public String getKeyName() {
		return keyName;
	}

	protected void setParentPath(String parentPath) {
		try {
			this.parentPath = parentPath;
		} catch (RegistryKeyException _ex) { }
	}

	public String getParentPath() {
		return parentPath;
	}

	protected void setParent(RegistryKey parent) {
		try {
			this.parent = parent;
		} catch (RegistryKeyException _ex) { }
	}

	public RegistryKey getParent() {
		return parent;
	}

	protected void setAccessMode(int accessMode) {
		try {
			this.accessMode = accessMode;
		} catch (RegistryKeyException _ex) { }
	}

	protected int getAccessMode() {
		return accessMode;
	}

	public Hashtable<String, Object> getValues() {
		return values;
	}

	/**
	 * Returns the data previously stored under the name, or null when there was none; a null name
	 * or null data also gives null and stores nothing.
	 */
	public Object putValue(String name, Object data) {
		try {
			if(!isNotNull(name, "name") || !isNotNull(data, "value"))
				return null;
			return values.put(name, data);
		} catch (RegistryKeyException _ex) {
			return null;
		}
	}

	public Object getValue(String name) {
		try {
			return values.get(name);
		} catch (RegistryKeyException _ex) {
			return null;
		}
	}

	public String getStringValue(String name) {
		Object data = getValue(name);
		return data != null ? data.toString() : null;
	}

	/**
	 * Integers are returned as they are; other data is parsed from its toString, so "42" yields 42
	 * and a non-numeric string throws NumberFormatException. dflt only applies when the value is
	 * absent.
	 */
	public int getIntValue(String name, int dflt) throws NumberFormatException {
		try {
			Object data = getValue(name);
			if(data == null)
				return dflt;
			Integer result = null;
			if(data instanceof Integer)
				result = (Integer)data;
			else
				result = Integer.valueOf(data.toString());
			return result.intValue();
		} catch (RegistryKeyException _ex) {
			return 0;
		}
		
	}
	/**
	 * Replaces the buffered values with those the registry reports for this key's handle. A key
	 * with no value names counts as a failure. Names whose data comes back null are logged and
	 * skipped. Any exception aborts with false and leaves the values read so far.
	 */
	public boolean loadValues() {
		values.clear();
		if(!isNotNull(registry, "registry"))
			return false;
		List names = registry.getValueNames(getHandle());
		if(names.size() == 0) {
			log.info("#### ERROR: no values found - each key must have at least 1 value");
			return false;
		}
		String valueName = null;
		Object data = null;
		Object previousValue = null;
		try {
			for(int i = 0; i < names.size(); i++) {
				valueName = (String)names.get(i);
				data = registry.getValue(getHandle(), valueName);
				if(data != null) {
					log.info("value loaded: " + valueName);
					previousValue = values.put(valueName, data);
					if(previousValue != null) {
						log.info("#### WARNING: value " + valueName + " overwritten, old value: " + previousValue);
					}
				} else {
					log.info("#### WARNING: value is <null>: " + valueName);
				}
			}

		}
		catch(Exception e) {
			log.info("#### ERROR: failed to load data for key: " + this);
			log.error("loadData", e);
			return false;
		}
		return true;
	}
	/**
	 * Only ever sets the top-level flag, never clears it, so a hive handle also fixes the key
	 * name.
	 */
	protected void setHandle(int handle) {
		this.handle = handle;
		if(isRootHandle(handle)) {
			setTopLevel(true);
			setKeyName(HIVE_NAMES.get(Integer.valueOf(handle)));
		}
	}

	public int getHandle() {
		return handle;
	}

	/**
	 * The old handle must be closed before opening with a new mode; if closing fails, the key
	 * stays as it was.
	 */
	protected boolean reOpen(int accessMode) {
		try {
			if(!close()) {
				log.info("#### ERROR: reOpen(): failed to close key: " + this);
				return false;
			} else {
				return open(accessMode);
			}
		} catch (RegistryKeyException _ex) {
			return false;
		}
	}

	/**
	 * An already open key is kept when the mode matches and reopened otherwise; top-level keys
	 * need no opening and keep their hive handle. A handle is requested from registry.getIntValue
	 * with the parent's handle and the full path, with queryIntValue as a fallback; zero from both
	 * calls means failure.
	 */
	public boolean open(int accessMode) {
		
		if(isOpen()){
			if(getAccessMode() != accessMode) {
				log.info("different access mode requested - re-open key");
				return reOpen(accessMode);
			} else {
				log.info("#### WARNING: key already open");
				return true;
			}
		}
		if(isTopLevel()) {
			log.info("top level key - no need to open it");
			return true;
		}
		log.info("trying to open key: " + this + ", access mode: " + accessMode);
		if(!CollectionTools.containsInt(ACCESS_MODES, accessMode)) {
			log.info("#### ERROR: invalid access mode: " + accessMode);
			return false;
		}
		int handle = registry.getIntValue(getParent().getHandle(), buildPath(), accessMode);
		if(handle == 0) {
			handle = registry.queryIntValue(getParent().getHandle(), buildPath(), accessMode);
			if(handle == 0) {
				log.info("#### ERROR: failed to open key: " + this);
				return false;
			}
		}
		// State changes only after a handle was obtained, so a failed open leaves the key closed.
		setOpen(true);
		setAccessMode(accessMode);
		setHandle(handle);
		return true;
	}

	/**
	 * Joins parent path and name with a backslash, or gives the bare name when the parent path is
	 * empty: A\B plus C gives A\B\C, and "" plus C gives C. The result is null when the path or
	 * name is missing.
	 */
	protected String buildPath() {
		try {
			if(getParentPath() == null || getKeyName() == null || getKeyName().length() == 0) {
				log.info("#### ERROR: failed to build full path for key: " + this);
				return null;
			} else {
				return getParentPath().length() != 0 ? getParentPath() + "\\" + getKeyName() : getKeyName();
			}
		} catch (RegistryKeyException _ex) {
			return null;
		}
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		if(!isTopLevel()) {
			result.append(getParent().getKeyName()).append("\\");
			result.append(getParentPath()).append("\\");
		}
		result.append(getKeyName());
		return result.toString();
	}

	@Override
	public boolean equals(Object obj) {
		try {
			if(obj == this)
				return true;
			if(obj == null)
				return false;
			if(obj instanceof RegistryKey) {
				RegistryKey otherKey = (RegistryKey)obj;
				if(isTopLevel() != otherKey.isTopLevel())
					return false;
				if(isTopLevel())
					return getHandle() == otherKey.getHandle();
				if(!isComplete() || !otherKey.isComplete()) {
					log.info("#### WARNING: equals(): one or both registry keys are incomplete- this: " + this + " otherkey: " + otherKey);
					return false;
				}
				return getParent().equals(otherKey.getParent()) && getParentPath().equals(otherKey.getParentPath()) && getKeyName().equals(otherKey.getKeyName());
			} else {
				return false;
			}
		} catch (RegistryKeyException _ex) {
			return false;
		}
	}

	protected boolean isComplete() {
		if(isTopLevel())
			return isRootHandle(getHandle());
		else
			return getParent() != null && getParentPath() != null && getKeyName() != null;
	}

	@Override
	public int hashCode() {
		try {
			if(!isComplete())
				return 0;
			if(isTopLevel())
				return getHandle();
			else
				return (getParent().getKeyName() + "\\" + buildPath()).hashCode();
		} catch (RegistryKeyException _ex) {
			return 0;
		}
	}

	/**
	 * Top-level keys and keys that are not open succeed without a registry call. After a registry
	 * close, the open flag mirrors the outcome, so a failed close leaves the key marked open with
	 * its handle.
	 */
	public boolean close() {
		try {
			log.info("closing key: " + this);
			if(isTopLevel()) {
				log.info("#### WARNING: toplevel key - does not have to be closed");
				return true;
			}
			if(!isOpen()) {
				log.info("#### WARNING: key has not been open");
				return true;
			}
			boolean closed = registry.closeKey(getHandle());
			if(closed) {
				setHandle(0);
				log.info("  successful");
			} else {
				log.info("  failed");
			}
			setOpen(!closed);
			return closed;
		} catch (RegistryKeyException _ex) {
			return false;
		}
	}
    
	/**
	 * Wraps each child name reported for this key's handle through getSubKey; returns null when
	 * the registry gives no list.
	 */
	public List<RegistryKey> getSubKeys()
	{
        List<String> subkeys = this.registry.getSubKeyNames(this.getHandle());
        if (subkeys == null) {
			log.info("#### ERROR: failed to get subkeys for key: " + this);
            return null;
        }
        List<RegistryKey> result = null;
        result = new ArrayList<RegistryKey>();
        for (int i = 0; i < subkeys.size(); ++i) {
            result.add(this.getSubKey(subkeys.get(i)));
        }
        return result;
	}
    
	/**
	 * Recurses depth-first so every child is removed before the key itself. This key must hold a
	 * usable handle. The subkey is opened with ALL_ACCESS.
	 */
	public boolean deleteSubKey(final String keyName)
	{
		log.info("trying to delete sub key: " + keyName + " for key: " + this);
        if (!isNotNull(this.registry, "registry")) {
            return false;
        }
        if (!isNotNull(keyName, "subKeyName")) {
            return false;
        }
        boolean result = false;
        try {
            RegistryKey subKey = this.getSubKey(keyName);
            if (!subKey.open(ALL_ACCESS)) {
				log.error("Subkey konnte nicht erneut ge\u00f6ffnet werden: " + subKey);
                return false;
            }
            boolean success = true;
            // Children go first; this key deletes the subkey through its own handle only if every
            // child deletion succeeded.
            List<RegistryKey> subSubKeys = subKey.getSubKeys();
            if (subSubKeys != null) {
                for (RegistryKey subSubKey : subSubKeys) {
                    String name = subSubKey.getKeyName();
                    boolean ok = subKey.deleteSubKey(name);
                    if (!ok) {
						log.error("Subkey konnte nicht geloescht werden: " + name);
                        success = false;
                    }
                }
            }
            // The subkey handle is closed in both branches; only a successful delete removes the
            // subkey from the registry cache.
            if (success && this.registry.deleteSubKey(this.getHandle(), keyName)) {
                subKey.close();
				this.registry.uncacheKey(subKey);
				log.info("Key erfolgreich geloescht");
                result = true;
            } else {
                subKey.close();
				log.error((Object)"Key konnte nicht geloescht werden");
                result = false;
            }
        }
        catch (Exception e) {
			log.error("failed to delete key: " + this, e);
            result = false;
        }
        return result;
    }

	/**
	 * Counts successful deletions; null entries and failures are skipped without stopping the
	 * loop.
	 */
	public int deleteSubKeys(List<RegistryKey> keys) {
		if(keys == null)
			return 0;
		int cntSuccess = 0;
		for(RegistryKey k : keys)
			if(k != null && deleteSubKey(k.getKeyName()))
				cntSuccess++;
		return cntSuccess;
	}

	/**
	 * Copies each source value into this key's buffer through putValue, overwriting entries with
	 * the same name; nothing reaches the registry until flush.
	 */
	public boolean copyValuesFrom(RegistryKey source) {
		try {
			if(!isNotNull(source, "source"))
				return false;
			Enumeration<String> keys = source.getValues().keys();
			String keyName = null;
			Object keyValue = null;
			while(keys.hasMoreElements()) {
				keyName = keys.nextElement();
				keyValue = source.getValues().get(keyName);
				putValue(keyName, keyValue);
			}
			return true;
		} catch (RegistryKeyException _ex) {
			return false;
		}
	}

	/**
	 * Checks that a key which is not open still exists by opening it for reading and closing that
	 * probe handle at once; this key's own state is left untouched.
	 */
	public boolean refresh() {
		if(isOpen() || isTopLevel()) {
			return true;
		} else {
			int handle = registry.getIntValue(getParent().getHandle(), buildPath(), READ_ACCESS);
			if(handle == 0)
				return false;
			else
				registry.closeKey(handle);
			return true;
		}
	}

	/**
	 * Writes the buffered values one by one and stops at the first setValue failure, then flushes
	 * the key. On any failure the key is reopened with its current mode, and false is returned
	 * whether or not that reopen succeeds.
	 */
	public boolean flush() {
		Enumeration<String> keys = values.keys();
		String valueName = null;
		Object value = null;
		boolean success;
		for(success = true; success && keys.hasMoreElements();) {
			valueName = keys.nextElement();
			value = values.get(valueName);
			success = registry.setValue(getHandle(), valueName, value);
		}
		
		if(success && registry.flushKey(getHandle()))
			return true;
		log.info("#### ERROR: failed to store values and flush key: " + this + " - try to reopen so changes will not take effect...");
		if(!reOpen(getAccessMode())) {
			log.info("#### WARNING: failed to reopen key");
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Uses the non-short-circuit & so the key is closed even when flush fails; a key that is not
	 * open reports success.
	 */
	public boolean saveAndClose() {
		boolean success = true;
		if(isOpen())
			success = flush() & close();
		return success;
	}

	protected static RegistryKey ofHandle(int handle, CommonRegistry registry) {
		try {
			return new RegistryKey(handle, registry);
		} catch (RegistryKeyException _ex) {
			return null;
		}
	}
	
	/**
	 * Replaces every backslash with the substitute character so the name can't be read as a path;
	 * for example, a\b becomes a_b.
	 */
	public static String sanitize(String keyName) {
		try {
			if(!isNotNull(keyName, "keyName"))
				return null;
			else
				return keyName.replace('\\', '_');
		} catch (RegistryKeyException _ex) {
			return null;
		}
	}

	public static boolean isRootHandle(int handle) {
		try {
			return CollectionTools.containsInt(HIVE_HANDLES, handle);
		} catch (RegistryKeyException _ex) {
			return false;
		}
	}

	// reads the bytes up to the first zero byte
	protected static String decodeBytes(byte data[]) {
		try {
			if(data == null)
				return null;
			// A null array, an empty one or one starting with a zero byte all give null; the bytes
			// are decoded with the platform default charset.
			int i = 0;
			for(; i < data.length && data[i] != 0; i++);
			return i != 0 ? new String(data, 0, i) : null;
		} catch (RegistryKeyException _ex) {
			return null;
		}
	}

	protected static boolean isNotNull(Object obj, String description) {
		try {
			return CommonTools.checkNotNull(obj, description, false);
		} catch (RegistryKeyException _ex) {
			return false;
		}
	}	
	
	static {
		log = Logger.getLogger(RegistryKey.class);
		// The hive handles and their names must stay in step, because setHandle looks up the name
		// for any handle that isRootHandle accepts.
		HIVE_HANDLES = (new int[] {
				 0x80000000, 0x80000001, 0x80000002, 0x80000003
			});
		HIVE_NAMES = new Hashtable<Integer, String>(HIVE_HANDLES.length);
		HIVE_NAMES.put(Integer.valueOf(0x80000000), "HKEY_CLASSES_ROOT");
		HIVE_NAMES.put(Integer.valueOf(0x80000001), "HKEY_CURRENT_USER");
		HIVE_NAMES.put(Integer.valueOf(0x80000002), "HKEY_LOCAL_MACHINE");
		HIVE_NAMES.put(Integer.valueOf(0x80000003), "HKEY_USERS");
		ACCESS_MODES = (new int[] {
				READ_ACCESS, WRITE_ACCESS, ALL_ACCESS
			});
	}



}
