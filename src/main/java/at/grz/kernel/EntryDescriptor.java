/*
 * Holds the metadata for one entry class: property descriptors keyed by name, table name, alias,
 * join conditions, ordering, grouping, select clause, and a constructor for creating instances.
 * When a described class is set, the superclass descriptor known to EntryManager, if any, becomes
 * the parent, and its properties, table settings, joins and ordering are copied in. Each key
 * property added through addEntryPropDesc extends keyOrderBy, and getDefOrderBy appends that to
 * any default order. Most setters return this so that calls can be chained.
 */
package at.grz.kernel;

import at.cyveto.elb_base.collections.CollectionTools;
import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elb_base.tools.CommonTools;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.commons.collections.iterators.IteratorEnumeration;
import org.apache.commons.lang.StringUtils;

public class EntryDescriptor implements Cloneable, Iterable<AbstractEntryPropDesc> {

	private static final Logger LOGGER = Logger.getLogger(EntryDescriptor.class); 
	private Class<?> describedClass=null;
	/**
	 * This is the one-argument constructor found by setDescribedClass. When it is null,
	 * createNewObject always uses the no-argument constructor.
	 */
	private Constructor<?> constr=null;
	private EntryDescriptor parentDescriptor=null;
    /**
     * The skip-list map iterates in property-name order. clone gives the copy a HashMap instead,
     * so the copy has no fixed iteration order.
     */
    protected Map<String, AbstractEntryPropDesc> properties = new ConcurrentSkipListMap<String, AbstractEntryPropDesc>();
    /**
     * keyOrderBy is a comma-separated list of qualified key columns, built by addEntryPropDesc and
     * prefixed with the parent's list by setParentDescriptor.
     */
    private String tableName = null, tableAlias = null, joinCondition = null, keyOrderBy = null, defOrderBy = null;
	private boolean useDefGroupBy = false;
	private Map<String, String> joinTable = null;
	/**
	 * getKeyProperties fills this once from the properties present at that moment. Later calls
	 * return the same collection.
	 */
	@SuppressWarnings("FCBL_FIELD_COULD_BE_LOCAL")
	private volatile Collection<AbstractEntryPropDesc> keyProperties;
	protected SelectClause selectClause = SelectClause.ALL;
	
	/**
	 * This lock is used only for the double-checked initialisation of keyProperties.
	 */
	private final Object keyPropMonitor = new Object();

	public EntryDescriptor() {
		super();
	}

	public EntryDescriptor(Class<?> describedClass, Class<?> defaultConstructorParam) {
		setDescribedClass(describedClass, defaultConstructorParam);
	}
	
	public EntryDescriptor(Class<?> describedClass) {
		setDescribedClass(describedClass);
	}

	public EntryDescriptor setDescribedClass(Class<?> describedClass, Class<?> defaultConstructorParam) {
		this.describedClass=describedClass;
		// A constructor is looked up only when a parameter type is given. If none matches, constr
		// is cleared rather than an exception being thrown.
		if(defaultConstructorParam != null)
			try {
            	constr=this.describedClass.getConstructor(defaultConstructorParam);
            } catch(java.lang.NoSuchMethodException e) {
            	constr=null;
            }
        // A null result means no parent descriptor is linked, so nothing is inherited.
        EntryDescriptor parent=EntryManager.getEntryDescriptorUncheckedFor(this.describedClass.getSuperclass());
        if(parent != null)
        	setParentDescriptor(parent);
		return this;
	}
	
	public EntryDescriptor setDescribedClass(Class<?> describedClass) {
		// For a non-static inner class Outer.Inner this looks up Inner(Outer). For a top-level
		// class getDeclaringClass returns null, so no constructor is looked up.
		return setDescribedClass(describedClass,describedClass.getDeclaringClass());
	}
	
	public Class<?> getDescribedClass() {
		return describedClass;
	}
	
    public EntryDescriptor setDescribedParentClass(Class<?> describedParentClass) {
        return setParentDescriptor(EntryManager.getEntryDescriptorFor(describedParentClass)); 
	}
    
