/*
 * Encodes one bulk-copy row per call onto a TDS data stream, taking column values from a list of
 * TdsParam objects and the column layout from SybBCP. SybBCP holds a current column, which
 * getColumnMetaDataAll must select before any type, length or null marker is read. writeRow and
 * writeParamsRow each first run a sizing pass that totals the variable data and records offsets in
 * a RowLayout. They then write a header, the fixed columns and the variable columns, and finish
 * with either the text/image data or the offset table. Each write pass sets the list entries it
 * has written to null, so later passes skip them.
 */
package com.sybase.jdbc3.tds;

import com.sybase.jdbc3.jdbc.Convert;
import com.sybase.jdbc3.jdbc.Param;
import com.sybase.jdbc3.jdbc.SybBCP;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

/**
 * Each call to writeRow or writeParamsRow handles one row. It resets textColumnCount and builds a
 * fresh layout, so one instance can write many rows for the same SybBCP and stream.
 */
public class TdsBcpRowWriter extends Token {

    /**
     * Holds the offsets and text pointer values of the row being written. The sizing pass creates
     * it and the row writers set it back to null, so it is only valid inside one writeRow or
     * writeParamsRow call.
     */
    private RowLayout layout = null;
    private SybBCP bcp = null;
    private TdsDataOutputStream out = null;
    /**
     * Read once at construction. The write loops index the parameter list from 0 up to this value,
     * so every list passed in must have at least this many entries.
     */
    private int columnCount = -1;

    /**
     * Offsets in the writeRow format go out as single bytes. They are therefore reduced modulo
     * 256, and each 256-byte boundary crossed is recorded separately in the layout's boundary
     * table.
     */
    private final int chunkSize = (1 << 8);

    /**
     * Counts the text values with data found by prepareParamLength. It is reset at the start of
     * each row, and when it is nonzero the row is routed through writeTextImageColumns.
     */
    private int textColumnCount = 0;

    /**
     * Set when a column is sized while the table lock scheme is positive; trimTrailingZeroColumns
     * uses it to keep a lone variable column. No method here resets it, so once set it stays set
     * for later rows.
     */
    private boolean tableLocked = false;

    /**
     * The last 256-byte segment for which a boundary entry was recorded. It persists across the
     * columns of one row and is reset to 0 by the end-offset call in writeColumnOffset.
     */
    private int lastChunkIndex = 0;

    /**
     * When true, the column whose id equals columnCount gets no offset in writeVarColumnOffset. It
     * starts false and no method in this class changes it.
     */
    private boolean lastColumnPending = false;

    /**
     * Caches the column count at this point, so the parameter lists passed later must match the
     * count bcp reported here.
     */
    public TdsBcpRowWriter(SybBCP bcp, TdsDataOutputStream out) {
        this.bcp = bcp;
        this.out = out;
        this.columnCount = this.bcp.getColumnCount();
    }

    /**
     * Returns the bytes a non-null value adds to the variable-data total. It reads currentBytes,
     * so convertParamBytes must already have run for the same column. Types 37 and 225 use the
     * converted byte count, and 225 doubles it (6 bytes count as 12). Type 39 clips the value to
     * the column length and counts only what remains; every other type, text types included, uses
     * the metadata length.
     */
    private int prepareParamLength(Param param)
            throws SQLException, IOException {

        int columnLength = 0;
        int datatype = bcp.getDatatype();

        switch (datatype) {
            case 34:
            case 35:
                // There is no break here: after being counted as text values, these types take the
                // metadata length in the default branch.
                textColumnCount++;

            default:
                columnLength = bcp.getColumnLength();

                if (bcp.getTableLockScheme() > 0) {
                    tableLocked = true;
                }
                break;

            case 37:
            case 225:
                if (datatype == 225) {
                    columnLength = currentBytes.length * 2;
                } else {
                    columnLength = currentBytes.length;
                }
                if (bcp.getTableLockScheme() > 0) {
                    tableLocked = true;
                }
                break;

            case 39:
                columnLength = bcp.getColumnLength();

                int paramLength = currentBytes.length;

                // A 12-byte value in a 10-byte column is cut to 10 bytes and the stored value is
                // replaced, so the later write sends the same bytes that were counted here.
                if (paramLength > columnLength) {
                    byte[] truncatedBytes = new byte[columnLength];
                    System.arraycopy(currentBytes, 0, truncatedBytes,
                            0, columnLength);

                    // Update appropriate param data buffer with truncated
                    // bytes.
                    if (param._inValue instanceof String) {
                        // Decoding with the stream's charset keeps the String form consistent with
                        // the cut bytes. Values that are neither String nor byte[] keep their full
                        // content, although only the clipped length is counted.
                        param._inValue = new String(truncatedBytes,
                                out.getCharset());
                    } else if (param._inValue instanceof byte[]) {
                        param._inValue = truncatedBytes;
                    }

                    paramLength = truncatedBytes.length;
                }

                columnLength = paramLength;

                if (bcp.getTableLockScheme() > 0) {
                    tableLocked = true;
                }
                break;
        }
        return columnLength;
    }

