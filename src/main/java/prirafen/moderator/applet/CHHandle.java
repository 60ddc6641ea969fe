/*
 * Carries a session id, client id, int address and short port, and moves them through Data streams
 * in one binary layout: the stream constructor reads through parse, and serialize writes the same
 * order back. INVALID holds -1 in every field.
 */
package prirafen.moderator.applet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CHHandle {
    public static final CHHandle INVALID = new CHHandle(-1, -1, -1, (short)-1);
    
    public String toString() {
	return _sessionid + ", " + _clientid + ", " + _ip + "," + _port + ",";
    }
    public int getSessionId() {
	return _sessionid;
    }
    public int getClientId() {
	return _clientid;
    }
    public int getIpAddress() {
	return _ip;
    }
    public short getPort() {
	return _port;
    }
    /**
     * Writes 14 bytes: the session and client ints, the 2-byte port, then the address int, which
     * is the order parse reads. Any failure becomes a bare IOException.
     */
    public void serialize(DataOutputStream out) throws IOException {
	try {
	    out.writeInt(_sessionid);
	    out.writeInt(_clientid);
	    out.writeShort(_port);
	    out.writeInt(_ip);
	}
	catch (Exception ex) {
	    throw new IOException();
	}
    }    
    public boolean equals(CHHandle h) {
	return (_sessionid==h._sessionid && _clientid==h._clientid &&
		_port==h._port && _ip==h._ip);
    }
    /**
     * On a failed read the fields are reset to INVALID's -1 values before the throw.
     */
    private void parse(DataInputStream in) 
	throws IOException {
	try {
	    _sessionid = in.readInt();
	    _clientid = in.readInt();
	    _port = in.readShort();
	    _ip = in.readInt();
	}
	catch (Exception ex) {
	    _sessionid = INVALID._sessionid;
	    _clientid = INVALID._clientid;
	    _port = INVALID._port;
	    _ip = INVALID._ip;
	    throw new IOException();
	}
    }
    CHHandle(int sessionid, int clientid, int ip, short port) {
	_sessionid = sessionid;
	_clientid = clientid;
	_ip = ip;
	_port = port;
    }
    public CHHandle(DataInputStream in) 
	throws IOException {
	parse(in);
    }
    private int _sessionid;
    private int _clientid;
    private short _port;
    private int _ip;
}
