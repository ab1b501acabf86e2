package at.grz.kernel;

/**
 * Aus welcher Datenbank gelesen bzw. in welche geschrieben wird.
 */
public enum DBsToLoadFrom {
	/** die Arbeitstabellen (Standard) */
	ARBEITSDB,
	/** die Archivtabellen, benannt "_" + Tabelle */
	ARCHIVDB,
	/** Arbeits- und Archivdaten in einem Statement ueber die Views Tabelle + "_View" */
	ALL,
	/** Arbeitsstatement UNION ALL Archivstatement, ORDER BY ueber die Positionen der SELECT-Liste */
	ALL_LEGACY
}
