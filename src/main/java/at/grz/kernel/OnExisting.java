package at.grz.kernel;

/**
 * Verhalten eines Inserts, wenn die Zeile schon existiert (SQL Anywhere "ON EXISTING").
 */
public enum OnExisting {
	/** Fehler der Datenbank (Standard, keine Klausel) */
	ERROR,
	/** ON EXISTING SKIP */
	SKIP,
	/** ON EXISTING UPDATE */
	UPDATE
}
