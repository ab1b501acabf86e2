package at.cyveto.izpack;

/**
 * RuntimeException bei Fehlern in der {@link VariableAccess}-Klasse
 */
public class VariableAccessException extends RuntimeException {

}
