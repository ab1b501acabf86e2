package at.grz.kernel;

/**
 * Wert einer Property, der in der Datenbank als NULL gespeichert und aus NULL gelesen wird.
 */
public enum NullValue {
	/** kein eigener Null-Wert */
	NO(null);

	private final Object value;

	private NullValue(final Object value) {
		// NO holds null, so value() returns null for it.
		this.value = value;
	}

	public Object value() {
		return value;
	}
}
