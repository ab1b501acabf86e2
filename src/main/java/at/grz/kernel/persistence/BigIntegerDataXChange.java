/*
 * Holds a BigInteger but sends it to JDBC and reads it back as a BigDecimal, because
 * PreparedStatement and ResultSet have no BigInteger accessors.
 */
package at.grz.kernel.persistence;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class BigIntegerDataXChange extends DataXChange {
	protected BigInteger value = null;

	@Override
	protected void setAsParam(int index, PreparedStatement pst) throws SQLException {
		pst.setBigDecimal(index, value == null ? null : new BigDecimal(value));
	}

	@Override
	protected void getValueFromResultSet(int index, ResultSet rest) throws SQLException {

		final BigDecimal bigDecimal = rest.getBigDecimal(index);
		// toBigInteger drops any fraction, e.g. a column value of 12.7 becomes 12; SQL NULL stays
		// null.
		value = bigDecimal == null ? null : bigDecimal.toBigInteger();
	}

	@Override
	protected void setObjectValue(Object valueobject) {
		value =(BigInteger) valueobject;
	}

	@Override
	protected Object getObjectValue() {
		return value;
	}

}
