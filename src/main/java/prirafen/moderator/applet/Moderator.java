/*
 * Runs a moderation applet: incoming requests from a network manager land in a selectable list,
 * and the moderator forwards, edits, rejects or ignores them, or types messages, with sent text
 * echoed in a talk history. Applet parameters read in init() either drive an automatic connect()
 * or open a login dialog, and connect() opens the NetworkManager and logs in. The manager delivers
 * NetworkEvents whose target is the manager itself, which handleEvent() routes to
 * handleNetworkEvent(). There the connect and disconnect events toggle the shared _stateConnected
 * flag, and other ids feed the request list, talk history and user list. Every button action
 * except font, lock and exit first passes isConnected(), which shows an error dialog when offline.
 */
package prirafen.moderator.applet;

import prirafen.moderator.net.NetworkEvent;
import prirafen.moderator.net.NetworkManager;

import connect.widgets.KeyPressManagerPanel;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.TextField;
import java.io.IOException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * An AWT applet on the old event model: action() and handleEvent() dispatch by comparing the event
 * target with the component fields, and returning true stops further handling of the event.
 */
public class Moderator extends Applet
{   // general static debug flags
    /**
     * Passed to the ObjectList constructor so the request list allows several selected requests at
     * once, which the batch actions rely on.
     */
    private static final boolean ENABLE_MULTIPLE_SELECTION = true;
    /**
     * Public and mutable so other classes can test it; init() sets it when the modDebug parameter
     * is true, ignoring case, and it gates every trace() call here.
     */
    public static boolean DEBUG = false; 
    // constants
    private static final int MAX_MONITOR_CHARS= 20480;
    /**
     * Marks that no port was given; init() only auto-connects when the port differs from it, and
     * connect() opens nothing for a negative port.
     */
    private static final int DEFAULT_PORT = -1;
    /**
     * Subtracted from the talk area width in formatString(), so wrapped lines stop 15 pixels short
     * of the right edge.
     */
    private static final int FORMAT_RMARGIN = 15; // pixels
    /**
     * Columns of the talk area; MONITOR_LINES sets the visible rows of both the request list and
     * the talk area.
     */
    private static final int MONITOR_COLUMNS = 10;
    private static final int MONITOR_LINES = 15;
    
    /**
     * Columns of the single-line input field.
     */
    private static final int EDITOR_COLUMNS = 100;
    private static final int EDITOR_LINES = 2;
    private static final int BTN_HGAP = 0;
    private static final int BTN_VGAP = 0;
    /**
     * Gaps between the button groups in the outer button panel; buttons inside one group use
     * BTN_HGAP and BTN_VGAP and so touch.
     */
    private static final int BTN_GRP_HGAP = 15;
    private static final int BTN_GRP_VGAP = 10;
    // global states
    private Button _forwardBtn;
    private Button _rejectBtn;
    private Button _rejComBtn;
    private Button _modifyBtn;
    private Button _moderateBtn;
    private Button _ignoreBtn;
    private Button _usrBtn;
    private Button _fontBtn;
    private Button _sendBtn;
    private Button _exitBtn;
    private Button _lockBtn;
    /**
     * Holds the pending Transmission objects; entries are removed by index, after matching by
     * selection or by object identity, never by text.
     */
    private ObjectList _requestArea;
    private Label _talkLabel;
    private TextArea _talkArea;
    private TextField _inputFld;
    private UsrInfoDlg _usrInfoDlg;
    private int _mouseX;
    private int _mouseY;
    private String _scene = null;
    private String _group = null;
    private NetworkManager _net;
    private String _svrHost = null;
    private String _nickname = null;
    private String _password = null;
    /**
     * Stays at DEFAULT_PORT until a numeric modPort parameter or a connect() call sets it.
     */
    private int _svrPort = DEFAULT_PORT;
    /**
     * Replaced in connect() by a new User built from the login name, and again by the User carried
     * in the connected network event.
     */
    private User _moderator; // local moderator user object
    /**
     * True only between a connected network event and a disconnect event or destroy();
     * isConnected() reads it to gate the button, key and Enter actions.
     */
    private boolean _stateConnected = false;
    /**
     * Null until the first user info network event arrives through setUsrInfo().
     */
    private User[] _users;
    /**
     * Set at the end of init() and by setSize(); paint() consumes it to force one relayout.
     */
    private boolean m_resizeFlag = false;
    /** time of the previous trace call */
    private static long _lastTime = 0;
    
