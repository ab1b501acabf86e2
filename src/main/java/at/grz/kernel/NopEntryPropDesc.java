/*
 * Property descriptor that stores nothing. It keeps a name and a data type, copied from another
 * descriptor or set to type 11 for a bare name, with IgnoreFor.ALL and no database field. Reads
 * and old keys return null, and writes return the target object unchanged.
 */
package at.grz.kernel;

import java.util.Map;

public final class NopEntryPropDesc extends AbstractEntryPropDesc {

	
	public NopEntryPropDesc(AbstractEntryPropDesc anAbstractEntryPropDesc) {
		initAll(anAbstractEntryPropDesc.getName(), anAbstractEntryPropDesc
				.getDataType(), null, null, false, IgnoreFor.ALL, 0, 0, null,
				false, false);
	}
	
	public NopEntryPropDesc(String name) {
		initAll(name, (byte) 11, null, null, false, IgnoreFor.ALL, 0, 0,
				null, false, false);
	}


	@Override
	public Map<String, Object> getOldKeys(Object obj) {
		return null;
	}
	
	@Override
	public Object getProperty(Object obj) {
		return null;
	}
	

	@Override
	public Object setProperty(Object obj, Object value) {
		return obj;
	}

}
