package at.cyveto.elba_common.logging;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elb_base.tools.ThreadSafeDateFormat;

import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.log4j.Level;

public final class LoggingTools {
	private static final Logger	LOG	= Logger.forClass(LoggingTools.class);

	@Deprecated
	static void logMessage(final org.apache.log4j.Logger logger, final Level level, final String msg,
			final Throwable ex, final Object... params) {
		// A null level becomes INFO, and a null logger falls back to this class's LOG. With
		// params, logger must be an elb_base Logger, or the cast throws ClassCastException.
		if (logger == null) LoggingTools.LOG.logFormatted(level == null ? Level.INFO : level, msg, ex, params);
		else if (params.length > 0) ((Logger) logger).logFormatted(level == null ? Level.INFO : level, msg, ex, params);
		else logger.log(level == null ? Level.INFO : level, msg, ex);
	}

	/**
	 * Gibt eine Liste über den Logger aus.
	 *
	 * @param logger	Der zu verwendende Logger; dessen Level (oder das des Root-Loggers) wird verwendet
	 * @param tList	Eine Liste mit Elementen, die mit toString() ausgegeben werden sollen. Für Calendar-Elemente
	 * 				wird anstatt `Element.toString()` die LogMethode `logCalendar` verwendet.
	 * @param <T>	Beliebiges Element
	 */
	@Deprecated
	public static <T> void logList(final org.apache.log4j.Logger logger, final List<? extends T> tList) {
		// logger must not be null. Its own level is used, or the root logger's level when it has
		// none.
		logCollection(logger,
				logger.getLevel() == null ? org.apache.log4j.Logger.getRootLogger().getLevel() : logger.getLevel(),
				tList);
	}

	/**
	 * Gibt eine Collection über den Logger aus.
	 * <p>Wird auf Grund der {@link Collections#unmodifiableCollection} als unveränderliche Liste dargestellt!</p>
	 *
	 * @param logger	Der zu verwendende Logger
	 * @param level	Der zu verwendende {@link Level}
	 * @param collection	Eine Collection mit Elementen, die mit .toString() ausgegeben werden sollen. Für
	 *						Calendar-Elemente wird anstatt `Element.toString()` die LogMethode `logCalendar` verwendet.
	 * @param <T> Beliebiges Element
	 */
	@Deprecated
	public static <T> void logCollection(final org.apache.log4j.Logger logger, final Level level,
			final Collection<? extends T> collection) {
		if (collection != null) {
			final Collection<? extends T> uColl = Collections.unmodifiableCollection(collection);
			// Null elements and formatted Calendars go to this class's LOG at INFO, ignoring
			// logger and level. Everything else uses toString().
			if (uColl.isEmpty() == true) LoggingTools.logMessage(logger, level, "list: <EMPTY>", null);
			else for (final T elem : uColl)
				if (elem == null) LoggingTools.LOG.info(elem);
				else if (elem instanceof Calendar) LoggingTools.logCalendar(logger, level, (Calendar) elem);
				else LoggingTools.logMessage(logger, level, elem.toString(), null);
		} else LoggingTools.logMessage(logger, level, "list: <NULL>", null);
	}

	/**
	 * Nimmt beliebige Objekte entgegen und gibt sie mit <code>toString()</code> aus.
	 * Für <code>Calendar</code> und <code>Map</code> wird zusätzlich eine spezialisierte Methode verwendet.
	 *
	 * @param logger	Der zu verwendende Logger; dessen Level (oder das des Root-Loggers) wird verwendet
	 * @param objs		Diverses an Objekten. Entweder mit toString() ausgegeben oder entsprechend
	 * 					spezialisiert ausgegeben (Calendar, Map).
	 * @param <T>	Typ der Objekte
	 */
	@Deprecated
	public static <T> void logObjects(final org.apache.log4j.Logger logger, final T... objs) {
		// logger must not be null. A logger without its own level uses the root logger's level.
		final Level level = logger.getLevel() == null ? org.apache.log4j.Logger.getRootLogger().getLevel()
				: logger.getLevel();
		if (objs != null) {
			for (final Object elem : objs) {
				if (elem == null) LoggingTools.logMessage(logger, level, null, null);
				else if (elem instanceof Calendar) LoggingTools.logCalendar(logger, level, (Calendar) elem);
				else if (elem instanceof Map) LoggingTools.logMap(logger, level, (Map) elem);
				// Throwables are logged with their message and passed on as the cause.
				if (elem instanceof Throwable)
					LoggingTools.logMessage(logger, level, ((Throwable) elem).getMessage(), (Throwable) elem);
				else if (elem != null) LoggingTools.logMessage(logger, level, elem.toString(), null);
				else LoggingTools.logMessage(logger, level, "elem==null", null);
			}
			// An empty array logs an explicit marker so the call still leaves a trace.
			if (objs.length == 0) LoggingTools.logMessage(logger, level, "<EMPTY>", null);
		} else LoggingTools.logMessage(logger, level, "<NULL>", null);
	}

