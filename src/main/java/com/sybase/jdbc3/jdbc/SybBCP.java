package com.sybase.jdbc3.jdbc;

import com.sybase.jdbc3.tds.TdsConst;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Holds the table and column metadata of a bulk copy (BCP) insert
 * and drives the bulk insert on the server.
 */
public class SybBCP implements TdsConst {
    
    /** A reference back to the calling Statement Object */
    private SybPreparedStatement statement;    
    private int varColumnCount;
    private int savedVarColumnCount;
    private int columnCount = 0;
    private int fixedColumnLengthTotal;
    private String columnName = null;
    private String columnDefault = null;
    private ArrayList columnList = null;
    private String columnIdString = null;
    private int columnId = 0;
    private int datatype = 0;
    private int usertype = 0;
    private int identityColumn = 0;
    private int columnLength = 0;
    private int precision = 0;
    private int scale = 0;
    private int columnNullable = 0;
    private int tableLockScheme = -1;
    private int sqlType = -999;
    private int[] columnIds = null;
    private int pageSize = 0;
    private int allowedPageSize = 0;
    private String dbName = null;
    private String tableName = null;
    private boolean hasIdentity = false;
    
    private int[] columnMetaData = null;
    private String[] columnStrings = null;
    private int intColArraySize = 0;
    private int strColArraySize = 0;
    
    /** flag telling whether the last column is a text or image column */
    private boolean lastColumnText = false;
    
    /**  Datatype of the last column in the table */
    public int _lastColumn = 0;
    
    /** a String defined for each default column within the table
     * used to request the actual default to the server
     */
    private String defaultQuery = null;

    /** sum of the lengths of all columns */
    private int maxRowLength = 0;

    /** number of text and image columns */
    private int textImageCount = 0;
    
    /**
     * Reads the column metadata of the table the statement inserts into.
     * @param statement the statement doing the bulk insert
     * @throws SQLException
     */    
    public SybBCP(SybPreparedStatement statement) throws SQLException {
    	this.statement = statement;
    	dbName = this.statement.getDbName();
    	
    	if(this.statement._table == null)
    		this.statement.processEscapes(this.statement._query);

    	this.tableName =  this.statement._table;
    	
    	// "db.owner.table" gives dbName from the first part and tableName from the last, dropping
    	// the owner, so "pubs.dbo.titles" gives "pubs" and "titles". The server's answer
    	// overwrites dbName again below.
    	int firstDotIndex = tableName.indexOf ('.');
    	
    	if( firstDotIndex != -1 ) {
        	//if found a dot then we will resolve db name and unqualified table name
        	dbName = tableName.substring (0, firstDotIndex);
        	tableName = tableName.substring (tableName.lastIndexOf ('.') +1 );
        
    	}

    	// Cache metadata for columns
        PreparedStatement pstmt = statement._context._conn.getMDA(this.statement._context)
                .getMetaDataAccessor("BULK_INSERT", this.statement._context);
    
        pstmt.setString (1, tableName);
    	pstmt.setNull (2, java.sql.Types.VARCHAR);
    	pstmt.setString (3, dbName);
    
        ResultSet stringResultSet = null;

        try {

            stringResultSet = pstmt.executeQuery();

            // First get the total number of columns and the DB Name
            stringResultSet.next();
            columnCount = stringResultSet.getInt (1);
            dbName = stringResultSet.getString (2);
            
            // With no columns, parseColumnList is skipped, so columnList and columnIds stay null.
            if( columnCount == 0) {
            	return;
            }
            
            // The column rows come in the next result set. If there is none, the remaining rows of
            // the first are read.
            if (pstmt.getMoreResults()) {
                    stringResultSet = pstmt.getResultSet();
            }
            
            readColumnMetaData (stringResultSet, columnCount);					
        }
        catch( SQLException e ) {
        	throw e;
        }
        finally {
        	if (stringResultSet != null) {
        		stringResultSet.close();
        	}
        	pstmt.close();
        }

        parseColumnList(); 
      
    }
    
