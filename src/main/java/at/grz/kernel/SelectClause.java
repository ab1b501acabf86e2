package at.grz.kernel;

/**
 * Wie die SELECT-Klausel aufgebaut wird.
 */
public enum SelectClause {
	/** SELECT (Standard) */
	ALL,
	/** SELECT DISTINCT */
	DISTINCT,
	/** SELECT TOP 1 */
	TOP_1
}
