/*
 * Lets the user pick a font name, style and size for a given component in a modal dialog. The
 * constructor builds three Choice lists and a read-only sample text area, preselects the
 * component's current name and size, and shows the dialog. Each change to a list applies the
 * chosen font to the sample only. OK applies it to the target component and every leaf beneath it
 * through setFontRecursive, while Cancel or closing the window discards it.
 */
package prirafen.moderator.applet;

import connect.widgets.KeyPressManagerPanel;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;

class FontDlg extends Dialog {

    private static final String EXAMPLE_TXT = 
	"ABCDEFGHIJKLMNOPQRSTUVWXYZ\nabcdefghijklmnopqrstuvwxyz\n1234567890\n:-) ~@#$%^&+=|\\!?.,\"\'\n";
    private static final int EXAMPLE_COLS = 26;
    private static final int EXAMPLE_ROWS = 4;

    /**
     * Fifteen sizes from 6 to 20; the constructor first selects the middle entry, index 7, as the
     * default.
     */
    private static final int FONTSIZE[] = { 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 };
    private static final String FONTNAME[] = { 
	"Helvetica", "TimesRoman", "Courier", "Dialog", "DialogInput", "ZapfDingbats"
    };
    /**
     * The order matters: assignFont maps selected index 0 to 3 to plain, italic, bold and bold
     * italic.
     */
    private static final String FONTSTYLE[] = {
	"Plain", "Italic", "Bold", "Bolditalic"
    };

    private Component _component;

    private TextArea _example;
    private Choice   _fonts, _styles, _sizes;
    private Button   _okBtn, _cancelBtn;


    public boolean action(Event event, Object arg) {
	if ( event.target == _okBtn) {
	    assignFont(_component);
	    hide();
	    dispose();
	    return true;
	}
	else
	if ( event.target == _cancelBtn) {
	    hide();
	    dispose();
	    return true;
	}
	else
	if ( event.target == _fonts || 
	     event.target == _sizes || 
	     event.target == _styles ) {
	    // A change in any of the three lists only refreshes the sample; the target component stays
	    // untouched until OK.
	    assignFont(_example);
	    return true;
	}
	return false;
    }

    public boolean handleEvent(Event event) {
	if ( event.id == Event.WINDOW_DESTROY ) {
	    hide();
	    dispose();
	    // Unlike action, this still passes the close event to the superclass after disposing.
	    return super.handleEvent(event);
	}
	else
	    return super.handleEvent(event);
    }

    /**
     * Builds the font from the current selections, so Courier, style index 2 and "14" give a bold
     * 14-point Courier. Any other style index, such as -1 when nothing is selected, returns
     * without changing anything. The size items all come from FONTSIZE, so parseInt receives
     * digits.
     */
    private void assignFont( Component component ) {
	int style;
	String name = _fonts.getSelectedItem();
	int size = Integer.parseInt(_sizes.getSelectedItem());
	switch ( _styles.getSelectedIndex() ) {
	case 0:
	    style = Font.PLAIN;
	    break;
	case 1:
	    style = Font.ITALIC;
	    break;
	case 2:
	    style = Font.BOLD;
	    break;
	case 3:
	    style = Font.ITALIC | Font.BOLD;
	    break;
	default:
	    return;
	}
	setFontRecursive( component, new Font(name, style, size) ); 
	// Validating forces a new layout with the new font.
	component.validate();
    }

    /**
     * Only non-container leaves receive the font. A container just walks its children by index, so
     * nested panels are reached at any depth while the containers' own fonts stay unchanged.
     */
    private static void setFontRecursive( Component component, Font font ) {
	if ( component instanceof Container ) {
	    int i=0;
	    while ( i < ((Container)component).countComponents() )
		setFontRecursive( ((Container)component).getComponent(i++), font );
	}
	else {
	    component.setFont(font);
	    component.layout();
	    component.invalidate();
	}
    }

