package at.cyveto.elb_base.converter;

/**
 * Abgeleitet fuer Exceptions des {@link ToListConverter}
 */
public class ToListConverterFailure extends RuntimeException {
}
