package at.cyveto.elba_common.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * Measuring by tag with perf4j stop watches: paused time is left out, misuse is refused with -1.
 */
public class PerformanceTestTest {

    @After
    public void disable() {
        // enabled is static; reset so other tests start disabled.
        PerformanceTest.enabled = false;
    }

    @Test
    public void pausedTimeIsNotMeasured() throws Exception {
        PerformanceTest.enabled = true;
        PerformanceTest.start("laden");
        Thread.sleep(30);
        PerformanceTest.pause("laden");
        Thread.sleep(300);
        PerformanceTest.resume("laden");
        Thread.sleep(30);
        long elapsed = PerformanceTest.stop("laden");
        // Measured at least 30 + 30 ms; had the 300 ms pause counted, the upper bound would fail.
        assertTrue("elapsed " + elapsed, elapsed >= 60 && elapsed < 300);
    }

    @Test
    public void refusedCallsGiveMinusOne() throws Exception {
        // Disabled, even stop is refused.
        assertEquals(-1, PerformanceTest.stop("aus"));
        PerformanceTest.enabled = true;
        assertEquals(-1, PerformanceTest.stop("nie gestartet"));
        PerformanceTest.start("x");
        PerformanceTest.pause("x");
        // a paused watch must be resumed before it can stop
        assertEquals(-1, PerformanceTest.stop("x"));
        PerformanceTest.resume("x");
        Thread.sleep(20);
        // a second start keeps the running watch and its time
        PerformanceTest.start("x");
        assertTrue(PerformanceTest.stop("x") >= 20);
        // A stopped watch is gone, so a second stop is refused.
        assertEquals(-1, PerformanceTest.stop("x"));
    }
}
