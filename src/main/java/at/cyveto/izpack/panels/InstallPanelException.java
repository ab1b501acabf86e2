package at.cyveto.izpack.panels;

/**
 * InstallPanelException.
 */
public class InstallPanelException extends RuntimeException {
}
