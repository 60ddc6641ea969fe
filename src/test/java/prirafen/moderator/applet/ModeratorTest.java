/*
 * Runs the moderator applet end to end against a stub moderation server, with chat participants
 * played by plain sockets. Before each test a server is started for the scene "lobby". open()
 * starts the applet inside an AppletHost whose showStatus and showDocument calls are recorded in
 * statuses and documents. The tests then drive the AWT windows through Ui and check what the Chat
 * sockets hear and what the windows show. After each test the host leaves on the event thread, and
 * then windows, chat sockets and the server are closed in that order, with the static debug flag
 * reset so that it cannot leak into the next test.
 */
package prirafen.moderator.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.KeyboardFocusManager;
import java.awt.Label;
import java.awt.List;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.AppletHost;
import stubs.ModerationServer;

/** Each job of the moderator, run as a user runs it: the applet in the host, against the server. */
public class ModeratorTest {
    private ModerationServer server;
    private AppletHost host;
    private Moderator applet;
    /**
     * Filled by the host's showStatus and showDocument and read by status() and waitForDocument().
     * Vector is synchronized, because the applet adds from its own threads while the test thread
     * polls.
     */
    private final Vector<String> statuses = new Vector<String>();
    private final Vector<URL> documents = new Vector<URL>();
    /**
     * Every chat socket opened in a test is kept here so stop() can close it even when an
     * assertion fails midway.
     */
    private final Vector<Socket> chats = new Vector<Socket>();

    @Before
    public void startServer() throws Exception {
	server = new ModerationServer(0, 0, "pw", new String[] { "lobby" });
	server.start();
    }

    @After
    public void stop() throws Exception {
	// host is null when a test fails before open(), so there is nothing to leave.
	if (host != null)
	    Ui.onEdt(new Runnable() {
		    public void run() {
			host.leave();
		    }
		});
	for (Window w : Window.getWindows())
	    w.dispose();
	for (Socket s : chats)
	    s.close();
	server.close();
	// DEBUG is static, so a test that turns it on would otherwise leave tracing on for later
	// tests.
	Moderator.DEBUG = false;
    }

    /** Starts the applet with these parameters, as the host does, on a thread of its own. */
    private void open(String... parameters) {
	Hashtable<String, String> p = new Hashtable<String, String>();
	for (String nameValue : parameters) {
	    // Splits at the first '=', so "LABEL_REJECT_BTN=" gives an empty value. An entry without
	    // '=' would throw, because indexOf returns -1.
	    int eq = nameValue.indexOf('=');
	    p.put(nameValue.substring(0, eq), nameValue.substring(eq + 1));
	}
	applet = new Moderator();
	host = new AppletHost(applet, p) {
		public void showStatus(String s) {
		    statuses.addElement(s);
		}
		public void showDocument(URL url) {
		    documents.addElement(url);
		    super.showDocument(url);
		}
	    };
	// host.start() runs on its own thread, leaving the test thread free to wait for the dialogs
	// that the start opens.
	new Thread() {
	    public void run() {
		host.start();
	    }
	}.start();
    }

    private void open(int port, String... more) {
	// The defaults come first and the extra entries are put afterwards, so an extra with the same
	// key replaces its default. For example, "modPassword=wrong" overrides "modPassword=pw".
	String[] p = { "modHost=127.0.0.1", "modPort=" + port, "modScene=lobby",
		       "modNickname=mod", "modPassword=pw", "modGroup=all" };
	String[] all = new String[p.length + more.length];
	System.arraycopy(p, 0, all, 0, p.length);
	System.arraycopy(more, 0, all, p.length, more.length);
	open(all);
    }

    private void connect(String... more) throws Exception {
	open(server.moderatorPort(), more);
	// Waits for the Information box that confirms the login and answers it, so the main window is
	// live when connect() returns.
	Ui.answer("Information", "Moderation started");
    }

    /** A chat participant of the scene. */
    private class Chat {
	final PrintWriter out;
	final BufferedReader in;

