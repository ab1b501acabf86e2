package com.sybase.jdbc3.tds;

import com.sybase.jdbc3.jdbc.SybBCP;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

/*
 * Stand-in for the jConnect protocol object that SybPreparedStatement.getProtocol() gives SybBCP
 * (its class name is not known here). It sends TDS 5.0 requests on one TdsDataOutputStream: the
 * language requests of the bulk copy ("insert bulk ...", see SybConnection) and the bulk rows.
 */
public class TdsProtocol {

    private final TdsDataOutputStream out;

    public TdsProtocol(TdsDataOutputStream out) {
        this.out = out;
    }

    /** LANGUAGE token as FreeTDS sends it: 0x21, int length of text + 1, status 0, text. */
    public void sendLanguage(String sql) throws IOException {
        byte[] text = out.stringToByte(sql);
        out.writeByte(0x21);
        out.writeInt(text.length + 1);
        out.writeByte(0);
        out.write(text);
    }

    /**
     * Writes each row (a list of TdsParam in table column order) through one TdsBcpRowWriter:
     * datapages/datarows-locked tables (lock scheme > 0) in writeParamsRow's format, the others
     * in writeRow's. Without bcp the bulk copy ends: the stream is flushed. Returns the rows sent.
     */
    public int prepareAndSendBCP(SybBCP bcp, ArrayList rows) throws SQLException, IOException {
        if (bcp == null) {
            out.flush();
            return 0;
        }
        TdsBcpRowWriter writer = new TdsBcpRowWriter(bcp, out);
        for (Object row : rows) {
            if (bcp.getTableLockScheme() > 0) {
                writer.writeParamsRow(row);
            } else {
                writer.writeRow(row);
            }
        }
        return rows.size();
    }
}