    /**
     * Sizing pass for writeRow. The running offset starts after the fixed columns and two 2-byte
     * counts. Each variable or nullable column gets the current offset through writeColumnOffset
     * and then advances it by its encoded length; an end offset follows the last column. The
     * boundary table gets maxRowLength/256+1 slots, e.g. 3 for a 600-byte maximum row. Returns the
     * sum of the prepareParamLength results.
     */
    private int writeVariableColumns(ArrayList params)
            throws SQLException, IOException {

        int tdsParamsBytes = 0;
        int columnLength;

        int colCount = bcp.getColumnCount();
        int varLengthCount = bcp.getNumberVarColumns();

        columnLength = bcp.getFixedColumnLengthTotal();

        int maxRowLength = bcp.getMaxRowLength();

        int arraySize = maxRowLength / chunkSize + 1;

        layout = new RowLayout(varLengthCount, arraySize);

        columnLength += 2; // column count
        columnLength += 2; // for varcol count

        TdsParam param;
        int index = 0;
        for (int colIndex = 0; colIndex < colCount; colIndex++) {

            param = (TdsParam) params.get(colIndex);

            // Selects this column in bcp. getDatatype, isColumnNull and the length getters below
            // all read the selected column, so this call must come first.
            bcp.getColumnMetaDataAll(
                    colIndex * bcp.getIntCol_arraysize(),
                    colIndex * bcp.getStrCol_arraysize());

            int datatype = bcp.getDatatype();

            // Sets currentBytes for prepareParamLength and may turn an empty value into null,
            // which is why the null check below has to follow it.
            convertParamBytes(param);

            if (bcp.isColumnNull() == 1 ||
                    bcp.getNullableDatatype(datatype)) {

                // A 1-based variable column number. It is stored in the boundary table when this
                // column's offset crosses a 256-byte boundary, so no stored entry is ever 0.
                index++;
                if (param._inValue != null) {
                    tdsParamsBytes += prepareParamLength(param);
                }
                columnLength += writeColumnOffset(params, columnLength,
                        colIndex, false, index);
            }
        }
        // The extra number is for the end offset that follows the last variable column.
        index++;
        columnLength += writeColumnOffset(null, columnLength,
                0, true, index);
        // Clears the per-column buffer so its bytes do not carry over into the write pass or the
        // next row.
        currentBytes = null;

        return tdsParamsBytes;
    }

    /**
     * Bytes of the current column's character or binary value, set by convertParamBytes.
     * prepareParamLength and the type 47 branch of writeFixedColumns read it, and it is only
     * meaningful for the column converted most recently.
     */
    private byte[] currentBytes = null;

    // converts the parameter value to the bytes sent for character and
    // binary columns
    private byte[] convertParamBytes(TdsParam param)
            throws SQLException, IOException {

        if (param._inValue == null) {
            return currentBytes;
        }

        int datatype = bcp.getDatatype();
        int paramLength = 0;

        switch (datatype) {
            case 34:
            case 35:
            case 37:
            case 39:
            case 45:
            case 47:
            case 225:

                if (param._inValue instanceof String) {
                    // unichar usertypes are sent as unicode bytes
                    if ( (bcp.getUsertype() == 34) ||
                         (bcp.getUsertype() == 35) ) {
                            param._parameterAsAString = (String)param._inValue;
                            param._cvtString = param.stringToUnicodeBytes(
                                param._parameterAsAString);
                            param._inValue = param._cvtString;
                            param._sqlType = Types.LONGVARBINARY;
                            param._parameterHoldsUnicharData = true;
                            currentBytes = (byte[]) param._inValue;
                            if (currentBytes.length == 0) {
                                // An empty unichar string is sent as a fixed two-byte value
                                // instead of zero bytes, which keeps the column non-null.
                                currentBytes = new byte[2];
                                currentBytes[0] = 0;
                                currentBytes[1] = 32;
                                param._inValue = currentBytes;
                            }
                    }
                    else {
                        currentBytes = out.stringToByte(
                                param._inValue.toString());
                        if (currentBytes.length == 0) {
                            // set non-null parameter for empty char or varchar
                            // datatype
                            currentBytes = new byte[1];
                            currentBytes[0] = (byte) ' ';
                        }
                    }
                }
                else if (param._inValue instanceof byte[]) {
                    currentBytes = (byte[])param._inValue;
                }
                else if (param._inValue instanceof InputStream) {

                    InputStream stream = (InputStream) param._inValue;
                    int streamLength;
                    // A _scale of -1 means no length was given, so the stream's available() count
                    // is used. No data is read here; only a buffer of at most 2048 bytes is sized,
                    // so a 5000-byte stream counts as 2048 bytes.
                    if (param._scale == -1) {
                        streamLength = stream.available();
                    } else {
                        streamLength = param._scale;
                    }

                    int byteBuffSize = streamLength < 2048
                            ? streamLength : 2048;
                    currentBytes = new byte[byteBuffSize];
                }
                // A zero-length array or stream buffer makes the column count as null for the rest
                // of the row.
                if (currentBytes.length == 0) {
                        param._inValue = null;
                }
                break;

            default:
                break;
        }
        return currentBytes;
    }

    /**
     * Marks slot textIndex as holding data, but only when the row has more than one variable
     * column and bcp._lastColumn is one of the listed types. The type tested is the one saved in
     * _lastColumn, not the current column's type, so every column of the row follows the same
     * rule.
     */
    private int[] markTextColumn(int[] textVarColumns, int textIndex,
                                 int numberVarColumns) {

        int columnType = bcp._lastColumn;
        if (numberVarColumns <= 1) {
            return textVarColumns;
        }

        switch (columnType) {
            case 34:
            case 35:
            case 37:
            case 38:
            case 39:
            case 106:
            case 108:
            case 109:
            case 110:
            case 111:
            case 123:
            case 147:
                textVarColumns[textIndex] = 1;
        }

        return textVarColumns;

    }

    /**
     * Advances the slot index under exactly the conditions markTextColumn uses. It is also called
     * for null values, so each slot lines up with one variable column whether or not that column
     * had data.
     */
    private int countTextColumn(int textIndex, int numberVarColumns) {

        int columnType = bcp._lastColumn;
        if (numberVarColumns <= 1) {
            return textIndex;
        }

        switch (columnType) {
            case 34:
            case 35:
            case 37:
            case 38:
            case 39:
            case 106:
            case 108:
            case 109:
            case 110:
            case 111:
            case 123:
            case 147:
                textIndex += 1;
                break;

            default:
                break;
        }
        return textIndex;
    }

    /**
     * Returns null when the row has at most one variable column. Otherwise the first positive type
     * seen is stored in bcp._lastColumn and reused for later rows. A zeroed flag array with one
     * slot per variable column is created only when that type is in the listed set.
     */
    private int[] createTextFlags(int numberVarColumns, int columnType) {

        int[] textVarColumns = null;

        if (numberVarColumns <= 1) {
            return textVarColumns;
        }

        // Once _lastColumn is set it overrides the columnType argument, which is why
        // writeRowVariableData can pass 0 when a type is already stored.
        if (bcp._lastColumn > 0) {
            columnType = bcp._lastColumn;

        } else {
            bcp._lastColumn = columnType;
        }

        switch (columnType) {
            case 34:
            case 35:
            case 37:
            case 38:
            case 39:
            case 106:
            case 108:
            case 109:
            case 110:
            case 111:
            case 123:
            case 147:
                textVarColumns = new int[numberVarColumns];
                break;

            default:
                break;
        }
        return textVarColumns;
    }

