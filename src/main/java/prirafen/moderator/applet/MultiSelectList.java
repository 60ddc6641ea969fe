/*
 * Shows a scrolling list of text rows that can be selected by clicking: one row at a time, or in
 * multiple mode several rows with plain, Shift and Ctrl clicks. Each row is a Label inside its own
 * Panel, and the rows are stacked in a one-column grid panel that is the scroll pane's only child.
 * Both components of a row are named with a prefix plus the row's position and use this object as
 * their mouse listener, so a click is mapped back to a row index by parsing that name. Selection
 * is kept as a Vector of the selected Labels plus an anchor index, and selected rows are drawn in
 * the selected colours. clear must run before any add, and every constructor does this.
 */
package prirafen.moderator.applet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

public class MultiSelectList extends ScrollPane implements MouseListener {

    // Zeilenhöhe
    private int _nEntryHeight = 10;
    // Addiert sich für jeden neuen Eintrag der _nEntryHeight
    private int _nEntryOffset = 0;
    /**
     * Anchor row: the row last clicked, from which Shift-clicks extend a range, or -1 for none.
     * add and delItem move it so that it keeps pointing at the same row.
     */
    private int _nFirstSelected = -1;

    /**
     * Name prefixes for a row's Label and Panel; getIndex reads the row number that follows either
     * one.
     */
    private final String _lblID = "label.";
    private final String _pnlID = "panel.";

    /**
     * Colours of unselected rows; the selected pair below reverses them.
     */
    private Color _colBackground = Color.white;
    private Color _colForeground = Color.black;
    private Color _colBackgroundSelected = Color.black;
    private Color _colForegroundSelected = Color.white;

    /**
     * While true, add does not scroll to the newest row; lock flips it.
     */
    private boolean scrollLocked = false;

    // default false
    private boolean _blMultipleSelection = false;

    /**
     * Inner panel holding one Panel per row, in row order; clear replaces both it and its layout
     * grl.
     */
    private Panel _pnInside = null;
    private GridLayout grl = null;
    /**
     * Labels of all rows in row order, so an index here equals the row's position in _pnInside.
     */
    private Vector _items = new Vector();
    /**
     * Labels of the selected rows in the order they were selected; the getSelected methods report
     * them in this order.
     */
    private Vector _selected = new Vector();

    private int _visibleIndex = -1;

    private int _nRows = 0;