	Chat(String nickname) throws Exception {
	    Socket s = new Socket("127.0.0.1", server.chatPort());
	    chats.addElement(s);
	    // With the read timeout, hears() fails after Ui.TIMEOUT instead of blocking forever on a
	    // line that never comes.
	    s.setSoTimeout((int)Ui.TIMEOUT);
	    // Autoflush makes each println in say() reach the server at once.
	    out = new PrintWriter(s.getOutputStream(), true);
	    in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
	    // The first line names the scene and the nickname, and it joins the participant to that
	    // scene.
	    say("lobby " + nickname);
	}

	void say(String line) {
	    out.println(line);
	}

	void hears(String line) throws Exception {
	    // Compares exactly the next line, so a stray message heard earlier also fails the test.
	    assertEquals(line, in.readLine());
	}
    }

    private List requests() {
	return Ui.find(applet, List.class, null);
    }

    private TextArea talk() {
	return Ui.find(applet, TextArea.class, null);
    }

    private TextField input() {
	return Ui.find(applet, TextField.class, null);
    }

    private void click(String label) {
	Ui.click(Ui.button(applet, label));
    }

    /**
     * Polls until the request list has exactly n rows, because requests arrive asynchronously from
     * the server.
     */
    private void rows(final int n) throws Exception {
	Ui.waitFor(n + " requests", new Ui.Check() {
		public boolean ok() {
		    return requests().getItemCount() == n;
		}
	    });
    }

    /**
     * The selection is changed on the event thread, where AWT components are meant to be touched.
     */
    private void select(final int row) throws Exception {
	Ui.onEdt(new Runnable() {
		public void run() {
		    requests().select(row);
		}
	    });
    }

    private void status(final String text) throws Exception {
	Ui.waitFor("status " + text + " in " + statuses, new Ui.Check() {
		public boolean ok() {
		    return statuses.contains(text);
		}
	    });
    }

    /** The moderator's own statement, which also shows that the server has read what came before. */
    private void modSays(String text) throws Exception {
	input().setText(text);
	click("Send");
	Ui.waitText(talk(), "mod: " + text);
    }

    /** Types into the login dialog's field with this row number. */
    private void typeInto(Dialog login, int field, String text) {
	((TextField)Ui.find(login, TextField.class, null).getParent().getComponent(field)).setText(text);
    }

    /**
     * Passes once the host has been asked to show any page.
     */
    private void waitForDocument() throws Exception {
	Ui.waitFor("showDocument", new Ui.Check() {
		public boolean ok() {
		    return documents.size() > 0;
		}
	    });
    }

    @Test
    public void startsWithItsParametersAndConnects() throws Exception {
	connect();
	assertEquals("Chat Log: all", Ui.find(applet, Label.class, "Chat Log: all").getText());
    }

    @Test
    public void loginDialogStaysUntilTheServerAnswers() throws Exception {
	// Binding and then closing a server socket yields a local port that nothing listens on.
	ServerSocket closed = new ServerSocket(0);
	int deadPort = closed.getLocalPort();
	closed.close();
	open("modHost=127.0.0.1", "modScene=lobby", "modNickname=mod");
	Dialog login = Ui.dialog("Login");
	Ui.click(Ui.button(login, "OK"));
	Ui.answer("Error", "Can't connect to server");
	// Component 1 of the login form takes the port and component 5 takes the password, as these
	// steps show.
	typeInto(login, 1, Integer.toString(deadPort));
	Ui.click(Ui.button(login, "OK"));
	Ui.answer("Error", "Can't connect to server");
	// A failed connect must leave the login dialog up so the user can correct the fields.
	assertTrue(login.isShowing());
	typeInto(login, 1, Integer.toString(server.moderatorPort()));
	typeInto(login, 5, "pw");
	Ui.click(Ui.button(login, "OK"));
	Ui.answer("Information", "Moderation started");
	assertFalse(login.isShowing());
    }

    @Test
    public void cancelInTheLoginDialogQuits() throws Exception {
	open("modScene=lobby");
	Ui.click(Ui.button(Ui.dialog("Login"), "Cancel"));
	waitForDocument();
	assertEquals(new URL(applet.getCodeBase(), "close.html"), documents.elementAt(0));
    }

