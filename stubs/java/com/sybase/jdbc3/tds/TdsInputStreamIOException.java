package com.sybase.jdbc3.tds;

import java.io.IOException;

/*
 * Stand-in for jConnect's com.sybase.jdbc3.tds.TdsInputStreamIOException: TdsBcpRowWriter
 * throws it when a text/image parameter's InputStream fails to read.
 */
public class TdsInputStreamIOException extends IOException {

    public TdsInputStreamIOException(String message) {
        super(message);
    }
}
