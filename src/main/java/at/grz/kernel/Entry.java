package at.grz.kernel;

/** Markerinterface für Entries.<br/>
 * 
 */
public interface Entry {
	
}