    @Test
    public void serverErrorShowsItsTextThenTheLoginDialog() throws Exception {
	// The wrong password replaces the default one, so the server refuses the login.
	open(server.moderatorPort(), "modPassword=wrong");
	Ui.answer("Error", "Authentication failed");
	Ui.dialog("Login");
    }

    @Test
    public void incomingRequestsQueueAndTheCapDropsTheOldestUnselected() throws Exception {
	connect("modMaxRequests=2");
	assertEquals(15, requests().getRows());
	Chat alice = new Chat("alice");
	alice.say("a");
	alice.say("b");
	rows(2);
	// Row 0, "alice: a", is selected. When "c" arrives over the cap of 2, the unselected "alice:
	// b" is the one dropped, leaving "alice: a" and "alice: c".
	select(0);
	alice.say("c");
	Ui.waitFor("c", new Ui.Check() {
		public boolean ok() {
		    return requests().getItem(1).equals("alice: c");
		}
	    });
	assertEquals("alice: a", requests().getItem(0));
	assertEquals(2, requests().getItemCount());
    }

    @Test
    public void withoutAutoDeleteTheRequestListGrowsPastTheCap() throws Exception {
	// With auto-delete off, the cap of 1 does not stop a second request from being listed.
	connect("modMaxRequests=1", "modAutoDeleteRequests=false");
	Chat alice = new Chat("alice");
	alice.say("a");
	alice.say("b");
	rows(2);
    }

    @Test
    public void publishSendsTheSelectedRequestsToTheChatAndTheHistory() throws Exception {
	connect();
	Chat alice = new Chat("alice");
	alice.say("hi");
	rows(1);
	Chat bob = new Chat("bob");
	bob.say("yo");
	rows(2);
	select(0);
	click("Publish");
	alice.hears("alice: hi");
	// Both participants hear the published statement, and it also lands in the talk history.
	bob.hears("alice: hi");
	Ui.waitText(talk(), "alice: hi");
	assertEquals("bob: yo", requests().getItem(0));
	select(0);
	// Enter on the request list publishes the selection just as the button does.
	Ui.key(requests(), Event.ENTER, 0);
	alice.hears("bob: yo");
	rows(0);
    }

    @Test
    public void removeDropsTheSelectedRequestsUnsent() throws Exception {
	connect();
	Chat alice = new Chat("alice");
	alice.say("one");
	alice.say("two");
	rows(2);
	select(0);
	click("Remove");
	rows(1);
	status("Rejecting chat");
	select(0);
	// The Delete key removes the selection just as the Remove button does.
	Ui.key(requests(), Event.DELETE, 0);
	rows(0);
	// The server handles messages in order. Once alice hears "mod: next" as her next line, nothing
	// was published from the removed requests before it.
	modSays("next");
	alice.hears("mod: next");
	assertFalse(talk().getText().indexOf("one") >= 0);
    }

    @Test
    public void rejectWithACommentReachesTheAuthorOnly() throws Exception {
	connect();
	Chat alice = new Chat("alice");
	Chat bob = new Chat("bob");
	alice.say("spam");
	rows(1);
	select(0);
	click("Reject");
	Dialog d = Ui.dialog("Rejection Comment");
	Ui.find(d, TextField.class, null).setText("no spam");
	Ui.click(Ui.button(d, "OK"));
	alice.hears("mod: no spam");
	rows(0);
	// bob's next line being "mod: next" shows that the rejection comment reached alice alone.
	modSays("next");
	bob.hears("mod: next");
    }

    @Test
    public void modifyPublishesTheEditedStatement() throws Exception {
	connect();
	Chat alice = new Chat("alice");
	alice.say("helo");
	rows(1);
	select(0);
	click("Modify");
	Dialog d = Ui.dialog("Modify & Publish");
	TextField edit = Ui.find(d, TextField.class, null);
	// The edit field starts with the selected statement's text.
	assertEquals("helo", edit.getText());
	edit.setText("hello");
	Ui.click(Ui.button(d, "OK"));
	alice.hears("alice: hello");
	Ui.waitText(talk(), "alice: hello");
	rows(0);
    }

