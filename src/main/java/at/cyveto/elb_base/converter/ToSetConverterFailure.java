package at.cyveto.elb_base.converter;

/**
 * Abgeleitet fuer Exceptions des {@link ToSetConverter}
 */
public class ToSetConverterFailure extends RuntimeException {
}