    /**
     * Parses the column list given in parentheses in the statement's query, if any,
     * and sizes the column id array.
     */
    private void parseColumnList() {
    	columnList = new ArrayList(columnCount);
    	int ndex = 0;
    	String columnParts = statement._query;
    	
    	// Only the first parentheses count. "insert into t (a, b) values (?, ?)" gives [a, b].
    	// "insert into t values (?, ?)" has "?" inside, so the list stays empty and columnIds gets
    	// one slot per table column. Without any "(", columnIds stays null.
    	int charPosition = columnParts.indexOf("(");
     	if (charPosition != -1) {
    		String columnstring = columnParts.substring(charPosition + 1, columnParts.indexOf(")"));
    		
    		//check to see if the column string is identified and a valid column list
    		//otherwise this is a default value
    		if (columnstring.indexOf("?") == -1) { //if the character "?" is not found in the string
    			charPosition = columnstring.indexOf(",");
				if (charPosition != -1) {
					String columnstring_firstpart = null;
					String columnstring_secondpart = null;
					columnstring_secondpart = columnstring.substring(0, charPosition).trim();
					columnList.add(ndex, columnstring_secondpart);
					columnstring_secondpart = columnstring.substring((charPosition + 1), columnstring.length());
					charPosition = columnstring_secondpart.indexOf(",");
					if (charPosition == -1) {
						columnList.add(++ndex, columnstring_secondpart.trim());
					}
					// Walks the rest of the list one comma at a time. The name after the last
					// comma is added once no further comma is found, so "a, b, c" gives [a, b, c].
					// Entries are trimmed but keep their quotes.
					while (charPosition != -1) {
						columnstring_firstpart = columnstring_secondpart.substring(0, charPosition).trim();
						columnList.add(++ndex, columnstring_firstpart);
						charPosition = columnstring_secondpart.indexOf(",");
						if (charPosition == -1 ) {
							break;
						}
						columnstring_secondpart = columnstring_secondpart.substring((charPosition + 1), columnstring_secondpart.length());
						charPosition = columnstring_secondpart.indexOf(",");
						if (charPosition == -1) {
							columnList.add(++ndex, columnstring_secondpart.trim());
						}
					}
				}
				else {
					columnList.add(ndex, columnstring.trim());
				}
    		}
    		if (columnList.size() == 0) {
				columnIds= new int[columnCount];
			}
			else {
				columnIds= new int[columnList.size()];
			}
    	}	    
    }
    /**
     * Records the id of the current column in the column id list
     */
    protected void setColumnIdList(int k) {
    	int length = 0;
    	length = columnList.size();
        
		// Relies on getColumnMetaDataAll having loaded the current column. Without a column list,
		// slot k gets the current column's id.
		if (length == 0){
			columnIds[k] = getColumnId();
			checkIdentity();
		}
		else {
			String columnMatch= null;

			for(int z = 0; z < length; z++) {
				columnMatch = (String)columnList.get(z);
				// Strips the first and last character when the entry starts with a double quote.
				if (columnMatch.startsWith("\"")) {
					columnMatch = columnMatch.substring(1,(columnMatch.length() - 1));
				}
				// A list entry matches by column name or by the column id written as a number,
				// such as "3". Slot z follows the order of the column list, not the table. Entries
				// that match no column keep 0.
				if ((columnName.equalsIgnoreCase(columnMatch)) ||
					(columnIdString.equalsIgnoreCase(columnMatch))){
					columnIds[z] = getColumnId();
					checkIdentity();
					break;
				}
			}
		}
	}
	/**
	 * check Identity
	 */
	private void checkIdentity () {
		int id;
		id = getIdentityColumn();
		if (id == 1) { //an Identity column
			hasIdentity = true;
		}
	}
	/**
	 * Stores the current datatype as _lastColumn when the given column
	 * is the last one and the table lock scheme is positive, and notes whether it is text or image
	 */
	private void updateLastColumn(int col, int columnCount)
	{
		if (tableLockScheme > 0 && col == columnCount) {
			_lastColumn = datatype;
			lastColumnText = datatype == 34 || datatype == 35;
		}
	}
	/**
	 * creates a buffer select statement to query the default value
	 * that was not caught by the the server
	 */
	
