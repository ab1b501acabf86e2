package com.sybase.jdbc3.jdbc;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sybase.jdbc3.tds.TdsDataOutputStream;
import com.sybase.jdbc3.tds.TdsInputStreamIOException;
import com.sybase.jdbc3.tds.TdsParam;
import com.sybase.jdbc3.tds.TdsProtocol;

/**
 * Bulk copy through SybBCP and TdsBcpRowWriter, with H2 in place of the server. The expected rows
 * follow the TDS 5.0 bulk-row layout as FreeTDS builds it (src/tds/bulk.c, tds5_send_record):
 * allpages-locked: [length] [var. columns] [0] fixed columns [length] variable data, then the
 * offset count, the adjust table and the one-byte offsets, last first; datarows-locked: [length]
 * [4 blank bytes] [var. columns] [0] fixed columns [length] variable data, two-byte offsets, last
 * first. Numbers are little-endian.
 */
public class SybBCPTest {

    private static final String BEGIN = " insert bulk PUBS..t with nodescribe, arrayinsert";
    private static final String END = " insert bulk PUBS..t with  arrayinsert,nodescribe";
    private static final String TABLE = "create table t (id int not null, name varchar(10), code char(5) not null,"
            + " price numeric(10,2), made timestamp not null)";
    private static final Timestamp MADE = Timestamp.valueOf("2024-01-02 03:04:05");

    private Connection h2;
    private final ByteArrayOutputStream wire = new ByteArrayOutputStream();

    @Before
    public void open() throws SQLException {
        h2 = DriverManager.getConnection("jdbc:h2:mem:pubs");
    }

    @After
    public void close() throws SQLException {
        h2.close();
    }

    /** Creates the table, reads its metadata and registers each column, as the driver does first. */
    private SybBCP bcp(String query, String... ddl) throws SQLException {
        for (String sql : ddl) {
            h2.createStatement().execute(sql);
        }
        SybConnection conn = new SybConnection(h2, new TdsProtocol(new TdsDataOutputStream(wire, ISO_8859_1)));
        SybBCP bcp = new SybBCP(new SybPreparedStatement(conn, query));
        for (int k = 0; k < bcp.getColumnCount(); k++) {
            bcp.getColumnMetaDataAll(k * bcp.getIntCol_arraysize(), k * bcp.getStrCol_arraysize());
            bcp.setColumnIdList(k);
            bcp.setValues();
        }
        return bcp;
    }

    /** One row, values in table column order, typed as the JDBC setters type them. */
    private static ArrayList<TdsParam> row(Object... values) {
        ArrayList<TdsParam> row = new ArrayList<TdsParam>();
        for (Object value : values) {
            TdsParam param = new TdsParam();
            param._inValue = value;
            param._sqlType = value instanceof Integer ? Types.INTEGER : value instanceof BigDecimal ? Types.NUMERIC
                    : value instanceof Double ? Types.DOUBLE : value instanceof Timestamp ? Types.TIMESTAMP
                    : value instanceof String ? Types.VARCHAR : Types.LONGVARBINARY;
            row.add(param);
        }
        return row;
    }

    private int send(SybBCP bcp, ArrayList<TdsParam> row) throws Exception {
        return bcp.bcpSendRow(new ArrayList<Object>(Collections.singletonList(row)));
    }

    /** What went out between the two insert bulk requests, as hex. */
    private String rows() {
        String text = new String(wire.toByteArray(), ISO_8859_1);
        assertEquals(BEGIN, text.substring(6, 6 + BEGIN.length()));
        assertTrue(text.endsWith(END));
        StringBuilder hex = new StringBuilder();
        for (char c : text.substring(6 + BEGIN.length(), text.length() - 6 - END.length()).toCharArray()) {
            hex.append(String.format(" %02x", (int) c));
        }
        return hex.substring(1);
    }

    private static String times(int n, String text) {
        return new String(new char[n]).replace("\0", text);
    }

    @Test
    public void bulkInsertWritesAllpagesRows() throws Exception {
        SybBCP bcp = bcp("insert into t (id, name, code, price, made) values (?, ?, ?, ?, ?)", TABLE);
        ArrayList<Object> rows = new ArrayList<Object>();
        rows.add(row(258, "abc", "xy", new BigDecimal("-5.25"), MADE));
        rows.add(row(7, null, "abcdefg", 12.5, Timestamp.valueOf("1999-12-31 23:59:59")));

        assertEquals(2, bcp.bcpSendRow(rows));
        // fixed: int, char(5) padded with blanks or cut, datetime = days since 1900 and 1/300 s;
        // variable: varchar, numeric(10,2) = sign and 5 bytes; a NULL takes no bytes
        assertEquals("22 00 02 00 02 01 00 00 78 79 20 20 20 eb b0 00 00 5c 8f 32 00 22 00 61 62 63"
                + " 01 00 00 00 02 0d 03 1e 18 15"
                + " 1f 00 02 00 07 00 00 00 61 62 63 64 65 ab 8e 00 00 d4 80 8b 01 1f 00 00 00 00 00 04 e2"
                + " 03 1b 15 15", rows());
    }

