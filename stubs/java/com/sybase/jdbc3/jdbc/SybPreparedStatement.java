package com.sybase.jdbc3.jdbc;

import com.sybase.jdbc3.tds.TdsProtocol;

import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Stand-in for jConnect's com.sybase.jdbc3.jdbc.SybPreparedStatement: the members SybBCP uses.
 */
public class SybPreparedStatement {

    private static final Pattern INSERT_TABLE = Pattern.compile("(?i)\\binsert\\s+(?:into\\s+)?([^\\s(]+)");

    String _query;
    /** table of the insert, set by processEscapes */
    String _table;
    ProtocolContext _context;

    public SybPreparedStatement(SybConnection conn, String query) {
        _context = new ProtocolContext(conn);
        _query = query;
    }

    String getDbName() throws SQLException {
        return _context._conn.conn.getCatalog();
    }

    /** Of the escape processing, only the side effect SybBCP needs: the insert's table. */
    void processEscapes(String query) {
        Matcher matcher = INSERT_TABLE.matcher(query);
        if (matcher.find()) {
            _table = matcher.group(1);
        }
    }

    TdsProtocol getProtocol() {
        return _context._conn.protocol;
    }

    void handleSQLE(SQLException e) throws SQLException {
        throw e;
    }
}
