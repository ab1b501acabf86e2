package com.sybase.jdbc3.jdbc;

import com.sybase.jdbc3.tds.TdsProtocol;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for jConnect's connection class as SybBCP reaches it (SybPreparedStatement._context._conn):
 * createStatement() and getMDA(). A plain java.sql.Connection (e.g. H2) plays the server: SQL
 * runs there, a batch of selects gives one result set after the other as Adaptive Server
 * sends them. "insert bulk", which only Adaptive Server knows, goes out as a language request on
 * the TdsProtocol's stream, where the bulk rows follow.
 */
public class SybConnection {

    final Connection conn;
    final TdsProtocol protocol;

    public SybConnection(Connection conn, TdsProtocol protocol) {
        this.conn = conn;
        this.protocol = protocol;
    }

    MdaManager getMDA(ProtocolContext context) {
        return new MdaManager(conn);
    }

    Statement createStatement() {
        return (Statement) Batch.proxy(Statement.class, conn, protocol, null);
    }

    /** A statement over one or more SQL texts whose results come as consecutive result sets. */
    static class Batch implements InvocationHandler {

        private final Connection conn;
        private final TdsProtocol protocol;
        private String[] texts;
        private final List<Object[]> parameters = new ArrayList<Object[]>();
        private int next;
        private PreparedStatement current;

        private Batch(Connection conn, TdsProtocol protocol, String[] texts) {
            this.conn = conn;
            this.protocol = protocol;
            this.texts = texts;
        }

        static Object proxy(Class<?> type, Connection conn, TdsProtocol protocol, String[] texts) {
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                    new Batch(conn, protocol, texts));
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (name.startsWith("set") && args != null && args.length > 1) {
                parameters.add(new Object[] {method, args});
                return null;
            }
            if (name.equals("execute") || name.equals("executeQuery")) {
                if (args != null) {
                    String sql = (String) args[0];
                    if (protocol != null && sql.toLowerCase().contains("insert bulk")) {
                        try {
                            protocol.sendLanguage(sql);
                        } catch (IOException e) {
                            throw new SQLException(e);
                        }
                        return Boolean.FALSE;
                    }
                    texts = sql.trim().split("(?i)\\s+(?=select\\s)");
                }
                next = 0;
                boolean result = getMoreResults();
                return name.equals("execute") ? (Object) result : current.getResultSet();
            }
            if (name.equals("getMoreResults")) {
                return getMoreResults();
            }
            if (name.equals("getResultSet")) {
                return current == null ? null : current.getResultSet();
            }
            if (name.equals("close")) {
                if (current != null) {
                    current.close();
                }
                return null;
            }
            // Any other Statement method throws here, unlike jConnect's statements, which
            // implement them.
            throw new SQLFeatureNotSupportedException(name);
        }

        /** Closes the current result and runs the next text; false when none is left. */
        private boolean getMoreResults() throws Throwable {
            if (current != null) {
                current.close();
                current = null;
            }
            if (next >= texts.length) {
                return false;
            }
            current = conn.prepareStatement(texts[next++]);
            try {
                for (Object[] parameter : parameters) {
                    ((Method) parameter[0]).invoke(current, (Object[]) parameter[1]);
                }
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            return current.execute();
        }
    }
}