    @Test
    public void datarowsTableGetsTheDataOnlyLockedLayout() throws Exception {
        SybBCP bcp = bcp("insert into t values (?, ?, ?, ?, ?)", TABLE, "comment on table t is 'datarows'");

        send(bcp, row(258, "abcdefghijkl", "xy", new BigDecimal("-5.25"), MADE));
        // the varchar(10) value is cut to 10 bytes
        assertEquals("2d 00 00 00 00 00 02 00 02 01 00 00 78 79 20 20 20 eb b0 00 00 5c 8f 32 00 2d 00"
                + " 61 62 63 64 65 66 67 68 69 6a 01 00 00 00 02 0d 23 00 19 00", rows());
    }

    @Test
    public void offsetsPastTheFirst256BytesGetAnAdjustTable() throws Exception {
        SybBCP bcp = bcp("insert into t (n, a, b, c) values (?, ?, ?, ?)",
                "create table t (n int not null, a varchar(300), b varchar(300), c varchar(10))");

        send(bcp, row(1, times(290, "x"), times(280, "y"), "abc"));
        // offsets 8, 298, 578, 581: low bytes, and per 256-byte step the number of offsets below it
        assertEquals("4c 02 03 00 01 00 00 00 4c 02 " + times(290, "78 ") + times(280, "79 ")
                + "61 62 63 04 03 02 45 42 2a 08", rows());
    }

    @Test
    public void textGoesAfterTheRowAndAFailingStreamIsReported() throws Exception {
        SybBCP bcp = bcp("insert into t (doc, n) values (?, ?)", "create table t (doc clob, n int not null)");

        send(bcp, row("hello", 5));
        // 16-byte text pointer in the row; after it: 0, type 35, 0xff, pointer offset, length, text
        assertEquals("1b 00 01 00 05 00 00 00 1b 00 " + times(16, "00 ") + "02 18 08 00 00 23 ff 08 00 05 00 00 00"
                + " 68 65 6c 6c 6f", rows());

        ArrayList<TdsParam> row = row(new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("disk gone");
            }
        }, 5);
        row.get(0)._scale = 4;
        try {
            send(bcp, row);
            fail();
        } catch (TdsInputStreamIOException e) {
            assertTrue(e.getMessage().contains("disk gone"));
        }
    }

    @Test
    public void textStreamLongerThanOneBufferIsSentWhole() throws Exception {
        SybBCP bcp = bcp("insert into t (doc, n) values (?, ?)", "create table t (doc clob, n int not null)");
        String doc = times(2000, "a") + times(1000, "b");

        ArrayList<TdsParam> row = row(new ByteArrayInputStream(doc.getBytes(ISO_8859_1)), 5);
        row.get(0)._scale = -1;
        send(bcp, row);
        // length 3000 (b8 0b 00 00), then all of the text
        assertTrue(new String(wire.toByteArray(), ISO_8859_1).contains("\u00b8\u000b\u0000\u0000" + doc));
    }

    @Test
    public void columnListPlacesValuesAndOtherColumnsGetTheirDefaults() throws Exception {
        SybBCP bcp = bcp("insert into t (code, id) values (?, ?)", "create table t (id int generated by default"
                + " as identity, s varchar(10) default 'x y', n int default -1, m timestamp default localtimestamp,"
                + " code char(3) not null)");
        ArrayList<TdsParam> row = row(new Object[5]);
        row.set(bcp.getId(0), row("abc").get(0));
        row.set(bcp.getId(1), row(5).get(0));
        for (int k = 1; k <= 3; k++) {
            bcp.getColumnMetaDataAll(k * bcp.getIntCol_arraysize(), k * bcp.getStrCol_arraysize());
            bcp.findDefaults(row.get(k), k);
        }

        assertEquals("abc", row.get(4)._inValue);
        assertEquals(5, row.get(0)._inValue);
        // a quoted default loses its quotes; the others come from one select batch on the server
        assertEquals("x y", row.get(1)._inValue);
        assertEquals(-1, row.get(2)._inValue);
        assertTrue(row.get(3)._inValue instanceof DateObject);
        assertEquals(Types.TIMESTAMP, row.get(3)._sqlType);

        send(bcp, row);
        String text = new String(wire.toByteArray(), ISO_8859_1);
        assertTrue(text.contains("set identity_insert PUBS..t on " + BEGIN));
        assertTrue(text.endsWith("set identity_insert PUBS..t off" + END));
    }

    @Test
    public void unknownTableHasNoColumns() throws Exception {
        assertEquals(0, bcp("insert into nosuch values (?)").getColumnCount());
    }

    @Test
    public void lastTextColumnOfADatarowsTableIsReported() throws Exception {
        assertTrue(bcp("insert into t values (?, ?)", "create table t (n int not null, doc clob)",
                "comment on table t is 'datarows'").isLastColumnText());
    }
}
