package at.cyveto.elb_base.converter;

/**
 * Abgeleitet fuer Exceptions des {@link ToShortConverter}
 */
public class ToShortConverterFailure extends RuntimeException {
}
