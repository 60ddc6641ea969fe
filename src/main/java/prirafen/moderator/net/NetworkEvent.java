package prirafen.moderator.net;

import java.awt.Event;

/**
 * A message from the moderation server. The id is the message code, the target the
 * NetworkManager and arg what the message carries.
 */
public class NetworkEvent extends Event {
    public NetworkEvent(Object target, int id, Object arg) {
	super(target, id, arg);
    }
}
