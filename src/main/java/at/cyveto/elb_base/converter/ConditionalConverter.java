package at.cyveto.elb_base.converter;

/**
 * Der ConditionalConverter ist eine Erweiterung eines {@link UnconditionalConverter}.
 * Bevor die {@link UnconditionalConverter#convert(Object, Class, Object) convert}-Methode
 * angewendet wird, wird versucht, ob die Konvertierung akzeptiert wird.
 */
public interface ConditionalConverter extends UnconditionalConverter
{
	/**
	 * @param pObject Das zu konvertierende Objekt
	 * @param pClass Die Klasse, die zurückgeliefert werden soll
	 * @return true: convert wird durchgeführt, false: nächster Konverter
	 */
	public boolean accepts(Object pObject, Class<?> pClass);

	/**
	 * Liefert den Zieltyp oder null, wenn beliebig.
	 * Dient als Optimierung - dann wird (falls definiert) dieser Konverter nur für diesen Zieltyp mit der accepts-Methode befragt
	 * @return der Zieltyp oder null
	 */
	@SuppressWarnings("unchecked")
	public Class<?> getTargetType();
}