    /**
     * Returns how many variable columns to keep. With more than one, trailing slots without data
     * are dropped when _lastColumn is in the listed set: flags 1,0,1,0 over 4 columns keep 3, and
     * all zeros keep 0. With one column or none, the count is kept only for a locked table; an
     * unlocked table then sends no variable columns.
     */
    private int trimTrailingZeroColumns(int[] textVarColumns,
                                        int numberVarColumns) {
        int columnType = bcp._lastColumn;
        int trimColumns = 0;
        if (numberVarColumns <= 1) {

            // a single variable column is only kept for locked tables
            if (!tableLocked) {
                numberVarColumns = 0;
            }
            return numberVarColumns;
        }

        switch (columnType) {
            case 34:
            case 35:
            case 37:
            case 38:
            case 39:
            case 106:
            case 108:
            case 109:
            case 110:
            case 111:
            case 123:
            case 147:

                // Counts from the end and stops at the first column that had data, so empty
                // columns before it keep their offsets.
                for (int i = textVarColumns.length - 1; i >= 0; i--) {
                    if (textVarColumns[i] > 0) break;
                    trimColumns++;
                }
                break;
        }

        return  numberVarColumns - trimColumns;
    }

    /**
     * Sizing pass for writeParamsRow. The running offset starts after a 6-byte header, the fixed
     * columns and a 2-byte count. Each variable or nullable column takes the current offset, which
     * then advances by the column's encoded length: with 10 fixed bytes the first offset is 18,
     * and a 5-byte value moves the next one to 23. Text flags then decide how many trailing
     * offsets are dropped, and the kept count is stored back in bcp. Returns the total of the
     * prepareParamLength values.
     */
    private int writeRowVariableData(ArrayList dataParams)
            throws SQLException, IOException {

        int tdsParamsLength;
        int dataIndex;
        int byteCount;
        int[] textVarColumns = null;
        int textIndex;
        int datatype;

        int numberVarColumns = 0;
        int rowLength;
        TdsParam param;

        tdsParamsLength = 0;
        dataIndex = 0;
        textIndex = 0;

        rowLength = 6; // row header
        rowLength += (bcp.getFixedColumnLengthTotal()); // fixed column length
        rowLength += 2; // also add column count stored with var len cols

        numberVarColumns = bcp.getNumberVarColumns();

        // This layout's boundary table stays null, and the writeParamsRow path only ever writes it
        // with writeColumnOffsets.
        layout = new TdsBcpRowWriter.RowLayout(numberVarColumns);

        // When an earlier row already stored a type, the flag array is built up front instead of
        // on the first value with data.
        if (bcp._lastColumn > 0) {
            textVarColumns = createTextFlags(numberVarColumns, 0);
        }

        for (int colIndex = 0; colIndex < columnCount; colIndex++) {

            // load this column's metadata before reading its type
            bcp.getColumnMetaDataAll(
                    colIndex * bcp.getIntCol_arraysize(),
                    colIndex * bcp.getStrCol_arraysize());

            datatype = bcp.getDatatype();

            param = ((TdsParam) dataParams.get(colIndex));

            convertParamBytes(param);

            if (bcp.isColumnNull() == 1 ||
                bcp.getNullableDatatype(bcp.getDatatype())) {

                int columnOffset;

                if (param._inValue != null) {
                    // Built lazily on the first value with data, using this column's type when no
                    // type has been stored yet.
                    if (textVarColumns == null) {
                        textVarColumns =
                            createTextFlags(numberVarColumns, datatype);
                    }
                    byteCount = prepareParamLength(param);
                    tdsParamsLength += byteCount;
                    textVarColumns =
                        markTextColumn(textVarColumns, textIndex,
                                       numberVarColumns);
                    textIndex = countTextColumn(textIndex, numberVarColumns);
                } else {
                    // A null value still advances the slot index, so its slot stays 0 and can be
                    // trimmed.
                    textIndex = countTextColumn(textIndex, numberVarColumns);
                }

                // The offset is the row length so far. writeVarColumnOffset returns this column's
                // encoded length, which moves the row length to where the next column starts.
                columnOffset = rowLength;
                columnOffset += writeVarColumnOffset(dataParams, colIndex,
                                                     columnOffset);
                rowLength = columnOffset;
            }
        }

        // truncateOffsets compares against bcp's current count, so it must run before
        // setNumberVarColumns changes that count. In the reverse order the counts would match and
        // nothing would be truncated.
        int cols = trimTrailingZeroColumns(textVarColumns, numberVarColumns);
        layout.truncateOffsets(cols);
        bcp.setNumberVarColumns(cols);

        currentBytes = null;

        return tdsParamsLength;
    }

    /**
     * Writes one row in the format with 2-byte offsets. The sizing pass must run first because it
     * fixes the variable column count that the header and the length use. The length is 6 header
     * bytes, 2 more when variable columns exist, the fixed bytes, the variable data and 2 bytes
     * per offset. For example, 10 fixed bytes and two columns holding 7 data bytes give 6+2+10+7+4
     * = 29.
     */
    public void writeParamsRow(Object params)
            throws SQLException, IOException {

        TdsParam param;
        int tdsParamsLength; // total length of all TdsParams combined

        ArrayList tdsParams = (ArrayList) params;
        int entryLength;
        int colCount;
        int columnLength = 0;
        int varLenCount = bcp.getNumberVarColumns();
        columnLength = bcp.getFixedColumnLengthTotal();

        // Reset before sizing because prepareParamLength increments it for each text value with
        // data.
        textColumnCount = 0;
        tdsParamsLength = writeRowVariableData(tdsParams);

        colCount = bcp.getNumberVarColumns();
        entryLength = 6; // row header
        entryLength += colCount == 0 ? 0 : 2; // repeated row length
        entryLength += columnLength; // fixed column length
        entryLength += tdsParamsLength; // variable column length
        entryLength += colCount * 2 ; // send column byte offsets

        out.writeShort(entryLength);  // sendLen
        int statementNum = 0;
        out.writeShort(statementNum);
        int tableId = 0;
        out.writeShort(tableId);
        // This is the variable column count after trimming, not the count read before the sizing
        // pass.
        out.writeShort(colCount);

        if (columnLength > 0) {
            // Writes and nulls every non-nullable fixed column, leaving only variable entries in
            // the list for the steps that follow.
            writeFixedColumns(tdsParams);
        }

        if (colCount > 0) {
            // The row length is written a second time, in front of the variable data.
            out.writeShort(entryLength);
            writeVarLengthParams(tdsParams);
            // With text values present, writeTextImageColumns writes the offsets just before the
            // first text value. Otherwise the offsets follow the variable data directly.
            if (textColumnCount > 0) {
                writeTextImageColumns(tdsParams, 1);
            } else {
                layout.writeColumnOffsets();
            }

        }
        // Undoes the setNumberVarColumns of the sizing pass, so the next row starts from bcp's
        // full count.
        bcp.resetNumberVarColumns();
        layout = null;
        param = null;
    }