    /** static trace printing function that could be called by all public classes */
    public static synchronized void trace( String aStr )
    { Calendar cal = Calendar.getInstance();
      // The timestamp is the local wall-clock time as HH:MM:SS, each field padded to two digits,
      // so 9:05:07 prints as 09:05:07.
      cal.setTime( new Date() );
      int hour = cal.get( Calendar.HOUR_OF_DAY);
      int minute = cal.get( Calendar.MINUTE );
      int second = cal.get( Calendar.SECOND );
      String date = "";
      date += hour < 10 ? "0" + hour : hour + "";
      date += minute < 10 ? ":0" + minute : ":" + minute;
      date += second < 10 ? ":0" + second : ":" + second;
      // output :
      long now = System.currentTimeMillis();
      // The first call, with _lastTime still zero, reports a delta of 0; later calls report
      // milliseconds since the previous trace() call from any thread, as the method is
      // synchronized on the class.
      long delta = _lastTime != 0 ? now - _lastTime : 0;
      _lastTime = now;
      String delta_str = Long.toString( delta );
      String suffix = "";
      int i = 0;  // in alphanum
      int j = delta_str.length();
      // Formats the millisecond delta as seconds with three decimals, the integer part
      // right-aligned in four characters, taking digits from the left as each position is reached.
      // For 1234 ms (four digits) the integer positions give three spaces then 1 and the decimals
      // give 234, so the suffix is '   1.234'; for 5 ms it is '   0.005'. Deltas of eight or more
      // digits print only their first seven digits.
      for ( int k = 0; k < 4; k++ )
      { // integer part
        if ( j >= 7 - k )
          suffix += delta_str.charAt( i++ );
        else
          if (k < 3) suffix += " "; 
          else       suffix += "0";
      }
      suffix += "."; // add decimal point
      for ( int k = 4; k < 7; k++ )
      { // decimal part
        if ( j >= 7 - k )
          suffix += delta_str.charAt( i++ );
        else
          suffix += "0";
      }
      System.out.println( "[" + date + "][" + suffix + "] " + aStr );
    }

    /**
     * get applet info
     */
    public String getAppletInfo()
    { return Ressources.getString( "APPLETINFO" );
    }

    /** get parameter informations */
    public String[][] getParameterInfo()
    { String[][] info =
        {
            { "modHost", "hostname", "host for Moderation Server" }, 
            { "modPort", "port", "port for the Moderation Server" }, 
            { "modScene", "scene name",
                                    "name of the moderated scene" }, 
            { "modGroup", "group name",
                                    "name of the moderated group" }, 
            { "modNickname", "nickname", "moderator's nickname" }
        };

        // Lists only five parameters; init() also reads modDebug, modPassword, modMaxRequests and
        // modAutoDeleteRequests.
        return info;
    }

    /**
     * init the applet
     */
    public void init()
    {   String portStr = null;
        // Ressources is initialised and given this applet before any getString() call, including
        // getAppletInfo() below and the labels built in createUserInterface(); destroy() hands it
        // null again.
        Ressources.init();
        Ressources.setModerator(this);
        try
        {   String param = null;
            // DEBUG ?
            param = getParameter( "modDebug" );
            if ( param != null && param.equalsIgnoreCase("true") ) DEBUG = true;
            // Default nickname
            _nickname = getParameter( "modNickname" );
            _password = getParameter( "modPassword" );
            // Default scene name
            _scene = getParameter( "modScene" );
            // Default pre-selected group name
            _group = getParameter( "modGroup" );
            // Default host name
            _svrHost = getParameter( "modHost" );
            // Default port
            portStr = getParameter( "modPort" );
            // Max Requests
            
            param = getParameter( "modMaxRequests" );
            // A non-numeric value throws out of the try block into the empty catch, so
            // modAutoDeleteRequests is then never read and auto-deletion stays on; parameters read
            // earlier keep their values.
            if ( param != null && param.length()>0)
              MAX_REQUESTS = Integer.parseInt( param );
            
            // Auto-delete Requests
            param = getParameter( "modAutoDeleteRequests" );
            // Only the text false, in any case, turns auto-deletion off; any other value keeps it
            // on.
            if ( param != null && param.equalsIgnoreCase("false") )
              autoDeleteRequests = false;

        }
        catch ( Exception e )
        {}

        if ( DEBUG )
          trace( "Moderator.init(): " + getAppletInfo() );
        // Default nickname
        if ( _nickname == null )
          _nickname = "";

        // Default scene name
        if ( _scene == null )
          _scene = "";

        // Default group name
        if ( _group == null )
          _group = "";

        // Default user passwd
        if ( _password == null )
          _password = "";

        // Default host name
        if ( _svrHost == null )
          _svrHost = "";

        // Default port
        // A value that is not a number leaves DEFAULT_PORT, and the login dialog asks for it.
        if ( portStr != null && portStr.length() > 0 )
          try { _svrPort = Integer.parseInt( portStr ); }
          catch ( NumberFormatException e ) {}

        // The password is left out of this trace.
        if ( DEBUG )
        {   trace( "Parameters:" );
            trace( "\tHost="+_svrHost );
            trace( "\tPort="+_svrPort );
            trace( "\tScene="+_scene );
            trace( "\tGroup="+_group );
            trace( "\tNickname="+_nickname );
        } //if DEBUG

        // A provisional moderator user built from the nickname parameter, so getUser() has a value
        // before any connection; connect() and the connected event replace it.
        _moderator = new User( _nickname, false, false, true );

        // The manager is obtained before connect() uses it; it receives this applet, and its
        // events come back through handleEvent() with the manager as target.
        _net = NetworkManager.instance( this );

        // Runs before connect(), which writes the group into the _talkLabel created here.
        createUserInterface();
        
        // Auto-connect needs a scene, host, port and nickname, while an empty password is allowed;
        // if any is missing the login dialog is shown instead. Success here only opens the
        // connection, and _stateConnected turns true later, when the connected network event
        // arrives.
        if ( _scene.length()>0
        		 && _svrHost.length()>0
        		 && _svrPort != DEFAULT_PORT
        		 && _nickname.length()>0 )
        { try
        	  { connect( _svrHost, _svrPort, _scene, _group, _nickname,
        						 _password );
          	}
          catch ( IOException e )
          { if ( DEBUG )
          	  trace( "connection failed: " + this );
          	// A failed connection shows the error and then the login dialog, so the moderator can
          	// retry with other values.
          	new ErrorDlg( this.getFrame(), Ressources.getString("ERROR_SERVER") );
            new LoginDlg( this );
          }
        }
        else
          new LoginDlg( this );
        
        // Forces the first paint() to lay out the finished interface.
        m_resizeFlag = true;
    } //init

