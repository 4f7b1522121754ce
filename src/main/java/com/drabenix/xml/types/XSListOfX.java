/*
 * Holds a list whose items are recorded as start/end pairs, each with a Type, through add() rather
 * than by splitting the text on whitespace. Because of that, parse() does nothing and
 * getItemCount() reads the counter directly. Item positions are relative to getOffset() of the
 * shared character array. Items are numbered from 0, which getFirstItemIndex() reports so that
 * XSList.compare() walks the right range. reset() empties the list but keeps the ListItem objects
 * for later add() calls to reuse.
 */
package com.drabenix.xml.types;

import com.drabenix.error.TLException;

/**
 * List whose items are added explicitly, each carrying its own type
 * annotation.
 */
public class XSListOfX extends XSList
{
    private static class ListItem
    {
        private int m_start;
        private int m_end;
        private Type m_type;
    }
    
    /**
     * Grows in steps of 32 slots. Only the first m_itemCount entries are live; later ones are old
     * objects kept for reuse.
     */
    private ListItem[] m_items;

    public XSListOfX()
    {
    }
    
    protected XSListOfX(XSListOfX value, boolean copy)
    {
        super(value, copy);
        // The items are added again, so the copy keeps them when the original is reset.
        for (int i = 0; i < value.m_itemCount; ++i)
            add(value.m_items[i].m_start, value.m_items[i].m_end, value.m_items[i].m_type);
    }

    public TypedValue copyValue(boolean copy)
    {
        return new XSListOfX(this, copy);
    }

    protected void initialize()
    {
        m_typeId = 20;
    }

    public int getItemCount()
    {
        return m_itemCount;
    }

    public void getItemAt(int i, TypedValue element)
    {
        // Indexes are 0-based. Any index outside 0..m_itemCount-1 leaves element empty instead of
        // failing.
        if (i >= 0 && i < m_itemCount)
        {
            ListItem item = m_items[i];
            // Stored positions are relative, so the array offset is added. For example, an item at
            // 3..7 in a value at offset 10 covers characters 13..16, length 4.
            element.attach(getArray(), getOffset() + item.m_start,
                           item.m_end - item.m_start);
            element.annotate(item.m_type);
        }
        else
            element.makeEmpty();
    }

    protected int getFirstItemIndex()
    {
        return 0;
    }

    public String[] getItems()
    {
        String[] items = new String[m_itemCount];
        for (int i = 0; i < m_itemCount; ++i)
        {
            items[i] = new String(getArray(), getOffset() + m_items[i].m_start,
                                  m_items[i].m_end - m_items[i].m_start);
        }
        return items;
    }

    public boolean validate(int start, int length)
    {
        // Accepts any item range.
        return true;
    }

    public final int getItemType()
    {
        return 21;
    }

    protected void parse(boolean copyIfFirstChunk)
        throws TLException
    {
        // items are supplied through add(), nothing to parse
    }

    public final void add(int start, int end, Type type)
    {
        if (m_items == null)
        {
            m_items = new ListItem[32];
        }
        else if (m_itemCount == m_items.length)
        {
            // When the array is full, for example at 32 items, it becomes 64 slots and the live
            // entries are copied over.
            ListItem[] items = new ListItem[m_items.length + 32];
            System.arraycopy(m_items, 0, items, 0, m_itemCount);
            m_items = items;
        }
            
        // A slot may still hold a ListItem from before reset(). Its fields are overwritten instead
        // of allocating a new object.
        ListItem item = m_items[m_itemCount];
        if (item == null)
        {
            item = new ListItem();
            m_items[m_itemCount] = item;
        }
        item.m_start = start;
        item.m_end = end;
        item.m_type = type;

        ++m_itemCount;
    }

    public final void reset()
    {
        // Only the counter is cleared. The ListItem objects stay in the array and are reused by
        // add().
        m_itemCount = 0;
    }
}