    /**
     * A negative idx appends. Otherwise the entry is inserted at idx in both the panel and _items,
     * which keeps the two aligned by position. Every name number is the row's position: the third
     * row is named "label.2" and "panel.2", and an insert names the rows after it again.
     */
    public void add( String text, int idx )
    {
        // Counting first makes _nRows - 1 the new row's position when it is appended.
        _nRows++;
        Label l = new Label( text );
        // Both the Label and its Panel report clicks, since a click can land on the text or on the
        // panel around it; getIndex reads either name.
        l.addMouseListener(this);
        l.setBackground( _colBackground );
        l.setForeground( _colForeground );
        l.setName( _lblID + (_nRows - 1) );

        Panel p = new Panel( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
        p.add( l );
        p.setBackground( _colBackground );
        p.setForeground( _colForeground );
        p.setName( _pnlID + (_nRows - 1) );
        p.addMouseListener( this );

        if (idx < 0)
        {
            _pnInside.add( p );
            _items.addElement( l );
        }
        else
        {
            _pnInside.add( p, idx );
            _items.insertElementAt( l, idx );
            // An insert at or above the anchor moves the anchor row down by one, e.g. anchor 3
            // with an insert at 1 gives anchor 4.
            if (idx <= _nFirstSelected) _nFirstSelected++;
            renumber();
        }
        _nEntryOffset += _nEntryHeight;

       // With one grid row more than entries the grid keeps a single column, e.g. 4 entries in 5
       // rows give (4 + 5 - 1) / 5 = 1 column, and one row's space stays empty at the bottom.
       grl.setRows( _nRows + 1 );

        if (!scrollLocked)
        {
            // Scrolling to the inner panel's height moves to the end of the list, where an
            // appended row lies.
            setScrollPosition(0, _pnInside.getBounds().height);
        }
    }
    public void addItem( String text, int idx ) { add( text, idx ); }
    public void addItem( String text ) { add( text, -1 ); }
    public void add( String text ) { add( text, -1 ); }

    /**
     * Builds a fresh inner panel and layout and forgets all rows, the selection and the anchor. A
     * ScrollPane holds a single child, so adding the new panel replaces the old one.
     */
    public void clear()
    {
        // Starts with one row, with columns derived from the component count, and a 1-pixel gap
        // between rows.
        grl = new GridLayout( 1, 0, 0, 1 );
        if (_pnInside != null) _pnInside.removeAll();
        _pnInside = new Panel( grl );
        _pnInside.setBackground( _colBackground );
        super.add( _pnInside );

        _items = new Vector();
        _selected = new Vector();
        _nFirstSelected = -1;
        _visibleIndex = -1;
        _nRows = 0;

    }

    /**
     * Removes row i from the panel, the selection and _items, then moves the anchor: deleting the
     * anchor row sets it to -1, and deleting a row above it moves it up by one, e.g. anchor 5
     * becomes 4 after row 2 is deleted. Renaming afterwards keeps getIndex in line with the new
     * positions.
     */
    public void delItem( int i )
    {
        _pnInside.remove( i );
        _selected.removeElement( _items.elementAt( i ) );
        _items.removeElementAt( i );
        _nRows--;
        if (i == _nFirstSelected) _nFirstSelected = -1;
        else if (i < _nFirstSelected) _nFirstSelected--;
        renumber();
    }

    /**
     * Names every row after its position again, so getIndex reads the row as it now stands.
     */
    private void renumber()
    {
        for (int i = 0; i < _items.size(); i++)
        {
            Component l = (Component)_items.elementAt( i );
            l.setName( _lblID + i );
            l.getParent().setName( _pnlID + i );
        }
    }

    /**
     * Deletes rows nMin through nMax inclusive, with the bounds given in either order. Any
     * exception, such as an index past the end, ends the loop quietly; rows deleted up to that
     * point stay deleted.
     */
    public void delItems( int nMin, int nMax )
    {
        try
        {
            if (nMin > nMax) { int t = nMin; nMin = nMax; nMax = t; }
            // from the end, so the remaining indices do not shift
            for (int i = nMax; i >= nMin; i-- )
            {
                delItem( i );
            }
        }
        catch ( Exception e ){}
    }


    /**
     * Scrolls by integer arithmetic, multiplying before dividing: for a 200-pixel inner panel with
     * 10 items, index 3 gives 3 * 200 / 10 = 60. With no items it does nothing.
     */
    public synchronized void makeVisible( int idx )
    {
        if (_items.size() > 0)
        {
            setScrollPosition(0, idx * _pnInside.getBounds().height/_items.size() );
        }

    }

    public int getVisibleIndex()
    {
        return _visibleIndex;
    }

    /**
     * Returns the new value; true means add leaves the scroll position alone.
     */
    public synchronized boolean lock()
    {
        scrollLocked = !scrollLocked;

        return scrollLocked;
    }

    /**
     * Number of 10-pixel rows that fit the pane's current height, e.g. 95 pixels give 9.
     */
    public int getRows(){ return getBounds().height/_nEntryHeight; }

    /**
     * In each dimension, the larger of the minimum size for rows and the pane's current bounds.
     */
    public Dimension getPreferredSize( int rows )
    {
        Dimension dim = minimumSize( rows );
        Dimension grb = new Dimension( getBounds().width, getBounds().height );

        return new Dimension( Math.max( dim.width, grb.width ),
            Math.max( dim.height, grb.height ) );
    }


    public Dimension preferredSize( int rows )
    {
        return getPreferredSize( rows );
    }

    /**
     * Width is the inner panel's preferred width and height is rows times the 10-pixel row height;
     * it relies on _pnInside, which the constructors create.
     */
    public Dimension getMinimumSize( int rows )
    {
        int height = _nEntryHeight;

        return new Dimension( _pnInside.preferredSize().width, rows*height);
    }

    public Dimension minimumSize( int rows )
    {
        return getMinimumSize( rows );
    }

    public boolean allowsMultipleSelections() { return _blMultipleSelection; }

    public boolean isMultipleMode() { return _blMultipleSelection; }

    public void setMultipleSelections( boolean b )
    {
        _blMultipleSelection = b;
    }

    public String getSelectedItem()
    {
        int i = getSelectedIndex();

        return (i == -1)?null:((Label)_items.elementAt( i )).getText();
    }

    /**
     * Texts of all selected rows in selection order, not row order.
     */
    public String[] getSelectedItems()
    {
        String[] r = new String[ _selected.size() ];
        int in = 0;
        for (Enumeration e = _selected.elements(); e.hasMoreElements();)
        {
            r[ in++ ] = ((Label)e.nextElement()).getText();
        }
        return r;
    }

    public Object[] getSelectedObjects()
    {
        return getSelectedItems();
    }

    /**
     * Returns -1 when nothing has been clicked, when the last clicked row is no longer selected, or
     * in multiple mode when more than one row is selected. Otherwise it returns the last clicked
     * row.
     */
    public synchronized int getSelectedIndex()
    {
        return((_blMultipleSelection && _selected.size() > 1) ||
            !isIndexSelected( _nFirstSelected ))?-1:_nFirstSelected;
    }

    /**
     * Row indexes read from each selected Label's name, in selection order, so they are not
     * sorted.
     */
    public int[] getSelectedIndexes()
    {
        int[] is = new int[ _selected.size() ];
        int in = 0;
        for (Enumeration e = _selected.elements();e.hasMoreElements();)
        {
            is[ in++ ] = getIndex( (Component)e.nextElement() );
        }
        return is;
    }

    public synchronized boolean isSelected( int i )
    {
        return isIndexSelected( i );
    }

    /**
     * Any index outside 0 to size - 1, including -1, counts as not selected.
     */
    public synchronized boolean isIndexSelected( int i )
    {
        if ((i > -1) && (i < _items.size()))
        return _selected.contains(_items.elementAt( i ));

        else return false;
    }

    public void select( int i )
    {
        Component c = (Component)_items.elementAt( i );

        colorComponent( c, _colBackgroundSelected, _colForegroundSelected );

        _selected.addElement( c );
    }

    public void deselect( int i )
    {
        Component c = (Component)_items.elementAt( i );

        colorComponent( c, _colBackground, _colForeground );

        _selected.removeElement( c );
    }

    /**
     * For a Label the surrounding row Panel is coloured too, so the whole row changes colour and
     * not just the text.
     */
    protected void colorComponent( Component c, Color b, Color f )
    {
        c.setForeground( f );
        c.setBackground( b );

        if ((c instanceof Label))
        {
            c.getParent().setForeground( f );
            c.getParent().setBackground( b );
        }
    }

    /**
     * The -1 that getIndex gives for a component without a row number is ignored.
     */
    protected void toggleSelect( int i )
    {
        if (i > -1)
        {
            if (isIndexSelected( i )) deselect( i );
            else select( i );
        }
    }

    /**
     * For example, "panel.12" gives 12. A null name, a name with neither prefix, or a name whose
     * tail is not a number, gives -1.
     */
    protected int getIndex( Component c )
    {
        String name = c.getName();
        int x = -1;
        if (name != null)
        {
            if (name.indexOf ( _lblID ) > -1) x = name.indexOf( _lblID )+ _lblID.length();
            else
            if (name.indexOf ( _pnlID ) > -1) x = name.indexOf( _pnlID )+ _pnlID.length();
            if (x < 0) return -1;
            try
            {
                return Integer.parseInt( name.substring( x ) );
            }
            catch (NumberFormatException nfe)
            {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Toggles every row from the anchor f to the clicked row s, excluding f and including s: f =
     * 2, s = 5 toggles 3, 4, 5; f = 5, s = 2 toggles 2, 3, 4; f = s toggles nothing. Either index
     * at -1 toggles nothing.
     */
    protected void selectRange( int f, int s )
    {
        if ((f > -1)
        && (s > -1))
        {
            for (int i = ((f<s)?f+1:s); i <= ((f<s)?s:f-1); i++)
            {
                toggleSelect( i );
            }
        }
    }

    /**
     * Deselects every selected row whose index differs from nActual. The indexes are gathered in
     * vd first so that _selected is not changed while it is being enumerated.
     */
    protected void deselectAllButActual( int nActual )
    {
        if (_selected.size() > 0)
        {
            Vector vd = new Vector ();
            for (Enumeration e = _selected.elements(); e.hasMoreElements();)
            {
                Component c = (Component)e.nextElement();
                int i = getIndex( c );
                if (i != nActual) vd.addElement(new Integer(i));
            }
            for (Enumeration e = vd.elements(); e.hasMoreElements();)
            {
                deselect((Integer)e.nextElement());
            }
        }
    }

    /**
     * In multiple mode only the exact modifier sets below act, and any other combination is
     * ignored. A plain click toggles the row, makes it the anchor and deselects all others, so
     * clicking a selected row leaves nothing selected.
     */
    public void mouseClicked( MouseEvent e )
    {
        Component c = e.getComponent();

        int m = e.getModifiers();

        int i = getIndex( c );

        if (_blMultipleSelection)
        {
            switch (m)
            {
                case MouseEvent.BUTTON1_MASK:
                    toggleSelect( i );
                    _nFirstSelected = i;
                    deselectAllButActual( i );
                    break;
                // Shift-click keeps only the anchor and toggles the range up to the clicked row,
                // which selects that range because it was just deselected. With no anchor (-1),
                // every row is deselected and no range is selected.
                case MouseEvent.BUTTON1_MASK | MouseEvent.SHIFT_MASK:
                    deselectAllButActual( _nFirstSelected );
                    selectRange( _nFirstSelected, i );
                    break;
                // Ctrl-click, with or without Shift, toggles only this row, keeps the other rows
                // as they are and makes this row the new anchor.
                case MouseEvent.BUTTON1_MASK | MouseEvent.CTRL_MASK:
                case MouseEvent.BUTTON1_MASK | MouseEvent.CTRL_MASK | MouseEvent.SHIFT_MASK:
                    toggleSelect( i );
                    _nFirstSelected = i;
                    break;
            }
        }
        else
        {
            // In single mode every click acts like a plain click, whatever the modifiers.
            toggleSelect( i );
            _nFirstSelected = i;
            deselectAllButActual( i );
        }

    }

    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}

    protected void invertColor( Component c )
    {
        if ((c instanceof Label) || (c instanceof Panel))
        {
            Color f = c.getForeground();
            Color b = c.getBackground();

            c.setForeground( b );
            c.setBackground( f );

            if ((c instanceof Label))
            {
                c.getParent().setForeground( b );
                c.getParent().setBackground( f );
            }
        }
    }

    public int getItemCount(){ return _items.size(); }
    public int countItems() { return getItemCount(); }

    void trace(String m)
    {
        System.out.println( "---------------------" );
        System.out.println(m);
        System.out.println( "---------------------" );
    }
    /**
     * Collects lines in a buffer; trace prints them between separator lines and then empties the
     * buffer.
     */
    protected class Debug
    {
        StringBuffer sb = new StringBuffer("");
        Debug add(String m){
            sb.append( m+"\n" );
        return this;
        }
        void trace()
        {
            System.out.println( "---------------------" );
            System.out.println(sb.toString());
            System.out.println( "---------------------" );
            clear();
        }
        Debug clear()
        {
            sb = new StringBuffer("");
            return this;
        }
    }

    /**
     * Clicks on the pane itself also reach mouseClicked, where toggleSelect ignores them when
     * getIndex finds no row number in the pane's name. clear builds the inner panel and layout
     * that add relies on.
     */
    public MultiSelectList()
    {
        super( ScrollPane.SCROLLBARS_ALWAYS );
        _dbg = new Debug();
        addMouseListener(this);
        clear();
    }

    private Debug _dbg;

    public MultiSelectList( int nRows )
    {
        this( nRows, false );
    }

    public MultiSelectList( int nRows, boolean blMultipleSelection )
    {
        this();

        _blMultipleSelection = blMultipleSelection;
    }

}
