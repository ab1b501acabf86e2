/*
 * Base entry whose properties are never inline editable, whose edit hook does nothing and whose
 * toString goes through EntryManager. reload refreshes persistent properties from the store by
 * key.
 */
package at.grz.kernel;

import at.grz.kernel.persistence.EntryDescriptorProvider;
import at.grz.kernel.persistence.PersistenceManager;
import at.grz.kernel.persistence.QueryDef;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/** eine Implementation eines Entrys, die auch gleich InlineEdit 
 * unterstützt.<br/>
 * 
 */
public class BaseEntry implements Entry, InlineEditSupport{

	@Override
	public boolean isInlineEditable(java.lang.String propertyName) {
		return false;
	}

	@Override
	public void propertyEdited(java.lang.String property) {
	}

	@Override
	public String toString() {
		return EntryManager.obj2String(this);
	}

	/**
	 * liest das Entry über seine Schlüssel neu und übernimmt die persistenten Properties
	 */
	public void reload(Object context) {
		// Queries this class with every persistent key property as a parameter and requires
		// exactly one row, else it throws KernelException. It then copies each persistent property
		// through setProperty, so converters, setters, on-set methods and old-key recording all
		// apply.
		QueryDef qokes = new QueryDef(this.getClass());
		EntryDescriptor noEnoughDescriptor; 
		if(this instanceof EntryDescriptorProvider) {
			noEnoughDescriptor = ((EntryDescriptorProvider)this).getEntryDescriptor();
		}else {
			noEnoughDescriptor = EntryManager.getEntryDescriptorFor(this);
		}
		Hashtable<String,Object> ht = new Hashtable<String,Object>();
		for (Enumeration<?> e = noEnoughDescriptor.getDescriptors();e.hasMoreElements();) {
			AbstractEntryPropDesc propDesc = (AbstractEntryPropDesc) e.nextElement();
			if (propDesc.isPersistent() && propDesc.isKey()) {
				ht.put(propDesc.getName(), propDesc.getProperty(this));
			}
		}
		qokes.setParams(ht);
		List<?> lx = PersistenceManager.select(context, qokes, null,null);
		if (lx.size() != 1) {
			throw new KernelException("requery with invalid result count");
		}
		Object entInDB = lx.get(0);
		for (Enumeration<?> e = noEnoughDescriptor.getDescriptors();e.hasMoreElements();) {
			AbstractEntryPropDesc propDesc = (AbstractEntryPropDesc) e.nextElement();
			if(propDesc.isPersistent()){
				propDesc.setProperty(this, propDesc.getProperty(entInDB));
			}
		}
	}
}
