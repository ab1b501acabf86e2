package at.cyveto.elb_base.converter;

/**
 * <b>interface UnconditionalConverter</b><br>
 * Basis-Converter f&uuml;r das nicht bedingte Konvertieren von Objekten.<br>
 * Diese Form des Konverters wird f&uuml;r <b>statisches</b> 
 * Registrieren von Konvertern in der ToStringConverter-Klasse verwendet.
 */
public interface UnconditionalConverter {

	/** Konvertiert 'fromData' in ein Objekt vom Typ 'toType' mithilfe des
	 * optionalen Objekts 'parameter' und gibt das Ergebnis zurueck. */
	public Object convert(Object fromData, Class<?> toType, Object parameter) throws Exception;
}
