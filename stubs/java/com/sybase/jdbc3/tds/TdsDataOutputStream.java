package com.sybase.jdbc3.tds;

import com.sybase.jdbc3.jdbc.Convert;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

/*
 * Stand-in for jConnect's com.sybase.jdbc3.tds.TdsDataOutputStream, the stream of a TDS
 * connection: the members TdsBcpRowWriter calls. Numbers are written little-endian, the byte
 * order in which FreeTDS sends TDS 5.0 bulk rows; text goes through the connection's charset.
 * Values are written by the parameter's _sqlType in the TDS encodings (FreeTDS include/freetds/
 * proto.h): numeric = sign byte and big-endian magnitude, datetime = days since 1900-01-01 and
 * 1/300 s, smalldatetime = days and minutes, date = days, time = 1/300 s.
 */
public class TdsDataOutputStream extends FilterOutputStream {

    private static final LocalDate BASE_DATE = LocalDate.of(1900, 1, 1);

    private final Charset charset;

    public TdsDataOutputStream(OutputStream out, Charset charset) {
        super(out);
        this.charset = charset;
    }

    public void writeByte(int value) throws IOException {
        write(value);
    }

    public void writeShort(int value) throws IOException {
        write(value);
        write(value >> 8);
    }

    public void writeInt(int value) throws IOException {
        writeShort(value);
        writeShort(value >> 16);
    }

    public void writeLong(long value) throws IOException {
        writeInt((int) value);
        writeInt((int) (value >> 32));
    }

    public Charset getCharset() {
        return charset;
    }

    public byte[] stringToByte(String value) {
        return value.getBytes(charset);
    }

    public byte[] toBytes(String value) {
        return stringToByte(value);
    }

    /** Sets info[1] to the number of bytes writeParam writes for the parameter's value. */
    public void dataTypeInfo(TdsParam param, int[] info) throws IOException, SQLException {
        info[1] = encode(param, 0).length;
    }

    /** Writes the parameter's value; info[1] = 4 makes a timestamp a smalldatetime. */
    public void writeParam(TdsParam param, int[] info) throws IOException, SQLException {
        write(encode(param, info[1]));
    }

    private byte[] encode(TdsParam param, int length) throws IOException, SQLException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        TdsDataOutputStream data = new TdsDataOutputStream(bytes, charset);
        Object value = param._inValue;
        if (value == null) {
            return bytes.toByteArray();
        }
        switch (param._sqlType) {
            case Types.BIT:
            case Types.BOOLEAN:
            case Types.TINYINT:
                data.writeByte(Convert.objectToInt(value));
                break;
            case Types.SMALLINT:
                data.writeShort(Convert.objectToInt(value));
                break;
            case Types.INTEGER:
                data.writeInt(Convert.objectToInt(value));
                break;
            case Types.BIGINT:
                data.writeLong(Convert.objectToLong(value));
                break;
            case Types.REAL:
                data.writeInt(Float.floatToIntBits(Convert.objectToFloat(value)));
                break;
            case Types.FLOAT:
            case Types.DOUBLE:
                data.writeLong(Double.doubleToLongBits(Convert.objectToDouble(value)));
                break;
            case Types.NUMERIC:
            case Types.DECIMAL:
                BigDecimal number = Convert.objectToBigDecimal(value).setScale(param._scale, RoundingMode.HALF_UP);
                int size = (BigInteger.TEN.pow(param._precision > 0 ? param._precision : 38).bitLength() + 7) / 8;
                byte[] magnitude = number.unscaledValue().abs().toByteArray();
                data.writeByte(number.signum() < 0 ? 1 : 0);
                for (int i = magnitude.length; i < size; i++) {
                    data.writeByte(0);
                }
                data.write(magnitude, Math.max(0, magnitude.length - size), Math.min(size, magnitude.length));
                break;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                LocalDateTime time = new Timestamp(((java.util.Date) value).getTime()).toLocalDateTime();
                int days = (int) ChronoUnit.DAYS.between(BASE_DATE, time.toLocalDate());
                if (param._sqlType == Types.TIMESTAMP && length == 4) {
                    data.writeShort(days);
                    data.writeShort(time.toLocalTime().toSecondOfDay() / 60);
                    break;
                }
                if (param._sqlType != Types.TIME) {
                    data.writeInt(days);
                }
                if (param._sqlType != Types.DATE) {
                    data.writeInt((int) Math.round(time.toLocalTime().toNanoOfDay() * 3 / 1e7));
                }
                break;
            default:
                // an empty string goes as one blank, as TdsBcpRowWriter counts it
                data.write(value instanceof byte[] ? (byte[]) value
                        : stringToByte(value.toString().isEmpty() ? " " : value.toString()));
                break;
        }
        return bytes.toByteArray();
    }
}
