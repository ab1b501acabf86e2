package at.cyveto.elb_base.converter;

/**
 * Abgeleitet fuer Exceptions des {@link ToUtilDateConverter}
 */
public class ToUtilDateConverterFailure extends RuntimeException {
}