    /**
     * close network connection, if any
     */
    public void destroy()
    { if ( DEBUG )
        trace( "Moderator.destroy() " + this );

      // An IOException from the disconnect message or close is only traced, and Ressources is
      // released after it either way.
      try
      { // prevent disconnection error dialog
            _stateConnected = false;
        _net.send( 1 ); // disconnect
        _net.close();
      }
      catch ( IOException e )
      { if ( DEBUG )
          trace( "Moderator.destroy(): " + this + " caught " + e );
      }
      Ressources.setModerator(null);
    } //destroy

    // Remember last mouse position
    public boolean mouseMove( Event e, int x, int y )
    {   _mouseX = x;
        // Returning true marks the event as handled.
        _mouseY = y;

        return true;
    }

    /** Handle actions on GUI components */
    public boolean action( Event e, Object arg )
    {   
       // Each handled branch returns true even when isConnected() fails, so those targets never
       // reach the superclass; isConnected() has already shown the error dialog in that case.
       if ( DEBUG )
          trace( "Moderator.action(): " + e + ", arg : " + arg );
        if ( e.target == _forwardBtn ) 
        {   if (isConnected())
              forward();
            return true;
        }

        if ( e.target == _rejectBtn )
        {   if (isConnected())
              reject(); 
            return true;
        }
        if ( e.target == _modifyBtn )
        { if (isConnected())
          { Object[] items = _requestArea.getSelectedItems();
            if ( items != null && items.length > 0 )
            {   // Only the first selected request is edited.
                ModDlg.run( this, (Transmission)items[0] );
            }
          }
          return true;
        }
        if ( e.target == _moderateBtn )
        {   if (isConnected()) 
            { Object[] items = _requestArea.getSelectedItems();
              if ( items != null )
              {   String status = Ressources.getString("TXT_UNMOD");
                  User[] users = new User[items.length];
                  for ( int i = 0; i < users.length; i++ )
                  {   users[i] = ((Transmission)items[i]).getUser();
                      status += ' ' + users[i].getNickname();
                  }
                  alterUsrState( users, false, false );
                  showStatus(status);
              }
            }
            return true;
        }
        if ( e.target == _ignoreBtn )
        {   if (isConnected())
            { String status = Ressources.getString("TXT_IGNORE");

              // Unlike the moderate button, ignoring removes the selected requests from the list;
              // their authors get both moderate and ignore set to true and are sent to the server
              // in one call. An author of two selected requests appears twice in the array.
              Transmission[] forReject = takeSelectedRequests();
              if ( forReject != null )
              {   User[] users = new User[forReject.length];
                  for ( int i = 0; i < forReject.length; i++ )
                  {   users[i] = forReject[i].getUser();
                      status += ' ' + users[i].getNickname();
                  }
                  alterUsrState( users, true, true );
                  showStatus(status);
              } //if
            }
            return true;
        }

        if ( e.target == _rejComBtn )
        {   if (isConnected())
            { Object[] items = _requestArea.getSelectedItems();

              // The requests stay in the list here; RejComDlg receives them as a Transmission
              // array, and reject(Transmission[], String) is the method that removes requests by
              // identity and sends them with a comment.
              if ( items != null )
              {   Transmission[] t = new Transmission[items.length];

                  for ( int i = 0; i < t.length; i++ )
                    t[i] = (Transmission)items[i];

                  RejComDlg.run( this, t );
              } //if
            }
            return true;
        } //if

        if ( e.target == _usrBtn )
        {   if (isConnected())
              UsrInfoDlg.run( this, _users );
            return true;
        }

        if ( e.target == _fontBtn )
        {   new FontDlg( getFrame(), this );
            return true;
        }
       if ( e.target == _lockBtn )
       {   if ( _requestArea.lock() )
             _lockBtn.setLabel(Ressources.getString("LABEL_UNLOCK_BTN"));
           else
             _lockBtn.setLabel(Ressources.getString("LABEL_LOCK_BTN"));
           return true;
       }
         if ( e.target == _exitBtn )
         {   quit();
             return true;
         }

        // Covers both Enter in the input field, which AWT reports as an action on a TextField, and
        // the send button.
        if ( e.target == _inputFld || e.target == _sendBtn )
        {   if (isConnected())
              moderatorSend();
            return true;
        }
        
        // default 
        return super.action( e, arg );

    } //action

