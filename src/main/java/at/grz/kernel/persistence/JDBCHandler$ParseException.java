/*
 * Unchecked exception type with no members of its own.
 */
package at.grz.kernel.persistence;

@SuppressWarnings("serial")
public class JDBCHandler$ParseException extends RuntimeException {

}
