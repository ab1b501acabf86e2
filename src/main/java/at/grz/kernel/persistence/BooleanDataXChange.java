/*
 * Stores a boolean in an integer column, writing true as 1 and false as 0. It passes Types.INTEGER
 * to PrimitiveTypeDataXChange.
 */
package at.grz.kernel.persistence;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class BooleanDataXChange extends PrimitiveTypeDataXChange {
	protected boolean value = false;
	public BooleanDataXChange(){
		super(Types.INTEGER);
	}
	@Override
	protected void setAsParamInternal(int index, PreparedStatement pst) throws SQLException {
		pst.setInt(index,value ?1:0);
	}
	@Override
	protected void getValueFromResultSet(int index,ResultSet rest) throws SQLException {
		// Any non-zero value counts as true, e.g. 2 reads as true; SQL NULL reads as 0 and so as
		// false.
		value = rest.getInt(index)!=0;
	}
	@Override
	protected void setObjectValue(Object valueobject){
		// The parent receives the raw value first, including null; only afterwards is null mapped
		// to false here.
		super.setObjectValue(valueobject);
		if (valueobject!=null){
			value=(Boolean)valueobject;
		}else{
			value = false;
		}
	}
	@Override
	protected Object getObjectValueInternal(){
		return value;
	}
}
