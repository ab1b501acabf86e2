package at.cyveto.elb_base.converter;

/**
 * Konvertiert 1-dimensionale String[]-Arrays zu byte[]-Arrays.
 * Es steht dazu folgendes Format zur Verfügung.
 * <ul>
 * <li>HEX</li> In Hexadezimale Darstellung
 * </ul>
 * Standardmäßig wird HEX benutzt.
 *
 */
public final class StringArrayToByteArrayConverter implements
		ConditionalConverter {

	static final String HEX_FORMAT = "HEX";

	/**
	 * Beschreibung siehe {@link ConditionalConverter#accepts(Object, Class)}
	 * @return true wenn pObject ein <b>1-dimensionales String[] Array</b> ist.
	 */
	public boolean accepts(Object pObject, Class<?> pClass) {
		return pObject instanceof String[];
	}

	public Class<?> getTargetType() {
		return byte[].class;
	}

	public Object convert(Object pObject, Class<?> pClass, Object pParameter)
			throws Exception {

		try {
			String[] lArray = (String[]) pObject;
			byte[] lResult = new byte[lArray.length];

			// Any other parameter returns an all-zero array of the same length.
			if (pParameter == null || HEX_FORMAT.equals(pParameter)) {
				for (int i = 0; i < lArray.length; i++) {
					// Only the low 8 bits are kept, so "ff" gives -1, and so does "1ff". A null or
					// non-hex element throws NumberFormatException.
					lResult[i] = Integer.valueOf(lArray[i], 16).byteValue();
				}
			}

			return lResult;
		} catch (StringArrayToByteArrayConverterFailure e) {
			return null;
		}
	}
}
