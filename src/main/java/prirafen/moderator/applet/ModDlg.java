/*
 * Edits the statement of a Transmission in a modal dialog and passes the edited text to
 * Moderator.modify. Only one instance exists at a time: run either creates it or, while one is
 * open, just refocuses its text field, and stop clears the shared static reference.
 */
package prirafen.moderator.applet;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;

class ModDlg extends Dialog {

    private static final int COLUMNS = 100;
    private static final int BTN_HDIST = 15;
    private static final int BTN_VDIST = 15;
    
    private static ModDlg _theModDlg = null;

    public static void run( Moderator moderator, Transmission trans ) {
	if ( _theModDlg == null ) {
	    // the constructor registers itself as the current dialog
	    new ModDlg( moderator, trans);
	}
	else
	    _theModDlg._input.requestFocus();
    }

    /**
     * Clearing _theModDlg is what lets the next run open a new dialog; every closing path goes
     * through here.
     */
    private void stop() {
	setVisible( false );
	dispose();
	_theModDlg = null;
    }

    public boolean handleEvent (Event event) {
	if ( event.id == Event.WINDOW_DESTROY )
	    {
		stop();
		return true;
	    }
	else
	    return super.handleEvent(event);
    }
    public boolean action (Event event, Object arg) {
	// Enter in the text field counts as OK. stop runs before modify, so the singleton slot is
	// already cleared when modify runs.
	if ( event.target == _input || event.target == _okBtn)
	    {
		stop();
		_mod.modify(_trans, _input.getText() );
		return true;
	    }
	else
	    if ( event.target == _cancelBtn)
		{
		    stop();
		    return true;
		}
	    else
		return false;
    }

    private TextField _input;

    private Transmission _trans;
    private Moderator _mod;
    private Button _okBtn, _cancelBtn;

    private ModDlg( Moderator moderator, Transmission trans ) {
	super(moderator.getFrame(), 
              Ressources.getString("DLG_TITLE_MOD"), 
              true);
	_theModDlg = this;
	_mod        = moderator;
	_trans       = trans;

	setLayout(new GridLayout( 2, 0 ));
	_input = new TextField( trans.getStatement(), COLUMNS );
	add( _input );

	Panel buttons = new Panel();
	buttons.setLayout(new FlowLayout(FlowLayout.CENTER));
	_okBtn = new Button( Ressources.getString("LABEL_OK_BTN") );
	_cancelBtn = new Button(Ressources.getString("LABEL_CANCEL_BTN"));
	buttons.add( _okBtn );
	buttons.add( _cancelBtn );
	add( buttons );

	pack();
	// Centers the dialog horizontally on the parent but puts its top edge at the parent's vertical
	// center.
	setLocation(getParent().getLocation().x + getParent().getSize().width / 2 - 
		     getSize().width / 2,
	            getParent().getLocation().y + getParent().getSize().height / 2);

	_input.requestFocus();
	show();
    }
}