    /**
     * Writes one row in the format with 1-byte offsets and a table of 256-byte boundary entries.
     * The length is 2, plus the fixed bytes, plus the following when variable columns exist: 2 for
     * the repeated length, the variable data, one byte per variable column, 2 more, and one byte
     * per boundary entry. With 8 fixed bytes, 2 variable columns, 10 data bytes and no boundary
     * crossed: 2+8+2+10+2+2 = 26.
     */
    public void writeRow(Object params)
            throws SQLException, IOException {

        TdsParam param;
        int tdsParamsLength; // total length of all TdsParams combined

        ArrayList tdsParams = (ArrayList) params;
        int columnLength;
        int entryLength;

        // Read before sizing; unlike writeParamsRow, this format never trims the count.
        int varLenCount = bcp.getNumberVarColumns();

        textColumnCount = 0;
        tdsParamsLength = writeVariableColumns(tdsParams);

        columnLength = bcp.getFixedColumnLengthTotal();

        entryLength = 2; //(send) length
        entryLength += columnLength; // fixed column length
        // row length, variable data, offset count and end offset
        entryLength += (varLenCount == 0) ? 0 : (2 +
                                                     tdsParamsLength +
                                                     varLenCount +
                                                     2);

        if (varLenCount > 0) {
            // Drops unused trailing slots from the boundary table. The count kept is also the
            // number of table bytes writeVarOffsets will send.
            entryLength += layout.compactVarLengths();
        }

        out.writeShort(entryLength);  // sendLen
        // The variable column count goes out as a single byte, followed by a zero byte.
        out.writeByte(varLenCount);
        out.writeByte(0);

        if (columnLength > 0) {
            writeFixedColumns(tdsParams);
        }
        if (varLenCount > 0) {
            out.writeShort(entryLength);
            writeVarLengthParams(tdsParams);
            if (textColumnCount > 0) {
                writeTextImageColumns(tdsParams, 0);
            } else {
                layout.writeVarOffsets();
            }

        }
        param = null;
        layout = null;
        currentBytes = null;
    }

    // write variable-length column data
    private void writeVarLengthParams(ArrayList dataParams)
            throws SQLException, IOException {

        // Writes the variable and nullable columns in column order, skipping entries that earlier
        // passes nulled. Entries of types 34 and 35 stay in the list so writeTextImageColumns can
        // send their data after the offsets. Every other entry written here is nulled.
        TdsParam fixedParam;
        int colLength;
        for (int i = 0; i < columnCount; i++) {
            fixedParam = (TdsParam) dataParams.get(i);
            // columns already written are cleared
            if (fixedParam == null) {
                continue;
            }

            bcp.getColumnMetaDataAll(i * bcp.getIntCol_arraysize(),
                    i * bcp.getStrCol_arraysize());

            int datatype = bcp.getDatatype();

            // Non-nullable columns were already written by writeFixedColumns, so only variable
            // ones are handled here.
            if (!(bcp.isColumnNull() == 1 ||
                  bcp.getNullableDatatype(datatype))) {
                    continue;
            }

            colLength = bcp.getColumnLength();

            switch (datatype) {
                case 110:

                    // adjust for money
                    dataParams.set(i, null);

                    if (fixedParam._inValue != null) {

                        // Money values are scaled to a whole count of ten-thousandths: 12.34
                        // becomes 123400. That is written as an int for length 4 or a long for
                        // length 8. The cast from double drops any further digits toward zero, and
                        // other lengths write nothing.
                        String dataValue = Convert.objectToString(
                                fixedParam._inValue);
                        if (colLength == 4) {
                            //smallmoney
                            int Value = new Integer((int)(new Double
                                                          (dataValue).
                                                          doubleValue() *
                                                          10000)).
                                        intValue();
                            out.writeInt(Value);
                        }
                        else if (colLength == 8) {
                            // money
                            long Value = new Long((long)(new Double
                                                         (dataValue).
                                                         doubleValue() *
                                                         10000)).
                                        longValue();
                            out.writeLong(Value);
                        }
                    }
                    break;

                case 34:
                case 35:

                    if (fixedParam._inValue != null) {

                        // 8-byte placeholder for the text pointer
                        long value = 0;
                        // Two zero longs stand in for the text value within the variable data. The
                        // actual text is sent later by writeTextImageColumns; a null text value
                        // writes nothing here.
                        out.writeLong(value);
                        out.writeLong(value);
                    }
                    break;

                default:
                    dataParams.set(i, null);
                    writeParamValue(fixedParam);
                    break;
            }
        }
    }

