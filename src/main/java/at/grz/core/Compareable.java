package at.grz.core;

/**
 * Dieses Interface sollte in allen Implementationen einer Komparator-Klasse implementiert werden.
 */
public interface Compareable {

	/**
 * Vergleicht <code>this</code> mit <code>object</code>.
 *
 * @param    object   Das mit <code>this</code> zu vergleichende Objekt.
 *
 * @return   das Ergebnis des Vergleichs.
 */
	public abstract int compareWith(Compareable object);
}
