package at.cyveto.elba_common.tools;

import at.grz.core.RegistryAccess;
import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elb_base.properties.SystemPropertyHandler;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.PathCheck;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

/**
 * Base class for registry handling
 */
final public class CommonRegistry
{
	/**
	 * Each method below turns a CommonRegistryException into null, false or 0, so callers see a
	 * failure only through those return values.
	 */
	private static final Logger logger = Logger.getLogger(CommonRegistry.class);
	

	/**
	 * These are Win32 status codes. 259 is the normal end of an enumeration in getSubKeyNames, and
	 * any other nonzero status there counts as an error.
	 */
	public static final int ERROR_MORE_DATA = 234;
	public static final int ERROR_NO_MORE_ITEMS = 259;

	/**
	 * access to registry
	 */
	protected static RegistryAccess registryAccess;
	
	
	/**
	 * Zugriff über Portierbibliothek auf Windows Registry
	 */
	public CommonRegistry()
	{

		// Loads the library named RegistryJava with programm/lib and the program directory as
		// search directories, without forcing a reload.
		this("RegistryJava",
				new CommonFile[]
				{	new CommonFile("programm/lib", PathCheck.PATH_PROGRAM).getAbsoluteFile(),
					new CommonFile(".", PathCheck.PATH_PROGRAM).getAbsoluteFile()
				},
				false);
	}

	/**
	 * Windows Registry Access
	 * 
	 * @param registryDllName
	 *        name of registry dll
	 * @param directories
	 *        directories to search for loading of registry dll
	 * @param forceLoading
	 *        force loading of registry dll
	 */
	public CommonRegistry(String registryDllName, CommonFile[] directories, boolean forceLoading)
	{
		// Dll nur einmal laden
		if (StringUtils.isEmpty(registryName) || forceLoading)
		{
			// registryName is static, so the library is loaded once per JVM. A later instance with
			// a different name is ignored unless forceLoading is set.
			registryName = registryDllName;
			logger.debugFormat("CommonRegistry(String): Registry library wird geladen: %s", registryName);
			LibraryHandler.registerLibrary(CommonRegistry.class, registryName, directories, true);
		}
	}
	/**
	 * init registry access
	 */
	protected void initAccess()
	{
		// registryAccess is static and is created on the first registry call of any instance. The
		// dll name recorded then is whichever was loaded last before that call.
		if (registryAccess == null)
		{
			registryAccess = new RegistryAccess();
			SystemPropertyHandler.setRegistryDllName(registryName);
		}
	}
	
	/**
	 * @param parentKey
	 * @param keyPath
	 * @param klasse
	 * @return opened key object
	 */
	public RegistryKey openKey(RegistryKey parentKey, String keyPath, String klasse)
	{
		try
		{
			return RegistryKey.create(this, parentKey, keyPath, klasse);
		}
		catch (CommonRegistryException e)
		{
			return null;
		}
	}

	/**
	 * @return key for HKEY_CURRENT_USER
	 */
	public RegistryKey currentUserKey()
	{
		try
		{
			return RegistryKey.ofHandle(RegistryAccess.HKEY_CURRENT_USER, this);
		}
		catch (CommonRegistryException e)
		{
			return null;
		}
	}
	
	/**
	 * @return key for HKEY_CLASSES_ROOT
	 */
	public RegistryKey classesRootKey()
	{
		try
		{
			return RegistryKey.ofHandle(RegistryAccess.HKEY_CLASSES_ROOT, this);
		}
		catch (CommonRegistryException e)
		{
			return null;
		}
	}
	
	/**
	 * @return key for HKEY_LOCAL_MACHINE
	 */
	public RegistryKey localMachineKey()
	{
		try
		{
			return RegistryKey.ofHandle(RegistryAccess.HKEY_LOCAL_MACHINE, this);
		}
		catch (CommonRegistryException e)
		{
			return null;
		}
	}

