/*
 * Runs one external command as a child process and reports its output, errors and exit code to
 * registered ExecListener instances. The create methods check the command and working directory,
 * and the constructor builds a ProcessBuilder from the command, arguments and environment. run
 * starts the process and spawns two reader threads that pass each non-empty stderr and stdout line
 * to the listeners. It then waits for the process to end, and its finally block calls fireExited
 * before cleanup sets stopped, which ends both reader loops, drops all listeners and nulls the
 * configuration. doBreak can stop a run from another thread by setting stopped and destroying the
 * process.
 */
package at.cyveto.elba_common.tools.exec;

import at.cyveto.elb_base.breakable.Breakable;
import at.cyveto.elb_base.threading.ThreadManager;
import at.cyveto.elb_base.tools.CommonTools;
import at.cyveto.elba_common.io.CommonFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.event.EventListenerList;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public final class SystemExec implements Breakable, Runnable {

    /**
     * Class-wide log4j logger, used by the instance methods and the static joinThread alike.
     */
    public static final Logger logger             = Logger.getLogger(SystemExec.class);

    /**
     * Senden an alle ExecListeners
     */
    private final EventListenerList listeners            = new EventListenerList();

    /**
     * Sent through onExited whenever stopped is set when run finishes, and held in exitCode
     * between a successful start and the end of the wait, or after an interrupted wait.
     */
    public static final int        EXIT_CODE_KILLED    = -999;
    /**
     * Initial exitCode value, kept only when processBuilder.start throws; runBlocking then returns
     * -998 and, unless doBreak was called, listeners get onExited(-998).
     */
    public static final int        EXIT_CODE_UNSET     = -998;

    /**
     * Read by buildProcess, run and toString; cleanup sets it and the three fields below back to
     * null after a run.
     */
    private CommonFile             workingDir;
    private String                 command;
    private String[]               args;
    /**
     * When the caller passes null, buildProcess replaces this with the ProcessBuilder's own
     * environment map, so toString then lists the inherited variables.
     */
    private Map<String, String>    environment;

    /**
     * Builder zum erzeugen des Prozesses
     */
    private ProcessBuilder         processBuilder;
    /**
     * Prozess
     */
    private Process                process;

    /**
     * Set by doBreak and by cleanup; both reader loops test it on every pass, and the finally
     * block of run uses it to report EXIT_CODE_KILLED instead of the real code.
     */
    private boolean                stopped        = false;

    /**
     * Lese-Threads für Fehler- und Standardausgabe des Prozesses
     */
    private Thread                 errorReaderThread;
    /**
     * Kept so cleanup can join both readers for at most 100 ms each after the process has ended.
     */
    private Thread                 outputReaderThread;

    /**
     * runBlocking returns this as it stands, so after doBreak it holds the destroyed process's
     * platform exit value, while listeners were told EXIT_CODE_KILLED.
     */
    private int                    exitCode       = EXIT_CODE_UNSET;


    /**
     * Listener zum systemexec hinzufügen
     * 
     * @param listener
     */
    public void addListener(ExecListener listener) {

        // Listeners are stored under the ExecListener type key; adding the same listener twice
        // makes it receive every event twice.
        listeners.add(ExecListener.class, listener);
    }

    /**
     * Listener wieder entfernen
     * 
     * @param listener
     */
    public void removeListener(ExecListener listener) {

        listeners.remove(ExecListener.class, listener);
    }


    /**
     * Blockende Ausführung. Dauert so lange, bis der Prozess fertig abgearbeitet ist.
     * 
     * @return exit_code
     * @see SystemExec#run()
     */
    public int runBlocking() {

        // The whole lifecycle, including the wait for the process and the final cleanup, runs on
        // the calling thread before exitCode is read.
        run();
        return exitCode;
    }

    /**
     * Asynchrone ausführung. Returniert direkt
     * 
     * @see SystemExec#run()
     */
    public void startAsync() {

        // Neuen Thread erzeugen
        final Thread thread = ThreadManager.getInstance().createThread(command, this);
        // The new thread is named after the command and executes run; this method returns without
        // waiting, so the result arrives only through onExited.
        thread.start();
    }

    /**
     * Kleine Nebenmethode, die den Process-Builder verwaltet.
     */
    private final void buildProcess() {

        // The command comes first, then each non-null argument in order, e.g. args {"-a", null,
        // "-b"} gives [command, -a, -b].
        ArrayList<String> plist = new ArrayList<String>();
        // command beachten
        plist.add(command);
        // alle parameter hinzufügen
        if (args != null) {
            for (String string : args) {
                if (string != null) plist.add(string);
            }
        }
        // Process-Builder erzeugen
        processBuilder = new ProcessBuilder(plist);

        // Given variables are merged into the builder's copy of the current environment and
        // override keys of the same name; entries with null values are skipped.
        if (environment != null) {
            //Environment beachten
            Map<String, String> envScript = processBuilder.environment();
            for (String key : environment.keySet()) {
                final String value = environment.get(key);
                if (value != null) envScript.put(key, value);
            }
        } else environment = processBuilder.environment();

        // Without a directory, or when existsChecked reports it missing, the child runs in the
        // JVM's current directory, which is ProcessBuilder's default.
        if (workingDir != null && workingDir.existsChecked(true)) {
            //Arbeitsverzeichnis beachten
            processBuilder.directory(workingDir);
        }
    }

    /**
     * Called from the finally block of run after onExited has been sent. Setting stopped first
     * lets both reader loops exit before the joins, and removing every listener means lines a
     * still-running reader picks up reach nobody.
     */
    private final synchronized void cleanup() {
        stopped = true;
        workingDir = null;
        command = null;
        args = null;
        environment = null;

        ExecListener[] executeListeners = listeners.getListeners(ExecListener.class);
        if (executeListeners != null) {
            for (ExecListener executeListener : executeListeners) {
                logger.info("Remove Listener = " + executeListener);
                listeners.remove(ExecListener.class, executeListener);
            }
        }
        joinThread(errorReaderThread);
        errorReaderThread = null;
        joinThread(outputReaderThread);
        outputReaderThread = null;
    }

    /**
     * Kleine Hilfsmethode
     * 
     * @param threadJoin
     */
    private static void joinThread(Thread threadJoin) {

        // A null thread, as when start failed before the readers were created, is skipped.
        if (threadJoin != null) {
            try {
                // Höchstens max. 100 ms auf den Thread warten!
                threadJoin.join(100);
            } catch (InterruptedException e) {
                // An interrupt is only logged; the wait ends early and the thread's interrupt flag
                // stays cleared.
                logger.info(e.getMessage(), e);
            }
            // Evaluated only when assertions are enabled; it checks that the reader ended within
            // the 100 ms.
            assert CommonTools.checkAssertion(!threadJoin.isAlive());
        }
    }

    /**
     * Privater Konstruktor, Instanzen werden über create(...) erzeugt.
     * 
     * @param pWorkingDir
     * @param pCommand
     * @param pArgs
     * @param pEnvironment
     * @throws IOException
     */
    private SystemExec(CommonFile pWorkingDir, final String pCommand, final String[] pArgs, final Map<String, String> pEnvironment) throws IOException {
        super();

        // StringUtils.isEmpty is true for null and for "", so both are rejected before any process
        // setup.
        if (StringUtils.isEmpty(pCommand)) {
            throw new IOException("Command dose not Exist " + pCommand);
        }

        // A null working directory is allowed; a given one must pass existsChecked(true) or
        // creation fails with an IOException.
        if (pWorkingDir != null && !pWorkingDir.existsChecked(true)) {
            throw new IOException("Workingdir dose not Exist " + pWorkingDir);
        }

        workingDir = pWorkingDir;
        // Slashes become the platform separator, e.g. "bin/tool.exe" turns into "bin\tool.exe" on
        // Windows; run derives the reader thread names from backslashes.
        command = pCommand.replace('/', File.separatorChar);
        this.args = pArgs;
        this.environment = pEnvironment;

        // The ProcessBuilder is built once here; run only starts it.
        buildProcess();
    }

    /**
     * Erzeugt ein SystemExec Objekt.
     * 
     * @param pWorkingDir
     * @param pCommand
     * @param pArgs
     * @param pEnvironment
     * @return
     * @throws IOException
     */
    public static SystemExec create(CommonFile pWorkingDir, final String pCommand, final String[] pArgs, final Map<String, String> pEnvironment)
            throws IOException {

        // Only path to the private constructor; the overloads below forward here with null for the
        // parts they omit.
        return new SystemExec(pWorkingDir, pCommand, pArgs, pEnvironment);
    }

    /**
     * Erzeugt eine SystemExec ohne parameter
     * 
     * @param pWorkingDir
     * @param pComand
     * @return
     * @throws IOException
     */
    public static SystemExec create(final CommonFile pWorkingDir, final String pComand) throws IOException {

        return SystemExec.create(pWorkingDir, pComand, (String[]) null, (Map<String, String>) null);
    }

    /**
     * Erzeugt ein Systemexec Objekt mit Parametern. Diese Methode erspart das anlegen eines Arrays.
     * 
     * @param pWorkingDir
     * @param pComand
     * @param pArgs
     * @return
     * @throws IOException
     */
    public static SystemExec create(final CommonFile pWorkingDir, final String pComand, final String... pArgs) throws IOException {

        return SystemExec.create(pWorkingDir, pComand, pArgs, (Map<String, String>) null);
    }

    @Override
    public void doBreak() {

        logger.info(super.toString() + " doBreak()");
        // Setting stopped before destroying makes run report EXIT_CODE_KILLED once waitFor
        // returns, and also ends both reader loops.
        stopped = true;
        if (process != null) {
            process.destroy();
        } else {
            // Before run has started the process, or when start failed, there is nothing to
            // destroy and only the stopped flag takes effect.
            logger.info("Process is null");
        }
    }

    @Override
    public void run() {

        BufferedReader error;
        try {
            // Start der Ausführung
            process = processBuilder.start();
            // Prozeß hat Plattform abhängigen Rückgabe wert! muss bei fertig überschrieben
            // werden
            exitCode = EXIT_CODE_KILLED;

            // Ev. error ausgaben merken
            error = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            // Text ausgaben des Prozesses
            final BufferedReader inputMessage = new BufferedReader(new InputStreamReader(process.getInputStream()));

            final String threadNameErr;
            // A trailing ".exe" and everything up to the last backslash are dropped, e.g.
            // "C:\app\tool.exe" gives "tool-ExcRead"; a command with no backslash gives just
            // "-ExcRead", since substringAfterLast then returns "".
            String tname = command.endsWith(".exe") ? command.substring(0, command.length() - 4) : command;
            threadNameErr = StringUtils.substringAfterLast(tname, "\\") + "-ExcRead";

            final Runnable errorReader = new Runnable() {

                @Override
                public void run() {

                    // Each non-empty stderr line goes to onError on this reader thread, not on the
                    // thread running run. At end of stream readLine returns null, which isEmpty
                    // skips, so the loop keeps polling until stopped is set.
                    while (!stopped) {
                        try {
                            String line = error.readLine();
                            if (!StringUtils.isEmpty(line)) {
                                fireError(line);
                            }
                        } catch (IOException e) {
                            // A read failure is logged and the loop carries on while stopped is
                            // false.
                            logger.error(e.getMessage(), e);
                        }
                    }
                    logger.info(Thread.currentThread().getName() + " wird beendet.");
                }
            };

            errorReaderThread = ThreadManager.getInstance().createThread(threadNameErr, errorReader);
            errorReaderThread.start();

            final String threadName;

            // Same name derivation as for the error reader, with the suffix -MsgRead.
            tname = command.endsWith(".exe") ? command.substring(0, command.length() - 4) : command;
            threadName = StringUtils.substringAfterLast(tname, "\\") + "-MsgRead";

            final Runnable eventHandler = new Runnable() {

                @Override
                public void run() {

                    // Mirrors the error reader: each non-empty stdout line reaches onMessage on
                    // this thread.
                    while (!stopped) {
                        try {
                            String line = inputMessage.readLine();

                            if (!StringUtils.isEmpty(line)) {
                                fireMessage(line);
                            }

                        } catch (IOException e) {
                            logger.error(e.getMessage(), e);
                        }
                    }
                    logger.info(Thread.currentThread().getName() + " wird beendet.");
                }
            };
            outputReaderThread = ThreadManager.getInstance().createThread(threadName, eventHandler);
            outputReaderThread.start();

            try {
                //Warten auf den Prozess
                exitCode = process.waitFor();
            } catch (InterruptedException e) {
                // On interrupt the child is destroyed, the message goes to onError and exitCode is
                // forced to EXIT_CODE_KILLED; the return still passes through finally, so onExited
                // and cleanup follow.
                logger.info(e.getMessage(), e);
                process.destroy();
                fireError(e.getMessage());
                exitCode = EXIT_CODE_KILLED;
                return;
            }

            //Auslesen des Exit-Codes, da der Prozess beendet ist
            exitCode = process.exitValue();
        } catch (IOException e) {
            // A start or stream failure is logged and passed to onError; exitCode keeps its value
            // at that moment, which is EXIT_CODE_UNSET if start itself failed.
            logger.error(e.getMessage(), e);
            fireError(e.getMessage());
        } finally {
            logger.info("finally call fireProcessExited");
            // Wenn der Prozess Manuell beendet wurde
            if (stopped) {
                // wird EXIT_CODE_KILLED gemeldet
                fireExited(EXIT_CODE_KILLED);
            } else {
                // Wenn der Process anderst endet
                fireExited(exitCode);
            }

            // Alles Aufräumen
            cleanup();
        }
    }

    /**
     * getListeners returns a fresh array, so a listener that removes itself during the callback
     * does not disturb this loop.
     */
    private final void fireError(String pEmsg) {

        ExecListener[] eListenerList = listeners.getListeners(ExecListener.class);
        if (eListenerList != null) {
            for (ExecListener eListener : eListenerList) {
                eListener.onError(pEmsg);
            }
        }
    }

    /**
     * Runs on the stdout reader thread, concurrently with the thread blocked in waitFor.
     */
    private final void fireMessage(String pMsg) {

        final ExecListener[] eListenerList = listeners.getListeners(ExecListener.class);
        if (eListenerList != null) {
            for (ExecListener eListener : eListenerList) {
                eListener.onMessage(pMsg);
            }
        }
    }

    /**
     * Called only from the finally block of run, with either the real exit code or
     * EXIT_CODE_KILLED.
     */
    private final void fireExited(int exitCode) {

        ExecListener[] eListenerList = listeners.getListeners(ExecListener.class);
        if (eListenerList != null) {
            for (ExecListener eListener : eListenerList) {
                eListener.onExited(exitCode);
            }
        }
    }

    /**
     * Beschreibung von Arbeitsverzeichnis, Kommando, Argumenten und Umgebung
     * 
     * @return
     */
    @Override
    public String toString() {

        // After cleanup all four fields are null, so the text then shows "null" and empty argument
        // and environment lists.
        StringBuilder res = new StringBuilder("Arbeitsverzeichnis = ");
        res.append(workingDir != null ? workingDir.getAbsolutePath() : "null");
        res.append("\nCommand = ").append(command);
        res.append("\nArgs:");
        for (int i = 0; args != null && i < args.length; i++) {
            res.append("\n Arg ").append(i).append(" = ").append(args[i]);
        }
        res.append("\nEnvironment:");

        if (environment != null) {
            for (String key : environment.keySet()) {
                res.append('\n').append(key).append('=').append(environment.get(key));
            }
        }

        return res.toString();
    }

}
