/*
 * Shows a modal error message in an AWT dialog with a single OK button. The message is looked up
 * as a resource key, and the dialog is sized to a minimum and opened from the constructor. OK is
 * the key panel's tab stop, default button and cancel button at once, so every route out of the
 * dialog leads to the same dispose.
 */
package prirafen.moderator.applet;

import connect.widgets.KeyPressManagerPanel;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;

class ErrorDlg extends Dialog {
    private static final Dimension MIN_SIZE = new Dimension(250, 150);
  
    private String _error;
    private Button _okBtn;

    private void createDialog(Frame parent, String error) {
	_error = error;

	setLayout (new BorderLayout ());
	// The error string is first used as a resource key; when the lookup returns an empty string,
	// the raw error text is shown as given.
	String text = Ressources.getString(_error);
	if (text.length() == 0) {
	    text = _error;
	}
	Label label = new Label(text, Label.CENTER);
	Panel btnPanel = new Panel();
	btnPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
	_okBtn = new Button(Ressources.getString("LABEL_OK_BTN"));
	btnPanel.add(_okBtn);

        KeyPressManagerPanel panel = new KeyPressManagerPanel();
	panel.setLayout (new BorderLayout ());
	panel.add ("Center", label);
	panel.add ("South", btnPanel);

        // Set up keyboard manager.
        panel.setTabStop(_okBtn);
        panel.setDefaultButton(_okBtn);
        panel.setCancelButton(_okBtn);

	add ("Center", panel);
	pack();
	Dimension size = getSize();
	// Clamps to at least 250 by 150, then adds 16 to the height: a packed 200x100 becomes 250x150,
	// then 250x166.
	size.width  = (size.width < MIN_SIZE.width) ? MIN_SIZE.width : size.width;
	size.height = (size.height < MIN_SIZE.height) ? MIN_SIZE.height : size.height;
	size.height += 16;
	setSize (size);
	setResizable (false);
	// Places the dialog's top-left corner at the parent's center; the dialog itself is not
	// centered.
	setLocation(getParent().getLocation().x + getParent().getSize().width / 2, 
		    getParent().getLocation().y + getParent().getSize().height / 2);
	show();

        _okBtn.requestFocus();
    }

    public boolean handleEvent(Event event) {
	if (event.id == Event.WINDOW_DESTROY) {
	    setVisible(false);
	    dispose();
	    return true;
	}
	return super.handleEvent(event);
    }

    public boolean action(Event event, Object arg) {
	if (event.target == _okBtn) {
	    setVisible(false);
	    dispose();
	    return true;	// consumed event
	}
	else {
	    // Returning false lets the event pass on to other handlers.
	    return false;	// not consumed event
	}
    }

    ErrorDlg(Frame parent, String error) {
	super(parent, Ressources.getString("DLG_TITLE_ERROR"), true);
	createDialog(parent, error);
    }
    ErrorDlg(Frame parent, String error, String title) {
	super(parent, title, true);
	createDialog(parent, error);
    }
}