	/**
	 * @return key for HKEY_USERS
	 */
	public RegistryKey usersKey()
	{
		try
		{
			return RegistryKey.ofHandle(RegistryAccess.HKEY_USERS, this);
		}
		catch (CommonRegistryException e)
		{
			return null;
		}
	}

	/**
	 * @param parent
	 * @param subKeyName
	 * @return subkey or null if not found
	 */
	public RegistryKey getSubKey(RegistryKey parent, String subKeyName)
	{
		try
		{
			// A null parent, e.g. from a failed openKey, gives null instead of throwing, so
			// failures pass through chained lookups.
			if (parent == null)
			{
				return null;
			}
			return parent.getSubKey(subKeyName);
		}
		catch (CommonRegistryException e)
		{
			return null;
		}
	}

	/**
	 * @param parentHandle
	 * @param keyPath
	 * @param wert
	 * @return result of the registry access
	 */
	protected int getIntValue(int parentHandle, String keyPath, int wert)
	{
		try
		{
			initAccess();
			return RegistryAccess.openKey(parentHandle, keyPath, wert);
		}
		catch (CommonRegistryException e)
		{
			return 0;
		}
	}
	
	/**
	 * @param parentHandle
	 * @param keyPath
	 * @param wert 
	 * @return result of the registry access
	 */
	protected int queryIntValue(int parentHandle, String keyPath, int wert)
	{
		try
		{
			initAccess();
			return RegistryAccess.createKey(parentHandle, keyPath, wert);
		}
		catch (CommonRegistryException e)
		{
			return 0;
		}
		
	}
	
	/**
	 * @param subHandle
	 * @return ok?
	 */
	protected boolean closeKey(int subHandle)
	{
		try
		{
			initAccess();
			return RegistryAccess.closeKey(subHandle);
		}
		catch (CommonRegistryException e)
		{
			return false;
		}
	}
	
	/**
	 * Each key maps to itself, so a lookup with an equal key returns the instance registered
	 * first. This relies on RegistryKey equality and hashing.
	 */
	private final Hashtable<RegistryKey, RegistryKey> openKeys = new Hashtable<RegistryKey, RegistryKey>();
	
	/**
	 * remember key after open
	 * to have the possibility to have open keys and to close them on exit
	 * 
	 * @param key
	 * @return already cached instance if any
	 */
	protected RegistryKey cacheKey(RegistryKey key)
	{
		try
		{
			if (key == null)
			{
				return null;
			}
			RegistryKey registered = openKeys.get(key);
			// Returning the registered instance keeps one object per equal key, so closeAllKeys
			// closes each open key once.
			if (registered != null)
			{
				return registered;
			}
			openKeys.put(key, key);
			return key;
		}
		catch (CommonRegistryException e)
		{
			return null;
		}
	}

	/**
	 * forget key after close
	 * 
	 * @param key
	 * @return forgotten instance if any
	 */
	protected RegistryKey uncacheKey(RegistryKey key)
	{
		try
		{
			if (key == null)
			{
				return null;
			}
			return openKeys.remove(key);
		}
		catch (CommonRegistryException e)
		{
			return null;
		}
	}
	
	/**
	 * close all open registry objects/keys
	 * 
	 * @return ok?
	 */
	public boolean closeAllKeys()
	{
		try
		{
			logger.info("closing registry object - close all open keys");
			boolean ok = true;
			RegistryKey rkey = null;
			// A Hashtable enumeration is not fail-fast, so a close that removes its own entry does
			// not throw here.
			for (Enumeration<RegistryKey> keys = openKeys.keys(); keys.hasMoreElements(); )
			{
				rkey = keys.nextElement();
				// close() runs before the &&, so every key is closed even after a failure. One
				// failed close makes the result false.
				ok = rkey.close() && ok;
			}
			return ok;
		}
		catch (CommonRegistryException e)
		{
			return false;
		}
	}
	
