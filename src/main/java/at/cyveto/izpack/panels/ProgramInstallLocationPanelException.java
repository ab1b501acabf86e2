/*
 * Unchecked exception type with no members of its own.
 */
package at.cyveto.izpack.panels;

@SuppressWarnings("serial")
public class ProgramInstallLocationPanelException extends RuntimeException
{
	
}