	public EntryDescriptor setParentDescriptor(EntryDescriptor parentDescr) {
        parentDescriptor=parentDescr;
        // The parent's properties are copied into this map and replace any entries here with the
        // same names. The table name, alias, join condition and default order are taken only where
        // this descriptor has none.
        parentDescriptor.addPropertiesTo(properties);
        if(StringUtils.isEmpty(tableName))
        	tableName=parentDescriptor.getTableName();
        if(StringUtils.isEmpty(tableAlias))
        	tableAlias=parentDescriptor.getTableAlias();
        if(StringUtils.isEmpty(joinCondition))
        	joinCondition=parentDescriptor.getJoinCondition();
        // The parent's key order goes first. For example, parent "p.id" with own "c.sub" gives
        // "p.id, c.sub", and parent "p.id" with no own keys gives "p.id".
        String tmp=parentDescriptor.getKeyOrderBy();
        if(!StringUtils.isEmpty(tmp))
        	keyOrderBy=tmp+getKeyOrderBy(true);
        if(StringUtils.isEmpty(defOrderBy))
        	defOrderBy=parentDescriptor.getDefOrderBy();
        // Group-by and select clause are always overwritten by the parent's values, even if they
        // were set here.
        useDefGroupBy=parentDescriptor.isUseDefGroupBy();
        selectClause=parentDescriptor.getSelectClause();
        // A new map replaces joinTable, so joins added here before this call are dropped and only
        // the parent's joins remain.
        if(parentDescriptor.hasTableJoins()) {
        	joinTable=new LinkedHashMap<String, String>();
            parentDescriptor.addTableJoinsTo(joinTable);
        }   
        return this;
    }
    
	public EntryDescriptor getParentDescriptor() {
		return parentDescriptor;
	}
    
	public boolean addEntryPropDesc(AbstractEntryPropDesc newDesc) {
		return addEntryPropDesc(false, newDesc);
	}
        
	public boolean addEntryPropDesc(boolean allowOverwrite, AbstractEntryPropDesc newDesc) {
		// A duplicate name is logged and rejected with false, and the existing descriptor stays in
		// place.
		if((allowOverwrite==false) && (properties.get(newDesc.getName())!=null)) {
			LOGGER.logf("EntryDescriptor.addEntryPropDesc(allowOverwrite=%b,newDesc=%s)  EntryPropDesc for entity %s already defined in EntryDescriptor for class %s",Boolean.valueOf(allowOverwrite),newDesc,newDesc.getName(),describedClass);
			assert(CommonTools.check(false));
			return false;
		}
		properties.put(newDesc.getName(),newDesc);
		// The descriptor is initialised with this descriptor only after it is stored in the map.
		newDesc.initialize(this);
    	if(newDesc.isKey()) {
    		// Only key properties with a database attribute extend keyOrderBy. The column is
    		// qualified with the alias if one is set, otherwise with the table name. The table
    		// name and alias must therefore be set before key properties are added, because later
    		// changes do not rewrite keyOrderBy.
    		if(!StringUtils.isEmpty(newDesc.getDbAttr())) {
    			if(keyOrderBy==null) {
    				keyOrderBy="";
    			} else {
    				keyOrderBy+=", ";
    			}
    			keyOrderBy+=newDesc.getDbAttr(StringUtils.isEmpty(getTableAlias())?getTableName():getTableAlias());
    		}
    	}
        return true;
	}

	public void addEntryPropDescs(AbstractEntryPropDesc... descs) {
		// At least one descriptor is expected, and the assertion checks this when assertions are
		// enabled.
		assert(CommonTools.check(descs.length>0));
		for(AbstractEntryPropDesc desc : descs)
			addEntryPropDesc(desc);
	}

    public AbstractEntryPropDesc getEntryPropDescUnchecked(String name) {
       	return properties.get(name);
    }
    
    public AbstractEntryPropDesc getEntryPropDesc(String name) {
		return getEntryPropDesc(name,true);
	}
	
