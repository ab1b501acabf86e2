package com.sybase.jdbc3.jdbc;

/*
 * Stand-in for jConnect's com.sybase.jdbc3.jdbc.DateObject: a date, time or timestamp value that
 * SybBCP.setDefaults stores as a parameter value. Which of the three it is, the parameter's
 * _sqlType says.
 */
public class DateObject extends java.util.Date {

    public DateObject(java.util.Date value) {
        super(value.getTime());
    }
}