    @Test
    public void privilegeLetsTheAuthorReachTheChatDirectly() throws Exception {
	connect();
	Chat alice = new Chat("alice");
	alice.say("first");
	rows(1);
	select(0);
	click("Privilege");
	status("Privileged alice");
	modSays("ok");
	alice.hears("mod: ok");
	// Once privileged, alice's next statement skips the request list and reaches the chat and the
	// history directly, so the list keeps only "first".
	alice.say("second");
	alice.hears("alice: second");
	Ui.waitText(talk(), "alice: second");
	assertEquals(1, requests().getItemCount());
    }

    @Test
    public void muteDropsTheRequestsAndTheAuthorsStatements() throws Exception {
	connect();
	Chat alice = new Chat("alice");
	alice.say("bad");
	rows(1);
	select(0);
	click("Mute");
	rows(0);
	status("Muted alice");
	modSays("quiet");
	alice.hears("mod: quiet");
	// alice's statement goes out before bob connects, but over another socket, so its order
	// against bob's is not fixed. The pause after rows(1) gives a stray request from alice time to
	// appear before the count is checked.
	alice.say("again");
	Chat bob = new Chat("bob");
	bob.say("fine");
	rows(1);
	Thread.sleep(300);
	assertEquals("bob: fine", requests().getItem(0));
	assertEquals(1, requests().getItemCount());
    }

    @Test
    public void peopleListShowsAndChangesTheUsersStates() throws Exception {
	connect();
	Chat alice = new Chat("alice");
	alice.say("hi");
	rows(1);
	click("People List");
	Dialog d = Ui.dialog("People List");
	final List people = Ui.find(d, List.class, null);
	// Each step gives a button, the status line it must set, and alice's row as User.toString
	// shows it afterwards. An unmoderated user shows "(Privileged)", and a moderated user who is
	// not muted shows the bare nickname.
	String[][] steps = { { "Privilege", "Privileged alice", "alice (Privileged)" },
			     { "Mute", "Muted alice", "alice (Muted)" },
			     { "Unmute", "Unmuted alice", "alice" } };
	for (final String[] step : steps) {
	    // The list is refreshed asynchronously, so each step first waits for alice's row to be
	    // back at index 1 below the moderator's row.
	    Ui.waitFor("alice listed", new Ui.Check() {
		    public boolean ok() {
			return people.getItemCount() == 2 && people.getItem(1).startsWith("alice");
		    }
		});
	    assertEquals("mod (Moderator)", people.getItem(0));
	    people.select(1);
	    Ui.click(Ui.button(d, step[0]));
	    status(step[1]);
	    Ui.waitFor(step[2], new Ui.Check() {
		    public boolean ok() {
			return people.getItemCount() == 2 && people.getItem(1).equals(step[2]);
		    }
		});
	}
	Ui.click(Ui.button(d, "OK"));
	Ui.gone(d);
    }

    @Test
    public void ownStatementGoesToTheChatAndEmptyInputSendsNothing() throws Exception {
	connect();
	Chat alice = new Chat("alice");
	alice.say("hi");
	rows(1);
	modSays("welcome");
	alice.hears("mod: welcome");
	assertEquals("", input().getText());
	// With the field empty, Send sends nothing: alice's next line is "mod: again".
	click("Send");
	input().setText("again");
	Ui.key(input(), Event.ENTER, 0);
	alice.hears("mod: again");
	Ui.waitText(talk(), "mod: again");
    }