	private void buildDefaultQuery() {
		// Only the first character is tested. A leading digit keeps the default as a literal.
		// Anything else, such as a function call or a minus sign, is appended as " select
		// <default>" and replaced by the SYBASEFUNCTION placeholder. For example, defaults
		// getdate() and user_name() give " select getdate() select user_name()", one result set
		// each.
		String tmpCol = columnDefault.substring(0,1);
		try {
			int value = (Integer.valueOf(tmpCol)).intValue();
			// True for any parsed int, so a leading digit always returns here.
			if (value < 0 || value >= 0 ) {
				return;
			}
		}
		catch (Exception ex) {
			if (defaultQuery == null) {
				defaultQuery = "";
			}
			defaultQuery = defaultQuery.concat(" select "+columnDefault);
			columnDefault = "SYBASEFUNCTION";
		}

	}
	/**
	 * executes the built query
	 * @throws SQLException
	 */
	private void executeDefaultQuery() throws SQLException{
		Statement tStmt = statement._context._conn.createStatement ();
		ResultSet set = tStmt.executeQuery (defaultQuery);
		fillDefaultValues(set);
		while (tStmt.getMoreResults()) {
			set = tStmt.getResultSet();
			fillDefaultValues(set);
		}
	}
	/**
	 * fills the column Strings with the values returned 
	 * from the defalultQuery
	 * @param set
	 * @throws SQLException
	 */
	private void fillDefaultValues(ResultSet set) throws SQLException {
		set.next();
		int i =1;
		// Default slots sit at odd indices, each after its column name. Each result set fills the
		// first remaining placeholder, so results must come back in the order buildDefaultQuery
		// appended the selects, which is column order.
		while (i <= columnStrings.length) {
			if (columnStrings[i] != null && columnStrings[i].equalsIgnoreCase("SYBASEFUNCTION") ) {
				columnStrings[i] = set.getString(1);
				break;
			}
			i = i + 2;
		}
	}
	/**
	 * retrieve meta data for columns
	 * @param stringResultSet
	 * @param cols
	 * @throws SQLException
	 */
	private void readColumnMetaData(ResultSet stringResultSet, int cols) throws SQLException {
		int i = 0;
		int k = 0;
		int ncols = cols;
		int j = 0;
		int nullable     = 0;
		int usertype;
		// nine int entries and two string entries per column
    	columnMetaData = new int[cols * 9];
		columnStrings = new String[cols * 2];

		while (stringResultSet.next ()){
			columnMetaData[k + i] = stringResultSet.getInt ("COLID");
			columnStrings[j + i] = stringResultSet.getString ("COLUMN_NAME");
			datatype = stringResultSet.getInt ("DATA_TYPE");
			usertype =  stringResultSet.getInt ("USERTYPE"); 
			nullable  =  stringResultSet.getInt ("NULLABLE");
			datatype = adjustDatatype(nullable, usertype);
			columnMetaData[++k + i] = datatype;
			columnMetaData[++k + i] = usertype;
			columnMetaData[++k + i] = stringResultSet.getInt ("COLUMN_SIZE");
			columnLength = columnMetaData[k + i];
			columnMetaData[++k + i] = stringResultSet.getInt ("PRECISION");
			columnMetaData[++k + i] = stringResultSet.getInt ("SCALE");
			columnMetaData[++k + i] = nullable;
			columnDefault = stringResultSet.getString ("COLUMN_DEF");
			checkColumnDefault();
			columnStrings[++j + i] = columnDefault;
			columnMetaData[++k + i] = stringResultSet.getInt ("IDENTITY_COL");
			// -1 means not yet read, so only the first row's lock scheme is kept. pageSize
			// likewise keeps the first non-zero value.
			if (tableLockScheme < 0) {//we only need to set this value once
				tableLockScheme = stringResultSet.getInt ("TABLE_LOCK_SCHEME");
			}
						
			// For these types, updateLastColumn stores the datatype only when COLID equals the
			// column count and the lock scheme is positive. Types 34 and 35 are also counted as
			// text/image.
			switch (datatype) {
			// text and image columns are counted as well
			case 34:
			case 35:
				textImageCount++;
				updateLastColumn(stringResultSet.getInt ("COLID"), ncols);
				break;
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
				updateLastColumn(stringResultSet.getInt ("COLID"),ncols);
				break;
			}
			 
			if (pageSize == 0)
				pageSize = stringResultSet.getInt ("PAGESIZE");

			columnMetaData[++k + i] = mapToJdbcType (datatype, columnLength);
			k++;
			j++;
			maxRowLength += columnLength;
    	}
			
		// Gives 9 and 2. columnCount is non-zero here because a zero count returns earlier in the
		// constructor.
		intColArraySize = columnMetaData.length / columnCount;
		strColArraySize = columnStrings.length / columnCount;
		
		// Runs only after every row is read, so all placeholders exist before results are matched
		// to them.
		if(defaultQuery != null) {
			executeDefaultQuery();
		}
	}
    /**
     * get the column Id's as they appear on sysobjects
     */
    
