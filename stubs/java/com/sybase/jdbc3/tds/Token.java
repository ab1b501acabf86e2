package com.sybase.jdbc3.tds;

/*
 * Stand-in for jConnect's com.sybase.jdbc3.tds.Token, the base class of TdsBcpRowWriter.
 * The writer uses nothing of it.
 */
public class Token {
}
