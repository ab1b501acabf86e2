/*
 * Exchanges a BigDecimal between a property value and JDBC: setAsParam binds the held value to a
 * statement, and getValueFromResultSet reads a column back into it.
 */
package at.grz.kernel.persistence;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class BigDecimalDataXChange extends DataXChange {
	protected BigDecimal value = null;
	@Override
	protected void setAsParam(int index, PreparedStatement pst) throws SQLException {
		pst.setBigDecimal(index, value);
	}
	@Override
	protected void getValueFromResultSet(int index, ResultSet rest) throws SQLException {
		value = rest.getBigDecimal(index);
	}
	@Override
	protected void setObjectValue(Object valueobject) {
		// Any non-BigDecimal argument fails here with a ClassCastException.
		value =(BigDecimal) valueobject;
	}
	@Override
	protected Object getObjectValue() {
		return value;
	}
}
