/*
 * Unchecked exception that the do* methods in ExecuteCommands catch and ignore.
 */
package at.cyveto.izpack.command;

public class ExecuteCommandsException extends RuntimeException {
}
