package at.cyveto.elb_base.converter;

/**
 * Abgeleitet fuer Exceptions des {@link UnconditionalConverter}
 */
public class UnconditionalConverterFailure extends RuntimeException {
}