    /** Handle events on GUI components */
    public boolean handleEvent( Event e )
    {   try {
        // The whole dispatch runs in a try block, so any exception thrown while handling,
        // including from forward(), reject() or moderatorSend() reached from here, falls back to
        // the superclass handler. The Enter check below does not test e.id, so any event from the
        // field carrying the Enter key is taken.
        if ( e.target == _inputFld )
        {   // ENTER Key pressed
            // Like the send button, Enter only sends while connected.
            if ( e.key == Event.ENTER )
            { if (isConnected())
                moderatorSend();
              return true;
            }
        }
        
        // network event ?
        if ( e.target == _net )
        {   return handleNetworkEvent( (NetworkEvent)e );
        }

        // Network events have already returned above, with handleNetworkEvent()'s result deciding
        // whether they count as handled; list selection changes are consumed here.
        if ( e.id == Event.LIST_SELECT && e.target == _requestArea.getList() )
        {   updateSelectionArea();

            return true;
        }

        // Keyboard shortcuts on the request list: Enter forwards the selection like the forward
        // button, and Backspace or Delete drop it like the reject button, both only while
        // connected. Other keys, and MOUSE_ENTER after its repaint, fall through to the
        // superclass.
        if ( e.id == Event.KEY_PRESS && e.target == _requestArea.getList() )
        {   switch ( e.key )
            { case Event.ENTER:
                if (isConnected()) forward();

                return true;

              case Event.BACK_SPACE:
              case Event.DELETE: // same key on mac!
                if (isConnected()) reject();

                return true;
            } //switch
        } else if ( e.id == Event.MOUSE_ENTER )
        {   repaint();
        }
        
        // default event handling
        return super.handleEvent( e );
        } catch (Exception ee) {
        	return super.handleEvent( e );
        }
    } //handleEvent

    /**
     * Called with the User carried in the connected network event.
     */
    void setUser( User user )
    {   _moderator = user;
    }

    User getUser()
    {   return _moderator;
    }

    String getScene()
    {   return _scene;
    }

    String getGroup()
    {   return _group;
    }

    String getServerHost()
    {   return _svrHost;
    }

    /**
     * Returns DEFAULT_PORT when no port is known yet.
     */
    int getServerPort()
    {   return _svrPort;
    }

    // Add a new incoming request to the request list

    private int MAX_REQUESTS = 10000; // maximum number of entries in the request list
    
    /**
     * Together with MAX_REQUESTS it bounds the request list in addRequest(); init() sets both from
     * the modAutoDeleteRequests and modMaxRequests parameters.
     */
    private boolean autoDeleteRequests = true;
    
    void addRequest( Transmission t )
    {   if ( t == null ) return;
        
        // check on max requests
        int numItems = _requestArea.countItems();
        // When the list is full, the first unselected entry counting from index 0 is deleted
        // before the new one is added. Example with MAX_REQUESTS 3 and [a selected, b, c]: b goes
        // and d is added, giving [a, c, d]. If every entry is selected, or auto-deletion is off,
        // nothing is deleted and the list grows past the limit.
        if ( (numItems >= MAX_REQUESTS)
             && autoDeleteRequests ) 
        { for (int i=0; i<numItems; i++) {
          	// look for first not selected item
          	if (!_requestArea.isSelected(i))
          	{
          		_requestArea.delItem( i );
          		break;
          	}
          }
        }
        _requestArea.addItem( t );
        
    } //addRequest

    /**
     * take the selected request from the request list
     */
    Transmission takeSelectedRequest()
    {   Transmission t = (Transmission)_requestArea.getSelectedItem();

        // Uses the single selected item and its index; null is returned and nothing changes when
        // nothing is selected.
        if ( t != null )
        {   _requestArea.delItem( _requestArea.getSelectedIndex() );

            updateSelectionArea();
        } //if

        return t;
    } //takeSelectedRequest

    /**
     * take all selected requests from the request list
     * @return array of Transmissions, null if none selected
     */
    Transmission[] takeSelectedRequests()
    {   Transmission[] t = null;
        // Items and indexes are both read before any deletion, and t[i] is paired with items[i],
        // so the result keeps the order of the selection.
        Object[] items = _requestArea.getSelectedItems();
        int[] selIndexes = _requestArea.getSelectedIndexes();

        if (selIndexes != null)
        {   t = new Transmission[selIndexes.length];

            // disable multiple selections while deleting the selected items
            _requestArea.setMultipleSelections(false); 
            
            // delete in reverse order so the remaining indexes stay valid
            for ( int i = selIndexes.length-1; i >= 0; i-- )
            {   t[i] = (Transmission)items[i];

                // With selected indexes 1 and 3, index 3 is removed first; removing 1 first would
                // have shifted the old index 3 to 2.
                _requestArea.delItem( selIndexes[i] );
                updateSelectionArea();
            }
            // Multiple selection is restored afterwards, matching ENABLE_MULTIPLE_SELECTION used
            // when the list was built.
            _requestArea.setMultipleSelections(true);
        } //if

        return t; 
    } //takeSelectedRequests

