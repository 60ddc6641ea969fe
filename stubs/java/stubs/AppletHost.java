/*
 * Stand-in for the browser that hosts the moderator applet, which these machines lack. It does a
 * browser's part for an applet and no more:
 *
 *   java -cp target/classes stubs.AppletHost name=value ...
 *
 * The arguments are the applet's parameters. The applet sits in a panel of its own in a window;
 * its code base is the folder of its classes. showStatus prints "status: text"; showDocument
 * prints the address and leaves the page, as closing the window does.
 */
package stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Panel;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import prirafen.moderator.applet.Moderator;

public class AppletHost extends Frame implements AppletStub, AppletContext {
    private final Applet _applet;
    private final Hashtable _parameters;
    private boolean _active = false;
    private boolean _left = false;

    public AppletHost(Applet applet, Hashtable parameters) {
	super("Moderator");
	_applet = applet;
	_parameters = parameters;
	Panel page = new Panel();
	page.setLayout(new BorderLayout());
	page.add("Center", applet);
	setLayout(new BorderLayout());
	add("Center", page);
	applet.setStub(this);
	setSize(900, 600);
	setVisible(true);
    }

    /** init() then start(), on the calling thread, as a browser's applet thread. */
    public void start() {
	_applet.init();
	validate();
	if (!_left) {
	    _active = true;
	    _applet.start();
	}
    }

    /** Leaves the page: stop(), destroy(), the window closes. */
    public synchronized void leave() {
	if (_left)
	    return;
	_left = true;
	_active = false;
	_applet.stop();
	_applet.destroy();
	dispose();
    }

    public boolean handleEvent(Event e) {
	if (e.id == Event.WINDOW_DESTROY) {
	    leave();
	    return true;
	}
	return super.handleEvent(e);
    }

    // ---------------- AppletStub ----------------

    public boolean isActive() {
	return _active;
    }

    public URL getDocumentBase() {
	return getCodeBase();
    }

    public URL getCodeBase() {
	return _applet.getClass().getProtectionDomain().getCodeSource().getLocation();
    }

    public String getParameter(String name) {
	return (String)_parameters.get(name);
    }

    public AppletContext getAppletContext() {
	return this;
    }

    public void appletResize(int width, int height) {
    }

    // ---------------- AppletContext ----------------

    public void showStatus(String status) {
	System.out.println("status: " + status);
    }

    public void showDocument(URL url) {
	System.out.println("document: " + url);
	leave();
    }

    public void showDocument(URL url, String target) {
	showDocument(url);
    }

    public AudioClip getAudioClip(URL url) {
	return null;
    }

    public Image getImage(URL url) {
	return null;
    }

    public Applet getApplet(String name) {
	return null;
    }

    public Enumeration getApplets() {
	Vector v = new Vector();
	v.addElement(_applet);
	return v.elements();
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
	return null;
    }

    public Iterator getStreamKeys() {
	return new Vector().iterator();
    }

    public static void main(String[] args) {
	Hashtable parameters = new Hashtable();
	for (int i = 0; i < args.length; i++) {
	    int eq = args[i].indexOf('=');
	    if (eq > 0)
		parameters.put(args[i].substring(0, eq), args[i].substring(eq + 1));
	}
	new AppletHost(new Moderator(), parameters).start();
    }
}
