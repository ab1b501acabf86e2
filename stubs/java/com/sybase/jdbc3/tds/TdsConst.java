package com.sybase.jdbc3.tds;

/*
 * Stand-in for jConnect's com.sybase.jdbc3.tds.TdsConst (the TDS constants SybBCP implements).
 * SybBCP and TdsBcpRowWriter name no constant of it: their type codes are literals.
 */
public interface TdsConst {
}