    // write text and image column data
    private void writeTextImageColumns(ArrayList dataParams, int no)
            throws SQLException, IOException {

        // Sends the remaining text values after the variable data. The no argument selects the
        // offset format: 0 for writeRow's 1-byte offsets, 1 for writeParamsRow's 2-byte offsets.
        // The offsets are written once, before the first value sent. Each value is preceded by a
        // zero short, the type byte, a byte of 256 minus the 1-based column number (column index 2
        // gives 0xFD), the recorded pointer value and a 4-byte length.
        TdsDataOutputStream out = this.out;
        int index = 0;
        int datatype;
        byte[] textBytes = null;
        // True until the offsets have been written; it is cleared after the first value so they go
        // out only once.
        boolean headerWritten = true;


        for (int i = 0; i < columnCount; i++) {

            TdsParam fixedParam = (TdsParam) dataParams.get(i);
            // skip columns already written and null values
            if (fixedParam == null || fixedParam._inValue == null) {
                continue;
            }

            bcp.getColumnMetaDataAll(i * bcp.getIntCol_arraysize(),
                    i * bcp.getStrCol_arraysize());

            // reset text bytes for this column
            textBytes = null;

            datatype = bcp.getDatatype();

            switch (datatype) {
                case 34:
                case 35:
                    if (fixedParam._inValue instanceof String) {
                        textBytes =
                                out.toBytes(fixedParam._inValue.toString());
                    } else if (fixedParam._inValue instanceof byte[]) {
                        textBytes = (byte[]) fixedParam._inValue;
                    } else if (fixedParam._inValue instanceof InputStream) {
                        InputStream stream = (InputStream) fixedParam._inValue;
                        int streamLength = 0;
                        // Same length rule as convertParamBytes: -1 means use available(),
                        // otherwise _scale is the length.
                        if (fixedParam._scale == -1) {
                            streamLength = stream.available();
                        } else {
                            streamLength = fixedParam._scale;
                        }
                        int byteBuffSize = streamLength < 2048
                                ? streamLength : 2048;
                        byte[] chunk = new byte[byteBuffSize];
                        ByteArrayOutputStream collected = new ByteArrayOutputStream();
                        // Reads chunks of at most 2048 bytes until the expected length is used up
                        // or read returns -1. A 5000-byte length takes reads of 2048, 2048 and
                        // 904, and a stream that ends early yields fewer bytes.
                        while (streamLength > 0) {
                            int piece = 0;
                            piece = (streamLength > byteBuffSize)
                                    ? byteBuffSize : streamLength;
                            try {
                                piece = stream.read(chunk, 0, piece);
                            } catch (IOException e) {
                                // Read failures are rethrown as TdsInputStreamIOException carrying
                                // the original exception's text.
                                throw new TdsInputStreamIOException(e.toString());
                            }
                            if (piece < 0) {
                                break;
                            }

                            collected.write(chunk, 0, piece);
                            streamLength -= piece;
                        }
                        textBytes = collected.toByteArray();

                    }
                    break;
            }

            // text/image columns
            if (textBytes.length == 0) {
                textBytes = new byte[1];
                textBytes[0] = (byte) ' ';
            }

            if (headerWritten) {
                if (no == 0) {
                    layout.writeVarOffsets();
                } else {
                    layout.writeColumnOffsets();
                }
                headerWritten = false;
            }
            // write text pointer set to 0
            out.writeShort(0);
            // write text/image column type
            out.writeByte(datatype);
            //write textptr
            out.writeByte(0x100 - (i + 1));
            // Pointer values are used in the order addTextImage stored them; both walk the columns
            // from first to last.
            int textptr = layout.textImageLengths[index++];
            out.writeShort((short) textptr);
            // write text/image column length
            out.writeInt(textBytes.length);
            out.write(textBytes);
            // clear data buffer cell in params
            dataParams.set(i, null);

        }
        textBytes = null;

    }

    /**
     * Writes the columns that are neither nullable nor marked null, in column order, and nulls
     * each entry so the variable pass skips it. Each value is converted to the column's type first
     * unless bcp reports an identity column. Types 45, 47 and 225 are padded to the full column
     * length. Integer-like identity columns are sent as zeros so the server can generate the
     * value.
     */
    private void writeFixedColumns(ArrayList dataParams)
            throws SQLException, IOException {

        for (int i = 0; i < columnCount; i++) {
            int datatype;
            TdsParam fixedParam = (TdsParam) dataParams.get(i);
            if (fixedParam == null) {
                continue;
            }

            bcp.getColumnMetaDataAll(i * bcp.getIntCol_arraysize(),
                    i * bcp.getStrCol_arraysize());

            datatype = bcp.getDatatype();

            // Any nonzero null marker, or a nullable type, leaves the column for the variable
            // pass.
            if (bcp.isColumnNull() != 0 ||
                bcp.getNullableDatatype(datatype)) {
                continue;
            }

            dataParams.set(i, null);

            int colLength = bcp.getColumnLength();

            // Conversion is skipped whenever getIdentityColumn returns a nonzero value.
            if (bcp.getIdentityColumn() == 0) {
                fixedParam = convertParamType(fixedParam, datatype, colLength);
            }

            byte[] bytes = null;
            switch (datatype) {

                case 45:

                    // Pads with zeros after the written bytes: an 8-byte column holding 5 bytes
                    // gets 3 zero bytes.
                    int bytesSaved1 = writeParamValue(fixedParam);

                    // pad with zero bytes
                    int remainder1 = colLength - bytesSaved1;
                    if (remainder1 > 0) {
                        bytes = new byte[remainder1];
                        for (int index = 0; index < remainder1; index++) {
                            bytes[index] = 0;
                        }
                        out.write(bytes);
                    }
                    break;

                case 47:

                    int bytesSaved;

                    // If conversion yields no bytes, nothing at all is written for this column.
                    currentBytes = convertParamBytes(fixedParam);

                    if (currentBytes != null) {

                        int paramLength = currentBytes.length;

                        // Longer values are cut to the column length first, as in
                        // prepareParamLength, so the padding below is never negative.
                        if (paramLength > colLength) {
                            byte[] truncatedBytes = new byte[colLength];
                            System.arraycopy(currentBytes, 0, truncatedBytes,
                                             0, colLength);

                            // Update appropriate param data buffer with truncated
                            // bytes.
                            if (fixedParam._inValue instanceof String) {
                                fixedParam._inValue = new String(truncatedBytes,
                                                                 out.getCharset());
                            } else if (fixedParam._inValue instanceof byte[]) {
                                fixedParam._inValue = truncatedBytes;
                            }
                            paramLength = truncatedBytes.length;
                        }

                        // Padded with spaces: a 10-byte column holding 4 bytes gets 6 spaces.
                        bytesSaved = writeParamValue(fixedParam);
                        bytesSaved = colLength - bytesSaved;
                        if (bytesSaved > 0) {
                            bytes = new byte[bytesSaved];

                            for (int index = 0; index < bytesSaved; index++) {
                                bytes[index] = ' ';
                            }
                            out.write(bytes);
                        }

                    }
                    break;

                case 60:
                case 122:

                    // Uses the same ten-thousandths scaling as type 110 in writeVarLengthParams,
                    // chosen by the column length of 4 or 8.
                    String dataValue = Convert.objectToString(
                            fixedParam._inValue);

                    if (colLength == 4) {
                        //smallmoney
                        int Value = new Integer((int)(new Double
                                          (dataValue).doubleValue() *
                                          10000)).intValue();
                        out.writeInt(Value);
                    }
                    else if (colLength == 8) {
                        // money
                        long Value = new Long((long)(new Double
                                                     (dataValue).
                                                     doubleValue() *
                                          10000)).longValue();
                        out.writeLong(Value);
                    }
                    break;

                case 48:
                case 52:
                case 56:
                case 63:
                case 65:
                case 66:
                case 67:
                case 191:

                    if (bcp.getIdentityColumn() == 1) {
                        // if server will generate identity value driver must
                        // send zero padded msg.
                        for (int index = 0; index < colLength; index++) {
                            out.writeByte(0);
                         }
                         break;
                    }

                    writeParamValue(fixedParam);
                    break;

                case 225:

                    bytesSaved = writeParamValue(fixedParam);
                    // Padding is counted in 2-byte units: a 10-byte column holding 6 bytes gets 2
                    // shorts of the space character.
                    bytesSaved = (colLength - bytesSaved)/2;
                    for (int index = 0; index < bytesSaved; index++) {
                        out.writeShort(' ');
                    }
                    break;

                default:

                    writeParamValue(fixedParam);
            }
        }
    }

