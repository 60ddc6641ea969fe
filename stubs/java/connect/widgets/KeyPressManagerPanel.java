/*
 * Stand-in for the panel of the connect.widgets library, which cannot be had: a small replacement
 * with the members the moderator applet calls, written from its callers.
 */
package connect.widgets;

import java.awt.Button;
import java.awt.Component;
import java.awt.Event;
import java.awt.Panel;
import java.util.Vector;

/**
 * A panel that handles the keyboard for the components inside it (1.0 event model: it sees the
 * KEY_PRESS events its children pass up). Tab and Shift-Tab move the focus along the tab stops in
 * the order they were set; Enter clicks the default button and Escape the cancel button. Other
 * keys go on to the parent unchanged.
 */
public class KeyPressManagerPanel extends Panel {
    private Vector _tabStops = new Vector();
    private Button _defaultButton = null;
    private Button _cancelButton = null;

    /** The component gets the Tab key itself, so that this panel sees it. */
    public void setTabStop(Component c) {
	c.setFocusTraversalKeysEnabled(false);
	_tabStops.addElement(c);
    }

    public void setDefaultButton(Button b) {
	_defaultButton = b;
    }

    public void setCancelButton(Button b) {
	_cancelButton = b;
    }

    public boolean handleEvent(Event e) {
	if (e.id == Event.KEY_PRESS) {
	    int i = _tabStops.indexOf(e.target);
	    if (e.key == Event.TAB && i >= 0) {
		int n = _tabStops.size();
		i += e.shiftDown() ? n - 1 : 1;
		((Component)_tabStops.elementAt(i % n)).requestFocus();
		return true;
	    }
	    if (e.key == Event.ENTER && _defaultButton != null)
		return click(_defaultButton);
	    if (e.key == Event.ESCAPE && _cancelButton != null)
		return click(_cancelButton);
	}
	return super.handleEvent(e);
    }

    /** Delivers what a click on the button gives: an ACTION_EVENT with the button as target. */
    private boolean click(Button b) {
	b.postEvent(new Event(b, Event.ACTION_EVENT, b.getLabel()));
	return true;
    }
}