	public AbstractEntryPropDesc getEntryPropDesc(String name, boolean throwIfNull) {
		AbstractEntryPropDesc ret = getEntryPropDescUnchecked(name);
		if((ret == null) && (throwIfNull))
			throw new NoSuchEntryPropException(name,describedClass);
		return ret;
	}
        
	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "DC")
	public Collection<AbstractEntryPropDesc> getKeyProperties() {
		// Double-checked locking on the volatile field builds the list only once. The keys are
		// added in the map's iteration order.
		if(keyProperties==null) {
			synchronized(keyPropMonitor) {
				if(keyProperties==null) {
					Collection<AbstractEntryPropDesc> keys=new ArrayList<AbstractEntryPropDesc>();
					for(AbstractEntryPropDesc d : properties.values())
						if(d.isKey())
							keys.add(d);
					keyProperties=keys;
				}
			} 
		}
		return keyProperties;
	}

	public byte getDataTypeFor(String propName) {
		// An unknown property name throws NoSuchEntryPropException through getEntryPropDesc.
		return getEntryPropDesc(propName).getDataType();
	}

	public EntryDescriptor setTableName(String tname) {
    	this.tableName=tname;
    	return this;
    }
    
    public String getTableName() {
       	return tableName;
    }

    public EntryDescriptor setTableAlias(String tableAlias) {
    	this.tableAlias=tableAlias;
    	return this;
    }
    
    public String getTableAlias() {
        return tableAlias;
    }
    
    public EntryDescriptor setJoinCondition(String joinCond) {
    	// Conditions accumulate rather than replace each other. For example, "a.x=b.x" followed by
    	// "b.y=1" gives "a.x=b.x AND b.y=1".
    	if(!StringUtils.isEmpty(joinCondition))
    		joinCondition=joinCondition+" AND "+joinCond;
    	else
    		joinCondition=joinCond;
    	return this;
    }
    
    public String getJoinCondition() {
        return joinCondition;
    }
    
    public String getKeyOrderBy() {
    	return keyOrderBy;
    }
    
    public String getKeyOrderBy(boolean withComma) {
    	String ret=getKeyOrderBy();
    	// With withComma, an empty key order gives "" and "c.id" gives ", c.id". Without it, the
    	// raw value is returned, which may be null.
    	return withComma?((StringUtils.isEmpty(ret))?"":(", "+ret)):ret;
    }
    
    public Map<String, String> getJoinConditions() {
    	// The empty map is stored on first use, so callers can add joins to the returned map.
    	if(joinTable == null)
    		return joinTable=new LinkedHashMap<String, String>();
    	return joinTable;
    }
    
    public EntryDescriptor clone(String... except) {
    	try {
    		// super.clone makes a shallow copy, so the copy shares the constructor, the joinTable
    		// map and the cached keyProperties with this object. Only the properties map is
    		// rebuilt, and every name listed in except is left out of it.
    		EntryDescriptor r = (EntryDescriptor)super.clone();
    		r.properties = new HashMap<String, AbstractEntryPropDesc>();
    		for(Map.Entry<String, AbstractEntryPropDesc> entry : properties.entrySet()) {
    			boolean take=true;
    			for(String entryName : except)
    				if(entry.getKey().equals(entryName)) {
    					take=false;
    					break;
    				}
    			if (take) 
    				r.properties.put(entry.getKey(),entry.getValue());
    		}
    		return r;
    	} catch (CloneNotSupportedException e) {
    		return null;
    	}
    }
    
    public EntryDescriptor setDefOrderBy(String orderBy) {
    	this.defOrderBy=orderBy;
    	return this;
    }
    
    public String getDefOrderBy() {
		// Without a default order, the key order is used alone. With "name" and keys "c.id", the
		// result is "name, c.id".
		return StringUtils.isEmpty(defOrderBy)?getKeyOrderBy():defOrderBy+getKeyOrderBy(true);
    }

    protected void addPropertiesTo(Map<String, AbstractEntryPropDesc> props) {
        for(Iterator<String> it=properties.keySet().iterator();it.hasNext();) {
        	String key=it.next();
	        // Every property is copied into the given map, replacing entries with the same names.
	        props.put(key,properties.get(key));
        }
    }
    
    public Enumeration<AbstractEntryPropDesc> getDescriptors() {
        return new IteratorEnumeration(iterator());
    }
    
	@Override
	public Iterator<AbstractEntryPropDesc> iterator() {
		return properties.values().iterator();
	}

	public Object createNewObject() {
		return  createNewObject(null);
	}
	
	public Object createNewObject(Object param) {
		try {
			// The one-argument constructor is used only when both it and param are non-null. Any
			// failure is wrapped in DevelopmentError.
			return (constr != null)&&(param != null) ? constr.newInstance(param) : describedClass.newInstance();
		} catch (Exception e) {
			throw new DevelopmentError(e);
		}
	}
	
	public void addJoinConditionForTable(String uriString, String joinCondition) {
		if(this.joinTable == null)
			joinTable = new LinkedHashMap<String, String>();
		// The LinkedHashMap keeps joins in insertion order. Putting an existing key replaces its
		// condition but keeps its position.
		joinTable.put(uriString, joinCondition);
	}
	
	public void addJoinConditionForTable(LinkedHashMap<String, String> joins) {
		if(CollectionTools.sizeOf(joins) > 0) {
			for(Map.Entry<String, String> join : joins.entrySet())
				addJoinConditionForTable(join.getKey(), join.getValue());
		}
	}
	
	public String getJoinConditionForTable(String key) {
		if(joinTable == null)
			return null;
		return joinTable.get(key);
	}
	
	public boolean hasTableJoins() {
		return ((joinTable != null) && (joinTable.size() > 0));
	}
	
	protected void addTableJoinsTo(Map<String, String> map) {
		// joinTable must be non-null here, which is why setParentDescriptor calls hasTableJoins
		// first.
		for(String key: joinTable.keySet())
			map.put(key,joinTable.get(key));
	}

	public EntryDescriptor setUseDefGroupBy(boolean value) {
		useDefGroupBy=value;
		return this;
	}

	public boolean isUseDefGroupBy() {
		return useDefGroupBy;
	}

	public SelectClause getSelectClause() {
		return selectClause;
	}

	public EntryDescriptor setSelectClause(SelectClause selectClause) {
		this.selectClause = selectClause;
		return this;
	}
}
