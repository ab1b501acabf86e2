package at.cyveto.izpack;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elb_base.properties.SystemPropertyHandler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * SQLParser - Liesst einen bestimmten Eintrag (Wert) aus einer SQL-Datei
 */
public final class SQLParser {
    private static final Logger logger;
    static {
        Logger lLogger;
        try {
        	lLogger = Logger.getLogger(SQLParser.class);
        } catch (SQLParserException e) {
        	lLogger = null;
        }
        logger = lLogger;
    }

    /** Schluesselwort fuer den INSERT-Befehl [String] */
    public static final String INSERT_KEYWORD = "insert";

    /** Schluesselwort fuer VALUES-Klausel [String] */
    private static final String VALUES_KEYWORD = "values";

    /** Eingabestrom [InputStream] */
    private InputStream inputStream;

    /** Reader ueber dem Eingabestrom [Reader] */
    private Reader reader;

    /** ''StreamTokenizer'' zum Auslesen der Tokens (Liest die Befehle ein) [StreamTokenizer] */
    private StreamTokenizer tokenizer;

    /** ''true'', wenn die SQL-Datei bereits geoeffnet wurde [boolean] */
    private boolean opened = false;

    /** Speichert die durch '','' separierten Einzelwerte des VALUES Statements ab. [List(String)] */
    private List<String> parsedValues;

    /** Name der Tabelle, nach deren Eintrag gesucht wird [String] */
    private final String tableName;

    /**
     * Konstruktor - merkt sich den Eingabestrom und den Namen der gesuchten Tabelle
     * 
     * @param aTableName
     *            Name der Tabelle, die nach einem Eintrag durchsucht werden soll. [String]
     * @param aInputStream
     *            Eingabestream, der ausgelesen werden soll [InputStream]
     */
    SQLParser(final InputStream aInputStream, final String aTableName) {
        this.inputStream = aInputStream;
        this.tableName = aTableName;
    }

    /**
     * Mit dieser Methode wird eine angegebene SQL-Datei ausgelesen und nach den Values geparst
     * @return ''true'', falls die SQL-Datei erfolgreich geprueft wurde, ansonsten ''false''
     */
    public boolean parse() {
    	try {
            // The file is opened only on the first call. Later calls continue from the tokenizer's
            // current position instead of restarting, so each call picks up the next statement for
            // the table.
            if (!opened && !open()) {
                return false;
            }

            return readStatement();
    	} catch (SQLParserException e) {
    		return false;
    	}
    }

    
	/**
	 * Sucht das Statement der Tabelle und liest die Werte der VALUES-Klausel bis zur schliessenden Klammer
	 * @return ''true'', falls die schliessende Klammer erreicht wurde, ansonsten ''false''
	 */
    private boolean readStatement() {
    	boolean eos;
    	try {
    		eos = false;
	        // Only unquoted word tokens are compared, case-insensitively, with the table name. A
	        // table name inside single quotes never matches.
	        while (!eos && tokenizer.nextToken() != StreamTokenizer.TT_EOF) {
	
	        	if (tokenizer.ttype == StreamTokenizer.TT_WORD && tokenizer.sval.equalsIgnoreCase(this.tableName)) {
	        		
	        		//Tablename gefunden, gehe zur naechsten while-Schleife
	        		while (!eos && tokenizer.nextToken() != StreamTokenizer.TT_EOF) {
    
	        			//Keyword VALUES gefunden, gehe zur naechsten while-Schleife
	        			if (tokenizer.ttype == StreamTokenizer.TT_WORD && tokenizer.sval.equalsIgnoreCase(VALUES_KEYWORD)) {
	        				
	        				//Parst Statement bis zur schliessenden Klammer
	        				parsedValues = new ArrayList<String>();
	        				// nextToken runs before eos is tested, so one token after the closing
	        				// parenthesis is consumed. The final return checks the type of that
	        				// token, e.g. ';' in "...);".
	        				while (tokenizer.nextToken() != StreamTokenizer.TT_EOF && !eos) {
	        					if (tokenizer.ttype == StreamTokenizer.TT_NUMBER) {
	        						// parseNumbers delivers every number as a double, so 5 is
	        						// stored as "5.0" and 007 as "7.0".
	        						parsedValues.add(Double.toString(tokenizer.nval));
	        					} else if (tokenizer.ttype == StreamTokenizer.TT_WORD) {
	        						// Unquoted words such as NULL are stored as written;
	        						// lowerCaseMode is not enabled.
	        						parsedValues.add(tokenizer.sval);
	        					} else if (tokenizer.ttype == '(') {
	                                //Klammer auf: Ignorieren
	        					} else if (tokenizer.ttype == ')') {
	                                //Klammer zu: Statement beendet
	                                eos = true;
	        					} else if (tokenizer.ttype == '\'') {
	                                // The single quotes are stripped, and '' yields an empty
	                                // string.
	                                parsedValues.add(tokenizer.sval);
	                            } else {
	        						// Anything else, such as ';' or a double-quoted token, is
	        						// logged and dropped.
	        						logger.debugf("SQLParser.readStatement SQLParser::readStatement:skipped token: %s",
	        		                                tokenizer);
	        					}
	        				}
	        			}
	        		}
	        		
	        	}
	        }
	
	        //Schliessende Klammer erreicht => true, Dateiende => false
	        return tokenizer.ttype != StreamTokenizer.TT_EOF;
    	} catch (Exception e) {
    		// After a read error the result is false, and parsedValues keeps whatever was
    		// collected up to that point.
    		logger.error("SQLParser.readStatement", e);
    		return false;
    	}

    }


