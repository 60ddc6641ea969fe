package prirafen.moderator.net;

import prirafen.moderator.applet.Moderator;
import prirafen.moderator.applet.Transmission;
import prirafen.moderator.applet.User;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.awt.EventQueue;
import java.net.Socket;

/**
 * The applet's connection to the moderation server. A message is an int code followed by its
 * fields; a reader thread turns each message from the server into a NetworkEvent, which is
 * posted to the applet on the AWT event thread.
 */
public class NetworkManager {
    private static NetworkManager _theManager = null;

    private Moderator _applet;
    private Socket _socket = null;
    private DataOutputStream _out = null;

    private NetworkManager() {
    }

    /**
     * There is one manager; its events go to the applet that asked for it last.
     */
    public static synchronized NetworkManager instance(Moderator applet) {
	if (_theManager == null)
	    _theManager = new NetworkManager();
	_theManager._applet = applet;
	return _theManager;
    }

    public synchronized void open(String host, int port) throws IOException {
	Socket socket = new Socket(host, port);
	_socket = socket;
	_out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
	new Reader(socket).start();
    }

    public synchronized void login(User user, String password, String scene, String group)
	throws IOException {
	out().writeInt(0);
	user.serialize(_out);
	_out.writeUTF(password);
	_out.writeUTF(scene);
	_out.writeUTF(group);
	_out.flush();
    }

    /** A message without fields, such as 1 (disconnect). */
    public synchronized void send(int code) throws IOException {
	out().writeInt(code);
	_out.flush();
    }

    /** Publishes the statement to the chat. */
    public synchronized void send(Transmission t) throws IOException {
	out().writeInt(11);
	t.serialize(_out);
	_out.flush();
    }

    /** Rejects the statement with a comment to its author. */
    public synchronized void send(Transmission t, String comment) throws IOException {
	out().writeInt(12);
	t.serialize(_out);
	_out.writeUTF(comment);
	_out.flush();
    }

    /** null asks for the user list; else the new states of these users. */
    public synchronized void send(User[] users) throws IOException {
	if (users == null) {
	    send(20);
	    return;
	}
	out().writeInt(21);
	_out.writeInt(users.length);
	for (int i = 0; i < users.length; i++)
	    users[i].serialize(_out);
	_out.flush();
    }

    /** Closes the connection without an event. */
    public synchronized void close() {
	close(_socket);
    }

    private DataOutputStream out() throws IOException {
	if (_out == null)
	    throw new IOException("not connected");
	return _out;
    }

    /**
     * Closes the socket; when it is the current one, the manager is closed too.
     * @return whether it was the current one
     */
    private synchronized boolean close(Socket socket) {
	boolean current = socket != null && socket == _socket;
	if (current) {
	    _socket = null;
	    _out = null;
	}
	try {
	    if (socket != null)
		socket.close();
	}
	catch (IOException e) {
	}
	return current;
    }

    private synchronized Socket current() {
	return _socket;
    }

    /** Reads one connection's messages until it ends. */
    private class Reader extends Thread {
	private Socket _readSocket;
	private DataInputStream _in;

	Reader(Socket socket) throws IOException {
	    _readSocket = socket;
	    _in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
	    setDaemon(true);
	}

	/**
	 * Hands a message to the applet on the AWT event thread, unless close() has ended this
	 * connection by then. 1 and 90 end it.
	 */
	private void post(final int id, final Object arg) {
	    EventQueue.invokeLater(new Runnable() {
		    public void run() {
			boolean current = (id == 1 || id == 90) ? close(_readSocket) : _readSocket == current();
			if (current)
			    _applet.postEvent(new NetworkEvent(NetworkManager.this, id, arg));
		    }
		});
	}

	public void run() {
	    try {
		while (true) {
		    int id = _in.readInt();
		    switch (id) {
		    case 0: // connected
			post(id, new User(_in));
			break;
		    case 1: // disconnected
			post(id, null);
			return;
		    case 10: // request to moderate
		    case 11: // add to talk history
			post(id, new Transmission(_in));
			break;
		    case 20: // user info
			User[] users = new User[_in.readInt()];
			for (int i = 0; i < users.length; i++)
			    users[i] = new User(_in);
			post(id, users);
			break;
		    case 90: // error, the reader stops
			post(id, _in.readUTF());
			return;
		    default:
			throw new IOException("unknown message " + id);
		    }
		}
	    }
	    catch (IOException e) {
		// the end of the connection
		post(1, null);
	    }
	}
    }
}
