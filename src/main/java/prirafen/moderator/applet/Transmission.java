package prirafen.moderator.applet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A statement and the user who made it. Wire form: the User, then the statement.
 */
public class Transmission {
    private User _user;
    private String _statement;

    public Transmission(User user, String statement) {
	_user = user;
	_statement = statement;
    }
    public Transmission(DataInputStream in) throws IOException {
	_user = new User(in);
	_statement = in.readUTF();
    }
    public void serialize(DataOutputStream out) throws IOException {
	_user.serialize(out);
	out.writeUTF(_statement);
    }
    public User getUser() {
	return _user;
    }
    public String getStatement() {
	return _statement;
    }
    public void setStatement(String statement) {
	_statement = statement;
    }
    /** As the request list and the talk history show it. */
    public String toString() {
	return _user.getNickname() + ": " + _statement;
    }
}
