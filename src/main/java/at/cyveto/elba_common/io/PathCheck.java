package at.cyveto.elba_common.io;

/**
 * Verzeichnis-Typen eines {@link CommonFile}: ein relativer Pfad wird unter dem Verzeichnis
 * seines Typs aufgeloest ({@link CommonFile#getDirectory(PathCheck)}); PATH_NO_CHECK nimmt den
 * Pfad wie angegeben.
 */
public enum PathCheck {
    /** keine Pruefung, Pfad wie angegeben */
    PATH_NO_CHECK,
    /** Programmverzeichnis */
    PATH_PROGRAM,
    /** Verzeichnis der variablen Daten */
    PATH_VARIABLE_DATA,
    /** Temp-Verzeichnis */
    PATH_TEMP,
    /** Datenbank-Verzeichnis */
    PATH_DB;

    /** @return Index des Typs in den Verzeichnis-Tabellen */
    public int getIndex() {
        // The index is the ordinal: inserting or reordering constants shifts the indices of the
        // directory tables, so new types belong at the end.
        return ordinal();
    }
}
