package com.sybase.jdbc3.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Stand-in for jConnect's JDBC driver com.sybase.jdbc3.jdbc.SybDriver as CheckDbConnectionAction
 * loads it by name, and with it for the SQL Anywhere network server that the multi-user install
 * starts: an H2 TCP server plays that server. A URL jdbc:sybase:Tds:<host>:<port>?ServiceName=<db>
 * is handed on as jdbc:h2:tcp://<host>:<port>/<db> with the same user and password.
 */
public class SybDriver implements Driver {

    private static final String PREFIX = "jdbc:sybase:Tds:";
    private static final Pattern URL = Pattern.compile("jdbc:sybase:Tds:([^:?]+):(\\d+)\\?ServiceName=([^&]+)");

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    /** null for a URL of another driver, as DriverManager expects */
    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Matcher m = URL.matcher(url);
        if (!m.matches()) {
            throw new SQLException("invalid URL: " + url, "08001");
        }
        return DriverManager.getConnection("jdbc:h2:tcp://" + m.group(1) + ":" + m.group(2) + "/" + m.group(3), info);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 0;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
