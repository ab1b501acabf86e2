/*
 * Entry descriptor that never reports a property as unknown: names are remapped first, and a
 * missing one gets a fallback descriptor that is cached.
 */
package at.grz.kernel;

/**
 * Entry-Descriptor u.a. für ExpandableChild; für unbekannte Properties wird
 * über getPropertyDescriptorIfPropertyNotFound ein Descriptor ergänzt.
 */
public abstract class ChildEntryDescriptor extends EntryDescriptor {

	public ChildEntryDescriptor(){
		super();
	}

	public ChildEntryDescriptor(Class<?> t1, Class<?> t2){
		super(t1, t2);
	}

	/**
	 * construct a ChildEntryDescriptor basing on a entry class
	 */
	public ChildEntryDescriptor(Class<?> clazz){
		super(clazz);
	}

	@Override
	public AbstractEntryPropDesc getEntryPropDescUnchecked(String name){
		// The fallback is stored under the remapped name, so later lookups return the same
		// descriptor.
		name = getRemappedPropertyName(name);
		AbstractEntryPropDesc propDesc = properties.get(name);
		if (propDesc == null) {
			propDesc = getPropertyDescriptorIfPropertyNotFound(name);
			properties.put(name, propDesc);
		}
		return propDesc;
	}

	public AbstractEntryPropDesc getPropertyDescriptorIfPropertyNotFound(String remappedPropertyName) {
            try {
			// By default a NopEntryPropDesc under the remapped name; subclasses may supply another
			// descriptor.
			return new NopEntryPropDesc(remappedPropertyName);
        } catch (ChildEntryDescriptorFailure e) {
            return null;
        }
    }

	public abstract String getRemappedPropertyName(String name);
}