	@Deprecated
	public static void logStrings(final org.apache.log4j.Logger logger, final String... strings) {
		LoggingTools.logStringsAtLevel(logger,
				logger.getLevel() == null ? org.apache.log4j.Logger.getRootLogger().getLevel() : logger.getLevel(),
				strings);
	}

	@Deprecated
	public static void logStringsAtLevel(final org.apache.log4j.Logger logger, final Level level,
			final String... strings) {
		if (strings != null) {
			for (final String elem : strings)
				LoggingTools.logMessage(logger, level, elem, null);
			// Null elements are passed on as null messages. An empty array logs a marker instead.
			if (strings.length == 0) LoggingTools.logMessage(logger, level, "<EMPTY>", null);
		} else LoggingTools.logMessage(logger, level, "<NULL>", null);
	}

	private static void logCalendar(final org.apache.log4j.Logger logger, final Level level, final Calendar cal) {
		// Logs through this class's LOG at INFO, regardless of the given logger and level.
		if (cal != null) LoggingTools.LOG.info(new ThreadSafeDateFormat().format(cal.getTime()));
		else LoggingTools.logMessage(logger, level, "CALENDAR: <NULL>", null);
	}

	@Deprecated
	public static void logProperties(final org.apache.log4j.Logger logger, final Level level, final Properties prop) {
		// A TreeMap sorts entries by the key's string form. String.valueOf turns null values into
		// "null". prop must not be null.
		final TreeMap<String, String> map = new TreeMap<>();
		for (final Object proElem : prop.keySet())
			map.put(String.valueOf(proElem), String.valueOf(prop.get(proElem)));
		LoggingTools.logMap(logger, level, map);
	}

	@SuppressWarnings("checkstyle:AvoidHidingCauseException")
	@Deprecated
	public static <V> void logMap(final org.apache.log4j.Logger logger, final Level level,
			final Map<? extends Comparable<?>, ? extends V> map) {
		if (map != null) {
			// Copying into a TreeMap sorts by natural key order. Keys must be non-null and
			// mutually comparable, otherwise the copy throws.
			final Map<? extends Comparable<?>, ? extends V> sortedMap =
					Collections.unmodifiableMap(new TreeMap<Comparable<?>, V>(map));
			if (sortedMap.isEmpty() == false) {
				// The entry count goes to this class's LOG at INFO, not to the given logger.
				LoggingTools.LOG.info("Map contains " + sortedMap.size() + " entries...");
				Object key = null;
				Object value = null;
				// Only the loop is covered, and a ConcurrentModificationException becomes a log
				// message instead of propagating.
				try {
					for (final Map.Entry<? extends Comparable<?>, ? extends V> entry : sortedMap.entrySet()) {
						key = entry.getKey();
						value = entry.getValue();
						LoggingTools.logMessage(logger, level, key + "=" + value, null);
					}
				} catch (final ConcurrentModificationException cme) {
					LoggingTools.logMessage(logger, level, "Exception aufgetreten: " + cme, null);
				}
			} else LoggingTools.logMessage(logger, level, "MAP: <EMPTY>", null);
		} else LoggingTools.logMessage(logger, level, "MAP: <NULL>", null);
	}
}
