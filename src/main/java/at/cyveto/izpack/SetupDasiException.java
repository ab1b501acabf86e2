package at.cyveto.izpack;

/**
 * RuntimeException bei Fehlern in der {@link SetupDasi}-Klasse.
 */
public class SetupDasiException extends RuntimeException {

}
