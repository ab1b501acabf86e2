/*
 * Renders a throwable and then each of its causes as text. Each gets a header line, with "Caused
 * by: " before every cause, followed by at most maxFrames "\tat" frame lines and a "... n more"
 * line for the frames left out.
 */
package at.cyveto.elb_base.tools;

/**
 * Formatiert Exceptions (mit Ursachenkette und optional Stacktrace) als Text.
 */
public final class ExceptionFormatter {

    private ExceptionFormatter() {
    }

    public static String formatThrowable(final Throwable t, final boolean withStackTrace) {
        // true means no frame limit; false means zero frames, so only the header lines appear.
        return formatThrowableDepth(t, withStackTrace ? Integer.MAX_VALUE : 0);
    }

    /**
     * @param maxFrames so viele Stack-Frames je Throwable der Kette werden angehaengt
     */
    public static String formatThrowableDepth(final Throwable t, final int maxFrames) {
        if (t == null) {
            return "null";
        }
        final StringBuilder sb = new StringBuilder();
        Throwable current = t;
        while (current != null) {
            if (current != t) {
                sb.append("Caused by: ");
            }
            sb.append(current.toString()).append('\n');
            appendStackTrace(sb, maxFrames, current.getStackTrace());
            // The loop ends when the cause is null or is the throwable itself.
            current = current.getCause() == current ? null : current.getCause();
        }
        return sb.toString();
    }

    public static void appendStackTrace(final StringBuilder sb, final int depth, final StackTraceElement[] trace) {
        final int n = Math.min(depth, trace.length);
        for (int i = 0; i < n; i++) {
            sb.append("\tat ").append(trace[i]).append('\n');
        }
        // Depth 0 writes neither frames nor this line. Depth 2 with 5 frames writes two frames and
        // "... 3 more".
        if (n < trace.length && depth > 0) {
            sb.append("\t... ").append(trace.length - n).append(" more\n");
        }
    }
}
