package at.grz.kernel;

import at.grz.core.Variant;
import at.cyveto.elb_base.tools.StringTools;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.GregorianCalendar;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * abstract class for entry property descryptors
 */
//CHECKSTYLE.OFF: AbbrvMultipleProperties
public abstract class AbstractEntryPropDesc {
	private String name = null;

	private byte dataType = 0;

	private String dbAttr = null;

	/**
	 * null and "" behave differently in getDbAttr: null lets a caller's alias be used, "" forces
	 * the bare column name.
	 */
	private String tableName = null;

	private boolean key = false;

	private boolean autoInc = false;

	/**
	 * -1 remains only for the constructors that skip initAll; the initAll-based constructors store
	 * 0 or the given values.
	 */
	private int precision = -1;

	private int scale = -1;

	private Object nullValue = null;

	private IgnoreFor ignoreFor = IgnoreFor.NOTHING;

	private String orderBy = null;

	private boolean crypted = false;

	protected String groupBy = null;

	private boolean ignoreGroupBy = false;

	/**
	 * Constructor
	 * 
	 * @param name
	 *            Name of the property
	 * @param dataType
	 *            Datatype of the property
	 */
	public AbstractEntryPropDesc(final String name, final byte dataType) {
		// dbAttr stays null here, so isPersistent() is false until setDbAttr is called.
		this(name, dataType, false);
	}

	/**
	 * Constructor
	 * 
	 * @param name
	 *            Name of the property
	 * @param dataType
	 *            Datatype of the property
	 * @param key
	 *            indicates if the property is a primary key
	 */
	public AbstractEntryPropDesc(final String name, final byte dataType,
			final boolean key) {
		setName(name);
		setDataType(dataType);
		this.key = key;
	}

	/**
	 * Constructor
	 * 
	 * @param name
	 *            Name of the property
	 * @param dataType
	 *            Datatype of the property
	 * @param dbAttr
	 *            Name of the database column
	 * @param key
	 *            indicates if the property is a primary key
	 */
	public AbstractEntryPropDesc(final String name, final byte dataType,
			final String dbAttr, final boolean key) {
		// Passes precision and scale as 0, not the -1 field defaults.
		this(name, dataType, dbAttr, null, key, IgnoreFor.NOTHING, 0, 0);
	}

	/**
	 * Constructor
	 * 
	 * @param name
	 *            Name of the property
	 * @param dataType
	 *            Datatype of the property
	 * @param dbAttr
	 *            Name of the database column
	 * @param groupBy
	 *            dbAttr for groupBy
	 * @param key
	 *            indicates if the property is a primary key
	 * @param ignoreFor
	 *            boolean flags to determine most used specialty for this
	 * @param precision
	 *            length of this datatype
	 * @param scale
	 *            a float has according to its precision a certain important
	 *            number behind comma stored
	 */
	public AbstractEntryPropDesc(final String name, final byte dataType,
			final String dbAttr, final String groupBy, final boolean key,
			final IgnoreFor ignoreFor, final int precision, final int scale) {
		initAll(name, dataType, dbAttr, groupBy, key, ignoreFor, precision, scale, null, false, false);
	}

	/**
	 * Constructor
	 * 
	 * @param name
	 *            Name of the property
	 * @param dataType
	 *            Datatype of the property
	 * @param dbAttr
	 *            Name of the database column
	 * @param groupBy
	 *            dbAttr for groupBy
	 * @param key
	 *            indicates if the property is a primary key
	 * @param ignoreFor
	 *            boolean flags to determine most used specialty for this
	 * @param precision
	 *            length of this datatype
	 * @param scale
	 *            a float has according to its precision a certain important
	 *            number behind comma stored
	 * @param autoInc
	 *            should auto generate/increment for primary keys requested be
	 *            considered
	 */
	public AbstractEntryPropDesc(final String name, final byte dataType,
			final String dbAttr, final String groupBy, final boolean key,
			final IgnoreFor ignoreFor, final int precision, final int scale,
			final boolean autoInc) {

		initAll(name, dataType, dbAttr, groupBy, key, ignoreFor, precision, scale, null, autoInc, false);
	}

	/**
	 * Constructor
	 */
	protected AbstractEntryPropDesc() {
	}

	/**
	 * Get all the old keys for the given entry
	 * 
	 * @param entry
	 *            The entry from which to retrieve the old keys
	 * @return The keys
	 */
	public abstract Map<String, Object> getOldKeys(Object entry);