    public FontDlg( Frame parent, Component component ) {
	super(parent, Ressources.getString("DLG_TITLE_FONT"), true);
	Panel fontNamePanel = new Panel();
	Panel fontStylePanel = new Panel();
	Panel fontSizePanel = new Panel();
	Panel exampleFontPanel = new Panel();
	Panel confirmPanel = new Panel();

	_component = component;

	fontNamePanel.setLayout( new BorderLayout() );
	fontNamePanel.add( "West",  new Label(Ressources.getString("LABEL_FONTNAME_CHOICE")) );
	fontNamePanel.add( "Center", _fonts = new Choice() );

	fontStylePanel.setLayout( new BorderLayout() );
	fontStylePanel.add( "West", new Label(Ressources.getString("LABEL_FONTSTYLE_CHOICE")) );
	fontStylePanel.add( "Center", _styles = new Choice() );

	fontSizePanel.setLayout( new BorderLayout() );
	fontSizePanel.add( "West", new Label(Ressources.getString("LABEL_FONTSIZE_CHOICE")) );
	fontSizePanel.add( "Center", _sizes = new Choice() );

	exampleFontPanel.setLayout( new BorderLayout() );
	exampleFontPanel.add( "North", new Label(Ressources.getString("LABEL_FONTEXAMPLE_FLD")) );

	exampleFontPanel.add( "Center", 
			      _example = new TextArea(EXAMPLE_TXT, 
						      EXAMPLE_ROWS, 
						      EXAMPLE_COLS) );

	confirmPanel.setLayout( new FlowLayout() );
	confirmPanel.add( _okBtn = new Button(Ressources.getString("LABEL_OK_BTN")) );
	confirmPanel.add( _cancelBtn = new Button(Ressources.getString("LABEL_CANCEL_BTN")) );

	GridBagLayout gridbag = new GridBagLayout();
	GridBagConstraints c = new GridBagConstraints();

        KeyPressManagerPanel panel = new KeyPressManagerPanel();
	panel.setLayout(gridbag);

	c.anchor = GridBagConstraints.CENTER;
	c.insets = new Insets(1, 1, 1, 1);

	c.weightx = 0.7;
	c.weighty = 0;
	c.fill = GridBagConstraints.HORIZONTAL;
	gridbag.setConstraints(fontNamePanel, c);
	panel.add(fontNamePanel);

	c.weightx = 0.7;
	c.fill = GridBagConstraints.HORIZONTAL;
	gridbag.setConstraints(fontStylePanel, c);
	panel.add(fontStylePanel);

	// The third panel takes REMAINDER, which ends the first row, so the three choices share one
	// row with widths weighted 0.7, 0.7 and 0.3.
	c.weightx = 0.3;
	c.gridwidth = GridBagConstraints.REMAINDER;
	gridbag.setConstraints(fontSizePanel, c);
	panel.add(fontSizePanel);

	c.weightx = 1.0;
	// Only the sample panel gets vertical weight and BOTH fill, so it absorbs any extra height.
	c.weighty = 1.0;
	c.fill = GridBagConstraints.BOTH;
	c.gridwidth = GridBagConstraints.REMAINDER;
	gridbag.setConstraints(exampleFontPanel, c);
	panel.add(exampleFontPanel);

      	c.weightx = 0.0;
	c.weighty = 0;
	c.fill = GridBagConstraints.NONE;
	// gridwidth is still REMAINDER here, so the buttons take a row of their own, centered without
	// stretching.
	gridbag.setConstraints(confirmPanel, c);
	panel.add(confirmPanel);

	setLayout( new BorderLayout() );
	add("Center", panel);

	_example.setEditable( false );

	// set up keyboard manager.
        panel.setTabStop(_fonts);
        panel.setTabStop(_styles);
        panel.setTabStop(_sizes);
        panel.setTabStop(_okBtn);
        panel.setTabStop(_cancelBtn);

        panel.setDefaultButton(_okBtn);
        panel.setCancelButton(_cancelBtn);

	for ( int i=0; i < FONTNAME.length; i++ )
	    _fonts.addItem( FONTNAME[i] );

	for ( int i=0; i < FONTSIZE.length; i++ )
	    _sizes.addItem( Integer.toString(FONTSIZE[i]) );
	_sizes.select( FONTSIZE.length / 2 );

	for ( int i=0; i < FONTSTYLE.length; i++ )
	    _styles.addItem( FONTSTYLE[i] );
	// The style always starts at Plain, whatever style the component's current font has.
	_styles.select( 0 );

	Font font = _component.getFont();
	// Selecting by text replaces the default size only when the component's size is one of the
	// listed entries.
	_fonts.select( font.getName() );
	_sizes.select( Integer.toString(font.getSize()) );
	_example.setFont( font );

	pack();
	move(getParent().location().x + getParent().size().width / 2, 
	     getParent().location().y + getParent().size().height / 2);
	show();
    }
}
