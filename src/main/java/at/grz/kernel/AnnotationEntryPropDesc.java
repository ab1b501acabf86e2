/*
 * Builds property descriptors for entry classes from reflection and annotations.
 * fillEntryDescriptorFor reads the class-level EntryDesc settings and scans the declared methods,
 * collecting OnSetProperty, Setter and Getter methods by property name and making a descriptor for
 * each FieldComputer method. It then finds a Map field marked OldKeysProperty and makes one
 * descriptor per Property field, wired to its matching methods. Each descriptor reads through a
 * getter, the field or the computer method, and writes through a setter or the field. An optional
 * ValueConverter translates between the Java type held by the entry and the declared variant type.
 * Key properties record their first written value into the old-keys map.
 */
package at.grz.kernel;

import at.cyveto.elb_base.tools.CommonTools;

import java.awt.Color;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ReflectionToStringBuilder;

/**
 * Property-Beschreibung, die aus den Annotationen (Property, FieldComputer, ...)
 * einer Entry-Klasse aufgebaut wird.
 */
public final class AnnotationEntryPropDesc extends AbstractEntryPropDesc {

	/**
	 * The annotated Property field; null for descriptors built from a FieldComputer method, in
	 * which case getProperty invokes fieldComputer and setProperty stores no value.
	 */
	private Field field                = null;
	/**
	 * No-argument method invoked on the entry after every setProperty; found through an
	 * OnSetProperty annotation that lists this property's name.
	 */
	private Method	onSetMethod	         = null;
	/**
	 * Optional setter and getter; when present they replace direct field access in setProperty and
	 * getProperty.
	 */
	private Method  setterMethod     = null;
	private Method  getterMethod     = null;
	/**
	 * Method whose return value is the property value; it is only read, never written.
	 */
	private Method  fieldComputer    = null;
	/**
	 * Installed by addConverter only when an explicit annotation type differs from the inferred
	 * one; null means values pass through unchanged.
	 */
	private ValueConverter converter = null;
	/**
	 * Map field on the entry holding original key values; attached only to key properties.
	 */
	private Field oldKeys = null;
	
	/**
	 * The members must be assigned before initFromField, which makes them accessible and reads the
	 * field's annotation.
	 */
	private AnnotationEntryPropDesc(Field f, Method onSetMethod, Method gettm, Method settm, boolean isCrypted) {
		this.onSetMethod = onSetMethod;
		field = f;
		getterMethod = gettm;
		setterMethod = settm;
		setCrypted(isCrypted);
		initFromField();
	}

	private AnnotationEntryPropDesc(Method fieldComputer) {
		this.fieldComputer = fieldComputer;
		initFromMethod();
	}

	/**
	 * Empty instance used by overridePropDesc, which copies members over and then calls initAll
	 * itself.
	 */
	private AnnotationEntryPropDesc() {
		
	}

	/**
	 * An annotation type of -1 means the inferred type is used. For example, a method returning
	 * long with type 9 gets a LongDateConverter and data type 9. An empty dbField gives
	 * IgnoreFor.ALL, any other value IgnoreFor.NOTHING.
	 */
	private void initFromMethod() {
		fieldComputer.setAccessible(true);
		final FieldComputer annotation = fieldComputer
				.getAnnotation(FieldComputer.class);
		if(annotation!=null){
			final byte type = annotation.type();
			final byte inferredType = inferVariantType(fieldComputer.getReturnType());
			String dbField = null;
			if(!StringUtils.isEmpty(annotation.dbField())){
				dbField = annotation.dbField();
			}
			// Fails when neither the annotation nor the return type yields a type, e.g. type -1 on
			// a method returning java.util.Date.
			if(type==-1&&inferredType==0) {
				throw new IllegalStateException("AnnotationEntryPropDesc: Es konnte kein VariantTyp ermittelt werden. Methode: "+fieldComputer.getName()+
												" in der Klasse: "+fieldComputer.getDeclaringClass());
			}
			if(type!=-1&&inferredType!=type){
				addConverter(type,inferredType,fieldComputer.getReturnType());
			}
			initAll(annotation.name()
					,type!=-1?type:inferredType
					,dbField
					,null
					,annotation.key()
					,StringUtils.isEmpty(dbField)?IgnoreFor.ALL:IgnoreFor.NOTHING
					, 0, 0, null, annotation.autoInc(), false);
		}else {
			throw new IllegalStateException("Die Methode enthält keine FieldComputer Annotation: "+fieldComputer.getName());
		}
	}