    protected int getId(int k) {
    	// columnIds hold 1-based column ids, so colid 3 gives index 2 and an unfilled slot gives
    	// -1.
    	return columnIds[k] - 1;
    }
    /*
     * Set and accumulate the count for the number of non-fixed length 
     * columns and the total fixed column length.
     */
    protected void setValues () {
    
    	int type = getDatatype ();
    	accumulateColumnLength(type);
    }
    /**
     * accumulate the column length
     */
    private void accumulateColumnLength(int type) {
    	// Nullable columns and types 34, 35, 37, 39 and 225 count as variable length. Every other
    	// column adds its length to the fixed total.
    	if ((isColumnNull() == 1) ||
    			(getNullableDatatype(type))) {
    		++varColumnCount;
    	} else if (type == 63
    			|| type == 55) {
    		fixedColumnLengthTotal += columnLength;
    	} else {
    		fixedColumnLengthTotal += getColumnLength();
    	}    
    }
    /**
     * maps a given server type to a java.sql.Types type
     */
    private int mapToJdbcType (int serverType, int columnLength) {
    	int jdbcType = -999;
    	switch (serverType) {

    	case 34:
    	case 37:
    	case 45: 
    		jdbcType = java.sql.Types.LONGVARBINARY;
    		break;
    	case 35:
    		jdbcType = java.sql.Types.LONGVARCHAR;
    		break;
    	case 38: 
    		// Length picks the integer type, so type 38 with length 4 maps to INTEGER. A length
    		// other than 1, 2, 4 or 8 leaves -999, as does an unlisted type whose usertype is not
    		// 34 or 35.
    		switch (columnLength) {
    		case 1:
    			jdbcType = java.sql.Types.TINYINT;
    			break;
    		case 2:
    			jdbcType = java.sql.Types.SMALLINT;
    			break;
    		case 4: 
    			jdbcType = java.sql.Types.INTEGER;
    			break;
    		case 8: 
    			jdbcType = java.sql.Types.BIGINT;
    			break;
    		}
    		break;    
    	case 39:
    	case 47: 
    		jdbcType = java.sql.Types.VARCHAR;
    		break;
    	case 48:
    	case 50:
    		jdbcType = java.sql.Types.TINYINT;
    		break;
    	case 49:
    	case 123:
    		jdbcType = java.sql.Types.DATE;
    		break;
    	case 51:
    	case 147:
    		jdbcType = java.sql.Types.TIME;
    		break;
    	case 52:
    	case 65:
    		jdbcType = java.sql.Types.SMALLINT;
    		break;
    	case 55:
    	case 60:
    	case 63:
    	case 67:
    	case 106:
    	case 108:
    	case 110:
    	case 122:
    		jdbcType = java.sql.Types.NUMERIC;
    		break;
    	case 56:
    	case 66:
    		jdbcType = java.sql.Types.INTEGER;
    		break;
    	case 58:
    	case 61:
    	case 111:
    		jdbcType = java.sql.Types.TIMESTAMP;
    		break;
    	case 59:
    		jdbcType = java.sql.Types.REAL;
    		break;
    	case 62:
    		jdbcType = java.sql.Types.FLOAT;
    		break;
    	case 109:
    		switch (columnLength) {

    		case 4: 
    			jdbcType = java.sql.Types.REAL;
    			break;
    		case 8: 
    			jdbcType = java.sql.Types.FLOAT;
    			break;
    		}
    		break;
    	case 175:
    	case 225:
    		jdbcType = java.sql.Types.CHAR;
    		break;
    	case 191:
    		jdbcType = java.sql.Types.BIGINT;
    		break;
    	default:
    		switch (usertype) {
    		case 34:
    		case 35:
    			jdbcType = java.sql.Types.LONGVARCHAR;
    			break;
    		default:
    			break;
    		}
    		break;
    	}

    	return jdbcType;
    }
    /*
     * Returns the table name without its database qualifier.
     */
    private String getTableName() {
    	return tableName;
    }
    /**
     * getter method for the database name
     */
    public String getDbName() {
    	return dbName;
    }
    /*
     * Method to set up for Bulk insert on destination.
     */
    private void beginBulkInsert() throws SQLException {

    	String identityInsertStr = "";

    	// identity_insert is turned on before insert bulk when any column is an identity column.
    	// The table name is qualified as db..table here, as insert bulk uses it.
    	if (hasIdentity) {
    		identityInsertStr = "set identity_insert " + dbName + ".." + getTableName() + " on ";
    	}
    	
    	Statement stmt = statement._context._conn.createStatement ();
    	stmt.execute(identityInsertStr + " insert bulk " + dbName + ".." + getTableName() +
    			" with nodescribe, arrayinsert");
    }
    /**
     * gets the statement 
     */
    public SybPreparedStatement getStatement(){
    	return statement;
    }
    /**
     * checks whether a given datatype is counted as a variable length column
     * @param datatype
     */
    public boolean getNullableDatatype(int datatype) {
    	
        switch (datatype) {
    		case 34:
    		case 35:
    		case 37:
    		case 39:
    		case 225:
    			return true;
    			
    		default:
    			return false;
    	}
    }
    /**
     * gets the column metadata
     * @param j offset into source array
     * @param k offset into strings array
     */
    public void getColumnMetaDataAll(int j, int k) {
    	int i = 0;
    	int l = 0;
    	columnId  = columnMetaData[i + j];
    	columnIdString = Integer.toString(columnId);
    	datatype = columnMetaData[++i + j];
    	usertype = columnMetaData[++i + j];
    	columnLength = columnMetaData[++i + j];
    	precision = columnMetaData[++i + j];
    	scale = columnMetaData[++i + j];
    	columnNullable = columnMetaData[++i + j];
    	identityColumn = columnMetaData[++i + j];
    	sqlType = columnMetaData[++i + j];
    	columnName = columnStrings[l + k];
    	columnDefault = columnStrings[++l + k];
    }
    /**
     * retrieve the column id
     * @return column id
     */
    public int getColumnId () {
	return columnId;
    }
    /**
     *retrieve the column name
    */
    public String getColumnName () {
	return columnName;
    }
    /**
     * retrieve the server side datatype
     */
    public int getDatatype () {
	return datatype;
    }
    
