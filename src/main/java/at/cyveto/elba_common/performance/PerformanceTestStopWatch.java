package at.cyveto.elba_common.performance;

import org.perf4j.log4j.Log4JStopWatch;

/**
 * StopWatch, welche eine Zeitmessung ausfuehren kann.
 * 
 */
@SuppressWarnings("boxing")
public final class PerformanceTestStopWatch extends Log4JStopWatch
{
	private boolean running = false;
	private long accumulatedTime = 0;

	/**
	 * Konstruktor, die Messung läuft ab sofort.
	 * 
	 * @param pTag der Tag der Messung
	 */
	public PerformanceTestStopWatch(String pTag)
	{
		super(pTag);
		// The measurement starts on construction, so the watch counts as running straight away.
		setRunning(true);
	}

	@Override
	public void start()
	{
		try
		{
			super.start();
			setRunning(true);
		}
		catch (final PerformanceTestStopWatchException e)
		{
		}
	}

	@Override
	public String stop()
	{
		try
		{
			final String retVal = super.stop();
			setRunning(false);
			return retVal;
		}
		catch (final PerformanceTestStopWatchException e)
		{
		}
		return null;
	}

	/**
	 * @return the running
	 */
	public boolean isRunning()
	{
		return running;
	}

	/**
	 * @param pRunning the running to set
	 */
	public void setRunning(boolean pRunning)
	{
		try
		{
			running = pRunning;
		}
		catch (final PerformanceTestStopWatchException e)
		{
		}
	}

	/**
	 * Pausiert die Messung und merkt sich die bisher gemessene Zeit.
	 */
	public void pause(final String tag)
	{
		try
		{
			stop(tag);
			// Keeps the finished segment, since the base elapsed time covers only the latest
			// segment after a restart.
			accumulatedTime += super.getElapsedTime();
		}
		catch (final PerformanceTestStopWatchException e)
		{
		}
	}

	/**
	 * Setzt das messen fort, die bereits gestartet und pausiert wurde.
	 */
	public void resume(final String tag)
	{
		try
		{
			start(tag);
		}
		catch (final PerformanceTestStopWatchException e)
		{
		}
	}

	@Override
	public long getElapsedTime()
	{
		try
		{
			// Total is the current segment plus all earlier segments, e.g. 20 ms now plus 30 ms
			// accumulated gives 50.
			return super.getElapsedTime() + accumulatedTime;
		}
		catch (final PerformanceTestStopWatchException e)
		{
		}
		return 0;
	}

}
