package at.cyveto.elb_base.collections;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Queue for running runnables.
 *
 * <p>
 *    <code>Runnable</code>s can be registered here by {@link #add(Runnable)}/{@link #remove(Runnable)},
 *    they are not started automatically by the <code>RunnableQueue</code>, but only when calling {@link #run()}
 *    here. Beforehand, {@link #prepare(Runnable)} is called for each of them, which may return
 *    another <code>Runnable</code> to be run instead.
 * </p>
 * <br/>
 * <b>NOTE</b>: <i>the <code>add(Runnable)</code> and <code>remove(Runnable)</code> methods
 *    are not thread safe.</i>
 */
public class RunnableQueue<T extends Runnable>
implements Runnable
{   /* EIGENSCHAFTEN */

    private static final Logger logger = Logger.getLogger( RunnableQueue.class );

    /**
     * Created lazily on the first add(). Null means empty, so every reader must tolerate null, as
     * size() and run() do.
     */
    List<T> runnables = null;


    /** Adds a {@link Runnable} to the queue. */
    public void add( final T runnable )
    {   if ( logger.isDebugEnabled() ) logger.debug( "RunnableQueue.add( runner = " + runnable + " )..." );

        // An initial capacity of 1 keeps a list of one or two runners small; the list grows as
        // needed.
        if ( getRunnables() == null )   runnables = new ArrayList<T>( 1 ); // optimized for handling a small list of runners
        runnables.add( runnable );
    }

    public void remove( final T runnable )
    {   if ( logger.isDebugEnabled() ) logger.debug( "RunnableQueue.remove( runner = " + runnable + " )..." );

        // size() is 0 while the list is still null, which keeps remove off a null list.
        if ( size() > 0 )
            runnables.remove( runnable );
    }

    /** Removes all {@link Runnable}s from the queue. */
    public void clear() {
        if ( logger.isDebugEnabled() ) logger.debug( "RunnableQueue.clear()..." );

        if ( size() > 0 ) runnables.clear();
    }

    public int size()
    {   if ( logger.isDebugEnabled() ) logger.debug( "RunnableQueue.size()..." );

        return runnables != null ? runnables.size() : 0;
    }

    /**
     * This adaptor implementation for the {@link Runnable} interface executes all queued runners
     * (see {@link #add(Runnable)}/{@link #remove(Runnable)}) sequentially. Runners that are
     * {@link Thread}s are started and joined, all others are run in the calling thread.
     */
    public void run()
    {   logger.info( "RunnableQueue.run()..." );

        // Locks on this queue, but add(), remove() and clear() take no lock, so they must not run
        // on other threads during run().
        synchronized ( this ) {
            final List<T> queue       = getRunnables();
            // The count is read once before the loop, so runners added during this pass are not
            // run in it.
            final int           runnerCount = queue != null ? queue.size() : 0;

            if ( queue != null )
            {   for ( int i = 0; i < runnerCount; i++ )
                {   final T actRunnable = queue.get( i );

                    if ( logger.isDebugEnabled() ) logger.debug( "RunnableQueue.run(): actRunner=" + actRunnable );

                    // The hook may substitute another runner. The replacement runs, while the
                    // queued entry stays in the list unchanged.
                    T runner = prepare( actRunnable );

                    logger.info( "Starting Runnable " + runner );


                    // Threads are started and then joined, so each finishes before the next
                    // begins. Calling run() on them would not start a new thread.
                    if ( runner instanceof Thread )
                    {   final Thread thread = ( Thread ) runner;

                        thread.start();

                        // On interrupt the wait is abandoned and logged, the thread may still be
                        // alive, and the loop goes on with the next runner.
                        try
                        {   thread.join();

                            logger.info( "is thread alive = " + thread.isAlive() );

                        }
                        catch ( InterruptedException _e )
                        {   logger.error( _e.getMessage(), _e );
                        }
                    }
                    else
                        runner.run();
                }
            }
        }
    }

    /**
     * By default the runner is returned unchanged. Override it to wrap or replace each runner just
     * before it runs.
     */
    protected T prepare( final T _runnable )
    {   return _runnable;
    }

    public List<T> getRunnables() {
        return runnables;
    }


}