    /**
     * Returns the bytes a column's value takes in the variable data, or 0 for a null value,
     * reading the column currently selected in bcp. It converts the value to the column's type
     * first, so the parameter is changed as a side effect. Types 34, 35, 68, 108 and 110 use the
     * metadata length; type 111 does so only at length 4. Type 225 uses the length of the
     * converted unicode bytes, and the rest let dataTypeInfo compute the length.
     */
    private int getColumnEncodedLength(int columnIndex,
                                       ArrayList dataParams)
            throws SQLException, IOException {

        TdsParam param;
        int entryLength = 0;

        param = (TdsParam) dataParams.get(columnIndex);

        if (param._inValue == null) {
            return 0;
        }

        TdsDataOutputStream out;
        out = this.out;
        int[] bytesSavedData = new int[4];

        int colLength = bcp.getColumnLength();
        int dataType = bcp.getDatatype();

        param = convertParamType(param, dataType, colLength);

        switch (dataType) {

            case 34:
            case 35:
            case 68:
            case 108:
            case 110:
            {
                entryLength = colLength;
            }
            break;
            case 111:
            {
                if (colLength == 4 ) {
                  entryLength = colLength;
                  // Other lengths fall through into the 106 branch, which takes scale and
                  // precision from metadata, and then into the default branch.
                  break;
               }
            }
            case 106:
            {
                param._scale = bcp.getScale();
                param._precision = bcp.getPrecision();
                bytesSavedData[2] = param._precision;
            }
            default:
            {
                // dataTypeInfo fills the array, and its element 1 is taken as the encoded length,
                // the same slot writeParamValue returns.
                out.dataTypeInfo(param,bytesSavedData);
                entryLength = bytesSavedData[1];
                break;
            }
            case 225:
            {
                entryLength = param._cvtString.length;
            }
            break;
        }

        return entryLength;
    }

    private int writeVarColumnOffset(ArrayList dataParams,
                                     int columnIndex,
                                     int columnOffset)
            throws SQLException, IOException {

        // Records one column's offset for the writeParamsRow format and returns its encoded
        // length. A column without data keeps its position but gets bit 0x2000 set in the offset,
        // so 23 becomes 8215.
        int datatype = bcp.getDatatype();
        int entryLength = getColumnEncodedLength(columnIndex, dataParams);

        // flag columns that carry no data
        if (entryLength == 0) {
            columnOffset |= 0x2000;
        }

        // The offset is skipped only for the column whose id equals columnCount while
        // lastColumnPending is true.
        if (bcp.getColumnId() != columnCount || !lastColumnPending) {

            layout.addTextImage(columnOffset, datatype, entryLength, false);

        }
        return entryLength;
    }

    // offsets are stored modulo chunkSize; each chunk boundary crossed
    // records the variable column index in the layout
    private int writeColumnOffset(ArrayList dataParams, int
                                  columnOffset, int byteOffset,
                                  boolean lastCol, int
                                  varLengthIndex)
       throws SQLException, IOException {

       // Records one offset for the writeRow format and returns the column's encoded length, or 0
       // for the end offset. Offsets of 256 or more are stored modulo 256. Each boundary crossed
       // since the last recorded one adds the 1-based column number to the boundary table: offset
       // 530 after segment 0 stores 18 and adds the number twice.
       int entryLength = 0;
       int datatype = 0;
       int textImageLength = 0;

       datatype = bcp.getDatatype();

       if (lastCol) {

           int segment = columnOffset / chunkSize;
           if (segment > 0) {
               layout.addVarOffset(columnOffset % chunkSize);
               if (segment != lastChunkIndex) {
                   int diff = segment - lastChunkIndex;
                   lastChunkIndex = segment;
                   do {
                       layout.addVarLength(varLengthIndex);
                   } while (--diff > 0);
               }
           } else {
               layout.addVarOffset(columnOffset);
           }
           // The end offset is the last call of a row, so the next row counts its boundaries again
           // from segment 0.
           lastChunkIndex = 0;

       } else {
           entryLength = getColumnEncodedLength(byteOffset, dataParams);
           int segment = columnOffset / chunkSize;
           if (segment > 0) {
               // A text value with data passes its full, unreduced offset. Because adjustLength is
               // true, addTextImage stores that offset as the pointer value rather than the
               // reduced one.
               if (entryLength > 0) {
                   textImageLength = columnOffset;
               }
               layout.addTextImage(columnOffset % chunkSize, datatype, textImageLength, true);
               if (segment != lastChunkIndex) {
                   int diff = segment - lastChunkIndex;
                   lastChunkIndex = segment;
                   do {
                       layout.addVarLength(varLengthIndex);
                   } while (--diff > 0);
               }
           } else {
               // Below 256 no reduction is needed, so the same offset serves as both the stored
               // offset and a text pointer value.
               if (entryLength > 0) {
                   textImageLength = columnOffset;
               }
               layout.addTextImage(columnOffset, datatype, textImageLength, false);
           }
       }

       return entryLength;
   }