    /**
     * getter for usertype
     * @return - server usertype
     */
    public int getUsertype() {
    	return usertype;
    }
    /**
     * retrieve the column length
    */
    public int getColumnLength () {
	return columnLength;
    }
    /**
     * retrieve the column precision
    */
    public int getPrecision () {
	return precision;
    }
    /**
     * retrieve the column scale
    */
    public int getScale () {
	return scale;
    }
    /**
     * retrieve information if the column is null
    */
    public int isColumnNull () {
    	return columnNullable;
    }
    /**
     * check the column default value and get rid of the formatting
     * @return columnDefault
     */
    public String checkColumnDefault() { 
    	if (columnDefault == null) {
    		return columnDefault;
    	}
		columnDefault = columnDefault.trim();
    	// A quoted default keeps the text between the first and last quote, so DEFAULT 'abc' gives
    	// abc. An unquoted default keeps its last blank-separated token, so DEFAULT getdate()
    	// gives getdate(). That token then goes through buildDefaultQuery, which may swap in the
    	// placeholder. A null default is returned unchanged.
    	int pos = columnDefault.indexOf("'");
    	if (pos != -1) {
    		columnDefault = columnDefault.substring (pos+1, columnDefault.lastIndexOf("'"));
    	}
    	else {
    		pos = columnDefault.indexOf("\"");
    		if (pos != -1) {
    			columnDefault = columnDefault.substring (pos+1, columnDefault.lastIndexOf("\""));
    		}
    		else {
    			int count;
    			StringTokenizer tokenizer  = new StringTokenizer(columnDefault," ");
    			count = tokenizer.countTokens();
    			// keep only the last token
    			while (count > 1) {
    				tokenizer.nextToken();
    				count--;
    			}			
    			columnDefault = tokenizer.nextToken();
    			buildDefaultQuery();
    		}
		}
    	return columnDefault;
    } 
    /**
     * retrieve the column default value
     */
    public String getColumnDefault() {
    	return columnDefault;
    }
    /**
     * retrieve if the column is an identity column
    */
    public int getIdentityColumn () {
    	// Once hasIdentity is set, identity columns report 0 here and their stored flag is
    	// cleared. checkIdentity and the identity test in setDefaults then see 0.
    	if(hasIdentity && identityColumn == 1) {
    		identityColumn = 0;
    	}
    	return identityColumn;
    }
    /**
     * retrieve the table lock scheme
    */
    public int getTableLockScheme () {
    	return tableLockScheme;
    }
    /**
     * retrieve the corresponding java.sql.type for the column
    */
    public int getSQLType () {
    	return sqlType;
    }
    /**
     *retrieve the server page size
    */
    public int getPageSize () {
    	return pageSize;
    }
    /**
     * retrieve the allowed page size
     */
    public int getAllowedPageSize() {
    	return computeAllowedPageSize();
    }
    /*
     * Maps the server page size to the allowed page size.
     */
    private int computeAllowedPageSize() {
    	// Page sizes other than these four leave allowedPageSize unchanged, which is 0 unless set
    	// before.
    	switch (pageSize) {
    	case 2048:
    		allowedPageSize = 1962;
    		break;
    	case 4096:
    		allowedPageSize = 4010;
    		break;
    	case 8192:
    		allowedPageSize = 8096;
    		break;
    	case 16384:
    		allowedPageSize = 16298;
    		break;
    	}

    	return allowedPageSize;
    }
    /**
     * compares the index of the column to the columnId and if equal
     * calls the setDefaults method and returns the result
     * If there is no destination column list and the ids differ
     * then param is returned unmodified otherwise it is set before returning.
     * @param param
     * @param k
     * @throws SQLException 
     */
    protected Param findDefaults(Param param, int k)throws SQLException
    { 
		if (columnList.size() == 0) {
			// Without a column list, defaults apply only when the loaded column is the one in slot
			// k.
			if(getColumnId() == columnIds[k]) {
				param = setDefaults(param, getDatatype(), getColumnLength());
			}
		}
		else {
			param = setDefaults(param, getDatatype(), getColumnLength());
		}
		
    	return param;
    }
    /**
     * sets the default values for each data type accordingly
     * @param param
     * @param datatype
     * @param len
     * @throws SQLException 
     */
    protected Param setDefaults(Param param, int datatype, int len) throws SQLException
    { 
    	Object value = null;
    	Date date;
    	Time time;
    	Timestamp timestamp;

    	// The default must parse as the column's type or the constructor throws. Types not listed
    	// leave value null, and null is still stored.
    	switch (datatype) {
    	case 38:
    	case 68:
    		switch (len) {
    		case 1:
    		case 2:
    		case 4:
    			if(datatype == 68) {
    				value = new Long(getColumnDefault());
    			}
    			else {
    				value = new Integer(getColumnDefault());
    			}
    			break;
    		case 8:
    			if(datatype == 68) {
    				value = new BigDecimal(getColumnDefault());
    			}
    			else {
    				value = new BigInteger(getColumnDefault());
    			}
    			break;
    		}    
    		break;
    	case 39:
    	case 47:
    		value = new String(getColumnDefault());
    		break;
    	case 48:
    	case 50:
    	case 52:
    	case 56:
    	case 65:
    		value = new Integer(getColumnDefault());
    		break;
    	case 49:
    	case 123:
    		// Date defaults use the first 10 characters (yyyy-mm-dd). Time defaults take
    		// characters 11 to 18 of a "yyyy-mm-dd hh:mm:ss" string, so a shorter default throws.
    		date = Date.valueOf(columnDefault.substring(0, 10));
    		value = new DateObject(date);
    		break;
    	case 51:
    	case 147:
    		time = Time.valueOf(columnDefault.substring(11, 19));
    		value = new DateObject(time);
    		break;
    	case 59:
    		value = Convert.objectToFloat(getColumnDefault());
    		break;
    	case 61:
    	case 111:
    		timestamp = Timestamp.valueOf(getColumnDefault());
    		value = new DateObject(timestamp);
    		break;
    	case 62:
    		value = Convert.objectToDouble(getColumnDefault());
    		break;
    	case 63:
    	case 108:
    		// Skips identity columns only while hasIdentity is unset, as described in
    		// getIdentityColumn.
    		if(getIdentityColumn() == 0) {
    			value = new BigDecimal(getColumnDefault());
    		}
    		break;
    	case 66:
    		value = new Long(getColumnDefault());
    		break;
    	case 67:
    		value = new BigDecimal(getColumnDefault());
    		break;
    	case 109:
    		switch (len) {
    		case 4:
    			value = Convert.objectToFloat(getColumnDefault());
    			break;
    		case 8:
    			value = Convert.objectToDouble(getColumnDefault());
    			break;
    		}
    		break;
    	case 191:
    		value = new BigInteger(getColumnDefault());
    		break;
    	}
    	param._inValue = value;
    	param._sqlType = getSQLType();
    	return param;
	
    }

