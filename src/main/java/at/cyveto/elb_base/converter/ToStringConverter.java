/*
 * Renders any object as text, choosing the method by source type. Converters registered in a
 * static map shared by all instances run first. After them, byte streams and byte arrays are
 * decoded, Throwables formatted, and arrays, collections and iterators joined with a delimiter.
 * Maps are listed entry by entry, ResultSets laid out as a fixed-width table, InputStreams joined
 * line by line, and anything else passed to toString. The parameter means something different in
 * each branch: charset, stack-trace flag, delimiter or header flag.
 */
package at.cyveto.elb_base.converter;

import at.cyveto.elb_base.tools.ExceptionFormatter;
import at.cyveto.elb_base.tools.FileTools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.collections.iterators.ArrayIterator;
import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;

/**
 * Konvertiert alle Objekte in einen String
 */
public final class ToStringConverter implements ConditionalConverter {
	
	private static final Logger logger = Logger.getLogger(ToStringConverter.class);

	/** 
	 * Statisches Register fuer Converter 
	 */
	private static Map<Class<?>, UnconditionalConverter> converters = new HashMap<Class<?>, UnconditionalConverter>();
	
	@Override
	public boolean accepts(Object fromData, Class<?> toType) {
		// Any source, null included, is accepted when the target is exactly String.
		return (toType == String.class);
	}

	@Override
	public Object convert(Object fromData, Class<?> toType, Object parameter) throws Exception {
		
		//Fall NULL
		if (fromData == null) {
			// null becomes the empty string, not "null".
			return "";
		}
		
		//Statisches Ausspielen der registrierten Converter
		for (Map.Entry<Class<?>, UnconditionalConverter> curr : converters.entrySet()) {
			// The first registered key that is assignable from the source class wins; HashMap
			// iteration order is not fixed, so when several keys match, which converter runs is
			// not determined.
			if (curr.getKey().isAssignableFrom(fromData.getClass())) {
				UnconditionalConverter conv = curr.getValue();
				return conv.convert(fromData, toType, parameter);
			}
		}
	
		//ByteArrayOutputStreams werden direkt nach String konvertiert
		if (fromData instanceof ByteArrayOutputStream) {
			String retString = null;
			String charset = "";
			// A String parameter names the charset; an unknown name is logged and the platform
			// default charset is used instead, just as when no String parameter is given.
			if (parameter instanceof String) {
				charset = (String)parameter;
				try {
					byte[] tmpBytes = ((ByteArrayOutputStream)fromData).toByteArray();
					retString = new String(tmpBytes, charset);
				} catch (UnsupportedEncodingException e) {
					logger.error("ToStringConverter: ", e);
					retString = fromData.toString();
				}
			} else {
				retString = fromData.toString();
			}
			return retString;
		}
		
		//Byte-Arrays werden direkt nach String konvertiert
		if (fromData instanceof byte[]) {
			String retString = null;
			String charset = "";
			if (parameter instanceof String) {
				charset = (String)parameter;
				try {
					retString = new String((byte[])fromData, charset);
				} catch (UnsupportedEncodingException e) {
					logger.error("ToStringConverter: ", e);
					retString = new String((byte[])fromData);
				}
			} else {
				retString = new String((byte[])fromData);
			}
			return retString;
		}
		
		//Throwables werden formatiert
		if (fromData instanceof Throwable) {
			boolean printStackTrace = false;
			// Stack traces are included unless the parameter is Boolean false; null or any other
			// type counts as true.
			if (parameter instanceof Boolean) {
				printStackTrace = ((Boolean)parameter).booleanValue();
			} else {
				printStackTrace = true;
			}
			String retString = ExceptionFormatter.formatThrowable((Throwable)fromData, printStackTrace);
			return retString;
		}
		
		//Arrays und Collections werden zur Auspackereinheit gefuettert
		if (fromData instanceof Object[][]) {
			// Two-dimensional object arrays are read as key/value rows by ArrayUtils.toMap and
			// printed by the Map branch below; other arrays, primitive ones included, are walked
			// element by element.
			fromData = ArrayUtils.toMap((Object[])fromData);
		} else if (fromData.getClass().isArray()) {
			fromData = new ArrayIterator(fromData);
		} else if (fromData instanceof Collection<?>) {
			fromData = ((Collection<?>)fromData).iterator();
		}

		//Auspackereinheit der Collection-Behandler
		if (fromData instanceof Iterator<?>) {
			//Collection-TraceDump
			Iterator<?> iter = (Iterator<?>)fromData;

			//Default-Trennzeichen
			String delimiter = ", ";
			// A String or Character parameter replaces the default delimiter; with "" the pieces
			// are simply concatenated.
			if (parameter instanceof String) {
				String tmpDel = (String)parameter;
				if (tmpDel != null) delimiter = tmpDel;
			} else if (parameter instanceof Character) {
				delimiter = String.valueOf(parameter);
			}
			StringBuilder strMpl = new StringBuilder();
			while (iter != null && iter.hasNext()) {
				Object currEntry = iter.next();
				// Each element goes back through Converter.convert with the same parameter; an
				// array element's text is wrapped in parentheses.
				String currRepresentation = (String)Converter.convert(currEntry, toType, null, parameter);
				if (currEntry != null && currEntry.getClass().isArray()) {
					currRepresentation = "(" + currRepresentation + ")";
				}
				if (strMpl.length() > 0) {
					strMpl.append(delimiter);
				}
				strMpl.append(currRepresentation);
			}
			return strMpl.toString();
		} else if (fromData instanceof Map<?,?>) {
			Map<?,?> omap = (Map<?,?>)fromData;
			String retMap = "";
		    for (Map.Entry<?,?> o : omap.entrySet()) {
		    	// Each entry starts on a new, tab-indented line; an empty map yields "".
		    	retMap += "\n\t Map.Entry: Key["+o.getKey()+"] - Value["+o.getValue()+"]";
		    }
		    return retMap;
		} else if (fromData instanceof ResultSet) {
			//Standard ist Ausgaben mit Spaltenbeschriftung
			boolean labelCols = true;
			// Column headers are printed unless the parameter is Boolean false.
			if (parameter instanceof Boolean) {
				labelCols = (Boolean) parameter;
			}
			ResultSet rs = (ResultSet)fromData;
			String resultset = formatResultSet(rs, labelCols);
			return resultset;
		} else if (fromData instanceof InputStream) {
			/*
			 * bei InputStreams Ausgabe ueber den Iterator<String> der Zeilen
			 */
			InputStream inst = (InputStream)fromData;
			Iterator<String> lineIter = FileTools.lineIterator(inst);
			if (parameter == null) {
				// A null parameter becomes "", so the Iterator branch concatenates the lines from
				// the stream without any separator.
				parameter = "";
			}
			return this.convert(lineIter, toType, parameter);
		} else{
			String str = fromData.toString();
			return str;
		}
	}