    /**
     * Writes one value through writeParam and returns the byte count held in element 1 of the info
     * array; a null value writes nothing and returns 0. dataTypeInfo fills the array first. For
     * the listed types, element 1 is then overridden with the metadata column length, or scale and
     * precision are copied from metadata into both the parameter and the array. Callers use the
     * returned count to work out padding.
     */
    private int writeParamValue(TdsParam param)
            throws IOException, SQLException {

        int scale = 0;
        int precision = 0;
        int colLength;

        int datatype = bcp.getDatatype();
        TdsDataOutputStream out;
        out = this.out;
        int[] bytesSavedData = new int[4];

        if (param._inValue != null) {

            out.dataTypeInfo(param, bytesSavedData);

            colLength = bcp.getColumnLength();

            switch (datatype) {
                // use the column length from the metadata as the saved length
                case 50:
                case 58:
                case 59:
                case 62:
                case 111:
                {
                    bytesSavedData[1] = colLength;
                }
                break;

                case 55:
                case 106:
                {
                    scale = param._scale = bcp.getScale();
                    precision = param._precision = bcp.getPrecision();
                    bytesSavedData[2] = precision;
                }
                break;

                case 63:
                case 108:
                {
                    precision = param._precision =
                        bcp.getPrecision();
                    scale = param._scale = bcp.getScale();
                    bytesSavedData[2] = precision;
                    bytesSavedData[3] = scale;
                    bytesSavedData[1] = colLength;
                }
                break;

                case 67:
                case 68:
                {
                    // Only the 8-byte form takes precision and scale from metadata; other lengths
                    // keep what dataTypeInfo produced.
                    if (colLength == 8) {
                        precision = param._precision =
                            bcp.getPrecision();
                        scale = param._scale = bcp.getScale();
                        bytesSavedData[2] = precision;
                        bytesSavedData[3] = scale;
                        bytesSavedData[1] = colLength;
                    }
                }
                break;
            }
            out.writeParam(param, bytesSavedData);
        }

        return bytesSavedData[1];
    }

    /**
     * Returns the same parameter, changed in place so its value matches the column's type; if
     * bcp's SQL type already equals the parameter's, nothing changes. Most branches convert
     * through Convert and copy bcp's SQL type. The unsigned branches set SMALLINT, INTEGER or
     * NUMERIC instead. Lengths not listed in the length switches leave the value as it is.
     */
    private TdsParam convertParamType(TdsParam param, int datatype,
                                      int colLength)
            throws SQLException {

        int paramSqlType = bcp.getSQLType();

        // Check if param type matches bcp column type, and if not convert
        // for incompatible data types.
        if (paramSqlType == param._sqlType)
            return param;

        switch (datatype) {
            case 37:
                break;

            case 38:
            // Length 2 or 4 converts to int and length 8 to long; any other length leaves both the
            // value and _sqlType unchanged.
            switch (colLength) {
                case 2:
                case 4:
                    // convert to Integer Type
                    param._inValue = Convert.objectToInt(param._inValue);
                    param._sqlType = paramSqlType;
                    break;

                case 8:

                // convert to Long Type
                param._inValue = Convert.objectToLong(param._inValue);
                param._sqlType = paramSqlType;
                break;
            }
            break;

            case 39:
            case 47:
            case 175:
                // convert to String Type, except for unichar usertypes
                if (bcp.getUsertype() == 34 ||
                    bcp.getUsertype() == 35) {
                    break;
                }

                // Only String values are touched, so other values keep both their type and
                // _sqlType.
                if (param._inValue instanceof String) {
                    param._inValue = Convert.objectToString(param._inValue);
                    param._sqlType = paramSqlType;
                }
                break;

            case 45:

                // convert to byte array
                param._inValue = Convert.objectToBytes(param._inValue);
                param._sqlType = paramSqlType;
                break;

            case 48:
            case 52:
            case 56:

                // convert to Integer Types
                param._inValue = Convert.objectToInt(param._inValue);
                param._sqlType = paramSqlType;
                break;

            case 50:

                // convert to Boolean
                param._inValue = Convert.objectToBoolean(param._inValue);
                param._sqlType = paramSqlType;
                break;

            case 55:
            case 60:
            case 63:
            case 106:
            case 108:
            case 110:
            case 122:

                // convert to BigDecimal Type
                param._inValue = Convert.objectToBigDecimal(param._inValue);
                param._sqlType = paramSqlType;
                break;

            case 59:

                // convert to Float Type
                param._inValue = Convert.objectToFloat(param._inValue);
                param._sqlType = paramSqlType;
                break;

            case 62:

                // convert to Double Type
                param._inValue = Convert.objectToDouble(param._inValue);
                param._sqlType = paramSqlType;
                break;

            case 65:

                // convert to USmallInt Type
                param._inValue = Convert.objectToUSmallInt(param._inValue);
                param._sqlType = Types.SMALLINT;
                break;

            case 66:

                // convert to UInt Type
                param._inValue = Convert.objectToUInt(param._inValue);
                param._sqlType = Types.INTEGER;
                break;

            case 67:

                // convert to UBigInt Type
                param._inValue = Convert.objectToUBigInt(param._inValue);
                param._sqlType = Types.NUMERIC;
                break;

            case 68:
                switch (colLength) {

                    case 2:

                        // convert to Unsigned SmallInt Type
                        param._inValue =
                                Convert.objectToUSmallInt(param._inValue);
                        param._sqlType = Types.SMALLINT;
                        break;

                    case 4:

                        // convert to UInt Type
                        param._inValue =
                                Convert.objectToUInt(param._inValue);
                        param._sqlType = Types.INTEGER;
                        break;

                    case 8:

                        // convert to UBigInt Type
                        param._inValue =
                                Convert.objectToUBigInt(param._inValue);
                        param._sqlType = Types.NUMERIC;
                        break;
                }
                break;

            case 109:
            switch (colLength) {
                case 4:
                    param._inValue = Convert.objectToFloat(param._inValue);
                    param._sqlType = paramSqlType;
                    break;
                case 8:
                    param._inValue = Convert.objectToDouble(param._inValue);
                    param._sqlType = paramSqlType;
                    break;
            }
            break;

            case 191:

                // convert to Long Type
                param._inValue = Convert.objectToLong(param._inValue);
                param._sqlType = paramSqlType;
                break;

            case 225:

                // The original string is saved only on the first conversion, which requires
                // _inValue to be a String. Later calls convert from the saved string, since
                // _inValue then holds bytes.
                if (param._cvtString == null) {
                    param._parameterAsAString = (String)param._inValue;
                    param._sqlType = paramSqlType;
                }

                // need to convert string to byte data
                param._cvtString =
                    param.stringToUnicodeBytes(param._parameterAsAString);
                param._inValue = param._cvtString;
                param._parameterHoldsUnicharData = true;

                break;

            default:

                // otherwise do a straight copy and hope for the best.
                param._sqlType = paramSqlType;
                break;
        }
        return param;
    }