    /*
     * Method to finish Bulk insert on destination.
     */
    private void endBulkInsert() throws IOException, SQLException
    {	
    	
    	
    	Statement stmt = statement._context._conn.createStatement ();
    	
    	StringBuffer query = new StringBuffer();

    	// Turns identity_insert off again, qualified as db..table, ahead of the second insert
    	// bulk.
    	if (hasIdentity) {
    		query.append("set identity_insert ");
    		query.append(getDbName());
    		query.append("..");
    		query.append(getTableName());
    		query.append(" off");
    	}
    	
    	query.append(" insert bulk ");
    	query.append(getDbName());
    	query.append("..");
    	query.append(getTableName());
    	query.append(" with  arrayinsert,nodescribe");
    	
    	stmt.execute(query.toString());
    	
    	// The null list sends only the closing BCP request and does not call endBulkInsert again.
    	bcpSendRow(null);
    }
    /*
     * Sends the given rows with a bulk insert; a null list only
     * sends the closing BCP request.
     */
    protected int bcpSendRow(ArrayList columns) throws SQLException, IOException{
	
	int rowsAffected = 0;

	// Saved so resetNumberVarColumns can restore the count. The nested call from endBulkInsert
	// saves it again after the rows have gone out.
	this.savedVarColumnCount = this.varColumnCount;

	try {
		if(columns == null) {
			this.statement.getProtocol().prepareAndSendBCP(null, null);	
		}
		else {
			beginBulkInsert();
			
			rowsAffected = this.statement.getProtocol().prepareAndSendBCP(this, columns);	

			endBulkInsert();
		}
			
	} catch (SQLException e) {
		this.statement.handleSQLE(e);
	} 	
	
	return rowsAffected;
    }

