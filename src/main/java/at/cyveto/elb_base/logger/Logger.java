/*
 * Extends the log4j Logger with printf-style methods. Every level-named overload forwards to
 * write, which checks the level, formats the message with String.format and hands it to forcedLog.
 * getLogger registers instances through a factory, so LogManager creates this subclass. When the
 * name already belongs to a plain log4j logger, getLogger returns an unregistered child that
 * forwards to that logger. By Java's overload rules, a call with only a message, or with a message
 * and a Throwable, such as debug("x") or error("x", e), binds to the inherited log4j method and is
 * not formatted.
 */
package at.cyveto.elb_base.logger;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggerFactory;

/**
 * Logger des Projekts: ein log4j-Logger mit printf-artigen Methoden
 * ({@link String#format}). Wird eine Exception mitgegeben, steht sie direkt nach dem Format.
 */
public class Logger extends org.apache.log4j.Logger {

    /**
     * Passed to forcedLog so that log4j, when it computes location info, skips the frames of this
     * class and reports the code that called debugf and the other methods.
     */
    private static final String FQCN = Logger.class.getName();

    /**
     * LogManager calls this factory only when no logger with the requested name exists yet, so
     * each logger it creates is an instance of this subclass.
     */
    private static final LoggerFactory FACTORY = new LoggerFactory() {
        @Override
        public org.apache.log4j.Logger makeNewLoggerInstance(final String name) {
            return new Logger(name);
        }
    };

    protected Logger(final String name) {
        super(name);
    }

    @SuppressWarnings("rawtypes")
    public static Logger getLogger(final Class clazz) {
        final String name = clazz.getName();
        // Returns the logger already registered under this name, or a new one made by FACTORY.
        final org.apache.log4j.Logger existing = LogManager.getLogger(name, FACTORY);
        if (existing instanceof Logger) {
            return (Logger) existing;
        }
        // Gleichnamiger log4j-Logger existiert schon (z.B. aus log4j.properties):
        // dieser Logger haengt sich darunter und gibt alles an ihn weiter.
        final Logger logger = new Logger(name);
        // The wrapper is not registered and has no level of its own. Its effective level and its
        // appenders therefore come from existing through the parent chain. Each call builds a new
        // wrapper.
        logger.parent = existing;
        logger.repository = existing.getLoggerRepository();
        return logger;
    }

    /**
     * Gives the same result as getLogger.
     */
    public static Logger forClass(final Class<?> clazz) {
        return getLogger(clazz);
    }

    /**
     * With no arguments the format text is returned untouched, so a literal such as "100%" is
     * never parsed. On a mismatch the text is kept and the arguments are appended: format("%d",
     * "x") gives "%d [x]".
     */
    private static String format(final String fmt, final Object... args) {
        if (fmt == null || args == null || args.length == 0) {
            return fmt;
        }
        try {
            return String.format(fmt, args);
        } catch (final java.util.IllegalFormatException e) {
            return fmt + " " + java.util.Arrays.deepToString(args);
        }
    }

    private void write(final Priority level, final String fmt, final Throwable t, final Object... args) {
        // Applies the same gate as log4j's own level methods. The repository threshold and the
        // effective level are checked before String.format runs, so a disabled message costs no
        // formatting; forcedLog itself does not check them.
        if (repository.isDisabled(level.toInt()) || !level.isGreaterOrEqual(getEffectiveLevel())) {
            return;
        }
        forcedLog(FQCN, level, format(fmt, args), t);
    }

    // --- log ---
    public void log(final Level level, final String fmt, final Object... args) {
        write(level, fmt, null, args);
    }

    public void log(final Level level, final String fmt, final Throwable t, final Object... args) {
        // When arguments follow the Throwable, this overload wins over the plain varargs one. With
        // none, log4j's log(Priority, Object, Throwable) is chosen instead.
        write(level, fmt, t, args);
    }

    public void logf(final String fmt, final Object... args) {
        // With no Level given, the message is written at INFO.
        write(Level.INFO, fmt, null, args);
    }

    public void logf(final Level level, final String fmt, final Object... args) {
        write(level, fmt, null, args);
    }

    public void logFormatted(final String fmt, final Object... args) {
        write(Level.INFO, fmt, null, args);
    }

    public void logFormatted(final String fmt, final Throwable t, final Object... args) {
        write(Level.INFO, fmt, t, args);
    }

    public void logFormatted(final Level level, final String fmt, final Throwable t, final Object... args) {
        write(level, fmt, t, args);
    }

    public void logException(final String fmt, final Throwable t, final Object... args) {
        // Unlike the other log-prefixed methods, logException writes at ERROR.
        write(Level.ERROR, fmt, t, args);
    }

    // --- trace ---
    public void trace(final String fmt, final Object... args) {
        write(Level.TRACE, fmt, null, args);
    }

    public void trace(final String fmt, final Throwable t, final Object... args) {
        write(Level.TRACE, fmt, t, args);
    }

    public void traceFormat(final String fmt, final Object... args) {
        write(Level.TRACE, fmt, null, args);
    }

    public void traceFormat(final String fmt, final Throwable t, final Object... args) {
        write(Level.TRACE, fmt, t, args);
    }

    public void traceFormatted(final String fmt, final Object... args) {
        write(Level.TRACE, fmt, null, args);
    }

    public void traceFormatted(final String fmt, final Throwable t, final Object... args) {
        write(Level.TRACE, fmt, t, args);
    }

