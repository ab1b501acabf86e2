package com.sybase.jdbc3.jdbc;

import java.math.BigDecimal;
import java.sql.SQLException;

/*
 * Stand-in for jConnect's com.sybase.jdbc3.jdbc.Convert: the conversions of a parameter value
 * that SybBCP and TdsBcpRowWriter call. Numbers go through BigDecimal; a number that does not
 * parse is an SQLException (SQLState 22018).
 */
public class Convert {

    private static BigDecimal number(Object value) throws SQLException {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            throw new SQLException("not a number: " + value, "22018", e);
        }
    }

    public static Integer objectToInt(Object value) throws SQLException {
        return number(value).intValue();
    }

    public static Long objectToLong(Object value) throws SQLException {
        return number(value).longValue();
    }

    public static Float objectToFloat(Object value) throws SQLException {
        return number(value).floatValue();
    }

    public static Double objectToDouble(Object value) throws SQLException {
        return number(value).doubleValue();
    }

    public static BigDecimal objectToBigDecimal(Object value) throws SQLException {
        return number(value);
    }

    public static Boolean objectToBoolean(Object value) throws SQLException {
        return number(value).signum() != 0;
    }

    public static Integer objectToUSmallInt(Object value) throws SQLException {
        return objectToInt(value);
    }

    public static Long objectToUInt(Object value) throws SQLException {
        return objectToLong(value);
    }

    public static BigDecimal objectToUBigInt(Object value) throws SQLException {
        return number(value);
    }

    public static String objectToString(Object value) {
        return value == null ? null : value.toString();
    }

    public static byte[] objectToBytes(Object value) throws SQLException {
        if (value instanceof byte[]) {
            return (byte[]) value;
        }
        throw new SQLException("not binary: " + value, "22018");
    }
}
