/*
 * Runs shell commands through SystemExec and checks what reaches an ExecListener: stdout lines as
 * messages, stderr lines as errors, and one exit callback. It covers a blocking run with a chosen
 * exit code and an asynchronous run broken off through a BreakableManager. It also covers a
 * command that cannot start and an empty command that create must refuse.
 */
package at.cyveto.elba_common.tools.exec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.cyveto.elb_base.breakable.BreakableManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Running a process with SystemExec: output streamed to an ExecListener, exit code, break and
 * start failure.
 */
public class SystemExecTest {

    /** records what the process reports */
    static class Recorder implements ExecListener {
        /**
         * The lists are synchronized because the callbacks may arrive on threads other than the
         * test thread.
         */
        final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
        final List<String> errors = Collections.synchronizedList(new ArrayList<String>());
        final List<Integer> exits = Collections.synchronizedList(new ArrayList<Integer>());
        /**
         * Released by the first stdout line, which tells the break test that the shell is already
         * running.
         */
        final CountDownLatch started = new CountDownLatch(1);
        /**
         * Released by the exit callback, so the asynchronous test can wait for the end of the
         * process.
         */
        final CountDownLatch exited = new CountDownLatch(1);

        public void onMessage(String msg) {
            messages.add(msg);
            started.countDown();
        }

        public void onError(String err) {
            errors.add(err);
        }

        public void onExited(int exitCode) {
            exits.add(exitCode);
            exited.countDown();
        }
    }

    @Test
    public void streamsOutputAndReturnsExitCode() throws Exception {
        // The script writes one normal line, one empty line and one stderr line, pauses, then
        // exits with 3. This lets output routing, filtering of empty lines and the exit code all
        // be checked in one run.
        SystemExec exec = SystemExec.create(null, "sh", "-c", "echo eins; echo; echo zwei >&2; sleep 0.3; exit 3");
        Recorder rec = new Recorder();
        exec.addListener(rec);
        assertEquals(3, exec.runBlocking());
        // empty lines are not passed on
        assertEquals("[eins]", rec.messages.toString());
        assertEquals("[zwei]", rec.errors.toString());
        assertEquals("[3]", rec.exits.toString());
    }

    @Test
    public void breakThroughBreakableManagerKillsTheProcess() throws Exception {
        // The shell's exec replaces the shell with sleep, so the process that gets killed is the
        // sleep itself.
        SystemExec exec = SystemExec.create(null, "sh", "-c", "echo bereit; exec sleep 30");
        Recorder rec = new Recorder();
        exec.addListener(rec);
        BreakableManager manager = new BreakableManager();
        manager.addBreakable(exec);
        exec.startAsync();
        // Waiting for the "bereit" line makes sure the process is up before the break; the
        // 10-second limit keeps a hung start from blocking the test forever.
        assertTrue(rec.started.await(10, TimeUnit.SECONDS));
        manager.doBreak();
        assertTrue(rec.exited.await(10, TimeUnit.SECONDS));
        // After the break, the single exit callback must carry EXIT_CODE_KILLED.
        assertEquals("[" + SystemExec.EXIT_CODE_KILLED + "]", rec.exits.toString());
    }

    @Test
    public void commandThatCannotStart() throws Exception {
        SystemExec exec = SystemExec.create(null, "/nonexistent/elba-tool");
        Recorder rec = new Recorder();
        exec.addListener(rec);
        // A start failure must give EXIT_CODE_UNSET both as the return value and in the exit
        // callback, together with exactly one error message.
        assertEquals(SystemExec.EXIT_CODE_UNSET, exec.runBlocking());
        assertEquals(1, rec.errors.size());
        assertEquals("[" + SystemExec.EXIT_CODE_UNSET + "]", rec.exits.toString());
        try {
            // An empty command must already fail in create with an IOException, before any process
            // is started.
            SystemExec.create(null, "");
            fail("empty command accepted");
        } catch (IOException refusedBeforeStart) {
        }
    }
}