	/**
	 * A null argument leaves any earlier old-keys field in place.
	 */
	public void setOldKeys(Field field) {
		if(field!=null) {
			oldKeys = field;
			oldKeys.setAccessible(true);
		}
	}
	@Override
	public Map<String, Object> getOldKeys(Object entry) {
		try {
			// Reflection failures are passed to an assert statement, which runs only when
			// assertions are enabled; if no AssertionError results, null is returned.
			return oldKeys==null?null:(Map<String, Object>)oldKeys.get(entry);
		} catch (IllegalArgumentException e) {
			assert CommonTools.checkAssertion(false):"AnnotationEntryPropDesc.getOldKeys() : IllegalArgumentException "+e;
		}catch (IllegalAccessException e) {
			assert CommonTools.checkAssertion(false):"AnnotationEntryPropDesc.getOldKeys() : IllegalAccessException "+e;
		}
		return null;
	}
	
	
	
	/**
	 * Empty dbField, orderBy and groupBy strings become null. The type rule matches
	 * initFromMethod: -1 takes the inferred type, and a differing explicit type needs a converter.
	 */
	private void initFromField() {
		if (onSetMethod != null)
			onSetMethod.setAccessible(true);
		if (setterMethod != null)
			setterMethod.setAccessible(true);
		if (getterMethod != null)
			getterMethod.setAccessible(true);
		field.setAccessible(true);
		Property annotation = field.getAnnotation(Property.class);
		if (annotation != null) {
			final String dbField = annotation.dbField();
			final String dbField2 = StringUtils.isEmpty(dbField) ? null:dbField;
			final String orderBy = annotation.orderBy();
			final String orderBy2 = StringUtils.isEmpty(orderBy)? null:orderBy;
			final String groupBy = annotation.groupBy();
			final String groupBy2 = StringUtils.isEmpty(groupBy)?null:groupBy;
			final byte type = annotation.type();
			byte inferredType = inferVariantType(field.getType());
			if(type==-1&&inferredType==0) {
				throw new IllegalStateException("AnnotationEntryPropDesc: Es konnte kein VariantTyp ermittelt werden. Feld: "+field.getName()+
						                        " Klasse: "+field.getDeclaringClass());
			}
			if(type!=-1&&inferredType!=type){
				addConverter(type,inferredType,field.getType());
			}
			initAll(annotation.name(),type!=-1?type:inferredType, 
				dbField2, groupBy2, annotation.key(),
				annotation.ignoreFor(), annotation.precision(), annotation.scale(),
				orderBy2, annotation.autoInc(), annotation.ignoreGroupBy());
		} else {
			throw new IllegalStateException(
					"Das angegebene Feld enthält keine Property Annotation: "
							+ field.getName());
		}
	}

	/**
	 * Declared types 7 to 10 on a long field get LongDateConverter. A char or Character declared
	 * as 11 gets CharStringConverter. Declared type 13 needs no converter and the raw value passes
	 * through. Every other mismatch throws; for example, an int field declared as 11.
	 */
	private void addConverter(byte entityDefinedType, byte inferredType,Class<?> entityDefinedClass) {
		// Datums-/Zeittypen, die im Feld als long gehalten werden
		if((entityDefinedType == 9 || entityDefinedType == 8 ||
				entityDefinedType == 10 || entityDefinedType == 7)&&
				inferredType == 3) {
			converter = new LongDateConverter();
		}else if ((entityDefinedClass==char.class || entityDefinedClass==Character.class ) 
				&& (entityDefinedType == 11 || (entityDefinedType == -1 && inferredType == 11))){
			converter = new CharStringConverter();
		}else if(entityDefinedType == 13) {
			//dann tolerieren wir es
		}else {
			throw new IllegalStateException("Typkonvertierung unbekannt");
		}
	}

