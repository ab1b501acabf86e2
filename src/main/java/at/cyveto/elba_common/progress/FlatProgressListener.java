package at.cyveto.elba_common.progress;

import at.cyveto.elb_base.progress.PlainProgressListener;

/**
 * Klasse zur (flachen) Anzeige von Status mittels Fortschrittsbalken.<br>
 * Implementierungen dieser Klasse können entweder selbst den Fortschrittsbalken visualisieren oder diesen Task an eine andere Anzeige weiterreichen.
 * 
 * @see PlainProgressListener
 */
public interface FlatProgressListener extends PlainProgressListener
{
	/**
	 * Ruft ein untergeordnetes FlatProgressListener ab, welcher Fortschritt innerhalb des aktuellen Schritts anzeigt.
	 * 
	 * @param status der anzuzeigende Status
	 * @return der neue FlatProgressListener, welcher weitere Fortschritte anzeigen kann
	 */
	FlatProgressListener createFlatListener(String status);

	/**
	 * Setzt den Status der Anzeige. <br>
	 * 
	 * @param status der anzuzeigende String
	 */
	void setFlatStatus(String status);

}
