/*
 * Tests DefaultSubstringModel, which keeps a list of positive column positions over a text and
 * notifies its listeners. The Recorder writes each event as a string, so one comparison checks the
 * order and content of every notification: a reset for each of setText and setFont, then one
 * marker event per change holding the added index, the removed index and the new size.
 */
package at.cyveto.elba_common.gui.substringview;

import static org.junit.Assert.*;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SubstringModelTest {

    /** zeichnet die Ereignisse auf: "reset" oder [adden a removed r size s] */
    private static final class Recorder implements SubstringModelListener {
        final List<String> events = new ArrayList<String>();

        public void modelReset(final SubstringModelEvent e) {
            events.add("reset");
        }

        public void textChanged(final SubstringModelEvent e) {
            events.add("text");
        }

        public void fontChanged(final SubstringModelEvent e) {
            events.add("font");
        }

        public void markersChanged(final SubstringModelEvent.FieldChanged e) {
            events.add(e.toString());
        }
    }

    @Test
    public void delimitersStaySortedAndNotifyListeners() {
        final DefaultSubstringModel model = new DefaultSubstringModel();
        final Recorder rec = new Recorder();
        model.addModelListener(rec);
        model.setText("0123456789");
        model.setFont(new Font("Monospaced", Font.PLAIN, 12));

        // addValue returns the sorted index of the new value: 7 goes to 0, 3 then takes 0 in front
        // of it, and 9 lands at 2.
        assertEquals(0, model.addValue(7));
        assertEquals(0, model.addValue(3));
        assertEquals(2, model.addValue(9));
        assertEquals(1, model.addValue(7)); // schon vorhanden: kein Ereignis
        assertEquals(-1, model.addValue(0)); // nur positive Spalten
        // The replacement sends one event that carries both the removed index 2 and the added
        // index 1.
        assertEquals(1, model.replaceValue(5, 9)); // 9 -> 5, zwischen 3 und 7
        // Removing 3 sends an event with removed index 0; removing the absent 4 returns false and
        // sends nothing.
        assertTrue(model.remove(3));
        assertFalse(model.remove(4));
        assertArrayEquals(new int[] { 5, 7 }, model.toArray());
        // Any change sets the dirty flag.
        assertTrue(model.isDirty());
        assertEquals("[reset, reset, [adden 0 removed -1 size 1], [adden 0 removed -1 size 2], "
                + "[adden 2 removed -1 size 3], [adden 1 removed 2 size 3], [adden -1 removed 0 size 2]]",
                rec.events.toString());

        rec.events.clear();
        model.setDirty(false);
        // setValues sends one event with both indices at -1 and the new size, and keeps the given
        // order.
        model.setValues(new int[] { 4, 2 }); // wird wie gegeben uebernommen
        assertArrayEquals(new int[] { 4, 2 }, model.toArray());
        // The first clearNotify sends an event with size 0; the second finds the list empty and
        // sends nothing.
        model.clearNotify();
        model.clearNotify(); // leer: nichts zu melden
        model.removeModelListener(rec);
        // Once the listener is removed, addValue still changes the model but the recorder sees
        // nothing, and the count is 1.
        model.addValue(1);
        assertEquals("[[adden -1 removed -1 size 2], [adden -1 removed -1 size 0]]", rec.events.toString());
        assertEquals(1, model.getCount());
    }
}
