/*
 * log4j WriterAppender that writes through an OutputStreamWriter in the default charset around the
 * given stream, and keeps that raw stream reachable via getOutputStream.
 */
package at.cyveto.elba_common.logging;

import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.log4j.Layout;
import org.apache.log4j.WriterAppender;

public final class WriterAppenderExtended extends WriterAppender {
	OutputStream	outputStream	= null;

	public WriterAppenderExtended(final Layout layout, final OutputStream os) {
		super(layout, new OutputStreamWriter(os));
		this.outputStream = os;
	}

	public OutputStream getOutputStream() {
		return this.outputStream;
	}
}
