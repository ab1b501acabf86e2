package at.cyveto.elba_common.progress;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elb_base.progress.PlainProgressListener;
import at.cyveto.elb_base.threading.Callable;
import at.cyveto.elb_base.threading.ThreadManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Basisklasse zur schrittweisen Anzeige von Status mittels Fortschrittsbalken.<br>
 * Implementierungen dieser Klasse können entweder selbst den Fortschrittsbalken visualisieren oder diesen Task an eine andere Anzeige weiterreichen.
 */
public abstract class AbstractStepProgressListener implements StepProgressListener, Cloneable
{
	/**
	 * Must be positive; with 0, weight / total becomes infinite and progress values turn into NaN
	 * or infinity.
	 */
	private final int total;
	private int step;
	private final double weight;
	/**
	 * This listener covers the range offset to offset + weight of the whole bar; the root uses 0.0
	 * to 1.0.
	 */
	private final double offset;
	private ExecutorService executor;
	private Future<Void> future;

	private static final Logger logger;

	static
	{
		logger = Logger.getLogger(AbstractStepProgressListener.class);
	}

	/**
	 * Konstruktor.
	 * 
	 * @param total die Gesamtanzahl von Einheiten die erledigt werden muss
	 */
	protected AbstractStepProgressListener(final int total)
	{
		this(total, 1.0, 0.0, null);
	}

	/**
	 * Child listeners get the parent's executor, so all automatic steps of one tree run on the
	 * same single thread.
	 */
	private AbstractStepProgressListener(final int total, final double weight, final double offset, final ExecutorService executor)
	{
		this.total = total;
		this.weight = weight;
		this.offset = offset;
		this.executor = executor;

		// eigener Executor notwendig?
		if (this.executor == null)
		{
			// Threads über den ThreadManager erzeugen
			this.executor = Executors.newSingleThreadExecutor(ThreadManager.createNamed("ProgListener"));
		}
	}

	/**
	 * Shallow copy: the clone shares the executor and pending future and starts from the current
	 * step count.
	 */
	@Override
	public AbstractStepProgressListener clone()
	{
		try
		{
			return (AbstractStepProgressListener) super.clone();
		}
		catch (final CloneNotSupportedException e)
		{
			logger.error("AbstractStepProgressListener.clone(): fehlgeschlagen", e);
			return null;
		}
	}

	/**
	 * Startet einen neuen Schritt, dessen Fortschritt während der angegebenen Dauer automatisch weitergezählt wird.
	 * 
	 * @param status der Text, welcher angezeigt werden soll
	 * @param duration die Zeit, binnen welcher normalerweise 100% erwartet werden, in Millisekunden
	 */
	@Override
	public synchronized void advance(final String status, final long duration)
	{
		try
		{
			// zuvor?
			cancelPending();

			// shared
			setStatus(status);
			final double stepWeight = weight / total;
			// With total 4, weight 1.0, offset 0.0 and step 2 this step covers 0.5 to 0.75.
			final double stepOffset = offset + weight / total * step;
			// Each advance or child listener uses one step; more calls than total push progress
			// past offset + weight.
			step++;

			// in thread entkoppeln
			final Callable<Void> task = new Callable<Void>()
			{
				@Override
				@SuppressWarnings("synthetic-access")
				public Void call()
				{
					// The loop stops at 99 percent of the step, e.g. offset 0.5 and weight 0.25
					// end at 0.7475; the full value is set only on interruption.
					for (int i = 0; i < 100; i++)
					{
						try
						{
							// Integer division: 2000 ms gives 20 ms ticks; a duration under 100
							// gives 0 ms, so the loop finishes at once.
							Thread.sleep(duration / 100);
							setProgress(stepOffset + stepWeight * i / 100);
						}
						catch (final InterruptedException e)
						{
							// so stellen wir sicher das auf 100% gesetzt wird
							setProgress(stepOffset + stepWeight);
							return null;
						}
					}
					return null;
				}
			};

			// submit
			future = executor.submit(task);
		}
		catch (final AbstractStepProgressListenerException e)
		{
		}
	}

	/**
	 * Ruft ein PlainProgressListener ab, welcher regelmäßig über Fortschritt Bescheid geben kann. Ist der Schritt abgeschlossen, muss
	 * {@link PlainProgressListener#onProgress(double)} mit 1.0 aufgerufen werden.
	 * 
	 * @param status der Text, welcher angezeigt werden soll
	 * @return ein PlainProgressListener, welches {@link #setProgress(double)} mit den vordefinierten Werten setzt
	 */
	@Override
	public synchronized PlainProgressListener createPlainListener(final String status)
	{
		try
		{
			// zuvor?
			cancelPending();

			// shared
			setStatus(status);
			final double stepWeight = weight / total;
			// The returned listener maps progress 0.0 to 1.0 onto this step's slice.
			final double stepOffset = offset + stepWeight * step;
			step++;

			return new PlainProgressListener()
			{
				@Override
				@SuppressWarnings("synthetic-access")
				public void onProgress(final double progress)
				{
					try
					{
						setProgress(stepOffset + progress * stepWeight);
					}
					catch (final AbstractStepProgressListenerException e)
					{
					}
				}
			};
		}
		catch (final AbstractStepProgressListenerException e)
		{
		}
		return null;
	}

	/**
	 * Ruft ein untergeordnetes StepProgressListener ab, welcher Fortschritt innerhalb des aktuellen Schritts anzeigt. Eine aktuelle Meldung (Status) wird
	 * nicht ausgelöst.
	 * 
	 * @param subTotal die Gesamtanzahl von Einheiten die erledigt werden muss
	 * @return der neue StepProgressListener, welcher weitere Fortschritte anzeigen kann
	 */
	@Override
	public synchronized StepProgressListener createStepListener(final int subTotal)
	{
		try
		{
			// zuvor?
			cancelPending();

			final double stepWeight = weight / total;
			final double stepOffset = offset + stepWeight * step;
			step++;

			// The child's slice is already absolute, so forwarded progress reaches the parent
			// unchanged.
			return new AbstractStepProgressListener(subTotal, stepWeight, stepOffset, executor)
			{
				@Override
				@SuppressWarnings("synthetic-access")
				protected void setStatus(final String status)
				{
					try
					{
						AbstractStepProgressListener.this.setStatus(status);
					}
					catch (final AbstractStepProgressListenerException e)
					{
					}
				}

				@Override
				@SuppressWarnings("synthetic-access")
				public void setProgress(final double play)
				{
					try
					{
						AbstractStepProgressListener.this.setProgress(play);
					}
					catch (final AbstractStepProgressListenerException e)
					{
					}
				}
			};
		}
		catch (final AbstractStepProgressListenerException e)
		{
		}
		return null;
	}

	/**
	 * Interrupting the previous automatic step makes it set its full value before the next step
	 * begins.
	 */
	private final void cancelPending()
	{
		// noetig?
		if (future != null)
		{
			// abbrechen
			future.cancel(true);
		}
	}

	/**
	 * Setzt den Status der Anzeige. Wird von diesem Objekt bzw. seinen untergeordneten Listenern benötigt.
	 * 
	 * @param status der anzuzeigende String
	 */
	protected abstract void setStatus(String status);

	/**
	 * Setzt den anzuzeigenden Fortschritt. Muss von den Implementierungen dieses Objekts umgesetzt werden.
	 * 
	 * @param play der Fortschritt, zwischen 0.0 und 1.0
	 */
	public abstract void setProgress(double play);
}
