/*
 * Describes a property stored in the target object at a fixed position: reads and writes cast the
 * object to PropertySupport and pass the index. The constructors chain by filling in defaults.
 * Every chain ends in one of two constructors that call super and then set index, so the initial
 * -1 never survives construction. Options that a constructor does not take default to a null
 * dbField and groupBy, IgnoreFor.NOTHING, precision and scale 0, and ignoreOnGroupBy false.
 */
package at.grz.kernel;

import java.util.Map;

public class EntryPropDesc extends AbstractEntryPropDesc {
	
	protected int index = -1;
	
	/**
	 * Non-key property with no order-by value.
	 */
	public EntryPropDesc(String propName, int propIndex, byte dataType) {
		this(propName, propIndex, dataType, false);
	}
	
	public EntryPropDesc(String propName, int propIndex, byte dataType,
			boolean key) {
		this(propName,propIndex, dataType, key, null);
	}
	
	/**
	 * The only chain that uses the short super constructor; orderBy is applied afterwards through
	 * setOrderBy, and null is passed through unchanged.
	 */
	public EntryPropDesc(String propName, int propIndex, byte dataType,
			boolean key, String orderBy) {
		super(propName, dataType, key);
		setOrderBy(orderBy);
		this.index = propIndex;
	}
	
	/**
	 * nullValue takes no key slot: these three constructors describe non-key properties.
	 */
	public EntryPropDesc(String propName, int propIndex, byte dataType,
						String dbFieldName, boolean nullValue) {
		// Example: EntryPropDesc("name", 2, type, "NAME", true) ends with key false,
		// IgnoreFor.NOTHING, precision 0, scale 0, groupBy null, ignoreOnGroupBy false and index
		// 2.
		this(propName, propIndex, dataType, dbFieldName, false, 
				IgnoreFor.NOTHING, 0, 0);
	}
		
	public EntryPropDesc(String propName, int propIndex, byte dataType,
			String dbFieldName, boolean nullValue, IgnoreFor ignoreFor) {
		this(propName, propIndex, dataType, dbFieldName, false, ignoreFor, 0, 0);
	}
	
	public EntryPropDesc(String propName, int propIndex, byte dataType,
			String dbFieldName, boolean nullValue, IgnoreFor ignoreFor,
			boolean ignoreOnGroupBy) {
		this(propName, propIndex, dataType, dbFieldName, false, ignoreFor, 0, 0, 
				ignoreOnGroupBy);
	}
	
	public EntryPropDesc(String propName, int propIndex, byte dataType,
			String dbFieldName, String groupBy, boolean key, IgnoreFor ignoreFor) {
		this(propName, propIndex, dataType, dbFieldName, groupBy, key, ignoreFor, 0, 0);
	}
	
	public EntryPropDesc(String propName, int propIndex, byte dataType,
			String dbFieldName, boolean key, IgnoreFor ignoreFor, int precision, int scaleLength) {
		this(propName, propIndex, dataType, dbFieldName, null, key, ignoreFor, 
				precision, scaleLength);
	}
	
	/**
	 * Reaches the full constructor with a null groupBy, so ignoreOnGoupBy is the only option this
	 * chain adds.
	 */
	public EntryPropDesc(String propName, int propIndex, byte dataType,
			String dbFieldName, boolean key, IgnoreFor ignoreFor, 
			int precision, int scaleLength, boolean ignoreOnGoupBy) {
		this(propName, propIndex, dataType, dbFieldName, null, key, ignoreFor, 
				precision, scaleLength, ignoreOnGoupBy);
	}
	
	public EntryPropDesc(String propName, int propIndex, byte dataType,
			String dbFieldName, boolean key, int precision, int scaleLength) {
		this(propName, propIndex, dataType, dbFieldName, null, key, 
				IgnoreFor.NOTHING, precision, scaleLength);
	}
	
	public EntryPropDesc(String propName, int propIndex, byte dataType,
			String dbFieldName, String groupBy, boolean key, int precision, int scaleLength) {
		this(propName, propIndex, dataType, dbFieldName, groupBy, key, 
				IgnoreFor.NOTHING, precision, scaleLength);
	}
	
	public EntryPropDesc(String propName, int propIndex, byte dataType,
			String dbFieldName, String groupBy, boolean key, IgnoreFor ignoreFor, 
			int precision, int scaleLength) {
		this(propName, propIndex, dataType, dbFieldName, groupBy, key, 
				ignoreFor, precision, scaleLength, false);
	}
	
	public EntryPropDesc(String propName, int propIndex, byte dataType,
			String dbFieldName, String groupBy, boolean key, IgnoreFor ignoreFor, 
			int precision, int scaleLength, boolean ignoreOnGroupBy) {
		super(propName, dataType, dbFieldName, groupBy, key, ignoreFor, 
				precision, scaleLength, ignoreOnGroupBy);
		this.index = propIndex;
	}

	@Override
	public Map<String, Object> getOldKeys(Object obj) {
		return null;
	}
	
	public int getIndex() {
		return index;
	}
	
	/**
	 * An object that is not a PropertySupport throws ClassCastException, which is not caught; an
	 * EntryPropDescFailure from the read becomes null.
	 */
	@Override
	public Object getProperty(Object obj) {
		try {
			return ((PropertySupport) obj).getProperty(index);
		} catch (EntryPropDescFailure x) {
			return null;
		}
	}

	/**
	 * Returns what PropertySupport.setProperty returns for this index, or null if it throws
	 * EntryPropDescFailure.
	 */
	@Override
	public Object setProperty(Object obj, Object value) {
		try {
			return ((PropertySupport) obj).setProperty(index, value);
		} catch (EntryPropDescFailure x) {
			return null;
		}
	}

}