	@Override
	public Class<?> getTargetType() {
		return String.class;
	}

	/**
	 * Hilfsfunktion, um ein ResultSet als String formatiert auszugeben
	 */
	public static String formatResultSet(ResultSet rs, boolean showCoulumnNames) {
		
		int colCount = 0;
		// Every cell, header or value, is padded or cut to exactly 30 characters.
		int widthCols = 30;
		String repr = null;
		
		try {
			colCount = rs.getMetaData().getColumnCount();
			//genuegen vorhandenen Platz reservieren
			StringBuilder line = new StringBuilder(colCount * widthCols);
			StringBuilder result = new StringBuilder(line.capacity() * 10);
			
			for (int row=0; rs.next(); row++) {
				line.setLength(0);
				for (int col=1; col<=colCount; col++) {
					//Ueberschriften ausgeben, wenn erste Zeile und Spaltennamen angezeigt werden sollen
					if (showCoulumnNames && row == 0) {
						String labelCol = rs.getMetaData().getColumnName(col);
						String labelType = rs.getMetaData().getColumnTypeName(col);
						result.append(padOrTruncate(widthCols, labelCol + '[' + labelType + ']'));
						if (col == colCount) {
							result.append("\n");
						}
					}				
					// A null value prints as <null> and an empty text as <empty>, each with a tab
					// that padOrTruncate counts toward the 30 characters.
					String rsCol = "<null>\t";
					Object rsColObj = rs.getObject(col);
					if (rsColObj != null && !rs.wasNull()) {
						rsCol = rsColObj.toString();
						if (rsCol.length() <= 0) {
							rsCol = "<empty>\t";
						}
					}		
					line.append(padOrTruncate(widthCols, rsCol));
				}
				result.append(line);
				result.append("\n");
			}
			
			repr = result.toString();
		} catch (SQLException e) {
			// The logged message includes the stack trace only when debug logging is on, and null
			// is returned.
			String msg = "logResultSet" + ExceptionFormatter.formatThrowable(e, logger.isDebugEnabled());
			logger.error(msg, e);
		}
		return repr;
	}
	
	/**
	 * Registrierung von Konverter-Implementationen im statischen Bereich,
	 * mitsamt ihres Quell-Typs.
	 */
	public static void registerConverter(Class<?> srcClass, UnconditionalConverter entry) {
		try {
			// Registering a class again replaces its earlier converter.
			converters.put(srcClass, entry);
		} catch (ToStringConverterFailure e) {
			// do nothing, just leave appropriately
		}
	}

	/**
	 * Fuellt einen String auf oder verkuerzt ihn auf eine bestimmte Anzahl egal welcher Zeichen
	 */
	private static String padOrTruncate(int length, String str) {
		String s = str;
		
		// Example with length 5: null gives "" without padding, "abcdefg" gives "abcde", and "ab"
		// gives "ab" plus three spaces.
		if (str == null) {
			s = "";
		} else if (str.length() > length) {
			s = str.substring(0, length);
		} else {
			while (s.length() < length) {
				s += " ";
			}
		}
		
		return s;
	}
}
