package at.cyveto.elb_base.converter;

/**
 * Abgeleitet fuer Exceptions des {@link ToIterableConverter}
 */
public class ToIterableConverterFailure extends RuntimeException {
}
