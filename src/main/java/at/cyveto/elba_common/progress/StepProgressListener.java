package at.cyveto.elba_common.progress;

import at.cyveto.elb_base.progress.PlainProgressListener;

/**
 * Schnittstelle zur schrittweisen Anzeige von Status mittels Fortschrittsbalken.<br>
 * Implementierungen dieser Klasse können entweder selbst den Fortschrittsbalken visualisieren oder diesen Task an eine andere Anzeige weiterreichen.
 * 
 * @see PlainProgressListener
 */
public interface StepProgressListener
{
	/**
	 * Startet einen neuen Schritt, dessen Fortschritt während der angegebenen Dauer automatisch weitergezählt wird.
	 * 
	 * @param status der Text, welcher angezeigt werden soll
	 * @param duration die Zeit, binnen welcher normalerweise 100% erwartet werden, in Millisekunden
	 */
	void advance(String status, long duration);

	/**
	 * Ruft ein PlainProgressListener ab, welcher regelmäßig über Fortschritt Bescheid geben kann. Ist der Schritt abgeschlossen, muss
	 * {@link PlainProgressListener#onProgress(double)} mit 1.0 aufgerufen werden.
	 * 
	 * @param status der Text, welcher angezeigt werden soll
	 * @return ein PlainProgressListener für den Fortschritt des aktuellen Schritts
	 */
	PlainProgressListener createPlainListener(String status);

	/**
	 * Ruft ein untergeordnetes StepProgressListener ab, welcher Fortschritt innerhalb des aktuellen Schritts anzeigt.
	 * 
	 * @param total die Gesamtanzahl von Einheiten die erledigt werden muss
	 * @return der neue StepProgressListener, welcher weitere Fortschritte anzeigen kann
	 */
	StepProgressListener createStepListener(int total);

}