	/**
	 * @param handle
	 * @return strings of subkey names
	 */
	protected List<String> getSubKeyNames(int handle)
	{
		try
		{
			initAccess();
			List<String> uebergabe = new ArrayList<String>();
			// The same 256-byte buffer is reused for every index, so each name is decoded right
			// after its call.
			int maxAnzahl = 256;
			byte[] zeichen = new byte[maxAnzahl];
	
			int index = 0;
			String name = null;
			int fehler = -1;
	
			fehler = registryAccess.RegEnumKey(handle, index, zeichen, maxAnzahl);
			while (fehler == 0)
			{
				name = RegistryKey.decodeBytes(zeichen);
				uebergabe.add(name);
				index++;
				fehler = registryAccess.RegEnumKey(handle, index, zeichen, maxAnzahl);
			}
			
			// An empty key ends at once with 259 and gives an empty list. Any other status
			// discards the names already collected and gives null.
			if (fehler != ERROR_NO_MORE_ITEMS)
			{
				logger.info("#### ERROR: error while getting sub keys for key handle: " + handle + ", windows error code: " + fehler);
				return null;
			}

			return uebergabe;
		}
		catch (Exception e)
		{
			logger.info("#### ERROR: failed to get names of subkeys for handle: " + handle);
			logger.error("getSubKeyNames", e);
			return null;
		}
	}

	/**
	 * @param handle
	 * @return strings of key value names
	 */
	protected List<String> getValueNames(int handle)
	{
		try
		{
			initAccess();
			Vector<String> uebergabe = new Vector<String>();
	
			byte[] zeichen = new byte[16 * 1024];
	
			byte[] klasse = new byte[16 * 1024 - 84];
			byte[] klassenLaenge = new byte[5];
	
			int index = 0;
			String name = null;
			int fehler = -1;
	
			int[] nameLange1 = { klassenLaenge.length };
			int[] zeichenLange1 = { zeichen.length };
			int[] typ1 = new int[1];
	
			// value data is not requested here
			fehler = registryAccess.RegEnumValue(handle, index, zeichen, zeichenLange1, typ1, null, nameLange1);
			// The loop ends at the first nonzero status without checking which one, so an error
			// partway returns the names read so far.
			while (fehler == 0)
			{
				name = RegistryKey.decodeBytes(zeichen);
				logger.info("value found: " + name);
				logger.info("  data size: " + nameLange1[0] + " (data is ignored - will be retrieved separately)");
				uebergabe.addElement(name);
				index++;
	
				// Both lengths are in/out parameters that the call overwrites with the returned
				// sizes, so they are reset to the buffer sizes before each call.
				zeichenLange1[0] = zeichen.length;
				nameLange1[0] = klassenLaenge.length;
	
				fehler = registryAccess.RegEnumValue(handle, index, zeichen, zeichenLange1, typ1, null, nameLange1);
			}
			return uebergabe;
		}
		catch (Exception e)
		{
			logger.info("#### ERROR: failed to get names of values for handle: " + handle);
			logger.error("getValueNames", e);
			return null;
		}
	}

	/**
	 * @param handle
	 * @param name
	 * @param defaultValue
	 * @return string value
	 */
	protected String getStringValue(int handle, String name, String defaultValue)
	{
		try
		{
			initAccess();
			return RegistryAccess.queryString(handle, name, defaultValue);
		}
		catch (CommonRegistryException e)
		{
			return null;
		}
	}
	
	/**
	 * @param handle
	 * @param name
	 * @return registry data as object for the given value name
	 */
	protected Object getValue(int handle, String name)
	{
		try
		{
			initAccess();
			return RegistryAccess.queryValue(handle, name);
		}
		catch (CommonRegistryException e)
		{
			return null;
		}
	}
	
	
	/**
	 * @param handle
	 * @param name
	 * @param defaultValue
	 * @return int value
	 * @throws NumberFormatException
	 *         if not numerical
	 */
	protected int parseIntValue(int handle, String name, int defaultValue) throws NumberFormatException
	{
		try
		{
			initAccess();
			return RegistryAccess.queryInt(handle, name, defaultValue);
		}
		catch (CommonRegistryException e)
		{
			return 0;
		}
	}

