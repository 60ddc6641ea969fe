package prirafen.moderator.applet;

import static org.junit.Assert.fail;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.TextComponent;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;

/** Waiting for what a user would see, and giving the events a user's clicks and keys give. */
final class Ui {
    static final long TIMEOUT = 10000;

    interface Check {
	boolean ok() throws Exception;
    }

    static void waitFor(String what, Check check) throws Exception {
	long end = System.currentTimeMillis() + TIMEOUT;
	while (!check.ok()) {
	    if (System.currentTimeMillis() > end)
		fail("timed out waiting for " + what);
	    Thread.sleep(20);
	}
    }

    /** The showing dialog with this title, once there is one. */
    static Dialog dialog(final String title) throws Exception {
	final Dialog[] found = new Dialog[1];
	waitFor("dialog " + title, new Check() {
		public boolean ok() {
		    Window[] windows = Window.getWindows();
		    for (int i = 0; i < windows.length; i++)
			if (windows[i] instanceof Dialog && windows[i].isShowing()
			    && title.equals(((Dialog)windows[i]).getTitle()))
			    found[0] = (Dialog)windows[i];
		    return found[0] != null;
		}
	    });
	return found[0];
    }

    static void gone(final Window w) throws Exception {
	waitFor("window to close", new Check() {
		public boolean ok() {
		    return !w.isShowing();
		}
	    });
    }

    /** Waits for the dialog, checks its message and presses its OK button. */
    static void answer(String title, String message) throws Exception {
	Dialog d = dialog(title);
	org.junit.Assert.assertEquals(message, find(d, Label.class, null).getText());
	click(button(d, "OK"));
	gone(d);
    }

    static void waitText(final TextComponent c, final String text) throws Exception {
	waitFor("\"" + text + "\" in " + c.getName(), new Check() {
		public boolean ok() {
		    return c.getText().indexOf(text) >= 0;
		}
	    });
    }

    static Button button(Container c, String label) {
	return find(c, Button.class, label);
    }

    /** The first component of the type in the tree, with this label or text when it is given. */
    static <T> T find(Container c, Class<T> type, String label) {
	Component[] children = c.getComponents();
	for (int i = 0; i < children.length; i++) {
	    Component k = children[i];
	    String text = k instanceof Button ? ((Button)k).getLabel()
		: k instanceof Label ? ((Label)k).getText() : null;
	    if (type.isInstance(k) && (label == null || label.equals(text == null ? null : text.trim())))
		return type.cast(k);
	    if (k instanceof Container) {
		T t = find((Container)k, type, label);
		if (t != null)
		    return t;
	    }
	}
	return null;
    }

    /** A click: the ActionEvent goes through the event queue as the toolkit's would. */
    static void click(Component c) {
	String command = c instanceof Button ? ((Button)c).getLabel() : null;
	post(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, command));
    }

    static void post(java.awt.AWTEvent e) {
	Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
    }

    /** A key press as the 1.0 event model hands it to the component. */
    static void key(final Component c, final int key, final int modifiers) {
	EventQueue.invokeLater(new Runnable() {
		public void run() {
		    c.postEvent(new Event(c, System.currentTimeMillis(), Event.KEY_PRESS, 0, 0, key, modifiers));
		}
	    });
    }

    static void onEdt(Runnable r) throws Exception {
	EventQueue.invokeAndWait(r);
    }

    private Ui() {
    }
}
