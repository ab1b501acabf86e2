/*
 * Times code sections under a string tag, but only if the perfTest command-line switch was set
 * when the class loaded. Each tag gets its own stopwatch, kept in a static map from start until
 * stop removes it. A tag's calls must run start, then any pause/resume pairs, then stop. A call
 * out of that order logs a warning and goes to reportError, and a failed stop returns -1.
 * checkUnstopped logs every tag still in the map.
 */
package at.cyveto.elba_common.performance;

import at.grz.utils.AbstractMessageHandler;
import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elba_common.properties.ConfigInternalPropertyHandler;
import at.cyveto.elba_common.tools.CommandLineParser;

import java.util.HashMap;

/**
 * Diese Klasse dient der Performance-Messung von einzelnen Elementen. Dazu muss der Parameter <code>perfTest</code> auf
 * <code>true</code> gesetzt werden.
 * 
 */
public final class PerformanceTest
{

	/** Flag, ob Performance-Messung aktiviert ist. */
	public static boolean enabled;
	/**
	 * Shared by all methods; tags are keys, so a tag can have only one live watch at a time.
	 */
	private final static Logger logger;
	private final static HashMap<String, PerformanceTestStopWatch> watches;

	static
	{
		// Read once at class load; after that only assigning the public field turns measuring on
		// or off.
		enabled = CommandLineParser.getInstance().isPerfTest();
		logger = Logger.getLogger(PerformanceTest.class);
		watches = new HashMap<String, PerformanceTestStopWatch>();
	}

	/**
	 * Startet Messung von tag.
	 */
	public static void start(final String tag)
	{
		try
		{
			// When disabled, every method does nothing and stop returns -1.
			if (enabled == true)
			{
				// A repeated start keeps the existing watch, so the time measured so far is not
				// reset.
				if (watches.containsKey(tag) == true)
				{
					logger.warnFormat("PerformanceTest.start: %s sollte gestartet werden, wurde aber bereits gestartet!", tag);
					reportError("PerformanceTest.start: " + tag + " sollte gestartet werden, wurde aber bereits gestartet!", tag);
				}
				else
				{
					if (logger.isDebugEnabled() == true)
					{
						logger.debugFormat("PerformanceTest.start: %s wird gestartet ...", tag);
					}
					// The constructor marks the watch as running, so timing starts here without a
					// separate start call.
					final PerformanceTestStopWatch watch = new PerformanceTestStopWatch(tag);
					watches.put(tag, watch);
				}
			}
		}
		catch (final PerformanceTestException e)
		{
		}
	}

	/**
	 * Pausiert die Messung von tag, diese kann wieder mit {@link #resume(String)} fortgesetzt werden.
	 */
	public static void pause(final String tag)
	{
		if (enabled == true)
		{
			if (watches.containsKey(tag) == false)
			{
				logger.warnFormat("PerformanceTest.pause: %s sollte pausiert werden, wurde aber noch nie gestartet!", tag);
				reportError("PerformanceTest.pause: " + tag + " sollte pausiert werden, wurde aber noch nie gestartet!", tag);
			}
			else
			{
				final PerformanceTestStopWatch watch = watches.get(tag);
				// A watch that is not running cannot be paused again.
				if (watch.isRunning() == false)
				{
					logger.warnFormat("PerformanceTest.pause: %s sollte pausiert werden, wurde aber bereits pausiert!", tag);
					reportError("PerformanceTest.pause: " + tag + " sollte pausiert werden, wurde aber bereits pausiert!", tag);
				}
				else
				{
					if (logger.isDebugEnabled() == true)
					{
						logger.debugFormat("PerformanceTest.pause: %s wird pausiert ...", tag);
					}
					watch.pause(tag);
				}
			}
		}
	}

