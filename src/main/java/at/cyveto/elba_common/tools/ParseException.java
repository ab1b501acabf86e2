/*
 * Unchecked exception that the EntryTools methods catch, then return null, false or nothing.
 */
package at.cyveto.elba_common.tools;

/**
 * Being a RuntimeException, it needs no throws clause.
 */
public class ParseException  extends RuntimeException{

}
