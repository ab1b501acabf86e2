package at.cyveto.elb_base.converter;

/**
 * Abgeleitet fuer Exceptions des {@link ToStringConverter}
 */
public class ToStringConverterFailure extends RuntimeException {
}
