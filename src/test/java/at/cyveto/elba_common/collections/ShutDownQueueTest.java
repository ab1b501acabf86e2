/*
 * Checks that ShutDownQueue runs the registered tasks in order, goes on past a task that throws,
 * runs each task only once over repeated runs, and also saves pending configuration changes. The
 * test points CommonFile's program and variable-data directories at temporary folders and writes a
 * defaults file, so ConfigPropertyHandler can load and save there.
 */
package at.cyveto.elba_common.collections;

import static org.junit.Assert.*;

import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.PathCheck;
import at.cyveto.elba_common.properties.ConfigPropertyHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ShutDownQueueTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds a task that records its name and then throws for 'b' only, so the task after it shows
     * that the queue goes on.
     */
    private static ShutDownQueue.AbstractShutdownRunnable task(final String name, final List<String> ran) {
        return new ShutDownQueue.AbstractShutdownRunnable() {
            public void run() {
                ran.add(name);
                if (name.equals("b")) {
                    throw new IllegalStateException(name);
                }
            }

            @Override
            public String getTaskName() {
                return name;
            }
        };
    }

    @Test
    public void runsRegisteredTasks() throws Exception {
        final File prog = tmp.newFolder("prog");
        final File var = tmp.newFolder("var");
        // Defaults are read from the program directory, and the saved file is expected in the
        // variable-data directory.
        CommonFile.setDirectory(prog.getPath(), PathCheck.PATH_PROGRAM);
        CommonFile.setDirectory(var.getPath(), PathCheck.PATH_VARIABLE_DATA);
        FileUtils.writeStringToFile(new File(prog, "properties/config.properties.defaults"), "DB_PATH=db\n", "ISO-8859-1");
        // ConfigPropertyHandler meldet beim Anlegen das Speichern offener Aenderungen an
        ConfigPropertyHandler.getInstanceReload(true).setDbPath("shutdown.db");

        final List<String> ran = new ArrayList<String>();
        ShutDownQueue.add(task("a", ran));
        ShutDownQueue.add(task("b", ran));
        ShutDownQueue.add(task("c", ran));
        // wie die JVM den Shutdown-Hook aufruft
        ShutDownQueue.getInstance().run();
        assertEquals("ein Fehler bricht die folgenden nicht ab", Arrays.asList("a", "b", "c"), ran);
        // The changed DB path reaches the saved config file, so saving the handler's changes is
        // part of running the queue.
        assertTrue(FileUtils.readFileToString(new File(var, "properties/config.properties"), "ISO-8859-1").contains("DB_PATH=shutdown.db"));

        // A second run executes none of the tasks again.
        ShutDownQueue.getInstance().run();
        assertEquals("jede Aufgabe laeuft einmal", 3, ran.size());
    }
}
