/*
 * Checks that BreakableManager invokes its registered Breakable callbacks on doBreak and that
 * checkNotBroken throws BreakException afterwards. Each callback records whether the manager
 * already reports itself broken at the moment it runs.
 */
package at.cyveto.elb_base.breakable;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BreakableManagerTest {

    private static Breakable recorder(final String name, final List<String> log, final BreakableManager manager) {
        // Appends "!" if isBroken() is already true at call time, "?" otherwise.
        return () -> log.add(name + (manager.isBroken() ? "!" : "?"));
    }

    @Test
    public void doBreakCancelsFurtherWork() {
        BreakableManager manager = new BreakableManager();
        List<String> log = new ArrayList<String>();
        manager.addBreakable(recorder("a", log, manager));
        manager.checkNotBroken();

        manager.doBreak();

        // "a!" shows that the broken flag is set before the callbacks run.
        assertEquals("[a!]", log.toString());
        try {
            manager.checkNotBroken();
            fail();
        } catch (BreakException expected) {
        }
    }

    @Test
    public void registrationRules() {
        BreakableManager manager = new BreakableManager();
        List<String> log = new ArrayList<String>();
        Breakable twice = recorder("twice", log, manager);
        Breakable removed = recorder("removed", log, manager);
        manager.addBreakable(twice);
        manager.addBreakable(twice);
        manager.addBreakable(removed);
        manager.addBreakable(null);
        manager.removeBreakable(removed);
        manager.removeBreakable(null);

        manager.doBreak();

        // The duplicate runs only once and the removed callback never runs; null in add and in
        // remove raises no error.
        assertEquals("[twice!]", log.toString());
    }
}