    @Test
    public void talkHistoryWrapsAndKeepsTheNewestText() throws Exception {
	connect();
	final User alice = new User("alice", true, false, false);
	final String[] text = new String[2];
	// Everything runs in one event-thread task, so no incoming message can interleave with the 801
	// addTalk calls.
	Ui.onEdt(new Runnable() {
		public void run() {
		    String words = "";
		    for (int i = 0; i < 60; i++)
			words += "word" + i + " ";
		    applet.addTalk(new Transmission[] { new Transmission(alice, words) });
		    text[0] = talk().getText();
		    for (int i = 0; i < 800; i++)
			applet.addTalk(new Transmission[] { new Transmission(alice, "statement " + i + " of many") });
		    text[1] = talk().getText();
		}
	    });
	// The 60-word statement is wrapped, so a line break is followed by a continuation that starts
	// with a space.
	assertTrue(text[0].indexOf("\n word") > 0);
	// After 800 more statements the history is cut to at most 20480 characters, keeping the newest
	// text and dropping the oldest, such as "word0 ".
	assertTrue(text[1].length() <= 20480);
	assertTrue(text[1].indexOf("statement 500 ") >= 0);
	assertTrue(text[1].indexOf("statement 799 ") >= 0);
	assertFalse(text[1].indexOf("word0 ") >= 0);
    }

    @Test
    public void scrollLockStopsTheRequestListFollowingNewEntries() throws Exception {
	connect();
	Chat alice = new Chat("alice");
	alice.say("a");
	rows(1);
	assertEquals(0, requests().getVisibleIndex());
	toggleLock("Scroll Lock", "Unlock");
	alice.say("b");
	rows(2);
	// Locked, the list does not scroll to the new row. Unlocked, it follows the newest row, which
	// is index 2.
	assertEquals(0, requests().getVisibleIndex());
	toggleLock("Unlock", "Scroll Lock");
	alice.say("c");
	rows(3);
	assertEquals(2, requests().getVisibleIndex());
    }

    /** Clicks the lock button, labelled from, and waits for its new label. */
    private void toggleLock(String from, final String to) throws Exception {
	click(from);
	Ui.waitFor(to, new Ui.Check() {
		public boolean ok() {
		    return Ui.button(applet, to) != null;
		}
	    });
    }

    private Dialog chooseSize20() throws Exception {
	click("Font");
	Dialog d = Ui.dialog("Font Selection");
	// The size Choice is component 1 in the panel of the "Size:" label.
	final Choice sizes = (Choice)Ui.find(d, Label.class, "Size:").getParent().getComponent(1);
	final TextArea example = Ui.find(d, TextArea.class, null);
	sizes.select("20");
	// Choice.select() fires no ItemEvent, so the event is posted to trigger the preview the way a
	// user's pick would.
	Ui.post(new ItemEvent(sizes, ItemEvent.ITEM_STATE_CHANGED, "20", ItemEvent.SELECTED));
	Ui.waitFor("preview", new Ui.Check() {
		public boolean ok() {
		    return example.getFont().getSize() == 20;
		}
	    });
	return d;
    }

    @Test
    public void fontDialogPreviewsAndOkSetsTheFontEverywhere() throws Exception {
	connect();
	Dialog d = chooseSize20();
	// The preview alone does not change the main window's fonts.
	assertTrue(Ui.button(applet, "Publish").getFont().getSize() != 20);
	Ui.click(Ui.button(d, "OK"));
	Ui.gone(d);
	Button publish = Ui.button(applet, "Publish");
	assertEquals(20, publish.getFont().getSize());
	assertEquals(20, talk().getFont().getSize());
	// After OK the button has been laid out again to its new preferred width.
	assertEquals(publish.getPreferredSize().width, publish.getWidth());
    }

    @Test
    public void exitLeavesThePageAndFreesTheScene() throws Exception {
	connect();
	click("Exit");
	waitForDocument();
	assertEquals(new URL(applet.getCodeBase(), "close.html"), documents.elementAt(0));
	Ui.gone(host);
	// A second login to the same scene succeeds, which shows that exiting freed the scene on the
	// server.
	connect();
    }

    @Test
    public void serverDisconnectShowsNoConnectionThenTheLoginDialog() throws Exception {
	connect();
	server.close();
	Ui.answer("Information", "No connection to server");
	Ui.dialog("Login");
    }

