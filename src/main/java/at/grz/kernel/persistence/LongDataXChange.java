/*
 * Binds a long to and from JDBC as BIGINT, keeping it in a primitive field shared by the setter,
 * the result set reader and getObjectValueInternal.
 */
package at.grz.kernel.persistence;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class LongDataXChange extends PrimitiveTypeDataXChange
{	protected long value = 0L;
	
    public LongDataXChange()
    {   super(Types.BIGINT);
    }
	
	@Override
	protected void setAsParamInternal(int idx, PreparedStatement stmt) throws SQLException
	{	stmt.setLong(idx, value);
	}

	@Override
	protected void getValueFromResultSet(int idx, ResultSet result) throws SQLException
	{	value = result.getLong(idx);
	}

	@Override
	protected void setObjectValue(Object obj) 
	{	super.setObjectValue(obj);
		// A null sets 0; an object other than a Long throws ClassCastException.
		if (obj != null)
			value = ((Long) obj).longValue();
		else
			value = 0;
	}

	@Override
	protected Object getObjectValueInternal() 
	{	return Long.valueOf(value);
	}
}
