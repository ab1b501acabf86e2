/*
 * Unchecked exception that DateTools methods catch, returning null, false or 0 instead.
 */
package at.cyveto.elb_base.date;

/**
 * As a RuntimeException, it needs no throws clause.
 */
public class DateToolsException extends RuntimeException {
}
