package at.cyveto.izpack.panels;

/**
 * LizenzPanelException.
 */
public class LizenzPanelException extends RuntimeException {

}
