/*
 * Entry whose properties are read and written by numeric index, as EntryPropDesc does.
 */
package at.grz.kernel;

public interface PropertySupport extends Entry {
	Object getProperty(int index);
	Object setProperty(int index, Object value);
}
