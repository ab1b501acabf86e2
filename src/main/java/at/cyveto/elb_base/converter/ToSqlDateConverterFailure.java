package at.cyveto.elb_base.converter;

/**
 * Abgeleitet fuer Exceptions des {@link ToSqlDateConverter}
 */
public class ToSqlDateConverterFailure extends RuntimeException {
}