    // collects the column offsets and text/image pointers of one row
    private class RowLayout {

        /**
         * Offsets kept in column order; both writers emit them from last to first.
         */
        private int[] columnOffsets;
        /**
         * Boundary table for the writeRow format. Each entry is the 1-based variable column at
         * which a 256-byte boundary was crossed, and trailing zeros mark unused slots.
         */
        int[] varLengths;
        int varIndex = 0;
        int offsetCount = 0;
        /**
         * Text pointer values, one per text value with data, filled in column order and read back
         * by writeTextImageColumns.
         */
        int[] textImageLengths;
        int textImageIndex = 0;

        /**
         * Layout for writeRow: one extra offset slot for the end offset, and a boundary table of
         * arraySize slots.
         */
        private RowLayout(int varLengthCount, int arraySize) {
            columnOffsets = new int[varLengthCount + 1];
            varLengths = new int[arraySize];
            textImageLengths = new int[bcp.getTextImageCount()];
        }

        /**
         * Layout for writeParamsRow: one slot per variable column and no boundary table.
         */
        private RowLayout(int varLengthCount) {
            columnOffsets = new int[varLengthCount];
            textImageLengths = new int[bcp.getTextImageCount()];
        }

        private void addVarOffset(int columnOffset) {
            columnOffsets[offsetCount] = columnOffset;
            offsetCount++;
        }

        /**
         * For a type 34 or 35 column with data, stores a pointer value: the entryLength argument
         * when adjustLength is set, otherwise the offset. The offset itself is added only while
         * columnOffsets has room.
         */
        private void addTextImage(int columnOffset, int datatype, int entryLength, boolean adjustLength) {

            if ((datatype == 35 || datatype == 34) && entryLength > 0) {
                if (adjustLength) {
                    textImageLengths[textImageIndex] = entryLength;
                } else {
                    textImageLengths[textImageIndex] = columnOffset;
                }
                textImageIndex++;
            }

            if (columnOffsets.length == offsetCount) {
                return;
            }
            addVarOffset(columnOffset);
        }

        private void addVarLength(int length) {
            varLengths[varIndex] = length;
            varIndex++;
        }

        /**
         * Writes the slot count as one byte, then the boundary table and the offsets, each from
         * last to first. Each offset is cast to a byte, which is why writeColumnOffset reduces
         * offsets modulo 256. It needs the boundary table, so only the writeRow layout can be
         * written this way.
         */
        private void writeVarOffsets() throws java.io.IOException {

            // Uses the array length rather than the number of offsets added, so any unused slots
            // go out as 0.
            int offsetCount = columnOffsets.length;

            if (offsetCount > 0) {
                out.write( (byte) offsetCount);
                if (varLengths.length > 0) {
                    writeVarLengths();
                }
                for (int index = offsetCount - 1; index >= 0; index--) {
                    out.write( (byte) columnOffsets[index]);
                }
            }
        }

        /**
         * Writes each offset as a 2-byte value, last column first, including any 0x2000 flag.
         */
        private void writeColumnOffsets() throws java.io.IOException {
            for (int index = columnOffsets.length - 1; index >= 0; index--) {
                out.writeShort( (short) columnOffsets[index]);
            }
        }

        private void writeVarLengths() throws java.io.IOException {
            for (int index = varLengths.length - 1; index >= 0; index--) {
                out.write( (byte) varLengths[index]);
            }
        }

        /**
         * Keeps the first colCount offsets. It must run while bcp still reports the untrimmed
         * count, because equal counts mean nothing is changed.
         */
        private void truncateOffsets(int colCount) throws java.io.IOException {

            int varLenCount = bcp.getNumberVarColumns();
            if (varLenCount == colCount) {
                return;
            }
            int[] truncated = new int[colCount];
            for (int index = 0; index < colCount; index++) {
                truncated[index] = columnOffsets[index];
            }
            columnOffsets = truncated;
        }

        /**
         * Keeps the boundary entries up to the first 0 and returns how many remain: slots 3,3,0
         * keep two. Valid entries are never 0 because column numbers start at 1.
         */
        private int compactVarLengths() throws java.io.IOException {

            int rowLengthIndex = varLengths.length;
            int compactedLengthCount = 0;

            for (int i = 0; i < rowLengthIndex; i++) {

                if (varLengths[i] == 0) break;
                compactedLengthCount++;
            }

            int[] truncated = new int[compactedLengthCount];

            for (int index = 0; index < compactedLengthCount; index++) {
                truncated[index] = varLengths[index];
            }

            varLengths = truncated;

            return compactedLengthCount;

        }

    }

}
