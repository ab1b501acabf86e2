package at.cyveto.elb_base.tools;

/**
 * Keine echte Ausnahme: haelt nur fest, von wo aus etwas aufgerufen wurde,
 * und wird dazu als Throwable an Log-Aufrufe uebergeben.
 */
public final class StackTraceInfoException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private StackTraceInfoException() {
        super("stack trace info");
        final StackTraceElement[] trace = getStackTrace();
        // den Frame von create() selbst weglassen
        if (trace.length > 1) {
            setStackTrace(java.util.Arrays.copyOfRange(trace, 1, trace.length));
        }
    }

    /**
     * Pass the result as the throwable of a log call. Its trace then starts at the caller of
     * create().
     */
    public static StackTraceInfoException create() {
        return new StackTraceInfoException();
    }
}
