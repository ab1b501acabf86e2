package at.grz.core;

/**
 * Diese Klasse dient zur Übergabe der Position des Carets in einem Textfeld.
 */
public class CaretPos {

	/**
	 * Mutable so that Mask.stripGrouping can write the adjusted caret back through it. No range is
	 * enforced.
	 */
	private int position = 0;


	/**
	 * Konstruktor.
	 *
	 * @param pos Position des Caret.
	 */
	public CaretPos(int pos) {

		position = pos;
	}


	/**
	 * Methode um Position des Caret im Textfeld festzulegen.
	 *
	 * @param pos Position des Caret im Textfeld.
	 */
	public void setPosition(int pos) {

		position = pos;
	}


	/**
	 * Methode um Position des Caret im Textfeld zurückzuliefern.
	 *
	 * @return Position des Caret im Textfeld.
	 */
	public int getPosition() {

		return position;
	}
}
