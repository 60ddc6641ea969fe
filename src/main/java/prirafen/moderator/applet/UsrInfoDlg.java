/*
 * Shows the People List dialog and turns its buttons into new states for the selected users. run()
 * builds the single instance or brings the open one forward, and in both cases asks the server for
 * a current list; update() then replaces the rows. Closing by the window or by OK goes through
 * stop(), which clears the static field so that the next run() builds a fresh dialog.
 */
package prirafen.moderator.applet;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Panel;

/**
 * The People List: the scene's users with their state. Non-modal; at most one is open at a time.
 */
class UsrInfoDlg extends Dialog {

    private static final int ROWS = 10;

    /**
     * The open dialog, or null. The constructor sets it and only stop() clears it.
     */
    private static UsrInfoDlg _theUsrInfoDlg = null;

    private Moderator _mod;
    private ObjectList _users;
    private Button _privilegeBtn, _unprivilegeBtn, _muteBtn, _unmuteBtn, _refreshBtn, _okBtn;

    /**
     * Opens the list with the users known so far, or fronts the open one, and asks the server
     * for a fresh list.
     */
    public static void run( Moderator moderator, User[] users ) {
	if ( _theUsrInfoDlg == null )
	    new UsrInfoDlg( moderator, users );
	else
	    _theUsrInfoDlg.toFront();
	moderator.requestUsrInfo();
    }

    static UsrInfoDlg getInstance() {
	return _theUsrInfoDlg;
    }

    /**
     * The list is cleared first, so a null array leaves it empty instead of keeping the old rows.
     */
    void update( User[] users ) {
	_users.clear();
	for ( int i = 0; users != null && i < users.length; i++ )
	    _users.addItem( users[i] );
    }

    private void stop() {
	setVisible( false );
	dispose();
	// Without this reset, run() would keep fronting a disposed dialog.
	_theUsrInfoDlg = null;
    }

    public boolean handleEvent( Event event ) {
	if ( event.id == Event.WINDOW_DESTROY ) {
	    stop();
	    return true;
	}
	return super.handleEvent( event );
    }

    public boolean action( Event event, Object arg ) {
	// Each button maps to a (moderated, ignored) pair: Privilege sends (false, false), Unprivilege
	// and Unmute send (true, false), and Mute sends (true, true).
	if ( event.target == _privilegeBtn )
	    alter( false, false, "TXT_UNMOD" );
	else if ( event.target == _unprivilegeBtn )
	    alter( true, false, "TXT_MOD" );
	else if ( event.target == _muteBtn )
	    alter( true, true, "TXT_IGNORE" );
	else if ( event.target == _unmuteBtn )
	    alter( true, false, "TXT_UNIGNORE" );
	else if ( event.target == _refreshBtn ) {
	    if ( _mod.isConnected() )
		_mod.requestUsrInfo();
	}
	else if ( event.target == _okBtn )
	    stop();
	else
	    return false;
	return true;
    }

    /**
     * Gives the selected users the new state, naming them in the status line.
     */
    private void alter( boolean moderate, boolean ignore, String txt ) {
	// Without a connection the buttons do nothing, not even set a status line.
	if ( !_mod.isConnected() )
	    return;
	Object[] items = _users.getSelectedItems();
	User[] users = new User[items.length];
	String status = Ressources.getString( txt );
	for ( int i = 0; i < users.length; i++ ) {
	    users[i] = (User)items[i];
	    // The status is the resource text followed by each nickname after a space. For TXT_UNMOD
	    // with alice and bob selected, that is the text then " alice bob".
	    status += ' ' + users[i].getNickname();
	}
	_mod.alterUsrState( users, moderate, ignore );
	_mod.showStatus( status );
    }

    private UsrInfoDlg( Moderator moderator, User[] users ) {
	super( moderator.getFrame(), Ressources.getString( "DLG_TITLE_USRINFO" ), false );
	// The instance is registered first thing, so run() finds it and never builds a second dialog.
	_theUsrInfoDlg = this;
	_mod = moderator;

	_users = new ObjectList( ROWS, true );
	update( users );

	Panel buttons = new Panel();
	buttons.setLayout( new FlowLayout( FlowLayout.CENTER ) );
	buttons.add( _privilegeBtn = new Button( Ressources.getString( "LABEL_UNMODERATE_BTN" ) ) );
	buttons.add( _unprivilegeBtn = new Button( Ressources.getString( "LABEL_MODERATE_BTN" ) ) );
	buttons.add( _muteBtn = new Button( Ressources.getString( "LABEL_IGNORE_BTN" ) ) );
	buttons.add( _unmuteBtn = new Button( Ressources.getString( "LABEL_UNIGNORE_BTN" ) ) );
	buttons.add( _refreshBtn = new Button( Ressources.getString( "LABEL_REFRESH_BTN" ) ) );
	buttons.add( _okBtn = new Button( Ressources.getString( "LABEL_OK_BTN" ) ) );

	setLayout( new BorderLayout() );
	add( "Center", _users.getList() );
	add( "South", buttons );
	pack();
	// Centres the dialog horizontally on its parent, with its top at the parent's vertical middle.
	// A parent at x=100 that is 400 wide, with a dialog 200 wide, gives x = 100 + 200 - 100 = 200.
	setLocation( getParent().getLocation().x + getParent().getSize().width / 2 - getSize().width / 2,
		     getParent().getLocation().y + getParent().getSize().height / 2 );
	show();
    }
}
