package at.cyveto.izpack.actions;

/**
 * Unchecked exception type, named only in CopyLogAction's catch clauses; it adds no members.
 */
public class CopyLogActionException extends RuntimeException {

}
