/*
 * Replaces variable references, written as start delimiter, name and end delimiter, with values
 * from a map as the bytes are read. The delimiters are compared as bytes in the given charset.
 * matchDelimiter peeks ahead with readBuffered(false), storing each byte it looks at in pushback,
 * and commits them only on a full match; readBuffered(true) consumes from pushback first and then
 * from the source. substituteVariable puts the value's bytes into pushback at the read position,
 * and because read starts over afterwards, delimiters inside a value are expanded too.
 */
package at.cyveto.elb_base.io;

import at.cyveto.elb_base.tools.CommonIOException;
import at.cyveto.elb_base.tools.CommonTools;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.primitives.ArrayByteList;
import org.apache.commons.collections.primitives.ArrayIntList;
import org.apache.commons.collections.primitives.ByteList;
import org.apache.commons.collections.primitives.IntList;
import org.apache.commons.lang.StringUtils;

public final class VariableInputStream extends FilterInputStream {

    private static final int NO_INDEX = -1;

    private final byte[] startDelimiter;
    private final byte[] endDelimiter;

    private final Charset charset;

    private final Map<String, String> variables;

    /**
     * Bytes of the variable name being read, cleared at the start of each name.
     */
    private final ByteList nameBuffer = new ArrayByteList();

    /**
     * Bytes looked at but not yet consumed, plus substituted values; it is emptied once
     * consumption reaches its end.
     */
    private final IntList pushback = new ArrayIntList();
    private static final int NO_MARK = -1;
    /**
     * Index 0 is the committed read position in pushback, and index 1 is the lookahead position,
     * or NO_MARK when no lookahead is active.
     */
    private final int[] markPositions = { 0, -1 };

    /**
     * Set once the source has returned -1; after that, reads beyond pushback return -1 without
     * touching the source again.
     */
    private boolean endReached = false;

    /**
     * Konstruiert einen VariableInputStream mit gleichem Start- und Endbegrenzer fuer Variablen
     * 
     * @param in Basis-Datenquelle
     * @param varDelim the variable delimiter
     * @param variables Map containing all variables and their values
     * @param charset the charset used to encode the characters ('cause the stream reads byte-wise)
     */
    public VariableInputStream(final InputStream in, final String varDelim, final Map<String, String> variables,
	    final Charset charset) {
	this(in, varDelim, varDelim, variables, charset);
    }

    public VariableInputStream(final InputStream in, final String startVarDelim,
	    final String endVarDelim, final Map<String, String> variables, final Charset charset) {
	super(in);

	this.charset = charset;
	this.endDelimiter = toBytes(endVarDelim, charset);
	this.startDelimiter = toBytes(startVarDelim, charset);
	this.variables = variables;
    }

    /**
     * Konstruiert einen VariableInputStream. Die Substitution findet dann statt, wenn ein String wie z.B. "]1]"
     * gefunden wird.
     * 
     * @param is the InputStream that wrapped by this instances
     * @param varID start delimiter, followed by the one-character variable name and the one-character end delimiter
     * (e.g. "]1]")
     * @param value the value substituted in the stream
     * @param charset the charset used to encode the characters ('cause the stream reads byte-wise)
     */
    public VariableInputStream(final InputStream is, final String varID, final String value, final Charset charset) {
	super(is);

	assert CommonTools.check(StringUtils.length(varID) > 2) : "VariableInputStream: Die L\u00e4nge "
		+ "des auszutauschenden Strings muss mind. 3 sein";

	this.charset = charset;

	// For example, "${x}" gives the start delimiter "${", the name "x" and the end delimiter "}";
	// the name is always the second-to-last character and the end delimiter the last.
	final int len = varID.length();
	final String pre = varID.substring(0, len - 2);
	final String var = varID.substring(len - 2, len - 1);
	this.endDelimiter = toBytes(varID.substring(len - 1), charset);
	this.startDelimiter = toBytes(pre, charset);

	this.variables = new HashMap<String, String>();
	this.variables.put(var, value);
    }

    private static byte[] toBytes(final String s, final Charset charset) {
	try {
	    return s.getBytes(charset.name());
	} catch (UnsupportedEncodingException e) {
	    return null;
	}
    }

    private void commitMark() {
	try {
	    this.markPositions[0] = this.markPositions[1];
	} catch (VariableInputStreamException e) {
	}
    }

    private void resetMark() {
	try {
	    this.pushback.clear();
	    this.markPositions[0] = 0;
	} catch (VariableInputStreamException e) {
	}
    }