    /**
     * reject the selected array of requests
     */
    void reject( Transmission[] requests, String comment )
    {   if ( requests == null )
          return;

        // reject ...
        for ( int i = requests.length-1; i >= 0; i-- )
          for ( int j = _requestArea.countItems()-1; j >= 0; j-- ) 
            // check if selected item is the rejected
            if ( requests[i] == _requestArea.getItem( j ))
            {   _requestArea.delItem(j);

                // Matching is by object identity, both loops counting down so deletions don't
                // shift unvisited indexes. Only requests still in the list are sent, each with the
                // comment, and a send failure is ignored while the loop goes on. A request listed
                // twice in the array is removed and sent once, since the second pass no longer
                // finds it.
                try
                { _net.send( requests[i], comment );
                }
                catch ( IOException e ) { }
            } //if
        updateSelectionArea();
    } //reject

    /**
     * modify an existing Request <BR>
     * postcond.: updates also the changes to the server
     */
    void modify( Transmission req, String newStatement )
    {   if (req == null) return;
        // replace the original
        for ( int i = _requestArea.countItems()-1; i >= 0 ; i-- )
        { if ( req == _requestArea.getItem(i) )
          { _requestArea.delItem(i);
            // The first identical entry is removed and its statement changed in place before
            // sending, so any other holder of this object sees the new text. The edited request is
            // appended to the talk history even when it was not found in the list, in which case
            // nothing is sent.
            req.setStatement(newStatement);
            try {this._net.send(req);} catch(IOException e) {}
            break;
          }
        }
        updateSelectionArea();
        //and then append the new one to the current history
        Transmission[] t = new Transmission[1];
        t[0] = req;
        addTalk(t);
    }

    // set the editor to this transmission, not appended to the list
    void setEditor( Transmission t )
    {   if ( t == null )
          _inputFld.setText( "" );
        else
          _inputFld.setText( t.toString() );
    } //setEditor

    /**
     * Returns the raw field text; moderatorSend() ignores it only when empty, so whitespace-only
     * text is still sent.
     */
    String readEditor()
    { return _inputFld.getText();
    }

    // Talk history, the text is taken from the GUI component each time
    void addTalk( Transmission[] t )
    {   String trunc = _talkArea.getText();

        // The null check comes after reading the text, so a null array reads the talk area but
        // changes nothing.
        if ( t == null )
          return;

        // Once the history exceeds 20480 characters, only its last 10240 are kept, i.e. the
        // newest text, and the new lines are appended after that.
        if ( trunc.length() > MAX_MONITOR_CHARS )
        {   // keep half 
            // For example a 25000-character history keeps characters 14760 to 24999.
            trunc = new String( trunc.toCharArray(), trunc.length() - MAX_MONITOR_CHARS/2, MAX_MONITOR_CHARS/2 );
                    _talkArea.setText( trunc );
        }
        for ( int i = 0; i < t.length; i++ ) 
        { String s = t[i].toString();
          // Each transmission is wrapped to the current width of the talk area by formatString()
          // and ends with its own newline.
          _talkArea.append( formatString( s, _talkArea, FORMAT_RMARGIN ));
          _talkArea.append( "\n" );
        }
    } //addTalk

    /**
     * sent list of transmissions to the network
     * @param t array of transmissions to be broad casted
     */
    void broadcast( Transmission[] t )
    {   try 
        { for ( int i = 0; i < t.length; i++ )
          { _net.send(t[i]);
          }
        }
        catch ( IOException e ) {}
    }

    // Connect to the MUD server
    void connect( String hostname, int port, String scene, String group,
                  String user, String passwd )
       throws IOException
    {   if ( DEBUG )
          trace( "Moderator.connect() this = " + this );

        if ( DEBUG )
        {   trace( "Moderator.connect() hostname = " + hostname );
            trace( "Moderator.connect() port = " + port );
            trace( "Moderator.connect() scene = " + scene );
            trace( "Moderator.connect() group = " + group );
            trace( "Moderator.connect() user = " + user );
            trace( "Moderator.connect() passwd = ********" );
        }
        // The fields are updated before anything is opened, so after a failed open
        // getServerHost(), getServerPort(), getScene() and getGroup() report the attempted values.
        _moderator = new User( user, false, false, true );
        this._scene = scene;
        this._group = group;
        this._svrHost = hostname;
        this._svrPort = port;

        // Cleanup first
        try
        { // disconnect from user chat
          // Any previous connection is closed first; failures here are only traced and do not stop
          // the new login.
          _net.send( 1 ); 
          _net.close();
        }
        catch ( IOException e )
        { if ( DEBUG )
          trace( "Moderator.connect(): " + this + " failed to disconnect: " + e );
        }
        // A negative port such as DEFAULT_PORT skips opening and login without throwing, and an
        // empty host name passes this check. An IOException from open() or login() propagates to
        // the caller, which in init() shows the login dialog again.
        if ( hostname != null && port >=0 && _moderator != null )
        {   if ( DEBUG )
            trace( "Moderator.connect(): opening connection... "+this);

            _net.open( hostname, port );

            _net.login( _moderator, passwd, _scene, _group );

            _talkLabel.setText( Ressources.getString("LABEL_TALK_AREA") + _group );
        }
    } //connect