    /**
     * retrieves the columnCount datamember
     */
    public int getColumnCount(){
    	return columnCount;
    }
    /**
     * returns the total fixed column length
     */
    public int getFixedColumnLengthTotal() {
    	return fixedColumnLengthTotal;
    }
    /**
     * restores the saved savedVarColumnCount
     */
    public void resetNumberVarColumns() {
    	
    	varColumnCount = savedVarColumnCount;
    }
    
    /**
     * returns the varColumnCount datamember
     */
    public int getNumberVarColumns() {
    	return varColumnCount;
    }
    /**
     * setter for varColumCount datamember
     * @param nvc
     */
    public void setNumberVarColumns(int nvc) {
    	varColumnCount = nvc;
    }
    /**
     * returns the intColArraysize
     */
    public int getIntCol_arraysize() {
    	return intColArraySize;
    }
    /**
     * returns the strColArraysize
     */
    public int getStrCol_arraysize() {
    	return strColArraySize;
    }
    /**
     * determines if the last column is a text or image
     */
    public boolean isLastColumnText() {
    	// A lock scheme of 0 always reports false.
    	if(getTableLockScheme() == 0) {
    		lastColumnText = false;
    	}
    	return lastColumnText;
    }
    /**
     * adjusts the datatype according to the usertype and nullability
     * @param nullable
     * @param usertype
     */
	private int adjustDatatype(int nullable, int usertype) {
				
		// Overrides the datatype field by usertype: usertype 34 not nullable becomes 47, and
		// usertype 35 or nullable 34 becomes 39. Other usertypes keep the server's DATA_TYPE.
		if ((usertype == 34) && (nullable == 0)) {
			datatype = 47;
		} else if ((usertype == 35) || ((usertype == 34) && (nullable == 1))) {
			datatype = 39;
		}
		
		return datatype;
	}
    /**
     * gets the maximum row length of the incoming bcp
     */
    public int getMaxRowLength() {
    	return maxRowLength;
    }
    /**
     * gets the number of text image columns within the row
     */
    public int getTextImageCount() {
    	return textImageCount;
    }
    
}
