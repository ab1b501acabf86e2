package at.cyveto.elb_base.tools;

import java.io.IOException;

/**
 * IOException des Projekts (z.B. ungueltiges Dateiformat, geschlossener Stream).
 */
public class CommonIOException extends IOException {

    private static final long serialVersionUID = 1L;

    /**
     * Extends IOException, so methods that declare IOException can throw it.
     */
    public CommonIOException(final String message) {
        super(message);
    }
}
