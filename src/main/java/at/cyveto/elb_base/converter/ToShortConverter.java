package at.cyveto.elb_base.converter;

/**
 * Konvertiert {@link Number} und Strings in einen Short
 */
public final class ToShortConverter implements ConditionalConverter {

	@Override
	public boolean accepts(Object fromData, Class<?> toType) {
		try {
			// Accepts regardless of toType.
			return (fromData instanceof Number || fromData instanceof String);
		} catch (ToShortConverterFailure e) {
			// do nothing, just leave appropriately
		}
		return false;
	}

	@Override
	public Class<?> getTargetType() {
		return Short.class;
	}

	@Override
	public Object convert(Object fromData, Class<?> toType, Object parameter) throws Exception {
		Object result = null;
		
		try {
			if (fromData instanceof Number) {
				// Numbers are narrowed. For example, 70000 gives 4464 and 3.9 gives 3.
				result = ((Number)fromData).shortValue();
			} else if (fromData instanceof String) {
				// Text such as "1.5" or "40000" makes Short.valueOf throw NumberFormatException,
				// which is not caught here.
				result = Short.valueOf((String)fromData);
			}
		} catch (ToShortConverterFailure e) {
			// do nothing, just leave appropriately
		}
		
		return result;
	}
}
