/*
 * Creates the DataXChange subclass matching a byte type code. The code can be given directly,
 * taken from a property descriptor, or inferred from a value's class. Value overloads also store
 * the value, and descriptor overloads also attach the descriptor through getParameters.
 */
package at.grz.kernel.persistence;

import at.grz.kernel.AbstractEntryPropDesc;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.GregorianCalendar;

public class DataXChangeFactory {
	protected byte getDataTypeFor(Object value)
	{
		// null and String both map to 11. A class not listed, e.g. Short, maps to 0, which
		// createDataXChange(byte) rejects.
		if(value == null || (value instanceof String))
			return 11;
		if(value instanceof GregorianCalendar)
			return 9;
		if(value instanceof BigDecimal)
			return 6;
		if(value instanceof Integer)
			return 2;
		if(value instanceof Long)
			return 3;
		if(value instanceof BigInteger)
			return 4;
		if(value instanceof Boolean)
			return 1;
		if(value instanceof Double)
			return 5;
		else
			return 0;
	}
	public DataXChange createDataXChange(Object value)
	{
		// For example, 5L maps to 3, so the result is a LongDataXChange holding 5.
		DataXChange dx = createDataXChange(getDataTypeFor(value));
		dx.setObjectValue(value);
		return dx;
	}
	public DataXChange createDataXChange(Object value, AbstractEntryPropDesc pdesc)
	{
		DataXChange dx = createDataXChange(pdesc);
		dx.getParameters(pdesc);
		dx.setObjectValue(value);
		return dx;
	}
	public DataXChange createDataXChange(AbstractEntryPropDesc pdesc)
	{
		DataXChange dx = createDataXChange(pdesc.getDataType());
		dx.getParameters(pdesc);
		return dx;
	}
	protected DataXChange createDataXChange(byte dataType)
	{
		// Codes 7 to 10 all share the calendar exchange. 0, 12 and any other unlisted code throw a
		// PersistenceException naming the code.
		switch(dataType)
		{
		default:
			throw new PersistenceException((new StringBuilder("invalid datatype: ")).append(dataType).toString());
		case 2:
			return new IntDataXChange();
		case 3:
			return new LongDataXChange();
		case 4:
			return new BigIntegerDataXChange();
		case 7:
		case 8:
		case 9:
		case 10:
			return new GregorianCalendarDataXChange();
		case 11:
			return new StringDataXChange();
		case 5:
			return new DoubleDataXChange();
		case 6:
			return new BigDecimalDataXChange();
		case 1:
			return new BooleanDataXChange();
		case 13:
			return new BinaryDataXChange();
		}
	}
	
}
