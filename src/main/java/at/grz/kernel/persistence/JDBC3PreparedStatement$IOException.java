/*
 * Unchecked exception type that the prepared-statement wrapper catches and discards.
 */
package at.grz.kernel.persistence;

public class JDBC3PreparedStatement$IOException extends RuntimeException
{
}
