package at.cyveto.elba_common.tools;

/**
 * Listeners are called in registration order, all with the same used and max byte counts of the
 * monitored pool.
 */
public interface LowMemoryListener {

	/**
	 * Über diese Methode wird der Listener informiert, dass die eingestellte Speichergrenze überschritten wurde.
	 * @param used .. Anzahl des benützten Speichers
	 * @param max  .. Maximaler zur Verfügung stehende Speicher
	 */
    void onLowMemory(long used, long max);

}
