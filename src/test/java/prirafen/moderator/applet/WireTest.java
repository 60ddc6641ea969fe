/*
 * Checks the wire layout a Transmission reads and writes (two ints, a short, an int, a UTF
 * nickname, three booleans, a UTF statement): the bytes must read back to the right toString and
 * serialize back unchanged, and a User read from too few bytes must throw IOException.
 */
package prirafen.moderator.applet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/** A Transmission, its User and the User's CHHandle on the wire. */
public class WireTest {
    private static DataInputStream in(byte[] bytes) {
	return new DataInputStream(new ByteArrayInputStream(bytes));
    }

    @Test
    public void aTransmissionReadsBackAsItWasWritten() throws IOException {
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	DataOutputStream out = new DataOutputStream(bytes);
	out.writeInt(7);		// session id
	out.writeInt(8);		// client id
	out.writeShort(9);		// port
	out.writeInt(0x7f000001);	// address
	out.writeUTF("alice");
	out.writeBoolean(true);		// moderated
	out.writeBoolean(false);	// ignored
	out.writeBoolean(false);	// moderator
	out.writeUTF("hello");
	Transmission t = new Transmission(in(bytes.toByteArray()));
	assertEquals("alice: hello", t.toString());
	assertEquals("alice", t.getUser().toString());

	ByteArrayOutputStream again = new ByteArrayOutputStream();
	t.serialize(new DataOutputStream(again));
	// Byte-for-byte equality requires serialize to write every field in the order and width it was
	// read.
	assertArrayEquals(bytes.toByteArray(), again.toByteArray());
    }

    @Test
    public void aCutHandleIsAnError() {
	try {
	    // Six bytes are fewer than the two ints that open the layout above, so the read hits end
	    // of stream; the empty catch is the passing case.
	    new User(in(new byte[6]));
	    fail("read a user from a cut handle");
	}
	catch (IOException e) {
	}
    }
}
