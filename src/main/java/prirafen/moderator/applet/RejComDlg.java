/*
 * Shows a modal dialog in which the moderator types a comment for rejecting the given
 * transmissions. OK or Enter passes the text and the transmissions to Moderator.reject; Cancel or
 * closing the window drops them. A static field holds the open dialog, so run builds a new one
 * only when none is open and otherwise focuses the existing one's input field.
 */
package prirafen.moderator.applet;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;

/**

    This class implements a window as a Dialog, working on rejections and removes of chat requests

*/

class RejComDlg extends Dialog
{
  private static final int COLUMNS= 100 ;
  private static final int BTN_HDIST = 15;
  private static final int BTN_VDIST = 15;

  private static RejComDlg _theRejComDlg;

  private TextField      _input;
  private Transmission[] _trans;
  private Moderator      _mod;

  private Button _okBtn;
  private Button _cancelBtn;


  public static void run( Moderator mod, Transmission[] trans )
  {
    if( _theRejComDlg == null )
      new RejComDlg( mod, trans );
    else
      _theRejComDlg._input.requestFocus();
  }


  /**
   * Clearing the static field lets the next run build a new dialog.
   */
  private void stop(){
    setVisible( false );
    dispose();
    _theRejComDlg = null;
  }

  public boolean handleEvent(Event e){
    if ( e.id == Event.WINDOW_DESTROY ){
      stop();
      return true;
    } else return super.handleEvent( e );
  }

  /**
   * Enter in the text field fires an action with the field as its target and acts like OK; the
   * dialog is closed before reject is called.
   */
  public boolean action( Event   e, Object arg ) {
    
    if      ( e.target == _input )     { 
      stop(); 
      _mod.reject( _trans, _input.getText() ); 
      return true; 
    } else if ( e.target == _okBtn )     { 
      stop(); 
      _mod.reject( _trans, _input.getText() ); 
      return true; 
    } else if ( e.target == _cancelBtn ) { 
      stop(); return true; 
    } else return false;
  }

  private RejComDlg( Moderator mod, Transmission[] trans)
  {
    super( mod.getFrame(), Ressources.getString( "DLG_TITLE_REJCOM" ), true );
    _theRejComDlg = this;
    _mod = mod;
    _trans = trans;

    setLayout(new GridLayout(2, 0));

    _input = new TextField( COLUMNS );
    add( _input );

    Panel btns = new Panel();
    btns.setLayout(new FlowLayout( FlowLayout.CENTER ) );

    _okBtn     = new Button( Ressources.getString( "LABEL_OK_BTN" ) );
    _cancelBtn = new Button( Ressources.getString( "LABEL_CANCEL_BTN" ) );

    btns.add( _okBtn );
    btns.add( _cancelBtn );

    add( btns );

    pack();

    // Centres the dialog horizontally over its parent, with its top at the parent's vertical
    // middle; e.g. parent x 100 and width 600 with a 200-wide dialog give x = 100 + 300 - 100 =
    // 300.
    setLocation( getParent().getLocation().x + getParent().getSize().width/2 - getSize().width/2 ,
                 getParent().getLocation().y + getParent().getSize().height/2);

    _input.requestFocus();

    // For a modal dialog this call blocks until the dialog is hidden.
    setVisible(true);
    
  }
}
