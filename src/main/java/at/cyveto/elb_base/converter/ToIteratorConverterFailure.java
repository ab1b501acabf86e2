package at.cyveto.elb_base.converter;

/**
 * Abgeleitet fuer Exceptions des {@link ToIteratorConverter}
 */
public class ToIteratorConverterFailure extends RuntimeException {
}