    /**
     * With DEBUG on, a null v fails at the length read; handleNetworkEvent() passes only non-null
     * arrays here. An open UsrInfoDlg is refreshed with the new list.
     */
    void setUsrInfo( User[] v )
    {   _users = v;
        if(DEBUG)
          trace("setUsrInfo with "+_users.length+" users");
        if ( UsrInfoDlg.getInstance() != null )
          UsrInfoDlg.getInstance().update(_users);
    } // setUsrInfo

    /**
     * modifiy the selected user
     */
    void alterUsrState( User[] users, boolean moderate, boolean ignore )
    {   if ( users == null ) return;

        // All users are changed locally before the single send of the whole array; an IOException
        // from the send is ignored and the local flags stay changed.
        try
        { for ( int i = 0; i < users.length; i++ )
          { users[i].ignore( ignore );
            users[i].moderate( moderate );
          }
          _net.send( users );
        }
        catch ( IOException e ) {}
    } //alterUsrState

    /**
     * The cast picks the send(User[]) overload; a bare null would be ambiguous between
     * send(Transmission) and send(User[]).
     */
    void requestUsrInfo()
    {
        try 
        { _net.send( (User[])null );
        }
        catch ( IOException e )
        {}
    }

    /**
     * Walks the whole parent chain and overwrites f at each Frame, so the outermost Frame ancestor
     * is returned, or null when there is none; the dialogs here are given this Frame.
     */
    Frame getFrame()
    {   Frame f = null;
        Component c = this;

        while ( c != null )
        {   if ( c instanceof Frame )
            {   f = (Frame)c;

            } //if
            c = c.getParent();

        } //while

        return f;
    } // getFrame

    /**
     * Closes the browser window through a javascript: URL when the browser system property
     * mentions Netscape, otherwise shows close.html from the applet's code base. Any exception,
     * for instance a malformed URL or a security restriction on reading the property, is only
     * traced.
     */
    synchronized void quit()
    {   if ( DEBUG )
          trace( "exit moderation" );
        try
        { String bw = System.getProperty("browser");

          if (bw != null && bw.indexOf("Netscape")>=0)
          { URL javaScriptURL = new URL("javascript:self.close()");
          	getAppletContext().showDocument(javaScriptURL);
          }
          else
          {
		  	URL closePageURL = new URL( this.getCodeBase(), "close.html" );
		  	getAppletContext().showDocument( closePageURL ); 
          }
        } catch ( Exception e )
        {   if ( DEBUG )
            trace( "can't exit " + e );
        } //catch
    } //quit

    // handle select or deselect in list
    private void updateSelectionArea()
    {
    }

    /**
     * Returns true for each handled id and false for unknown ids or when handling throws;
     * handleEvent() passes this value back without calling the superclass. A wrong argument type,
     * such as a non-User arg on connect, ends in the catch block, which prints the stack trace
     * even when DEBUG is off.
     */
    private boolean handleNetworkEvent( NetworkEvent e )
    {   boolean result = false;

        if ( DEBUG )
          trace( "Moderator.handleNetworkEvent() this = " + this + " event = "
                 + e + ", id = " + e.id );

        try
        { switch ( e.id )
          { case 0: // connected
              if ( DEBUG )
                trace( "Moderator.handleNetworkEvent(): connected to server " + this );

              // The connected event carries a User that replaces _moderator.
              setUser( (User)e.arg );

              _stateConnected = true;
              new ErrorDlg( getFrame(), Ressources.getString("TXT_CONNECTED"), Ressources.getString("DLG_TITLE_INFO"));
              result = true;
              break;

            case 1: // disconnected
              if ( DEBUG )
                trace( "Moderator.handleNetworkEvent(): "
                       + "Moderator disconnected from server " + this );

              // Clearing the flag makes later button actions report no connection; the info dialog
              // and then a new login dialog follow.
              _stateConnected = false;
	          	new ErrorDlg( getFrame(), Ressources.getString("TXT_NOCONN"), Ressources.getString("DLG_TITLE_INFO"));
              new LoginDlg( this );

              result = true;
              break;

            case 10: // request to moderate
              addRequest( (Transmission)e.arg );

              result = true;
              break;

            case 11: // add to talk history
            { Transmission[] t = {(Transmission)e.arg};
              addTalk( t );
              result = true;
              break;
            }
            case 20: // user info
              // A null argument leaves the previous user list in place.
              if ( e.arg != null )
                setUsrInfo( (User[])e.arg );

              if ( DEBUG )
                trace( "Moderator.handleNetworkEvent(): "
                       + "USRINFO, this = " + this );
              result = true;
              break;

            case 90: // network error
              if ( DEBUG )
                trace( "Moderator.got network error: " + e.arg );
          	  // The event argument is the error text shown in the dialog, after which login is
          	  // offered again.
          	  new ErrorDlg( getFrame(), (String)e.arg );
              new LoginDlg( this );
              result = true;
              break;

            default:
              result = false;
          } //switch
        } //try
        catch ( Exception e3 )
        { if ( DEBUG )
          { trace( "Moderator.handleNetworkEvent(): this = " + this
                   + ", NetworkEvent = " + e + " caught " + e3 );
          }
          e3.printStackTrace();
          result = false;
        } // catch

        return result;
    } //handleNetworkEvent