	/*
	 * call this method to init all members
	 */
	@SuppressWarnings(value = "returncount")
	protected final void initAll(final String name, final byte dataType,
			final String dbAttr, final String groupBy, final boolean key,
			final IgnoreFor ignoreFor, final int precision, final int scale,
			final String orderBy, final boolean autoInc, final boolean ignoreGroupBy) {
		setName(name);
		setDataType(dataType);

		// A null or empty dbAttr skips setDbAttr, so dbAttr and tableName keep their current
		// values.
		if (!StringUtils.isEmpty(dbAttr)) {
			setDbAttr(dbAttr);
		}

		this.key = key;
		this.precision = precision;
		this.scale = scale;
		this.ignoreFor = ignoreFor;
		setGroupBy(groupBy);
		this.orderBy = orderBy;
		this.autoInc = autoInc;
		this.ignoreGroupBy = ignoreGroupBy;
	}

	/**
	 * Get the name of this descriptor
	 * 
	 * @return The name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get the ignoreFor of this descriptor
	 * 
	 * @return The ignoreFor
	 */
	public IgnoreFor getIgnoreFor() {
		return ignoreFor;
	}

	/**
	 * Get the data type of this property
	 * 
	 * @return The data type
	 */
	public byte getDataType() {
		return dataType;
	}

	/**
	 * Get the data type of this property as a class
	 * 
	 * @return The java class
	 */
	public Class<?> getDataTypeClass() {
		try {
			// Returns null only for AbstractEntryPropDescException; other exceptions from the
			// lookup propagate.
			return Variant.getTypeClass(getDataType());
		} catch (AbstractEntryPropDescException e) {
			return null;
		}
	}

	/**
	 * Indicates if this property have a persistent representation in a relation
	 * database (or other databases)
	 * 
	 * @return True if persistent
	 */
	public boolean isPersistent() {
		return !StringUtils.isEmpty(dbAttr);
	}

	/**
	 * test if has a tablename already set
	 * 
	 * @return <code>true</code> if have a tablename already set
	 */
	public boolean hasTableName() {
		try {
			return !StringUtils.isEmpty(tableName);
		} catch (AbstractEntryPropDescException e) {
			return false;
		}
	}

	/**
	 * test if the given string is the tableNameAlias for this column
	 * 
	 * @param tableNameAlias
	 *            the tablename alias to compare at the stored tablename
	 * 
	 * @return <code>true</code>if the given string is the tablename alias for
	 *         this column
	 */
	public boolean isTableNameAlias(final String tableNameAlias) {
		try {
			return !StringUtils.isEmpty(tableNameAlias) && tableNameAlias.equals(tableName);
		} catch (AbstractEntryPropDescException e) {
			return false;
		}
	}

	/**
	 * Get the table of the database attribute which is linked to this property
	 * 
	 * @return The tablename
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * Set the database attribute which is linked to this property
	 * 
	 * @param dba
	 *            The database attribute
	 * @return The descriptor that is changed
	 */
	public AbstractEntryPropDesc setDbAttr(final String dba) {
		// A qualified name is split at the first dot: "T1.COL" gives tableName "T1" and dbAttr
		// "COL".
		if (!StringTools.isBlank(dba)) {
			final int i = dba.indexOf('.');

			if (i >= 0) {
				final int j = dba.indexOf(' ');

				// A space before the first dot marks an expression rather than a qualified name.
				// For "SUM (T1.COL)" the space is at 3 and the dot at 7, so the whole text is kept
				// and tableName becomes "".
				if ((j >= 0) && (j < i)) {
					tableName = "";
					dbAttr = dba;
					return this;
				}
				// A space after the dot still splits: "T1.COL X" gives "T1" and "COL X".
				tableName = dba.substring(0, i);
				dbAttr = dba.substring(i + 1);
				return this;
			}
		}
		// An unqualified name leaves tableName unchanged, so an earlier prefix still applies.
		dbAttr = dba;
		
		if (StringTools.isBlank(dbAttr)) {
			tableName = "";
		}
		return this;
	}

	/**
	 * Get the order by expression of this property
	 * 
	 * @return The order by expression
	 */
	public String getOrderBy() {
		return orderBy;
	}

	/**
	 * Set the order by expression of this property
	 * 
	 * @param orderBy
	 *            The order by expression
	 */
	public void setOrderBy(final String orderBy) {
		try {
			this.orderBy = orderBy;
		} catch (AbstractEntryPropDescException e) {
			return;
		}
	}

	/**
	 * Get the database attribute which is linked to this property
	 * 
	 * @return The database attribute
	 */
	public String getDbAttr() {
		try {
			// With a null alias, only the column's own table prefix can be added.
			return getDbAttr(null);
		} catch (AbstractEntryPropDescException e) {
			return null;
		}
	}
	
