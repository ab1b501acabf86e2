package com.sybase.jdbc3.jdbc;

import java.nio.charset.StandardCharsets;

/*
 * Stand-in for jConnect's com.sybase.jdbc3.jdbc.Param, a statement parameter: the fields and the
 * method that SybBCP and TdsBcpRowWriter use.
 */
public class Param {

    public Object _inValue;
    public int _sqlType;
    /** scale of a number; for an InputStream its length, -1 for available() */
    public int _scale;
    public int _precision;
    public byte[] _cvtString;
    public String _parameterAsAString;
    public boolean _parameterHoldsUnicharData;

    /** unichar data: UTF-16 in the little-endian order that TdsDataOutputStream writes */
    public byte[] stringToUnicodeBytes(String value) {
        return value.getBytes(StandardCharsets.UTF_16LE);
    }
}