    public void verbosef(final String fmt, final Object... args) {
        // verbosef has no level of its own and writes at TRACE.
        write(Level.TRACE, fmt, null, args);
    }

    // --- debug ---
    public void debug(final String fmt, final Object... args) {
        write(Level.DEBUG, fmt, null, args);
    }

    public void debug(final String fmt, final Throwable t, final Object... args) {
        write(Level.DEBUG, fmt, t, args);
    }

    public void debugf(final String fmt, final Object... args) {
        write(Level.DEBUG, fmt, null, args);
    }

    public void debugf(final String fmt, final Throwable t, final Object... args) {
        write(Level.DEBUG, fmt, t, args);
    }

    public void debugFormat(final String fmt, final Object... args) {
        write(Level.DEBUG, fmt, null, args);
    }

    public void debugFormat(final String fmt, final Throwable t, final Object... args) {
        write(Level.DEBUG, fmt, t, args);
    }

    public void debugFormatted(final String fmt, final Object... args) {
        write(Level.DEBUG, fmt, null, args);
    }

    public void debugFormatted(final String fmt, final Throwable t, final Object... args) {
        write(Level.DEBUG, fmt, t, args);
    }

    public void debugWithTrace(final String fmt, final Throwable t, final Object... args) {
        write(Level.DEBUG, fmt, t, args);
    }

    public void d(final String fmt, final Throwable t, final Object... args) {
        write(Level.DEBUG, fmt, t, args);
    }

    // --- info ---
    public void info(final String fmt, final Object... args) {
        write(Level.INFO, fmt, null, args);
    }

    public void info(final String fmt, final Throwable t, final Object... args) {
        write(Level.INFO, fmt, t, args);
    }

    public void infof(final String fmt, final Object... args) {
        write(Level.INFO, fmt, null, args);
    }

    public void infof(final String fmt, final Throwable t, final Object... args) {
        write(Level.INFO, fmt, t, args);
    }

    public void infoFormatted(final String fmt, final Object... args) {
        write(Level.INFO, fmt, null, args);
    }

    public void infoFormatted(final String fmt, final Throwable t, final Object... args) {
        write(Level.INFO, fmt, t, args);
    }

    // --- warn ---
    public void warn(final String fmt, final Object... args) {
        write(Level.WARN, fmt, null, args);
    }

    public void warn(final String fmt, final Throwable t, final Object... args) {
        write(Level.WARN, fmt, t, args);
    }

    public void warnf(final String fmt, final Object... args) {
        write(Level.WARN, fmt, null, args);
    }

    public void warnf(final String fmt, final Throwable t, final Object... args) {
        write(Level.WARN, fmt, t, args);
    }

    public void warnFormat(final String fmt, final Object... args) {
        write(Level.WARN, fmt, null, args);
    }

    public void warnFormat(final String fmt, final Throwable t, final Object... args) {
        write(Level.WARN, fmt, t, args);
    }

    public void warnFormatted(final String fmt, final Object... args) {
        write(Level.WARN, fmt, null, args);
    }

    public void warnFormatted(final String fmt, final Throwable t, final Object... args) {
        write(Level.WARN, fmt, t, args);
    }

    // --- error ---
    public void error(final String fmt, final Object... args) {
        write(Level.ERROR, fmt, null, args);
    }

    public void error(final String fmt, final Throwable t, final Object... args) {
        // The Throwable goes to forcedLog separately from the formatted text, so the layout prints
        // its stack trace after the message.
        write(Level.ERROR, fmt, t, args);
    }

    public void errorf(final String fmt, final Object... args) {
        write(Level.ERROR, fmt, null, args);
    }

    public void errorf(final String fmt, final Throwable t, final Object... args) {
        write(Level.ERROR, fmt, t, args);
    }

    public void errorFormat(final String fmt, final Object... args) {
        write(Level.ERROR, fmt, null, args);
    }

    public void errorFormat(final String fmt, final Throwable t, final Object... args) {
        write(Level.ERROR, fmt, t, args);
    }

    public void errorWithTrace(final String fmt, final Throwable t, final Object... args) {
        write(Level.ERROR, fmt, t, args);
    }

    public void errorWithException(final String fmt, final Throwable t, final Object... args) {
        write(Level.ERROR, fmt, t, args);
    }

    public void errorfWithCause(final String fmt, final Throwable t, final Object... args) {
        write(Level.ERROR, fmt, t, args);
    }

    public void exceptionf(final String fmt, final Throwable t, final Object... args) {
        write(Level.ERROR, fmt, t, args);
    }

    // --- fatal ---
    public void fatal(final String fmt, final Object... args) {
        write(Level.FATAL, fmt, null, args);
    }

    public void fatal(final String fmt, final Throwable t, final Object... args) {
        write(Level.FATAL, fmt, t, args);
    }

    public void f(final String fmt, final Throwable t, final Object... args) {
        write(Level.FATAL, fmt, t, args);
    }

    /**
     * Level, bei dem ein gesetzter LogChecker entscheidet, ob und was protokolliert wird.
     */
    public static final Level LOG_CHECK = new Level(Level.INFO_INT, "LOG_CHECK", 6) {
        // The anonymous subclass reaches Level's protected constructor. Because it has INFO's int
        // value, LOG_CHECK passes the same level checks as INFO.
        private static final long serialVersionUID = 1L;
    };
}
