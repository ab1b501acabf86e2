package at.grz.jnitools.win32;

import at.grz.jnitools.NativeLoader;

/**
 * JNI bindings named after the Win32 registry functions. Single-element int arrays act as
 * out-parameters, since Java passes ints by value. Obtain instances through getInstance so the
 * native library gets loaded.
 */
public class Registry {
	/**
	 * Opens the specified registry key.
	 * 
	 * @param iHKey -
	 *            The handle to an open registry key, e.g. one of the HKEY
	 *            values HKEY_CLASSES_ROOT, HKEY_LOCAL_MACHINE, HKEY_CURRENT_USER
	 *            or HKEY_USERS.
	 * @param subKey -
	 *            The name of the sub-key which we open
	 * @param ulOptions -
	 *            The options for opening the key
	 * @param phkResult -
	 *            Receives the handle of the key opened.
	 * @return the result of the native call
	 */
	public native int RegOpenKeyEx(int iHKey, String subKey,
			int ulOptions, int[] phkResult);
	
	
	/**
	 * This method creates a sub-key or opens it if it already exists.
	 * 
	 * @param hKey -
	 *            The handle of an open key.
	 * @param lpSubKey -
	 *            The name of a sub-key that this function opens or creates.
	 * @param ulOptions -
	 *            The options for creating the key
	 * @param phkResult -
	 *            Receives the handle of the opened or created key.
	 * @param lpdwDisposition -
	 *            Receives the disposition value, i.e. whether the key was
	 *            created or an existing key was opened.
	 * @return the result of the native call
	 */
	public native int RegCreateKeyEx(int hKey, String lpSubKey,
			int ulOptions, int[] phkResult, int[] lpdwDisposition);
	
	/**
	 * Retrieves the type and data for the specified value name associated with an
	 * open registry key.
	 * 
	 * @param hKey -
	 *          The handle to an open registry key. 
	 *            
	 * @param lpValueName -
	 *            The name of the value that is queried.
	 * 
	 * @return the result of the native call
	 */
	public native int RegQueryValueEx(int hKey,
			String	lpValueName,
			int[] lpReserved,
			byte[] lpType,
			int[] lpData );
	
	/**
	 * Sets the data of a value under an open registry key.
	 * 
	 * @param hKey -
	 *            The handle to an open registry key.
	 * @param lpValueName -
	 *            The name of the value to be set
	 * @param lpData -
	 *            The data to be stored
	 * @param cbData -
	 *            The size of the data
	 * @return the result of the native call
	 */
	public native int RegSetValueEx (int hKey,
			String	lpValueName,
			int Reserved,
			byte[] lpData,
			int cbData );
	
	// RegDeleteKey
	
	public native int RegDeleteKey(int hKey, String lpName);
	
	public native int RegDeleteValue(int hKey, String value);
	
	public native int RegEnumValue(int hKey, int dwIndex,
			byte[] lpValueName, int[] lpcbValueName,
			int lpType[],
			byte[] lpData, int[] lpcbData);
	
	public native int RegEnumKey(int hKey, int i, byte[] lpValueName, int j);

	public native int RegCloseKey(int hKey);
	
	public native int RegFlushKey(int hKey);
	
	/**
	 * Assigned before the library is loaded, so a non-null value doesn't mean the load succeeded.
	 */
	public static Registry instance = null;
	
	/**
	 * Get instance of the Registry singleton class
	 * 
	 * @return The instance of the Registry singleton class
	 */
	public static Registry getInstance() {
		if (instance == null) {
			// Set before loading, so the load is attempted only on the first call, even when it
			// fails.
			instance = new Registry();
			// load native library
			try {
				// The system property can override the library name; otherwise "RegistryJava" is
				// loaded.
				NativeLoader.loadLibraryFromProperty("at.grz.jnitools.win32.Registry.DllName", "RegistryJava");
			} catch (SecurityException e) {
				// Load failures are printed to System.out and not rethrown; the instance is
				// returned either way.
				e.printStackTrace(System.out);
			} catch (UnsatisfiedLinkError e) {
				e.printStackTrace(System.out);
			}
		}
		return instance;
	}
}
