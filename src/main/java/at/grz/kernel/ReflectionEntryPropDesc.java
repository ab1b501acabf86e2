/*
 * Reads and writes one named property of a described class through public get/set methods found by
 * reflection. initialize has to run before any other call: it builds the accessor names from
 * getName(), resolves the getter, which is required, and resolves a setter, which is optional.
 * getProperty and setProperty then invoke those methods and wrap reflective failures in
 * DevelopmentError. A property with no setter stays readable, but writing it throws
 * KernelException.
 */
package at.grz.kernel;

import at.cyveto.elb_base.BaseConstants;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.apache.log4j.Logger;

public class ReflectionEntryPropDesc extends AbstractEntryPropDesc {
	private static final Object[] GETTER_ARGUMENTS;
	private static final Logger LOGGER;
	static{
		try {
			// Empty argument array handed to every getter invocation, since getters take no
			// parameters.
			GETTER_ARGUMENTS = BaseConstants.EMPTY_OBJECT_ARRAY;
			LOGGER = Logger.getLogger(ReflectionEntryPropDesc.class);
		} catch (ReflectionEntryPropDescFailure e) {
			throw new RuntimeException(e);
		}
	}
	
	private Method getMethod = null;
	private Method setMethod = null;

	
	public ReflectionEntryPropDesc(String name, byte dataType){
		super(name,dataType);
	}
	
	public ReflectionEntryPropDesc(String name, byte dataType, String accessor, boolean mapFail){
		super(name,dataType,accessor,mapFail);
	}
	
	public ReflectionEntryPropDesc(String name,byte dataType, String accessor, boolean mapFail, int length, int scale){
		super(name, dataType, accessor, null, mapFail, IgnoreFor.NOTHING,length,scale);
	}

	public ReflectionEntryPropDesc(String name, byte dataType,String accessor, String reverseMap, boolean mapFail, int length, int scale){
		super(name,dataType, accessor, reverseMap, mapFail, IgnoreFor.NOTHING,length,scale);
	}
	
	@Override
	public void initialize(EntryDescriptor opd) {
		// Capitalises only the first character, e.g. name "amount" gives "Amount", so the lookups
		// below use "getAmount" and "setAmount"; an empty name makes substring throw.
		String capaa_name = getName().substring(0,1).toUpperCase()+getName().substring(1);
		Class persclass = opd.getDescribedClass();
		try{
			getMethod =  persclass.getMethod("get"+capaa_name, BaseConstants.EMPTY_CLASS_ARRAY);
		}catch(NoSuchMethodException e){
			LOGGER.error("no get-Method for property "+getName()+" in class "+ persclass.getName());
			throw new DevelopmentError(e);
		}
		try {
			// getMethod matches parameter types exactly, so a getter returning int finds
			// setAmount(int) but not setAmount(Integer); in that case the property is treated as
			// read-only.
			setMethod = persclass.getMethod("set"+capaa_name,getMethod.getReturnType());
		} catch (NoSuchMethodException e) {
			//dies ist für read only properties durchaus erlaubt und wird in setProperty dann bemerkt
		}
	}

	@Override
	public Object getProperty(Object obj) {
		Object ret = null;
		try{
			// getMethod is still null until initialize has run, so calling this earlier fails with
			// a NullPointerException.
			ret =  getMethod.invoke(obj,GETTER_ARGUMENTS);
		}catch(InvocationTargetException e){
			throw new DevelopmentError(e);
		} catch (IllegalAccessException e) {
			throw new DevelopmentError(e);
		}
		return ret;
	}

	@Override
	public Object setProperty(Object obj, Object value) {
		if (setMethod!=null){
			try {
				setMethod.invoke(obj, value);
				// Returns the same object it was given, now holding the new value.
				return obj;
			} catch (InvocationTargetException e) {
				throw new DevelopmentError(e);
			} catch (IllegalAccessException e) {
				throw new DevelopmentError(e);
			}
		}else{
			throw new KernelException("write operation on read/only property "+getName());
		}
	}

	@Override
	public Map<String, Object> getOldKeys(Object obj){
		return null;
	}

}