	/**
	 * @param handle
	 * @param subKeyName
	 * @return ok?
	 */
	protected boolean deleteSubKey(int handle, String subKeyName)
	{
		// initAccess runs outside the try, so anything it throws reaches the caller. Only status 0
		// counts as success.
		initAccess();
		try
		{
			return registryAccess.RegDeleteKey(handle, subKeyName) == 0;
		}
		catch (Exception e)
		{
			logger.info("#### ERROR: failed to delete sub key: " + subKeyName + " for key handle: " + handle);
			logger.error("deleteSubKey", e);
			return false;
		}
	}
	
	/**
	 * @param handle
	 * @param name
	 * @param value
	 * @return ok?
	 */
	protected boolean setValue(int handle, String name, Object value)
	{
		try
		{
			initAccess();
			return RegistryAccess.setValue(handle, name, value);
		}
		catch (CommonRegistryException e)
		{
			return false;
		}
	}
	
	
	/**
	 * @param handle
	 * @return ok?
	 */
	protected boolean flushKey(int handle)
	{
		try
		{
			initAccess();
			return RegistryAccess.flushKey(handle);
		}
		catch (CommonRegistryException e)
		{
			return false;
		}
	}
	
	
	/**
	 * update all keys:
	 * open each key for writing and flush it
	 *
	 * @param keys
	 * @return ok?
	 */
	public boolean updateKeys(List<RegistryKey> keys)
	{
		if (keys == null)
		{
			return false;
		}
		boolean ok = true;
		// Null entries are skipped and an empty list gives true. A key that fails to open is not
		// flushed, and the loop goes on.
		for (RegistryKey key : keys)
		{
			if (key != null)
			{
				if (!key.open(RegistryKey.WRITE_ACCESS))
				{
					logger.info("#### ERROR: failed to open key for update of its values: " + key);
					ok = false;
					continue;
				}
				logger.info("opened key for update of its values: " + key);
				ok = key.flush() && ok;
			}
		}
		return ok;
	}


   public static void addAutoRunEntry( String name, String anwendungsPfad, boolean onlyUser ) {
        // An existing entry is never overwritten, so a changed path stays as it was. Any exception
        // is logged and not passed on.
        try {
            // Registry Instanz erstellen
            CommonRegistry registry = new CommonRegistry();
            // Key im GLOBAL oder USER Zweig ? (HKEY_CURRENT_USER / HKEY_LOCAL_MACHINE)
            int key = onlyUser ? RegistryAccess.HKEY_CURRENT_USER : RegistryAccess.HKEY_LOCAL_MACHINE;
            // Autostart Key öffnen
            int registryKey = registry.getIntValue( key,  "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run", RegistryAccess.KEY_WRITE );
            // Wenn noch kein Eintrag existiert, diesen anlegen
            if ( registry.getValue( registryKey, name ) == null ) {
                registry.setValue( registryKey, name, anwendungsPfad );
            }
        } catch (Exception exception) {
            logger.errorFormat( 
                "addAutoRunEntry( name=%s, anwendungsPfad=%s, onlyUser=%b ): " +
                "->Exception=%s", exception,
                new Object[] { name, anwendungsPfad, Boolean.valueOf(onlyUser), exception } );
        }
    }
   

    /**
     * @return Uninstall Key as {@link RegistryKey}
     */
    public RegistryKey getUninstallKey() {
        try {
            // Outside Windows this returns null without touching the registry. On Windows a failed
            // open also gives null.
            if ( SystemUtils.IS_OS_WINDOWS ) {
                RegistryKey currentVersionKey = openKey( localMachineKey(), "SOFTWARE\\Microsoft\\Windows\\CurrentVersion", "Uninstall");
                return currentVersionKey;
            } else {
				logger.info( "#### WARNING: not running on windows, so no registry available");
                return null;
            }
        } catch ( CommonRegistryException e ) {
            return null;
        }
    }

   /**
	 * name of registry dll
	 */
	private static String registryName = null;
}
