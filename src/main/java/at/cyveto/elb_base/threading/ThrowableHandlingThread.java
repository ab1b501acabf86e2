package at.cyveto.elb_base.threading;

/**
 * This {@link Thread} sub class simplifies logging of all unknown {@link Throwable}s which could occur in the task which
 * is to be executed on the {@link #run()} thread execution.
 *
 * @see ThreadManager
 */
public class ThrowableHandlingThread extends Thread {

	/**
	 * started is set when run begins; finished is set only when runTask returns normally.
	 */
	private volatile boolean started = false;
	private volatile boolean finished = false;

	/**
	 * @see #ThrowableHandlingThread(String, Thread.UncaughtExceptionHandler)
	 * @param sName
	 *            the name of the thread
	 */
	public ThrowableHandlingThread(final String sName) {
		// A null handler leaves uncaught throwables to the thread group and the default handler.
		this(sName, null);
	}

	/**
	 * Creates an by a {@link ThrowableHandlingThread}-extended {@link Thread} object.
	 *
	 * 
	 * @param sName
	 *            the name of the thread
	 * @param nep
	 *            the {@link UncaughtExceptionHandler}
	 *
	 * 
	 * @see Thread#Thread(String)
	 */
	public ThrowableHandlingThread(final String sName, final Thread.UncaughtExceptionHandler nep) {
		super(sName);
		setUncaughtExceptionHandler(nep);
	}

	/**
	 * Creates an by a {@link ThrowableHandlingThread}-extended {@link Thread} object.
	 *
	 * 
	 * @param runnable
	 *            the runnable to be executed on the thread
	 * @param sName
	 *            the name of the thread
	 * @param nep
	 *            the {@link UncaughtExceptionHandler}
	 *
	 * 
	 * @see Thread#Thread(Runnable, String)
	 */
	public ThrowableHandlingThread(final Runnable runnable, final String sName, final Thread.UncaughtExceptionHandler nep) {
		super(runnable, sName);
		setUncaughtExceptionHandler(nep);
	}

	/**
	 * Runs the task in the actual Thread and records whether it was started and finished. Subclasses override
	 * {@link #runTask()} instead of {@link #run()}.
	 */
	@Override
	public final void run() {
		// Other throwables leave finished false and reach the uncaught handler.
		try {
			started = true;
			runTask();
			finished = true;
		} catch (final ThrowableHandlingThreadException e) {
		}
	}

	/**
	 * Executes the task of the {@link Runnable} given to the constructor.
	 */
	protected void runTask() {
		// Runs the Runnable given to the constructor; without one, this does nothing.
		super.run();
	}

	public boolean isStarted() {
		return started;
	}

	public boolean isFinished() {
		return finished;
	}
}
