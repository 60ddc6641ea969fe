/*
 * Collects the server host, port, scene, group, user name and password in a modal dialog and hands
 * them to Moderator.connect when OK is pressed. Host, port, scene, group and user are prefilled
 * from the Moderator, and scene and user are shown read-only. Cancel or closing the window
 * disposes the dialog and also calls quit on the Moderator.
 */
package prirafen.moderator.applet;

import connect.widgets.KeyPressManagerPanel;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.io.IOException;

class LoginDlg extends Dialog {

    private Moderator  _moderator;
    private TextField  _hostFld;
    private TextField  _portFld;
    private TextField  _sceneFld;
    private TextField  _groupFld;
    private TextField  _usrFld;
    private TextField  _passwordFld;
    private Button     _okBtn, _cancelBtn;

    public boolean action (Event event, Object arg) {
	if ( event.target == _okBtn) {
	    connect();
	    return true;
	}
	else
	if ( event.target == _cancelBtn) {
	    setVisible(false);
	    dispose();
	    _moderator.quit();
	    return true;
	}
	else
	    return false;
    }
    public boolean handleEvent (Event event) {
	if ( event.id == Event.WINDOW_DESTROY ) {
	    setVisible(false);
	    dispose();
	    _moderator.quit();
	    return true;
	}
	else
	    return super.handleEvent(event);
    }

    /**
     * The dialog closes only when connect returns normally. After an IOException, or a port that is
     * not a number, it shows the error and stays open, so the user can correct the fields and retry.
     */
    private void connect() {
	try {
	    // The port text is parsed before connect is called, so an empty field or text such as
	    // "80a" never reaches the server call and goes to the NumberFormatException branch
	    // instead.
	    _moderator.connect( _hostFld.getText(),
				Integer.parseInt(_portFld.getText()),
				_sceneFld.getText(),
				_groupFld.getText(),
				_usrFld.getText(),
				_passwordFld.getText() );
	    setVisible(false);
	    dispose();
	}
	catch ( IOException ex ) {
	    if (Moderator.DEBUG) {
		Moderator.trace("LoginDlg.connect(): " + ex );
	    }
	    // Both failure kinds show the same ERROR_SERVER key, so a bad port and a failed connection
	    // look alike to the user.
	    new ErrorDlg(_moderator.getFrame(),"ERROR_SERVER");
	}
	catch ( NumberFormatException ex ) {
	    new ErrorDlg(_moderator.getFrame(),"ERROR_SERVER");
	}
    }

    LoginDlg (Moderator moderator) {
	super( moderator.getFrame(), 
	       Ressources.getString("DLG_TITLE_LOGIN"),
	       true);
	if (Moderator.DEBUG) {
	    Moderator.trace("LoginDialog.LoginDialog()");
	}
	Panel mainPanel = new Panel();
	Panel labelsPanel = new Panel();
	Panel fieldsPanel = new Panel();
	Panel buttonsPanel = new Panel();

	_moderator = moderator;
	// A stored port of zero or less leaves the field empty rather than showing a number.
	String portFldContent = (_moderator.getServerPort() > 0) ? Integer.toString(_moderator.getServerPort()) : "";

	mainPanel.setLayout( new BorderLayout() );
	// Both grids have six rows and are filled in the same order, so each label lines up with its
	// field by position. Adding a field means adding a label at the same index and raising both
	// row counts.
	labelsPanel.setLayout( new GridLayout(6, 1) );
	fieldsPanel.setLayout( new GridLayout(6, 1) );

	labelsPanel.add( new Label(Ressources.getString("LABEL_HOSTNAME_FLD")) );
	labelsPanel.add( new Label(Ressources.getString("LABEL_PORT_FLD")) );
	labelsPanel.add( new Label(Ressources.getString("LABEL_SCENE_FLD")) );
	labelsPanel.add( new Label(Ressources.getString("LABEL_GROUP_FLD")) );
	labelsPanel.add( new Label(Ressources.getString("LABEL_USERNAME_FLD")) );
	labelsPanel.add( new Label(Ressources.getString("LABEL_PASSWORD_FLD")) );

	fieldsPanel.add( _hostFld = new TextField(_moderator.getServerHost(),
						   20) );
	fieldsPanel.add( _portFld = new TextField(portFldContent) );
	fieldsPanel.add( _sceneFld = new TextField(_moderator.getScene()) );
	fieldsPanel.add( _groupFld = new TextField(_moderator.getGroup()) );
	fieldsPanel.add( _usrFld = new TextField(_moderator.getUser().getNickname()) );
	fieldsPanel.add( _passwordFld = new TextField() );

	_sceneFld.setEditable(false);
	_usrFld.setEditable(false);
	// The password is masked and starts empty; it is the only field that is not prefilled.
	_passwordFld.setEchoChar('*');

	buttonsPanel.setLayout( new FlowLayout() );
	buttonsPanel.add( _okBtn = new Button(Ressources.getString("LABEL_OK_BTN")) );
	buttonsPanel.add( _cancelBtn = new Button(Ressources.getString("LABEL_CANCEL_BTN")) );

	setLayout( new BorderLayout() );

        KeyPressManagerPanel panel = new KeyPressManagerPanel();
	panel.setLayout(new BorderLayout() );
	panel.add("West", labelsPanel);
	panel.add("Center", fieldsPanel);
	panel.add("South", buttonsPanel);

        // Install keyboard manager.
        panel.setTabStop(_hostFld);
        panel.setTabStop(_portFld);
        panel.setTabStop(_sceneFld);
        panel.setTabStop(_groupFld);
        panel.setTabStop(_usrFld);
        panel.setTabStop(_passwordFld);
        panel.setTabStop(_okBtn);
        panel.setTabStop(_cancelBtn);
        // Only OK is registered as the default button; unlike the other dialogs, no cancel button
        // is set on the key panel.
        panel.setDefaultButton(_okBtn);

	setLayout( new BorderLayout() );
	add("Center", panel);
	pack();
	// The dialog's top-left corner is placed at the parent's center.
	setLocation(getParent().getLocation().x + getParent().getSize().width / 2,
		    getParent().getLocation().y + getParent().getSize().height / 2);
	show();
    }
}