    /**
     * build the user interface of the applet
     */
    private void createUserInterface()
    {   Panel buttons = new Panel();

        // Five centered groups (lock, request actions, user flags, user info, and font with exit)
        // sit in one flow panel with 15 pixel horizontal and 10 pixel vertical gaps between groups
        // and none between buttons of a group.
        buttons.setLayout( new FlowLayout( FlowLayout.CENTER,
                                           BTN_GRP_HGAP, BTN_GRP_VGAP ));

        Panel b00 = new Panel();

        b00.setLayout( new FlowLayout( FlowLayout.CENTER,
                                       BTN_HGAP, BTN_VGAP ));

        _lockBtn = new Button(Ressources.getString("LABEL_LOCK_BTN"));

        b00.add( _lockBtn );

        Panel b0 = new Panel();

        b0.setLayout( new FlowLayout( FlowLayout.CENTER,
                                      BTN_HGAP, BTN_VGAP ));

        _forwardBtn = new Button(Ressources.getString("LABEL_FORWARD_BTN"));

        b0.add( _forwardBtn );

        _modifyBtn = new Button(Ressources.getString("LABEL_MODIFY_BTN"));

        b0.add( _modifyBtn );

        _rejectBtn = new Button(Ressources.getString("LABEL_REJECT_BTN"));

        b0.add( _rejectBtn );

        _rejComBtn = new Button(Ressources.getString("LABEL_REJCOM_BTN"));

        b0.add( _rejComBtn );

        Panel b1 = new Panel();

        b1.setLayout( new FlowLayout( FlowLayout.CENTER,
                                      BTN_HGAP, BTN_VGAP ));

        // This button's action clears moderate and ignore for the authors of the selected
        // requests.
        _moderateBtn = new Button(Ressources.getString("LABEL_UNMODERATE_BTN"));

        b1.add( _moderateBtn );

        _ignoreBtn = new Button(Ressources.getString("LABEL_IGNORE_BTN"));

        b1.add( _ignoreBtn );

        Panel b2 = new Panel();

        b2.setLayout( new FlowLayout( FlowLayout.CENTER,
                                      BTN_HGAP, BTN_VGAP ));

        _usrBtn = new Button(Ressources.getString("LABEL_USR_BTN"));

        b2.add( _usrBtn );

        Panel b3 = new Panel();

        b3.setLayout( new FlowLayout( FlowLayout.CENTER,
                                      BTN_HGAP, BTN_VGAP ));

        _fontBtn = new Button(Ressources.getString("LABEL_FONT_BTN")); 

        b3.add( _fontBtn );

        _exitBtn = new Button(Ressources.getString("LABEL_EXIT_BTN"));

        b3.add( _exitBtn );

        buttons.add( b00 );

        buttons.add( b0 );

        buttons.add( b1 );

        buttons.add( b2 );

        buttons.add( b3 );

        // Input Area
        Panel inputPanel = new Panel();

        inputPanel.setLayout( new BorderLayout() );
        inputPanel.add( "North", new Label( Ressources.getString("LABEL_INPUT_AREA") ));

        _inputFld = new TextField( EDITOR_COLUMNS );

        _inputFld.setEditable( true );

        inputPanel.add( "Center", _inputFld );

        _sendBtn = new Button(Ressources.getString("LABEL_SEND_BTN"));

        inputPanel.add( "East", _sendBtn );

        // Request Input Area
        Panel reqPanel = new Panel();

        reqPanel.setLayout( new BorderLayout() );
        reqPanel.add( "North", new Label( Ressources.getString("LABEL_REQUEST_AREA") ));
        _requestArea = new ObjectList( MONITOR_LINES, ENABLE_MULTIPLE_SELECTION );

        reqPanel.add( "Center", _requestArea.getList() );

        Panel talkPanel = new Panel();

        talkPanel.setLayout( new BorderLayout() );
        // Shows the group known at init; connect() rewrites it with the group actually used.
        _talkLabel = new Label(Ressources.getString("LABEL_TALK_AREA") + _group); 
        talkPanel.add( "North", _talkLabel );

        _talkArea = new TextArea( MONITOR_LINES, MONITOR_COLUMNS );
        _talkArea.setEditable( false );

        talkPanel.add( "Center", _talkArea );

        // The grid bag is filled in order: the request list takes 65 percent and the talk area 35
        // percent of the extra width in the first row, and both absorb all extra height since the
        // later rows have weighty 0.
        KeyPressManagerPanel screen = new KeyPressManagerPanel();
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        screen.setLayout( gb );

        gbc.insets = new Insets( 1, 1, 1, 1 ); // left, top, right, bottom

        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 0.65;
        gbc.weighty = 1.0;
        gb.setConstraints( reqPanel, gbc );
        screen.add( reqPanel );

        gbc.weightx = 0.35;
        // gridwidth REMAINDER is set here and never reset, so the talk panel ends the first row
        // and the button and input panels each take a full row of their own.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gb.setConstraints( talkPanel, gbc );
        screen.add( talkPanel );

        // buttons have fixed height, filled horizontally
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gb.setConstraints( buttons, gbc );
        screen.add( buttons );

        // input area should have fixed height filled horizontally
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gb.setConstraints( inputPanel, gbc );
        screen.add( inputPanel );

        // Tab order runs from the request list through the action buttons to the input field; the
        // lock, exit and send buttons get no tab stop.
        screen.setTabStop( _requestArea.getList() );
        screen.setTabStop( _forwardBtn );
        screen.setTabStop( _modifyBtn );
        screen.setTabStop( _moderateBtn );
        screen.setTabStop( _rejectBtn );
        screen.setTabStop( _rejComBtn );
        screen.setTabStop( _ignoreBtn );
        screen.setTabStop( _usrBtn );
        screen.setTabStop( _fontBtn );
        screen.setTabStop( _inputFld );

        setLayout( new BorderLayout() );

        add( "Center", screen );
        setVisible( true );
    } //createUserInterface

