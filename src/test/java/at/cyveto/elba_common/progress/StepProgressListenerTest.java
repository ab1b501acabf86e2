package at.cyveto.elba_common.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Step-weighted progress: plain, child and automatic steps of an AbstractStepProgressListener.
 */
public class StepProgressListenerTest {

    /**
     * Synchronized because automatic steps report from another thread.
     */
    private final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());
    private final List<Double> values = Collections.synchronizedList(new ArrayList<Double>());

    /**
     * Four steps, each 0.25 of the bar.
     */
    private final AbstractStepProgressListener bar = new AbstractStepProgressListener(4) {
        @Override
        protected void setStatus(String status) {
            statuses.add(status);
        }

        @Override
        public void setProgress(double play) {
            values.add(play);
        }
    };

    private double last() {
        return values.get(values.size() - 1);
    }

    @Test
    public void stepsFillTheirSliceOfTheBar() throws Exception {
        // step 1 of 4: half done is 0.125
        bar.createPlainListener("kopieren").onProgress(0.5);
        assertEquals(0.125, last(), 1e-9);

        // step 2 is split in two; the child's second half ends at 0.5 and its status reaches the bar
        StepProgressListener child = bar.createStepListener(2);
        child.createPlainListener("teil 1").onProgress(1.0);
        // Each half of step 2 is 0.125: 0.25 + 0.125 = 0.375.
        assertEquals(0.375, last(), 1e-9);
        child.createPlainListener("teil 2").onProgress(1.0);
        assertEquals(0.5, last(), 1e-9);
        assertEquals("[kopieren, teil 1, teil 2]", statuses.toString());

        // step 3 counts on its own (20 ms ticks) and stays below its end 0.75 ...
        bar.advance("warten", 2000);
        long end = System.currentTimeMillis() + 5000;
        // Three values exist so far; waits up to 5 s for at least one tick.
        while (values.size() < 4 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertTrue(last() >= 0.5 && last() < 0.75);
        // ... until the next step interrupts it, which completes step 3
        bar.createPlainListener("fertig");
        end = System.currentTimeMillis() + 5000;
        // Exact comparison: completing step 3 reports exactly 3/4; bounded by 5 s.
        while (last() != 0.75 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertEquals(0.75, last(), 1e-9);
    }
}
