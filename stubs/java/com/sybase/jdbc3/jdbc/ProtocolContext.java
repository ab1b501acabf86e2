package com.sybase.jdbc3.jdbc;

/*
 * Stand-in for the jConnect context object that SybBCP reaches as SybPreparedStatement._context
 * (its class name is not known here): it holds the connection.
 */
public class ProtocolContext {

    final SybConnection _conn;

    public ProtocolContext(SybConnection conn) {
        _conn = conn;
    }
}
