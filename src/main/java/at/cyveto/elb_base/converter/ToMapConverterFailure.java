package at.cyveto.elb_base.converter;

/**
 * Abgeleitet fuer Exceptions des {@link ToMapConverter}
 */
public class ToMapConverterFailure extends RuntimeException {
}