	/**
	 * Get the database attribute with Table Name Alias which is linked to this
	 * property
	 * 
	 * @param tableNameAlias
	 *            the Alias for the tablename when not set in this column
	 * @return The database attribute
	 */
	public String getDbAttr(final String tableNameAlias) {

		// An empty tableName means no prefix at all, even when an alias is given.
		if ("".equals(tableName)) {
			return dbAttr;
		}

		// The column's own table takes precedence over the caller's alias.
		if (this.canBeAnTablePrefix(tableName)) {
			return tableName + "." + dbAttr;
		}
		

		if (this.canBeAnTablePrefix(tableNameAlias)) {
			return tableNameAlias + "." + dbAttr;
		}
		return dbAttr;
	}

	private boolean canBeAnTablePrefix(final String s) {

		try {
			// Whitespace-only strings are rejected, so "  " never becomes a prefix.
			return !StringUtils.isEmpty(s) && !StringTools.isBlank(s);
		} catch (AbstractEntryPropDescException e) {
			return false;
		}
	}

	/**
	 * Indicated if the property is a key
	 * 
	 * @return True if it is
	 */
	public boolean isKey() {
		return key;
	}

	/**
	 * Indicates if the property is auto incremented
	 * 
	 * @return True if it is
	 */
	public boolean isAutoInc() {
		return autoInc;
	}

	public int getPrecision() {
		return precision;
	}

	public int getScale() {
		return scale;
	}

	/**
	 * Set an value that is set to indicate the property is not set
	 * 
	 * @param nullValue
	 *            Value to be set
	 * @return The field value descriptor that has benn changed
	 */
	public AbstractEntryPropDesc setNullValue(final Object nullValue) {
		try {
			this.nullValue = nullValue;
			return this;
		} catch (AbstractEntryPropDescException e) {
			return null;
		}
	}

	/**
	 * Get the property meanung that it hsould be interpreted as <code>null</code>
	 * value
	 * 
	 * @return The null value or <code>null</code>if not set
	 */
	public Object getNullValue() {
		return nullValue;
	}

	/**
	 * Tests if the given value equals this.nullValue
	 * 
	 * @param value
	 *            Value to be tested
	 * @return True if the provided value equals this.nullValue
	 */
	public boolean isNullValue(final Object value) {
		try {
			// equals is type-sensitive: with nullValue Integer 0, a Long 0L is not a null value.
			return (nullValue != null) && (nullValue.equals(value));
		} catch (AbstractEntryPropDescException e) {
			return false;
		}
	}

	/**
	 * Tests if there is a null value attached to this property
	 * 
	 * @return True if there is a null value
	 */
	public boolean hasNullValue() {
		return nullValue != null;
	}

	/**
	 * Tests if the property is numeric containing a number
	 * 
	 * @return true if the property is numeric
	 */
	public boolean isNumeric() {
		// These codes match the Integer, Long, BigInteger, Double and BigDecimal branches in
		// compare.
		return (getDataType() == 2) || (getDataType() == 3)
				|| (getDataType() == 6)
				|| (getDataType() == 5)
				|| (getDataType() == 4);
	}

	/**
	 * Tests if the property contains a date or time
	 * 
	 * @return true if the property is a date
	 */
	public boolean isDate() {
		// These codes are all compared as GregorianCalendar in compare.
		return (getDataType() == 9)
				|| (getDataType() == 10)
				|| (getDataType() == 7)
				|| (getDataType() == 8);
	}

	/**
	 * compare values of this value. shouldn't be called if values are from
	 * different types
	 * 
	 * @param a
	 *            the first value
	 * @param b
	 *            the second value
	 * @return <0 if a<b , =0 if a==b, else a>b
	 */
	@SuppressWarnings(value = "returncount")
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("RCN")
	public int compare(final Object a, final Object b) {
		try {
			// null sorts before any non-null value, and two nulls are equal.
			if ((a == null) && (b == null)) {
				return 0;
			}
			if (a == null) {
				return -1;
			}
			if (b == null) {
				return 1;
			}
			// Both values must have the Java type of this data type; other types throw
			// ClassCastException, which is not caught below.
			switch (getDataType()) {
			case 1:
				return (((Boolean) a).booleanValue() ? 1 : 0)
						- (((Boolean) b).booleanValue() ? 1 : 0);
			case 2:
				return ((Integer) a).intValue() - ((Integer) b).intValue();
			case 3:
				// The difference is clamped to -1, 0 or 1 because a long does not fit the int
				// result.
				final long lres = ((Long) a).longValue() - ((Long) b).longValue();

				if (lres < 0l) {
					return -1;
				}
				if (lres == 0l) {
					return 0;
				}
				return 1;
			case 4:
				return ((BigInteger) a).compareTo((BigInteger) b);
			case 5:
				// If either value is NaN, both tests fail and the result is 0.
				if (((Double) a).doubleValue() < ((Double) b).doubleValue()) {
					return -1;
				}
				if (((Double) a).doubleValue() > ((Double) b).doubleValue()) {
					return 1;
				}
				return 0;
			case 6:
				return ((BigDecimal) a).compareTo((BigDecimal) b);
			case 7:
			case 8:
			case 9:
			case 10:
				// before only returns true for a Calendar argument.
				if (((GregorianCalendar) a).before(b)) {
					return -1;
				}

				// Calendar.equals also compares calendar settings such as the time zone. The same
				// instant with different settings falls through to 1.
				if (((GregorianCalendar) a).equals(b)) {
					return 0;
				}
				return 1;
			case 11:
				// Case-insensitive, so "abc" and "ABC" compare as 0.
				return ((String) a).compareToIgnoreCase((String) b);
			case 13:
				// compared by their string representation
				final String as = a.toString();
				final String bs = b.toString();

				// Guards against a toString that returns null.
				if ((as == null) && (bs == null)) {
					return 0;
				}

				if (as == null) {
					return -1;
				}

				if (bs == null) {
					return 1;
				}
				return a.toString().compareToIgnoreCase(b.toString());
			default:
				// KernelException is not caught by the handler below, so it reaches the caller.
				throw new KernelException("invalid datatype for compare");
			}
		} catch (AbstractEntryPropDescException e) {
			// Only this exception type maps to "equal"; other failures propagate.
			return 0;
		}
	}