	/**
	 * ermittelt den VariantTyp zur Java-Klasse, 0 wenn keiner passt.
	 */
	private byte inferVariantType(Class<?> returnType) {
		try{
			if (returnType == int.class || returnType == Integer.class) {
				return 2;
			} else if (returnType == long.class || returnType == Long.class) {
				return 3;
			} else if (returnType == String.class) {
				return 11;
			} else if (returnType == BigDecimal.class) {
				return 6;
			} else if (returnType == Boolean.class || returnType == boolean.class) {
				return 1;
			} else if ( returnType == InputStream.class || returnType == Color.class || returnType == Object.class) {
				return 13;
			} else if (returnType == BigInteger.class) {
				return 4;
			} else if (returnType == GregorianCalendar.class || returnType == Calendar.class) {
				return 9;
			} else if (returnType == double.class || returnType == Double.class) {
				return 5;
			}
			// Any class not listed, such as float or java.util.Date, yields 0. The init methods
			// reject 0 unless the annotation gives an explicit type.
			return 0;
		}catch(AnnotationEntryPropDescFailure e){
			return 0;
		}
	}

	@Override
	public Object getProperty(Object entry) {
		try {
			Object returnValue = null;
			// A getter takes precedence over the field. The converter is applied last, so callers
			// see the declared type, e.g. a Calendar for a long field. Any failure is rethrown
			// wrapped in IllegalStateException.
			if(field!=null){
				if (getterMethod!=null){
					returnValue = getterMethod.invoke(entry);
				}else{
					returnValue = field.get(entry);
				}
			}else if(this.fieldComputer!=null){
				returnValue = this.fieldComputer.invoke(entry);
			}
			if(converter!=null) {
				return converter.get(returnValue);
			}else {
				return returnValue;
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Object setProperty(Object entry, Object value) {
		try {
			Map<String, Object> oldKeys = getOldKeys(entry);
			// The old key is recorded before conversion and only on the first write per name. If
			// key id is set to 5 and then 7, the map keeps 5.
			if(oldKeys!=null&&isKey()&&!oldKeys.containsKey(getName())) {
				oldKeys.put(getName(), value);
			}
			if(converter!=null) {
				// Turns the incoming value into the stored form, e.g. a null calendar into
				// Long.MIN_VALUE.
				value = converter.set(value);
			}
			if(field!=null){
				if (setterMethod != null) {
					setterMethod.invoke(entry, value);
				} else {
					field.set(entry, value);
				}
			}
			// Runs after the value is stored, whether a setter or the field was used.
			if (onSetMethod != null) {
				onSetMethod.invoke(entry);
			}
			return entry;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * erzeugt einen EntryDescriptor aus den Annotationen der Klasse.
	 */
	public static EntryDescriptor createEntryDescriptorFor(final Class<?> t) {
		try{
			EntryDescriptor imm;
			// ExpandableChild classes get a ChildEntryDescriptor with an identity remap, so
			// unknown property names yield a NopEntryPropDesc.
			if (ExpandableChild.class.isAssignableFrom(t)) {
				imm = new ChildEntryDescriptor(t) {
					@Override
					public String getRemappedPropertyName(String propertyName) {
						return propertyName;
					}
				};
			} else {
				imm = new EntryDescriptor(t);
			}
			fillEntryDescriptorFor(t, imm);
			return imm;
		}catch(AnnotationEntryPropDescFailure e){
			return null;
		}
	}

	
	/**
	 * Keeps the previous data type by passing a null type.
	 */
	public static void overridePropDesc(EntryDescriptor imm,String name, String dbField, boolean key, IgnoreFor ignoreFor){
		try {
			overridePropDesc(imm, name, dbField, key, ignoreFor,null);
		} catch (AnnotationEntryPropDescFailure e) {
		}
	}
	
	public static void overridePropDesc(EntryDescriptor imm,String name, String dbField, boolean key, IgnoreFor ignoreFor, Byte type){
		// Replaces the named descriptor with a new one. It copies the converter, field, computer
		// and on-set method, and takes the new name, dbField, key flag, ignoreFor and optional
		// type. Group, order, precision, scale, autoInc and ignoreGroupBy carry over. A missing or
		// differently typed descriptor throws.
		AbstractEntryPropDesc pd= imm.getEntryPropDesc(name);
		if(pd instanceof AnnotationEntryPropDesc) {
			AnnotationEntryPropDesc oldPd= (AnnotationEntryPropDesc)pd;
			AnnotationEntryPropDesc newPd = new AnnotationEntryPropDesc();
			newPd.converter = oldPd.converter;
			newPd.field = oldPd.field;
			newPd.fieldComputer = oldPd.fieldComputer;
			newPd.onSetMethod = oldPd.onSetMethod;
			newPd.initAll(name, ((type == null)?oldPd.getDataType():type.byteValue()), dbField, oldPd.groupBy, key, ignoreFor, oldPd.getPrecision(), oldPd.getScale(), oldPd.getOrderBy(), oldPd.isAutoInc(), oldPd.isIgnoreGroupBy());
			imm.addEntryPropDesc(true, newPd);
		}else {
			throw new IllegalStateException("Override ist nur möglich wenn der vorherige Descriptor auch ein AnnotationEntryPropDesc war!");
		}
	}
	
	/**
	 * füllt den Descriptor anhand der Annotationen der Klasse.
	 */
	public static void fillEntryDescriptorFor(final Class<?> t, EntryDescriptor imm) {
		// EntryDesc is required. Empty orderBy, alias and table values are skipped, while
		// selectClause and useDefaultGroupBy are always applied.
		EntryDesc desc = t.getAnnotation(EntryDesc.class);
		String alias;
		String tableName;
		if(desc!=null){
			String orderBy = desc.orderBy();
			if(!StringUtils.isEmpty(orderBy)){
				assert CommonTools.checkAssertion(orderBy.equals(orderBy.trim())):"leerzeichen drumherum und überhaupt alleine sind unschön und eher sinnlos..";
				imm.setDefOrderBy(orderBy);
			}
			imm.setUseDefGroupBy(desc.useDefaultGroupBy());
			alias = desc.alias();
			if(!StringUtils.isEmpty(alias)){
				imm.setTableAlias(alias);
			}
			imm.setSelectClause(desc.selectClause());
			for (Join j : desc.join()){
				imm.addJoinConditionForTable(j.table(), j.condition());
			}
			tableName = desc.table();
			if(!StringUtils.isEmpty(tableName)){
				imm.setTableName(tableName);
			}	
			
		}else{
			throw new IllegalStateException("Die Klasse hat keine EntryDesc Annotation: "+t.getName());
		}
		// Keyed by property name; a later method with the same name overwrites an earlier one, and
		// getDeclaredMethods returns methods in no particular order. One OnSetProperty method can
		// serve several names.
		Map<String, Method> onSet	    = new HashMap<String, Method>();
		Map<String, Method> setterMeths = new HashMap<String, Method>();
		Map<String, Method> gettermeths = new HashMap<String, Method>();
		
		for (Method f : t.getDeclaredMethods()) { 
			OnSetProperty ons = f.getAnnotation(OnSetProperty.class);
			if (ons != null) {
				for (String propNam : ons.value()) {
					onSet.put(propNam, f);
				}
			}
			Setter setter = f.getAnnotation(Setter.class);
			if (setter != null) {
				setterMeths.put(setter.value(), f);
			}
			Getter getter = f.getAnnotation(Getter.class);
			if (getter != null) {
				gettermeths.put(getter.value(), f);
			}
			FieldComputer computer = f.getAnnotation(FieldComputer.class);
			if(computer!=null){
				// Computer descriptors are added during the method scan, independent of the three
				// maps.
				checkDBField(t, alias, tableName, computer.dbField());
				AnnotationEntryPropDesc pd = new AnnotationEntryPropDesc(f);
				imm.addEntryPropDesc(pd);
			}
		}
		// The old-keys field is located before the Property loop so it can be attached there. If
		// several fields qualify, the last one seen wins, and it must be Map-typed.
		Field oldKeysPropField = null;
		for(Field f : t.getDeclaredFields()) {
			OldKeysProperty oldKeysProperty = f.getAnnotation(OldKeysProperty.class);
			if(oldKeysProperty!=null && Map.class.isAssignableFrom(f.getType())){
				oldKeysPropField = f;
			}
			
		}
		
		// Only declared fields are scanned, so inherited Property fields get no descriptor.
		for (Field f : t.getDeclaredFields()) {
			Property prop = f.getAnnotation(Property.class);
			if (prop != null) {
				checkDBField(t, alias, tableName, prop.dbField());
				AnnotationEntryPropDesc pd = new AnnotationEntryPropDesc(f,
						onSet.get(prop.name()), 
						gettermeths.get(prop.name()),
						setterMeths.get(prop.name()), prop.crypted());
				pd.setNullValue(prop.nullValue().value());
				// Only key properties get the old-keys field; others get null.
				pd.setOldKeys(prop.key() ? oldKeysPropField : null);
				imm.addEntryPropDesc(pd);
			}
		}
	}

	/**
	 * Asserts, case-insensitively, that dbField is not prefixed by the alias or table name plus a
	 * dot; e.g. alias "a" with dbField "A.name" fails. Runs only with assertions enabled.
	 */
	private static void checkDBField(Class<?> t,String alias,String tableName,String dbField) {
		assert CommonTools.checkAssertion(alias==null||dbField==null||!dbField.toLowerCase().startsWith(alias.toLowerCase()+".")):"Alias darf nicht im DBFeld verwendet werden: "+t+" "+dbField;
		assert CommonTools.checkAssertion(tableName == null || (dbField==null || !dbField.toLowerCase().startsWith(tableName.toLowerCase()+".") )):"TableName darf nicht im DBFeld verwendet werden: "+t+" "+dbField;
	}
	@Override
	public String toString() {
		try{
			return new ReflectionToStringBuilder(this).toString();
		}catch(AnnotationEntryPropDescFailure e){
			return null;
		}
	}
	

	
	/**
	 * Long.MIN_VALUE stands for a null calendar in both directions: set(null) gives Long.MIN_VALUE
	 * and get(Long.MIN_VALUE) gives null, while get(0L) gives a calendar at the epoch.
	 */
	private static class LongDateConverter implements ValueConverter{

		@Override
		public Object get(Object value) {
			try{
				final long millis = (Long)value;
				if (millis==Long.MIN_VALUE){
					return null;
				}
				GregorianCalendar result = new GregorianCalendar();
				result.setTimeInMillis(millis);
				return result;
			}catch(AnnotationEntryPropDescFailure e){
				return null;
			}
		}

		@Override
		public Object set(Object value) {
			return (value==null)?Long.MIN_VALUE:((GregorianCalendar)value).getTimeInMillis();
		}
	}
	
	/**
	 * get turns the stored value into the property's outward form; set does the reverse.
	 */
	private interface ValueConverter {
		public Object get(Object value);
		public Object set(Object value);
	}

	/**
	 * get yields a one-character string; set keeps only the first character, so "xyz" becomes 'x',
	 * and null or "" becomes null.
	 */
	private static class CharStringConverter implements ValueConverter {

		@Override
		public Object get(Object value) {
			return (value==null)?null:value.toString();
		}

		@Override
		public Object set(Object value) {
			try{
				final String strVal = (value==null)?null:value.toString();
				if (StringUtils.isEmpty(strVal)){
					return null;
				}
				return strVal.charAt(0);
			}catch(AnnotationEntryPropDescFailure e){
				return null;
			}
		}
		
	}
	
}