    /**
     * Oeffnet einen Reader auf den Eingabestrom und bereitet einen Tokenizer fuer das Lesen der SQL-Datei vor.
     * @return ''true'', falls der Eingabestrom korrekt geoeffnet wurde, ansonsten ''false''
     */
    public boolean open() {
        // Without a stream, open fails and parse returns false.
        if (inputStream == null) {
            return false;
        }

        try {
            //Reader, um aus Eingabestream auszulesen
        	logger.debugf("SQLParser.open SQLParser::open:file encoding: %s",
                    SystemPropertyHandler.getFileEncoding(null));
        	
        	//ANSI Code Page 1252
        	this.reader = new BufferedReader(new InputStreamReader(inputStream, "Cp1252"));
                // The tokenizer keeps its default syntax apart from the changes below. '/' starts
                // a comment up to the end of the line, and double-quoted text becomes a token of
                // type '"'.
                tokenizer = new StreamTokenizer(this.reader);
                //Hochkomma als Stringbegrenzer, Klammern als eigene Tokens, Komma als Trenner
                tokenizer.quoteChar('\'');
                tokenizer.ordinaryChar('(');
                tokenizer.ordinaryChar(')');
                // Commas count as whitespace, so empty slots vanish: (1,,2) yields two values, and
                // later indexes shift.
                tokenizer.whitespaceChars(',', ',');
                tokenizer.eolIsSignificant(false);
                tokenizer.parseNumbers();
                // opened is set only once the reader and tokenizer are both in place.
                opened = true;

            return true;
        } catch (Exception e) {
            logger.error("SQLParser.open SQLParser::open: ", e);
            opened = false;

            return false;
        } 
    }

    /**
     * Schliesst den Reader und den Eingabestrom
     */
    public void close() {
        // Without a successful open this does nothing, and the stream given to the constructor
        // stays open.
        if (opened) {
            try {
            	this.tokenizer = null;
            	this.reader.close();
            	this.reader = null;
            	this.inputStream.close();
            	this.inputStream = null;
                opened = false;
            } catch (Exception e) {
                logger.error("SQLParser.close SQLParser::close: ", e);
                opened = false;
            }
        }
    }
    

	/**
	 * Diese Methode erlaubt es, einen bestimmten Wert (als String) aus den durch Komma '',''
	 * getrennten Values des SQL-Statements zu lesen
     * @param index Index-Nummer (''1'' => Erstes Element)
     * @return Value des SQL-Statement an der Stelle 
     */
    public String getValue(final int index) {
    	//null-Wert falls Index falsch oder Feld gar nicht vorhanden
    	String ret = null;
    	
        //Index ist 1-basiert
        int idx = index - 1;
        // The index is 1-based. getValue(1) returns the first value; 0, negative, too-large
        // indexes, or no parse so far give null.
        if (parsedValues != null && idx >= 0 && idx < parsedValues.size()) {
            ret = parsedValues.get(idx);
        }
        
        return ret;
    }
}
