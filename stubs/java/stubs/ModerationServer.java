/*
 * Stand-in for the moderation server, which these machines lack. It speaks the wire protocol of
 * prirafen.moderator.net.NetworkManager with moderators and plain text lines with chat
 * participants, and does the server's work for them on 127.0.0.1 only:
 *
 *   java -cp target/classes stubs.ModerationServer <moderatorPort> <chatPort> <password> <scene>...
 *
 * A participant's first line is "scene nickname", then one statement a line.
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ModerationServer {
    private final String _password;
    private final Hashtable _scenes = new Hashtable();
    private final ServerSocket _moderatorSocket;
    private final ServerSocket _chatSocket;
    private final Vector _connections = new Vector();
    private int _nextClientId = 1;

    /** A moderator or a participant, with the handle the server gave it. */
    private static class Member {
	int sessionId = -1, clientId = -1, ip = -1;
	short port = -1;
	String nickname;
	boolean moderated, ignored, moderator;
	DataOutputStream out;	// a moderator's
	PrintWriter writer;	// a participant's

	boolean sameHandle(Member m) {
	    return sessionId == m.sessionId && clientId == m.clientId && ip == m.ip && port == m.port;
	}
    }

    private static class Scene {
	final int id;
	Member moderator = null;
	final Vector participants = new Vector();

	Scene(int id) {
	    this.id = id;
	}
    }

    /** Binds both ports on 127.0.0.1 (0 takes a free port); start() accepts. */
    public ModerationServer(int moderatorPort, int chatPort, String password, String[] scenes)
	throws IOException {
	InetAddress loopback = InetAddress.getByName("127.0.0.1");
	_password = password;
	for (int i = 0; i < scenes.length; i++)
	    _scenes.put(scenes[i], new Scene(i + 1));
	_moderatorSocket = new ServerSocket(moderatorPort, 50, loopback);
	_chatSocket = new ServerSocket(chatPort, 50, loopback);
    }

    public int moderatorPort() {
	return _moderatorSocket.getLocalPort();
    }

    public int chatPort() {
	return _chatSocket.getLocalPort();
    }

    public void start() {
	accept(_moderatorSocket, true);
	accept(_chatSocket, false);
    }

    /** Stops accepting and drops every connection. */
    public void close() {
	closeQuietly(_moderatorSocket);
	closeQuietly(_chatSocket);
	synchronized (_connections) {
	    for (Enumeration e = _connections.elements(); e.hasMoreElements();)
		closeQuietly(e.nextElement());
	}
    }

    private void accept(final ServerSocket server, final boolean moderators) {
	new Thread() {
	    public void run() {
		try {
		    while (true) {
			final Socket s = server.accept();
			_connections.addElement(s);
			Thread t = new Thread() {
				public void run() {
				    try {
					if (moderators)
					    serveModerator(s);
					else
					    serveParticipant(s);
				    }
				    catch (IOException e) {
				    }
				    finally {
					closeQuietly(s);
					_connections.removeElement(s);
				    }
				}
			    };
			t.setDaemon(true);
			t.start();
		    }
		}
		catch (IOException e) {
		    // closed
		}
	    }
	}.start();
    }

    // ---------------- moderators ----------------

    private void serveModerator(Socket s) throws IOException {
	DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
	DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
	Member me = null;
	Scene scene = null;
	try {
	    while (true) {
		int code = in.readInt();
		if (code == 0) {
		    Member user = readUser(in);
		    String password = in.readUTF();
		    String sceneName = in.readUTF();
		    in.readUTF(); // group
		    scene = login(s, out, user, password, sceneName);
		    if (scene == null)
			return;
		    me = user;
		}
		else if (code == 1)
		    return;
		else if (code == 11) {
		    Member author = readUser(in);
		    String statement = in.readUTF();
		    if (scene != null)
			toParticipants(scene, author.nickname + ": " + statement);
		}
		else if (code == 12) {
		    Member author = readUser(in);
		    in.readUTF(); // statement
		    String comment = in.readUTF();
		    if (scene != null)
			toAuthor(scene, author, me.nickname + ": " + comment);
		}
		else if (code == 20) {
		    if (scene != null)
			sendUsers(scene);
		}
		else if (code == 21) {
		    Member[] users = new Member[in.readInt()];
		    for (int i = 0; i < users.length; i++)
			users[i] = readUser(in);
		    if (scene != null)
			setStates(scene, users);
		}
		else
		    return;
	    }
	}
	finally {
	    synchronized (this) {
		if (scene != null && scene.moderator == me)
		    scene.moderator = null;
	    }
	}
    }

    /** @return the scene now moderated by the user, or null after an error was sent */
    private synchronized Scene login(Socket s, DataOutputStream out, Member user,
				     String password, String sceneName) throws IOException {
	Scene scene = (Scene)_scenes.get(sceneName);
	String error = null;
	if (user.nickname.length() == 0 || sceneName.length() == 0)
	    error = "ERROR_PARAMETER";
	else if (scene == null)
	    error = "ERROR_SCENE";
	else if (!_password.equals(password))
	    error = "ERROR_PASSWORD";
	else if (scene.moderator != null)
	    error = "ERROR_MODERATED";
	if (error != null) {
	    out.writeInt(90);
	    out.writeUTF(error);
	    out.flush();
	    return null;
	}
	giveHandle(user, scene, s);
	user.moderated = false;
	user.ignored = false;
	user.moderator = true;
	user.out = out;
	scene.moderator = user;
	out.writeInt(0);
	writeUser(out, user);
	out.flush();
	return scene;
    }

    private synchronized void toAuthor(Scene scene, Member author, String line) {
	Member p = find(scene, author);
	if (p != null)
	    p.writer.println(line);
    }

    private synchronized void setStates(Scene scene, Member[] users) throws IOException {
	for (int i = 0; i < users.length; i++) {
	    Member p = find(scene, users[i]);
	    if (p != null) {
		p.moderated = users[i].moderated;
		p.ignored = users[i].ignored;
	    }
	}
	sendUsers(scene);
    }

    private synchronized void sendUsers(Scene scene) throws IOException {
	DataOutputStream out = scene.moderator.out;
	out.writeInt(20);
	out.writeInt(scene.participants.size() + 1);
	writeUser(out, scene.moderator);
	for (Enumeration e = scene.participants.elements(); e.hasMoreElements();)
	    writeUser(out, (Member)e.nextElement());
	out.flush();
    }

    // ---------------- participants ----------------

    private void serveParticipant(Socket s) throws IOException {
	BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
	String first = in.readLine();
	int blank = first == null ? -1 : first.indexOf(' ');
	Scene scene = blank < 0 ? null : (Scene)_scenes.get(first.substring(0, blank));
	if (scene == null || first.substring(blank + 1).trim().length() == 0)
	    return;
	Member me = new Member();
	me.nickname = first.substring(blank + 1).trim();
	me.moderated = true;
	me.writer = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"), true);
	synchronized (this) {
	    giveHandle(me, scene, s);
	    scene.participants.addElement(me);
	}
	try {
	    String line;
	    while ((line = in.readLine()) != null)
		statement(scene, me, line);
	}
	finally {
	    synchronized (this) {
		scene.participants.removeElement(me);
	    }
	}
    }

    /** Routes a participant's statement by its state and the scene's. */
    private synchronized void statement(Scene scene, Member author, String statement) {
	if (author.ignored)
	    return;
	if (scene.moderator == null) {
	    toParticipants(scene, author.nickname + ": " + statement);
	    return;
	}
	if (!author.moderated)
	    toParticipants(scene, author.nickname + ": " + statement);
	try {
	    DataOutputStream out = scene.moderator.out;
	    out.writeInt(author.moderated ? 10 : 11);
	    writeUser(out, author);
	    out.writeUTF(statement);
	    out.flush();
	}
	catch (IOException e) {
	    // the moderator's own thread sees the connection end
	}
    }

    private synchronized void toParticipants(Scene scene, String line) {
	for (Enumeration e = scene.participants.elements(); e.hasMoreElements();)
	    ((Member)e.nextElement()).writer.println(line);
    }

    // ---------------- helpers ----------------

    private void giveHandle(Member m, Scene scene, Socket s) {
	byte[] a = s.getInetAddress().getAddress();
	m.sessionId = scene.id;
	m.clientId = _nextClientId++;
	m.ip = ((a[0] & 0xff) << 24) | ((a[1] & 0xff) << 16) | ((a[2] & 0xff) << 8) | (a[3] & 0xff);
	m.port = (short)s.getPort();
    }

    private Member find(Scene scene, Member user) {
	for (Enumeration e = scene.participants.elements(); e.hasMoreElements();) {
	    Member p = (Member)e.nextElement();
	    if (p.sameHandle(user))
		return p;
	}
	return null;
    }

    /** A User as CHHandle and User write it: handle, nickname, moderated, ignored, moderator. */
    private static Member readUser(DataInputStream in) throws IOException {
	Member m = new Member();
	m.sessionId = in.readInt();
	m.clientId = in.readInt();
	m.port = in.readShort();
	m.ip = in.readInt();
	m.nickname = in.readUTF();
	m.moderated = in.readBoolean();
	m.ignored = in.readBoolean();
	m.moderator = in.readBoolean();
	return m;
    }

    private static void writeUser(DataOutputStream out, Member m) throws IOException {
	out.writeInt(m.sessionId);
	out.writeInt(m.clientId);
	out.writeShort(m.port);
	out.writeInt(m.ip);
	out.writeUTF(m.nickname);
	out.writeBoolean(m.moderated);
	out.writeBoolean(m.ignored);
	out.writeBoolean(m.moderator);
    }

    private static void closeQuietly(Object o) {
	try {
	    if (o instanceof Socket)
		((Socket)o).close();
	    else
		((ServerSocket)o).close();
	}
	catch (IOException e) {
	}
    }

    public static void main(String[] args) throws IOException {
	if (args.length < 4) {
	    System.err.println("usage: ModerationServer <moderatorPort> <chatPort> <password> <scene>...");
	    System.exit(2);
	}
	String[] scenes = new String[args.length - 3];
	System.arraycopy(args, 3, scenes, 0, scenes.length);
	ModerationServer server = new ModerationServer(Integer.parseInt(args[0]),
						       Integer.parseInt(args[1]), args[2], scenes);
	System.out.println("moderators on 127.0.0.1:" + server.moderatorPort()
			   + ", chat participants on 127.0.0.1:" + server.chatPort());
	server.start();
    }
}
