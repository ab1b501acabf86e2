/*
 * Exchanges an InputStream with binary columns and parameters through the JDBC stream methods. Its
 * dumpValue reports only whether a stream is present, never the stream's contents.
 */
package at.grz.kernel.persistence;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class BinaryDataXChange extends DataXChange {

	protected InputStream value = null;

	@Override
	protected void setAsParam(int index, PreparedStatement pst) throws SQLException {
		pst.setBinaryStream(index, value);
	}

	@Override
	protected void getValueFromResultSet(int index, ResultSet rest) throws SQLException {
		value = rest.getBinaryStream(index);
	}

	@Override
	protected void setObjectValue(Object valueobject) {
		value = (InputStream)valueobject;
	}

	@Override
	protected Object getObjectValue() {
		return value;
	}

	@Override
	public String dumpValue() {
		// Gives "<Stream=null>" when no stream is held and "<Binary Stream>" otherwise.
		return value == null ? "<Stream=null>" : "<Binary Stream>";
	}

}
