/*
 * Declares an unchecked exception type that adds no members to RuntimeException.
 */
package at.grz.kernel.persistence;

public class JDBCSyntaxPrinterException extends RuntimeException {

}
