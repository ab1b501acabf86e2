package at.cyveto.elb_base.converter;

/**
 * Konvertiert 1-dimensionale byte[]-Arrays zu String[]-Arrays.
 * Es steht dazu folgendes Format zur Verfügung.
 * <ul>
 * <li>HEX</li> In Hexadezimale Darstellung
 * </ul>
 * Standardmäßig wird HEX benutzt.
 *
 */
public final class ByteArrayToStringArrayConverter implements
		ConditionalConverter {

	static final String HEX_FORMAT = "HEX";

	/**
	 * Beschreibung siehe {@link ConditionalConverter#accepts(Object, Class)}
	 * @return true wenn pObject ein <b>1-dimensionales byte[] Array</b> ist.
	 */
	public boolean accepts(Object pObject, Class<?> pClass) {
		// pClass is ignored; this converter is registered under String[].class, so it is only
		// asked for that target.
		return pObject instanceof byte[];
	}

	public Class<?> getTargetType() {
		return String[].class;
	}

	public Object convert(Object pObject, Class<?> pClass, Object pParameter)
			throws Exception {

		try {
			byte[] lArray = (byte[]) pObject;
			String[] lResult = new String[lArray.length];

			// Any other parameter keeps the length but leaves every element null.
			if (pParameter == null || HEX_FORMAT.equals(pParameter)) {
				for (int i = 0; i < lArray.length; i++) {
					// The byte is widened to int first, so 10 gives "a", which becomes "0a".
					String lHexString = Integer.toHexString(lArray[i]);
					if (lHexString.length() == 1) {
						lHexString = "0" + lHexString;
					}
					// negative Werte liefern "ffffffxx" - nur die letzten beiden Stellen zählen
					if (lHexString.length() > 2) {
						lHexString = lHexString.substring(lHexString.length() - 2,
								lHexString.length());
					}
					lResult[i] = lHexString;
				}
			}

			return lResult;
		} catch (ByteArrayToStringArrayConverterFailure e) {
			return null;
		}
	}
}