	/**
	 * Setzt die Messung von tag fort, die bereits gestartet und pausiert wurde.
	 */
	public static void resume(final String tag)
	{
		if (enabled == true)
		{
			if (watches.containsKey(tag) == false)
			{
				logger.warnFormat("PerformanceTest.resume: %s sollte fortgesetzt werden, wurde aber noch nie gestartet!", tag);
				reportError("PerformanceTest.resume: " + tag + " sollte fortgesetzt werden, wurde aber noch nie gestartet!", tag);
			}
			else
			{
				final PerformanceTestStopWatch watch = watches.get(tag);
				// A watch that reports running is not resumed again.
				if (watch.isRunning() == true)
				{
					logger.warnFormat("PerformanceTest.resume: %s sollte fortgesetzt werden, wurde aber schon fortgesetzt!", tag);
					reportError("PerformanceTest.resume: " + tag + " sollte fortgesetzt werden, wurde aber schon fortgesetzt!", tag);
				}
				else
				{
					if (logger.isDebugEnabled() == true)
					{
						logger.debugFormat("PerformanceTest.resume: %s wird fortgesetzt ...", tag);
					}
					watch.resume(tag);
				}
			}
		}
	}

	/**
	 * Beendet die Messung von tag.
	 * 
	 * @return die gemessene Zeit in Millisekunden.
	 */
	public static long stop(final String tag)
	{
		if (enabled == true)
		{
			if (watches.containsKey(tag) == false)
			{
				logger.warnFormat("PerformanceTest.stop: %s sollte gestopt werden, wurde aber noch nie gestartet!", tag);
				reportError("PerformanceTest.stop: " + tag + " sollte gestopt werden, wurde aber noch nie gestartet!", tag);
			}
			else
			{
				final PerformanceTestStopWatch watch = watches.get(tag);
				// Only a running watch is stopped. A paused tag must be resumed first; otherwise
				// it stays in the map and -1 is returned.
				if (watch.isRunning() == true)
				{
					watch.stop(tag);
					// Removing the tag lets it be started again. The elapsed time is still read
					// from the local watch reference.
					watches.remove(tag);
					if (logger.isDebugEnabled() == true)
					{
						logger.debugFormat("PerformanceTest.stop: %s wurde gestopt (Dauer=%d)...", tag, Long.valueOf(watch.getElapsedTime()));
					}

					// Adds the time stored by earlier pauses to the watch's own elapsed time. For
					// example, 30 ms stored plus 20 ms reported gives 50.
					return watch.getElapsedTime();
				}
				else
				{
					logger.warnFormat("PerformanceTest.stop: %s sollte gestopt werden, wurde aber bereits gestopt bzw. pausiert!", tag);
					reportError("PerformanceTest.stop: " + tag + " sollte gestopt werden, wurde aber bereits gestopt bzw. pausiert!", tag);
				}
			}
		}
		// Callers cannot tell apart the three -1 cases: disabled, unknown tag or not running.
		return -1;
	}

	private static void reportError(final String pMessage, final String tag)
	{
		// Shows a dialog only when assertions are enabled in the internal configuration; otherwise
		// only the caller's warning log remains.
		if (ConfigInternalPropertyHandler.getInstance().isAssertEnabled() == true)
		{
			AbstractMessageHandler.instance.showMessage(AbstractMessageHandler.MessageType.INFO, pMessage + "\n\n Zust\u00e4ndiger Bitte anschauen ..." + "\n Suche: 'PerformanceTest.stop(" + tag + ")'");
		}
	}

	/**
	 * Gibt eine Fehlermeldung für jeden Test aus, der noch nicht gestoppt wurde.
	 */
	public static void checkUnstopped()
	{
		if (enabled == true)
		{
			// Also reports paused watches. Nothing is removed, so each later call reports the same
			// tags again.
			for (final PerformanceTestStopWatch watch : watches.values())
			{
				logger.error("PerformanceTest.checkUebrigeTests: " + watch.getTag() + " wurde noch nicht gestopt!");
			}
		}
	}
}
