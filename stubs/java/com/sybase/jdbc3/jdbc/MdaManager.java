package com.sybase.jdbc3.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/*
 * Stand-in for the jConnect metadata-accessor lookup that SybBCP gets from SybConnection.getMDA()
 * (its class name is not known here). Adaptive Server keeps the accessor queries on the server;
 * this one, BULK_INSERT, is written for H2's INFORMATION_SCHEMA and describes a table's columns
 * as the server would: parameters 1 = table, 2 = owner (NULL: any), 3 = database; result set 1 =
 * column count and database, result set 2 = one row per column with the TDS type code (FreeTDS
 * include/freetds/proto.h; the nullable type for a nullable column), length, usertype 34/35 for
 * the H2 domains UNICHAR/UNIVARCHAR, identity, page size, and lock scheme 1 (datapages/datarows,
 * the H2 table comment) or 0 (allpages).
 */
public class MdaManager {

    private static final String WHERE = " where upper(c.TABLE_NAME) = upper(?1)"
            + " and c.TABLE_SCHEMA = coalesce(?2, c.TABLE_SCHEMA) and upper(c.TABLE_CATALOG) = upper(?3)";

    private static final String[] BULK_INSERT = {
        "select count(*), database() from INFORMATION_SCHEMA.COLUMNS c" + WHERE,
        "select c.ORDINAL_POSITION COLID, c.COLUMN_NAME,"
            + " case c.IS_NULLABLE when 'YES' then m.N else m.F end DATA_TYPE,"
            + " case c.DOMAIN_NAME when 'UNICHAR' then 34 when 'UNIVARCHAR' then 35 else 0 end USERTYPE,"
            + " case c.IS_NULLABLE when 'YES' then 1 else 0 end NULLABLE,"
            + " coalesce(m.LEN, c.CHARACTER_MAXIMUM_LENGTH, 1 + ceiling(c.NUMERIC_PRECISION * log(10) / log(2) / 8)) COLUMN_SIZE,"
            + " coalesce(c.NUMERIC_PRECISION, 0) \"PRECISION\", coalesce(c.NUMERIC_SCALE, 0) SCALE,"
            + " c.COLUMN_DEFAULT COLUMN_DEF, case c.IS_IDENTITY when 'YES' then 1 else 0 end IDENTITY_COL,"
            + " case when lower(t.REMARKS) in ('datapages', 'datarows') then 1 else 0 end TABLE_LOCK_SCHEME,"
            + " 2048 PAGESIZE"
            + " from INFORMATION_SCHEMA.COLUMNS c join INFORMATION_SCHEMA.TABLES t on t.TABLE_CATALOG = c.TABLE_CATALOG"
            + " and t.TABLE_SCHEMA = c.TABLE_SCHEMA and t.TABLE_NAME = c.TABLE_NAME"
            + " left join (values ('TINYINT', 48, 38, 1), ('SMALLINT', 52, 38, 2), ('INTEGER', 56, 38, 4),"
            + " ('BIGINT', 191, 38, 8), ('BOOLEAN', 50, 50, 1), ('REAL', 59, 109, 4), ('DOUBLE PRECISION', 62, 109, 8),"
            + " ('NUMERIC', 63, 108, null), ('DECIMAL', 55, 106, null), ('CHARACTER', 47, 39, null),"
            + " ('CHARACTER VARYING', 39, 39, null), ('BINARY', 45, 37, null), ('BINARY VARYING', 37, 37, null),"
            + " ('DATE', 49, 123, 4), ('TIME', 51, 147, 4), ('TIMESTAMP', 61, 111, 8),"
            + " ('CHARACTER LARGE OBJECT', 35, 35, 16), ('BINARY LARGE OBJECT', 34, 34, 16)) m(H2TYPE, F, N, LEN)"
            + " on m.H2TYPE = case c.DECLARED_DATA_TYPE when 'DECIMAL' then 'DECIMAL' else c.DATA_TYPE end"
            + WHERE + " order by c.ORDINAL_POSITION"
    };

    private final Connection conn;

    MdaManager(Connection conn) {
        this.conn = conn;
    }

    PreparedStatement getMetaDataAccessor(String name, ProtocolContext context) throws SQLException {
        // Only BULK_INSERT exists in this stub; any other accessor name throws.
        if (!name.equals("BULK_INSERT")) {
            throw new SQLException("no metadata accessor " + name);
        }
        return (PreparedStatement) SybConnection.Batch.proxy(PreparedStatement.class, conn, null, BULK_INSERT);
    }
}
