/*
 * Empty unchecked exception that writeStdPar catches to return without error.
 */
package at.cyveto.izpack.actions;

public class StdParAction$Failure extends RuntimeException {

}
