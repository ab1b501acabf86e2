/*
 * Declares an empty unchecked exception that can be built only without a message or cause.
 */
package at.cyveto.elba_common.properties;

/**
 * Silences the warning about the missing serialVersionUID on this serializable exception.
 */
@SuppressWarnings("serial")
public class ProgramPropertyHandler$Exception extends RuntimeException {}
