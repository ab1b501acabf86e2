/*
 * Keeps a static registry that maps each class to its EntryDescriptor, and uses it to answer
 * property reads, writes and type queries for entry objects. Every lookup goes through
 * getEntryDescriptorUncheckedFor, which tries the registry first. It then tries a class that
 * supplies its own descriptor, then a DescriptionLoader that is asked to initialize and is
 * expected to install a lazy initializer, and then that initializer, whose answers are added to
 * the registry. The checked variants turn a miss into NoSuchEntryException. The object-based
 * helpers resolve the descriptor from obj.getClass() and then delegate to the matching
 * AbstractEntryPropDesc; obj2String uses the same path to render an object's properties as text.
 */
package at.grz.kernel;

import at.grz.core.date.DateTimeFormat;
import at.grz.kernel.persistence.EntryDescriptorProvider;
import at.cyveto.elb_base.tools.CommonTools;
import at.cyveto.elb_base.tools.StringTools;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class EntryManager {

	/**
	 * Consulted last on a registry miss; a non-null result is passed to addEntryDescriptor, so it
	 * is keyed by the descriptor's own described class.
	 */
	public static interface LazyEntryDescInitializer  {
		public EntryDescriptor getEntryDescriptor(Class<?> clazz);
	}
	
	/**
	 * All members are static, so no instances are created.
	 */
	private EntryManager() {
		
	}
	   
	private static final Logger LOGGER = Logger.getLogger(EntryManager.class);
	
	/**
	 * Filled only through addEntryDescriptor, including descriptors returned by the lazy
	 * initializer; nothing in this class removes entries.
	 */
	private static Map<Class<?>, EntryDescriptor> entries = 
		new HashMap<Class<?>, EntryDescriptor>();
	
	/**
	 * Asked to initMapping on a miss while no lazy initializer is set; the assertion after that
	 * call expects it to have installed one by then.
	 */
	private static DescriptionLoader descLoader = null;
	private static LazyEntryDescInitializer lazyInitializer = null;
	
	/**
	 * The first registration for a class wins: a second descriptor for the same class is logged
	 * and rejected with false, and the original stays in place. With assertions enabled,
	 * descriptors for ExpandableChild classes must be ChildEntryDescriptor and all others must not
	 * be. A null described class skips the ExpandableChild test and is stored under the HashMap's
	 * null key.
	 */
	public static boolean addEntryDescriptor(EntryDescriptor entryDescriptor) {
		if (entries.get(entryDescriptor.getDescribedClass()) != null) {
			LOGGER.info("EntryDescriptor for class " + 
					entryDescriptor.getDescribedClass().getName() + 
					" already definied in EntryManager");  //$NON-NLS-1$
			return false;
		} else {
			if ((entryDescriptor.getDescribedClass() != null) &&
					ExpandableChild.class.isAssignableFrom(entryDescriptor.getDescribedClass())) {
				assert CommonTools.checkAssertion(entryDescriptor instanceof ChildEntryDescriptor):
				"Der Entrydescriptor für die Klasse " + entryDescriptor.getDescribedClass() + 
				" muss ein ChildEntryDescriptor sein!"; //$NON-NLS-1$
			} else {
				assert CommonTools.checkAssertion(!(entryDescriptor instanceof ChildEntryDescriptor)):  
				"Der Entrydescriptor für die Klasse " + entryDescriptor.getDescribedClass() + 
				" darf kein ChildEntryDescriptor sein!"; //$NON-NLS-1$
			}
			
			entries.put(entryDescriptor.getDescribedClass(), entryDescriptor);
			return true;
		}
	}
	
	/**
	 * Stops at the first non-null result of four steps: the registry, an EntryDescriptorProvider
	 * class, loader initialization, then the lazy initializer, and returns null instead of
	 * throwing when all fail. Example: with an empty registry and an uninitialized loader, the
	 * first call for class A runs initMapping, the new lazy initializer returns A's descriptor and
	 * it is registered. The next call for A is then answered by the map lookup alone.
	 */
	public static EntryDescriptor getEntryDescriptorUncheckedFor(Class<?> searchClass) {
		EntryDescriptor result = null;
		if (searchClass != null) {
			result = entries.get(searchClass);
		}
		
		if ((result == null) && 
			(searchClass != null) &&
			EntryDescriptorProvider.class.isAssignableFrom(searchClass)) {
			
			// Needs an accessible no-arg constructor; the provider's descriptor is returned but
			// not registered, so every later call for this class instantiates it again.
			try {
				result = ((EntryDescriptorProvider) searchClass.newInstance()).getEntryDescriptor();
			} catch (InstantiationException e) {
				LOGGER.error("getEntryDescriptorUncheckedFor(" + //$NON-NLS-1$
						" searchClass = " + searchClass +  //$NON-NLS-1$
						"): ", e); //$NON-NLS-1$
			} catch (IllegalAccessException e) {
				LOGGER.error("getEntryDescriptorUncheckedFor(" +  //$NON-NLS-1$
						" searchClass = " + searchClass +  //$NON-NLS-1$
						"): ", e); //$NON-NLS-1$
			}
		}
		
		// Runs only while no lazy initializer exists, and initMapping runs only while the loader
		// reports itself uninitialized; an exception there is logged and the lookup goes on with
		// whatever initializer is set.
		if ((result == null) && (lazyInitializer == null)) {
			try {
				if ((getDescLoader() != null) && !getDescLoader().isInitialized()) {
					getDescLoader().initMapping();
					assert CommonTools.checkAssertion(lazyInitializer != null);
				}
			} catch (Exception e) {
				LOGGER.error(StringTools.format("getEntryDescriptorUncheckedFor(" +  //$NON-NLS-1$
						" searchClass = %s ): ", new Object[] { searchClass }), e); //$NON-NLS-1$
			}
		}
		
		// searchClass may still be null here and is handed to the initializer as is.
		if ((result == null) && (lazyInitializer != null)) {
			result = lazyInitializer.getEntryDescriptor(searchClass);
			if (result != null) {
				// If the descriptor's class is already registered, addEntryDescriptor returns
				// false, but this result is still returned to the caller.
				addEntryDescriptor(result);
			}
		}
		
		return result;
	}
	
	/**
	 * A miss is logged and ends in NoSuchEntryException, unless the assertion before it fails
	 * first when assertions are enabled. A null class reaches searchClass.getName() and throws
	 * NullPointerException instead.
	 */
	public static EntryDescriptor getEntryDescriptorFor(Class<?> searchClass) {
		EntryDescriptor result = getEntryDescriptorUncheckedFor(searchClass);       
     
		if (result == null) {
			assert CommonTools.checkAssertion(false): "EntryDescriptor for class " + searchClass.getName() + " not definied in EntryManager";
			LOGGER.error("EntryDescriptor for class " + searchClass.getName() + " not definied in EntryManager");
			throw new NoSuchEntryException(searchClass);
		}
		return result;
	}
	
	/**
	 * Scans only descriptors already registered, so classes not yet resolved lazily are not found.
	 * Matching ignores case and skips descriptors with a null or empty table name, so a null
	 * tableName yields an empty list. The order of the results follows HashMap iteration.
	 */
	public static List<EntryDescriptor> getEntryDescriptorsForTableName(String tableName) {
		try {
			List<EntryDescriptor> result = new ArrayList<EntryDescriptor>();
			for (EntryDescriptor entryDesc : entries.values()) {
				if ((!StringUtils.isEmpty(entryDesc.getTableName())) &&
					entryDesc.getTableName().equalsIgnoreCase(tableName)) {
					result.add(entryDesc);
				}
			}
			return result;
		} catch (EntryManagerFailure x) {
			return null;
		}
	}
	
	/**
	 * Null-tolerant: a null object yields null without any lookup.
	 */
	public static EntryDescriptor getEntryDescriptorUncheckedFor(Object obj ) {
		EntryDescriptor result = null;
		if (obj != null) {
			result = getEntryDescriptorUncheckedFor(obj.getClass());
		}
		return result;
	}
	
	/**
	 * Only EntryManagerFailure becomes null here; NoSuchEntryException for an unknown class and
	 * NullPointerException for a null object propagate to the caller.
	 */
	public static EntryDescriptor getEntryDescriptorFor(Object obj ) {
		try {
			return getEntryDescriptorFor(obj.getClass());
		} catch (EntryManagerFailure x) {
			return null;
		}
	}
	
	/**
	 * Passes true for throwIfNotExits; what a missing name then does is decided by the
	 * descriptor's getEntryPropDesc.
	 */
	public static AbstractEntryPropDesc getEntryPropDescFor( 
			Object obj, String propName ) {
		try {
			return getEntryPropDescFor(obj, propName, true);
		} catch (EntryManagerFailure x) {
			return null;
		}
	}
	
	public static AbstractEntryPropDesc getEntryPropDescFor( 
			Object obj, String propName, boolean throwIfNotExits ) {
		try {
			return getEntryDescriptorFor(obj).getEntryPropDesc(propName, throwIfNotExits);
		} catch (EntryManagerFailure x) {
			return null;
		}
	}
	
	/**
	 * Returns 0 only when an EntryManagerFailure is caught; an unknown class still throws
	 * NoSuchEntryException.
	 */
	public static byte getEntryPropDataTypeFor(Object obj, String propName) {
		try {
			return getEntryDescriptorFor(obj).getDataTypeFor(propName);
		} catch (EntryManagerFailure x) {
			return 0;
		}
	}
	
	public static Object getProperty(Object obj, String propName) {
		try {
			return getEntryPropDescFor(obj, propName).getProperty(obj);
		} catch (EntryManagerFailure x) {
			return null;
		}
	}
	  
	/**
	 * The value returned by the descriptor's setProperty is discarded.
	 */
	public static void setProperty(Object obj, String propName, Object value) {
		try {
			getEntryPropDescFor(obj, propName).setProperty(obj, value);
		} catch (EntryManagerFailure x) {
			
		}
	}
	
	/**
	 * Renders for example "pkg.Foo@1b6d3586", a newline, then "id = 7, name = 'x'" in descriptor
	 * iteration order. A null object throws NullPointerException before the try. Any later
	 * exception, such as an unknown class or a date value that is not a GregorianCalendar, appends
	 * "#error printing object#" after the text already written.
	 */
	public static String obj2String(Object obj) {
		StringBuilder result = new StringBuilder(128);
		result.append(obj.getClass().getName());
		result.append('@');
		result.append(Integer.toHexString(obj.hashCode()));
		result.append("\n"); //$NON-NLS-1$
		
		try {
			EntryDescriptor entryDesc = EntryManager.getEntryDescriptorFor(obj);
			int ndx = 0;
			for (AbstractEntryPropDesc entryPropDesc: entryDesc) {
				// The post-increment puts the separator before every property except the first.
				if (ndx++ > 0) {
					result.append(", "); //$NON-NLS-1$
				}
				
				result.append(entryPropDesc.getName());
				result.append(" = "); //$NON-NLS-1$
				
				Object value = entryPropDesc.getProperty(obj);
				
				if (value == null) {
					result.append("<null>"); //$NON-NLS-1$
					continue;
				}
				
				if (entryPropDesc.isDate()) {
					DateTimeFormat dtf = new DateTimeFormat();
					result.append(dtf.format((GregorianCalendar) value));
				} else if (entryPropDesc.getDataType() == 11) {
					result.append("'"); //$NON-NLS-1$
					result.append(value);
					result.append("'"); //$NON-NLS-1$
				} else {
					result.append(value);
				}
				
			}
		} catch (Exception e) {
			result.append("#error printing object#"); //$NON-NLS-1$
		}
		
		return result.toString();
	}

	public static DescriptionLoader getDescLoader() {
		return descLoader;
	}

	public static void setDescLoader(DescriptionLoader descLoader) {
		EntryManager.descLoader = descLoader;
	}
	
	/**
	 * Replacing the initializer leaves descriptors already in the registry untouched.
	 */
	public static void setLazyInitializer(final LazyEntryDescInitializer lazyInitializer) {
		EntryManager.lazyInitializer = lazyInitializer;
	}	
}