	/**
	 * Initializes this property with the given descriptor
	 * 
	 * @param desc
	 *            Descriptor
	 */
	public void initialize(final EntryDescriptor desc) {
		// nothing to do by default
	}

	/**
	 * Method used to get the property from a given Object
	 * 
	 * @param entry
	 *            Container
	 * @return The property
	 */
	public abstract Object getProperty(Object entry);

	/**
	 * Indicates if the property value should be expanded to an image
	 * 
	 * @return false by default
	 */
	public boolean isExpandImage() {
		return false;
	}

	/**
	 * Sets the name of this accessor
	 * 
	 * @param name
	 *            Name to be set
	 * @return The field value descriptor that has been changed
	 */
	public AbstractEntryPropDesc setName(final String name) {
		try {
			this.name = name;
			return this;
		} catch (AbstractEntryPropDescException e) {
			return null;
		}
	}

	/**
	 * Sets the data type for this property
	 * 
	 * @param dataType
	 *            Data type to be set
	 * @return The field value descriptor that has been changed
	 */
	public AbstractEntryPropDesc setDataType(final byte dataType) {
		try {
			this.dataType = dataType;
			return this;
		} catch (AbstractEntryPropDescException e) {
			return null;
		}
	}

	/**
	 * get the column Alias for groupBy if nothing configured this is the
	 * normal alias incl. table
	 * 
	 * @param tableNameAlias
	 *            the alias of the table incl. '.' or empty string
	 * @return the column Alias for the select
	 */
	public String getGroupBy(final String tableNameAlias) {
		try {
			// Only null falls back to the column expression; an empty groupBy is returned as it
			// is.
			if (groupBy == null) {
				return this.getDbAttr(tableNameAlias);
			}
			return this.groupBy;
		} catch (AbstractEntryPropDescException e) {
			return null;
		}
	}

	/**
	 * set the column Alias for Group By
	 * 
	 * @param groupBy
	 *            the groupby alias
	 */
	private void setGroupBy(final String groupBy) {
		try {
			this.groupBy = groupBy;
		} catch (AbstractEntryPropDescException e) {
			return;
		}
	}

	/**
	 * is this Column a column that shall crypted in the DB
	 * 
	 * @return <code>true</code> if this column shall stored crypted in the DB
	 */
	public boolean isCrypted() {
		return crypted;
	}

	/**
	 * set if this column shall stored crypted in the DB
	 * 
	 * @param pCrypted
	 *            <code>true</code> if this column shall stored crypted in the DB
	 */
	public void setCrypted(final boolean pCrypted) {
		try {
			crypted = pCrypted;
		} catch (AbstractEntryPropDescException e) {
			return;
		}
	}

	/**
	 * is this Column ignored for 'Group By' statements
	 * 
	 * @return <code>true</code> is this Column ignored for 'Group By' statements
	 */
	public boolean isIgnoreGroupBy() {
		return ignoreGroupBy;
	}

	/**
	 * set if this Column is ignored for 'Group By' statements
	 * 
	 * @param pIgnoreGroupBy
	 *            <code>true</code> if this Column is ignored for 'Group By'
	 *            statement
	 */
	public void setIgnoreGroupBy(final boolean pIgnoreGroupBy) {
		try {
			ignoreGroupBy = pIgnoreGroupBy;
		} catch (AbstractEntryPropDescException e) {
			return;
		}
	}

	/**
	 * set the property
	 * 
	 * @param entry
	 *            the entry which has the property
	 * @param obj
	 *            the value to store in the property
	 * @return the result of setting the property
	 */
	public abstract Object setProperty(Object entry, Object obj);

}
