package com.sybase.jdbc3.tds;

import com.sybase.jdbc3.jdbc.Param;

/*
 * Stand-in for jConnect's com.sybase.jdbc3.tds.TdsParam: the parameter of one column in a
 * bulk-copy row; TdsBcpRowWriter uses only what it has from Param.
 */
public class TdsParam extends Param {
}
