package at.cyveto.izpack;

/**
 * RuntimeException bei Fehlern in der {@link SQLParser}-Klasse
 */
public class SQLParserException extends RuntimeException {

}
