/*
 * Tests the MultiSelectList control, which sits in a Frame with 30 rows labelled "row 0" to "row
 * 29". click() dispatches a MOUSE_CLICKED to the row's Label, found by its text, or to any given
 * component, and returns the selected indexes sorted as a string such as "[2, 3]". The tests cover
 * the click, Shift and Ctrl selection rules, how indexes follow rows through inserts and deletes,
 * and how scrolling behaves with the lock on and off.
 */
package prirafen.moderator.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The multi-select list control in a window of its own. */
public class MultiSelectListTest {
    private Frame frame;
    private MultiSelectList list;

    @Before
    public void show() throws Exception {
	// The frame and list are built on the event thread, and all 30 rows exist before any test
	// runs.
	Ui.onEdt(new Runnable() {
		public void run() {
		    frame = new Frame();
		    list = new MultiSelectList(5, true);
		    for (int i = 0; i < 30; i++)
			list.add("row " + i);
		    frame.add(list);
		    frame.setSize(200, 120);
		    frame.setVisible(true);
		    frame.validate();
		}
	    });
    }

    @After
    public void close() {
	frame.dispose();
    }

    private String click(int row, int modifiers) throws Exception {
	return click("row " + row, modifiers);
    }

    private String click(String text, int modifiers) throws Exception {
	return click(Ui.find(list, Label.class, text), modifiers);
    }

    private String click(final Component target, final int modifiers) throws Exception {
	Ui.onEdt(new Runnable() {
		public void run() {
		    target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
						       InputEvent.BUTTON1_MASK | modifiers, 1, 1, 1, false));
		}
	    });
	// The selection is read after the click has been handled on the event thread, and it is sorted
	// so the result does not depend on the order of the selection.
	int[] selected = list.getSelectedIndexes();
	Arrays.sort(selected);
	return Arrays.toString(selected);
    }

    @Test
    public void clickShiftClickAndCtrlClickSelect() throws Exception {
	assertEquals("[2]", click(2, 0));
	assertEquals("row 2", list.getSelectedItem());
	// Shift extends from the row of the last plain click. With that anchor at 2, Shift on 5 gives
	// 2 to 5, and Shift on 3 then shrinks the range to 2 and 3.
	assertEquals("[2, 3, 4, 5]", click(5, InputEvent.SHIFT_MASK));
	assertEquals("[2, 3]", click(3, InputEvent.SHIFT_MASK));
	assertEquals("[2, 3, 7]", click(7, InputEvent.CTRL_MASK));
	// With more than one row selected, getSelectedIndex() reports -1.
	assertEquals(-1, list.getSelectedIndex());
	assertEquals("[2, 7]", click(3, InputEvent.CTRL_MASK));
	assertEquals("[6]", click(6, 0));
	// A plain click on the only selected row deselects it.
	assertEquals("[]", click(6, 0));
	assertEquals(null, list.getSelectedItem());
	assertEquals("[2]", click(2, 0));
	// A click on the list itself, outside any row, clears the selection.
	assertEquals("[]", click(list, 0));

	list.setMultipleSelections(false);
	assertEquals("[4]", click(4, 0));
	assertEquals("[]", click(4, 0));
	assertEquals(-1, list.getSelectedIndex());
    }

    @Test
    public void afterInsertDeleteAndClearAClickSelectsTheClickedRow() throws Exception {
	list.add("first", 0);
	// Inserting "first" at index 0 moves "row 29" to index 30.
	assertEquals("[30]", click(29, 0));
	// The count drops from 31 to 29, so both "first" and "row 0" go. The selection follows "row
	// 29" from 30 to 28.
	list.delItems(1, 0);
	assertEquals(29, list.getItemCount());
	assertEquals("[28]", Arrays.toString(list.getSelectedIndexes()));
	assertEquals(28, list.getSelectedIndex());
	assertEquals("row 29", list.getSelectedItem());

	assertEquals("[0, 28]", click(1, InputEvent.CTRL_MASK));
	list.delItem(28);
	assertEquals("[row 1]", Arrays.toString(list.getSelectedItems()));
	list.delItem(0);
	assertEquals(0, list.getSelectedItems().length);
	assertEquals(-1, list.getSelectedIndex());
	list.add("last");
	// The 27 rows left put "last" at index 27.
	assertEquals("[27]", click("last", 0));

	list.clear();
	list.add("a");
	assertEquals("[0]", click("a", 0));
	list.add("b");
	list.add("c", 0);
	// Inserting "c" at 0 shifts the selected "a" from index 0 to 1.
	assertEquals(1, list.getSelectedIndex());
	assertEquals("[2]", click("b", 0));
	assertEquals("b", list.getSelectedItem());
    }

    @Test
    public void makeVisibleScrollsToTheRowAndLockKeepsThePosition() throws Exception {
	int height = list.getComponent(0).getHeight();
	list.makeVisible(0);
	assertEquals(0, list.getScrollPosition().y);
	list.makeVisible(20);
	// With 30 rows of equal height, row 20 starts 20/30 of the way down the content, and
	// makeVisible scrolls there.
	assertEquals(20 * height / 30, list.getScrollPosition().y);

	list.makeVisible(0);
	// lock() toggles the lock and returns the new state: true here, then false on the next call.
	assertTrue(list.lock());
	list.add("locked");
	assertEquals(0, list.getScrollPosition().y);
	assertFalse(list.lock());
	list.add("unlocked");
	assertTrue(list.getScrollPosition().y > 0);
    }
}
