/*
 * Pairs a java.awt.List of display strings with a Vector of the objects behind them, kept at the
 * same positions, so selections made in the List come back as objects. Each object is shown by its
 * toString text. Adds and deletes update both sides, while selection calls go straight to the
 * List.
 */
package prirafen.moderator.applet;

import java.awt.Dimension;
import java.awt.List;
import java.util.Vector;

class ObjectList
{
  private List _list = null;
  private Vector _items = new Vector();
  private boolean _locked;

  public ObjectList()
  {
    this( 0,false );
  }

  public ObjectList( int nRows, boolean blMultipleSelections )
  {
    _locked = false;
    _list = new List( nRows, blMultipleSelections );
  }

  public int countItems()
  {
    return _items.size();
  }

  public Object getItem( int nIndex )
  {
    return _items.elementAt( nIndex );
  }

  public synchronized void addItem( Object oItem )
  {
    addItem( oItem, -1 );
  }

  public synchronized void addItem( Object oItem, int nIndex )
  {
    // An index below -1, or at or past the end, becomes -1, which appends; e.g. with 3 items an
    // index of 3 appends.
    if (nIndex < -1 || nIndex >= _items.size()) nIndex = -1;
    String text = oItem.toString();

    // Objects with empty text go to neither side, which keeps the two aligned; a null item fails
    // at toString.
    if (text == null || text.equals("")) { return; }

    if (nIndex == -1)
    {
      _items.addElement( oItem );
      _list.addItem( oItem.toString() );
    }
    else
    {
      _items.insertElementAt( oItem, nIndex );
      _list.add( oItem.toString(), nIndex );
    }

    // Unless locked, it scrolls to the last item, even after an insert elsewhere.
    if (!_locked) makeVisible( countItems() - 1);

    _list.validate();
  }

  /**
   * Flips the lock and returns the new state; while it is true, addItem does not scroll.
   */
  public synchronized boolean lock()
  {
    if (_locked) _locked = false;
    else _locked = true;

    return _locked;
  }

  /**
   * Deletes and then inserts at nIndex. Replacing the last of 5 items deletes index 4, and index 4
   * then equals the size and appends, so the new item still lands last. New text that is empty
   * leaves the old item removed.
   */
  public synchronized void replaceItem( Object oItem, int nIndex )
  {
    delItem( nIndex );
    addItem( oItem, nIndex );
  }

  public synchronized void clear()
  {
    _list.removeAll();
    _items = new Vector();
  }

  public synchronized void delItem( int nIndex )
  {
    delItems( nIndex, nIndex );
  }

  /**
   * Deletes from the end so lower indexes do not shift; an nMin above nMax deletes nothing.
   */
  public synchronized void delItems( int nMin, int nMax )
  {
    for (int i = nMax; i >= nMin; i--)
    {
      _items.removeElementAt( i );
      _list.delItem( i );
    }
  }

  public synchronized int getSelectedIndex()
  {
    return _list.getSelectedIndex();
  }

  public synchronized int[] getSelectedIndexes()
  {
    return _list.getSelectedIndexes();
  }

  public synchronized Object getSelectedItem()
  {
    int i = getSelectedIndex();

    return (i < 0) ? null : getItem( i );
  }

  /**
   * Maps each index the List reports to the object at that position.
   */
  public synchronized Object[] getSelectedItems()
  {
    int[] is = getSelectedIndexes();
    Object[] oi = new Object[is.length];
    for (int i = 0; i < is.length; i++)
    {
      oi[i] = getItem( is[i] );
    }
    return oi;
  }

  public synchronized void select( int nIndex )
  {
    _list.select( nIndex );
  }

  public synchronized void deselect( int nIndex )
  {
    _list.deselect( nIndex );
  }

  public synchronized boolean isSelected( int nIndex )
  {
    return _list.isIndexSelected( nIndex );
  }

  public int getRows()
  {
    return _list.getRows();
  }

  public boolean allowsMultipleSelections()
  {
    return _list.isMultipleMode();
  }
  public void setMultipleSelections( boolean s )
  {
    _list.setMultipleMode( s );
  }

  public int getVisibleIndex()
  {
    return _list.getVisibleIndex();
  }

  public void makeVisible( int i )
  {
    _list.makeVisible( i );
  }

  public Dimension preferredSize( int rows )
  {
    return _list.getPreferredSize( rows );
  }
  public Dimension preferredSize()
  {
    return _list.getPreferredSize();
  }
  public Dimension minimumSize( int rows )
  {
    return _list.getMinimumSize( rows );
  }
  public Dimension minimumSize()
  {
    return _list.getMinimumSize();
  }

  public List getList()
  {
    return _list;
  }
}
