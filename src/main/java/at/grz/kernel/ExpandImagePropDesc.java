/*
 * Describes a column named "expand" with data type 13 that holds no value: reads and writes return
 * null, and it reports itself as read-only and as the expand image.
 */
package at.grz.kernel;

import java.util.Map;

public class ExpandImagePropDesc extends AbstractEntryPropDesc {

	public final static String expandColName = "expand";  //$NON-NLS-1$
	
	public ExpandImagePropDesc() {
		super(expandColName, (byte) 13);
	}
	
	@Override
	public Map<String, Object> getOldKeys(Object obj) {
		return null;
	}
	
	@Override
	public Object setProperty(Object obj, Object value) {
		return null;
	}

	@Override
	public Object getProperty(Object obj) {
		return null;
	}
	
	public boolean isReadOnly() {
		return true;
	}
	
	@Override
	public boolean isExpandImage() {
		return true;
	}
}