    /**
     * wrap the input into lines fitting the width of the component
     */
    private String formatString( String input, Component c, int rightMargin )
    {
        // Greedy word wrap: whitespace splits the input into words, and each word plus a trailing
        // space joins the current line while the pixel width stays below the component width minus
        // rightMargin; otherwise the line is closed with a newline and the next starts with a
        // space. With a 200 pixel wide talk area and the 15 pixel margin, lines stay below 185
        // pixels. Runs of whitespace, including newlines in the input, become single spaces.
        String output = null;

        try {
            output = new String();
            StringBuffer outLine = new StringBuffer();
            Rectangle sz = c.getBounds();
            FontMetrics fm = c.getFontMetrics( c.getFont());
            StringTokenizer st = new StringTokenizer( input, " \r\t\n", false );
            String s = null;
            String t = null;

            while ( st.hasMoreTokens())
            {   t = st.nextToken();
            
                s = t + ' ';
                if (  fm.stringWidth( outLine.toString() + s )
                      < ( sz.width - rightMargin ))
                  outLine.append(s);
                else
                {   output += outLine.toString() + '\n' + ' ';
                    // A word wider than the limit on an empty line closes that empty line first
                    // and then sits alone on the next one.
                    outLine = new StringBuffer( s );
                } //else
            }
            output += outLine.toString();
            output.trim();
        } //try
        catch ( Exception e )
        {   output = null; 
        }

        // null after any exception during measuring or wrapping.
        return output;
    } // formatString

    /**
     * Only marks the applet for relayout and repaints; the bounds are set in paint(), from the
     * clip rectangle.
     */
    public void setSize( Dimension newSize )
    {   m_resizeFlag = true;
        repaint();
    } // setSize

    /**
     * The flag is cleared before the relayout so the repaint() requested inside does not relayout
     * again; the bounds come from the clip rectangle of this paint.
     */
    public void paint( Graphics g )
    {   Rectangle r = g.getClipBounds();
        Dimension d = getSize();

        if ( m_resizeFlag )
        {   // paint should take care that we have already a valid layout
            m_resizeFlag = false;
            setBounds( r.x, r.y, r.width, r.height );
            doLayout();
            invalidate();
            repaint();
        } // if
    }

    /**
     * quick test on connected
     */
    public boolean isConnected()
    { if (_stateConnected) return true;
      // Shows an error dialog as a side effect when not connected, so callers call it right before
      // an action that needs the connection.
      if ( DEBUG )
        trace( "Can't perform action without connection" );
      new ErrorDlg( getFrame(), Ressources.getString("TXT_NOCONN") );
      return false;
    }
       
    /**
     * broad cast selected requests
     */
    public void forward()
    { if ( DEBUG )
          trace( "Forward: " + this );

        // Forwarded requests are removed from the list, sent, and echoed into the talk history, in
        // that order.
        showStatus(Ressources.getString("TXT_FORWARD"));
        
        Transmission[] t = takeSelectedRequests();
        // broadcast() stops at the first IOException, so later transmissions in the array are not
        // sent, though all of them are still added to the talk history.
        broadcast( t );
        addTalk( t );
    }

    /**
     * reject selected requests w/o broad cast
     */
    public void reject()
    { if ( DEBUG )
         trace( "Reject: " + this );

      // Only removes the selected requests; nothing is sent to the server, unlike
      // reject(Transmission[], String).
      showStatus(Ressources.getString("TXT_REJECT"));
      takeSelectedRequests();
   }

    /**
     * a manually entered text will be send as message to the audience
     */
    public void moderatorSend()
    { String s = readEditor();

      // Empty input is ignored; the field is cleared before sending, so text that fails to send is
      // not kept in the editor.
      if ( s.length() == 0 )
         return;

      showStatus(Ressources.getString("TXT_MODSND"));
      setEditor(null);

      Transmission[] t = new Transmission[1];
      
      // The message is a new Transmission from the current _moderator user, sent through the same
      // broadcast() path as forwarded requests and echoed into the talk history.
      t[0] = new Transmission( _moderator, s );
      broadcast( t );
      if ( DEBUG )
         trace( "ModeratorSend : " + t );
      addTalk( t );
    }


} //Moderator
