package at.grz.jnitools;

/**
 * Loads a native library at runtime. The name of the library can either be
 * given directly or be read from a system property, falling back to a given
 * default name.
 */
public class NativeLoader {
	/**
	 * Loads a library with the given name.
	 * 
	 * @param name
	 *            the name of the library which should be loaded
	 * @exception SecurityException
	 *                if a security manager exists and its checkLink method
	 *                doesn't allow loading of the specified library
	 * @exception UnsatisfiedLinkError
	 *                if the library does not exist
	 */
	public static void loadLibrary(final String name) throws SecurityException,
			UnsatisfiedLinkError {
		// The name has no prefix or suffix; the JVM maps it to the platform file name, e.g.
		// "RegistryJava" becomes RegistryJava.dll on Windows, and searches java.library.path.
		System.loadLibrary(name);
	}

	/**
	 * Loads a library with the name from a system property or with a given alias name
	 * @param propertyName - the key for the system property
	 * @param aliasName - the name of the library which is loaded if the system property is not set
	 * @throws SecurityException
	 * @throws UnsatisfiedLinkError
	 */
	public static void loadLibraryFromProperty(final String propertyName, final String aliasName) throws SecurityException, UnsatisfiedLinkError {
		String name = System.getProperty(propertyName);
		// Only an unset property falls back to the alias; an empty value is passed on as it is.
		if( name == null ) {
			name = aliasName;
		}
		loadLibrary(name);
	}
}