    private int readBuffered(final boolean update) throws IOException {
	final int ndx;
	if (update) {
	    ndx = 0;
	    // A consuming read drops any lookahead, which is what undoes a failed matchDelimiter; two
	    // matches in a row without a consuming read between them would continue from the advanced
	    // lookahead.
	    this.markPositions[1] = NO_MARK;
	} else {
	    ndx = 1;
	    // A new lookahead starts at the committed position.
	    if (this.markPositions[1] == NO_MARK) {
		this.markPositions[1] = this.markPositions[0];
	    }
	}

	// liest aktuelles zeichen
	if (this.markPositions[ndx] >= this.pushback.size()) {
	    if (this.endReached) {
		return -1;
	    }
	    final int result = super.read();
	    if (result == -1) {
		this.endReached = true;
	    } else if (!update) {
		this.pushback.add(result);
		this.markPositions[1]++;
	    }
	    return result;
	} else {
	    final int result = this.pushback.get(this.markPositions[ndx]++);
	    if (update) {
		// Once every stored byte is consumed, pushback is emptied and the position reset to 0,
		// which keeps the list from growing.
		if (this.markPositions[ndx] >= this.pushback.size()) {
		    resetMark();
		}
	    }
	    return result;
	}
    }

    private boolean matchDelimiter(final byte[] delimiter) throws IOException {
	try {
	    int i = 0;
	    // Stops at the first mismatch or at end of input, since -1 never equals a masked delimiter
	    // byte, and leaves the peeked bytes stored for normal reading.
	    for (; i < delimiter.length && this.readBuffered(false) == (delimiter[i] & 0xFF); i++) {
		// weiter
	    }
	    if (i == delimiter.length) {
		this.commitMark();
		return true;
	    }
	    return false;
	} catch (VariableInputStreamException e) {
	    return false;
	}
    }

    private String readName() throws IOException {
	try {
	    this.nameBuffer.clear();
	    // Consumes bytes into the name until the end delimiter matches; reaching end of input
	    // first gives null, which read reports as an unterminated variable.
	    while (!this.matchDelimiter(this.endDelimiter)) {
		if (this.endReached) {
		    return null;
		}
		this.nameBuffer.add((byte) (this.readBuffered(true) & 0xFF));
	    }
	    return new String(this.nameBuffer.toArray(), this.charset.name());

	} catch (VariableInputStreamException e) {
	    return null;
	}
    }

    private void substituteVariable(final String varName) throws IOException {
	try {
	    final String value = this.variables.get(varName);
	    final byte[] varValue = value != null ? toBytes(value, this.charset) : null;
	    if (varValue == null) {
		throw new CommonIOException("unbekannte Variable " + varName);
	    }

	    // If the consumed slots before the position can hold the value, it is written into them
	    // backwards and the position moved back; otherwise it is inserted at the position. For
	    // example, with delimiter "$" and input "$x$", once the name is read pushback holds the
	    // closing "$" at position 1, so the value "Z" overwrites slot 0 while "hello" is inserted
	    // from index 1.
	    if (this.markPositions[0] >= varValue.length) {
		for (int i = varValue.length - 1; i >= 0;) {
		    this.pushback.set(--this.markPositions[0], varValue[i--] & 0xFF);
		}
	    } else {
		final IntList intVarValue = new ArrayIntList(varValue.length);
		for (final byte element : varValue) {
		    intVarValue.add(element & 0xFF);
		}

		this.pushback.addAll(this.markPositions[0], intVarValue);
	    }

	} catch (VariableInputStreamException e) {
	}
    }

    @Override
    public int read() throws IOException {
	try {
	    if (this.matchDelimiter(this.startDelimiter)) {
		final String varName = this.readName();
		if (varName == null) {
		    throw new CommonIOException("Variable nicht beendet");
		}

		this.substituteVariable(varName);
		// Starts over so that the substituted bytes also go through delimiter matching.
		return this.read();
	    }

	    return this.readBuffered(true);
	} catch (VariableInputStreamException e) {
	    return 0;
	}
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
	int l = 0;
	for (int i = 0; i < len; i++) {
	    final int rd = this.read();
	    if (rd != -1) {
		b[off + l++] = (byte) (rd & 0xFF);
	    } else {
		// Returns -1 only when the very first byte is already the end; otherwise it returns the
		// number of bytes copied.
		if (i == 0) {
		    return -1;
		}
		break;
	    }
	}
	return l;
    }
}