    @Test
    public void actionsWithoutAConnectionShowNoConnection() throws Exception {
	// A server socket that accepts but never answers leaves the applet with its main window up and
	// no completed login.
	ServerSocket silent = new ServerSocket(0);
	try {
	    open(silent.getLocalPort());
	    Socket s = silent.accept();
	    Ui.waitFor("main window", new Ui.Check() {
		    public boolean ok() {
			return Ui.button(applet, "Publish") != null && Ui.button(applet, "Publish").isShowing();
		    }
		});
	    click("Publish");
	    Ui.answer("Error", "No connection to server");
	    click("People List");
	    Ui.answer("Error", "No connection to server");
	    s.close();
	}
	finally {
	    silent.close();
	}
    }

    @Test
    public void keyboardDrivesTheDialogsAndTheMainWindow() throws Exception {
	open("modHost=127.0.0.1", "modScene=lobby", "modNickname=mod");
	Dialog login = Ui.dialog("Login");
	typeInto(login, 1, Integer.toString(server.moderatorPort()));
	typeInto(login, 5, "pw");
	// Enter in the password field triggers the dialog's default button.
	Ui.key(Ui.find(login, TextField.class, null).getParent().getComponent(5), Event.ENTER, 0); // the default button
	Ui.answer("Information", "Moderation started");

	final List list = requests();
	final Button publish = Ui.button(applet, "Publish");
	list.requestFocus();
	focus(list);
	Ui.key(list, Event.TAB, 0);
	focus(publish);
	Ui.key(publish, Event.TAB, Event.SHIFT_MASK);
	focus(list);

	Dialog d = chooseSize20();
	// Escape acts as Cancel, so the size 20 picked in the preview is not applied.
	Ui.key(Ui.button(d, "OK"), Event.ESCAPE, 0); // the cancel button
	Ui.gone(d);
	assertTrue(publish.getFont().getSize() != 20);
    }

    private void focus(final Component c) throws Exception {
	Ui.waitFor("focus on " + c, new Ui.Check() {
		public boolean ok() {
		    return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == c;
		}
	    });
    }

    @Test
    public void parametersReplaceLabelsAndMessages() throws Exception {
	// Parameters named like resource keys replace the built-in texts. An empty label leaves the
	// Reject button with the text "Remove".
	open(server.moderatorPort(), "TXT_CONNECTED=Go", "LABEL_FORWARD_BTN=Send out", "LABEL_REJECT_BTN=");
	Ui.answer("Information", "Go");
	assertTrue(Ui.button(applet, "Send out") != null);
	assertTrue(Ui.button(applet, "Remove") != null);
	assertEquals("Send out", Ressources.getString("LABEL_FORWARD_BTN"));
	// A key with no text yields an empty string.
	assertEquals("", Ressources.getString("NO_SUCH_KEY"));
    }

    @Test
    public void debugTracePrintsTimeAndDelta() throws Exception {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	PrintStream old = System.out;
	System.setOut(new PrintStream(out, true));
	try {
	    connect("modDebug=true");
	    Moderator.trace("one");
	    Thread.sleep(30);
	    Moderator.trace("two");
	}
	finally {
	    System.setOut(old);
	}
	String text = out.toString();
	// Each trace line starts with the wall time in brackets, then the elapsed seconds with three
	// decimals.
	assertTrue(text, text.matches("(?s).*\\[\\d\\d:\\d\\d:\\d\\d\\]\\[ *\\d+\\.\\d{3}\\] Moderator\\.init\\(\\).*"));
	// The 30 ms sleep gives a delta from 0.030 to 0.099 seconds before "two".
	assertTrue(text, text.matches("(?s).*\\]\\[   0\\.0[3-9]\\d\\] two\n.*"));
    }

    @Test
    public void appletAndParameterInfoForTheHost() throws Exception {
	connect();
	assertTrue(applet.getAppletInfo().startsWith("Moderator Client"));
	String[][] info = applet.getParameterInfo();
	assertEquals("modHost", info[0][0]);
	// getParameterInfo() describes five parameters, starting with modHost.
	assertEquals(5, info.length);
    }
}
