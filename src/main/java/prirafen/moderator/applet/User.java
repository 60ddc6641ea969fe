package prirafen.moderator.applet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A chat participant or the moderator. The handle stays CHHandle.INVALID until the server sends
 * the user back with its own. Wire form: handle, nickname, then moderated, ignored, moderator.
 */
public class User {
    private CHHandle _handle = CHHandle.INVALID;
    private String _nickname;
    private boolean _moderated;
    private boolean _ignored;
    private boolean _moderator;

    public User(String nickname, boolean moderated, boolean ignored, boolean moderator) {
	_nickname = nickname;
	_moderated = moderated;
	_ignored = ignored;
	_moderator = moderator;
    }
    public User(DataInputStream in) throws IOException {
	_handle = new CHHandle(in);
	_nickname = in.readUTF();
	_moderated = in.readBoolean();
	_ignored = in.readBoolean();
	_moderator = in.readBoolean();
    }
    public void serialize(DataOutputStream out) throws IOException {
	_handle.serialize(out);
	out.writeUTF(_nickname);
	out.writeBoolean(_moderated);
	out.writeBoolean(_ignored);
	out.writeBoolean(_moderator);
    }
    public String getNickname() {
	return _nickname;
    }
    public void moderate(boolean moderated) {
	_moderated = moderated;
    }
    public void ignore(boolean ignored) {
	_ignored = ignored;
    }
    /**
     * The nickname followed by the state the People List shows; a moderated user who is not
     * muted shows the nickname alone.
     */
    public String toString() {
	String state = _moderator ? "TXT_MODERATOR"
	    : _ignored ? "TXT_IGNORE" : !_moderated ? "TXT_UNMOD" : null;
	return state == null ? _nickname
	    : _nickname + " (" + Ressources.getString(state) + ")";
    }
}
