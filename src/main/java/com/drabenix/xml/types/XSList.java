package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.DataTypes;

/**
 * Base class for all simple types whose content is whitespace separated
 * lists of typed values.
 */

public abstract class XSList extends XSAnySimpleType implements AtomicList
{
    // information about location of the components within
    // char array holding the string representation of this value
    protected int m_itemCount;
    /**
     * Holds two ints per item: the even slot is the item's absolute start index in m_source and
     * the odd slot is its length. It may be longer than 2 * m_itemCount after reuse.
     */
    protected int[] m_offsets;
    
    public XSList()
    {
        initialize();
    }

    public XSList(char[] source, int offset, int length)
    {
        super(source, offset, length);
    }
    
    public XSList(CharArrayReference reference)
    {
        super(reference);
    }
    
    protected XSList(XSList value, boolean copy)
    {
        super(value, copy);
    }

    public boolean isListType()
    {
        return true;
    }

    public int getSchemaLength()
    {
        return getItemCount();
    }
    
    public int compare(TypedValue value)
        throws TLException
    {
        assert value instanceof XSList &&
               value.getTypeId() == getTypeId() :
               "XSList::compare(): inconsistent types.";

        XSList other = (XSList) value;

        // Lists are ordered by item count first, so a shorter list is always less than a longer
        // one, whatever the items hold.
        int count = getItemCount();
        int otherCount = other.getItemCount();

        if (count < otherCount)
            return -1;
        else if (count > otherCount)
            return 1;

        // One scratch value per side is reused across the loop, which avoids allocating on every
        // item.
        TypedValue element = TypedValueFactory.typedValueFor(getItemType());
        TypedValue otherElement = TypedValueFactory.typedValueFor(getItemType());
        
        // Each list numbers its items from its own getFirstItemIndex().
        for (int i = 0; i < count; ++i)
        {
            getItemAt(getFirstItemIndex() + i, element);
            other.getItemAt(other.getFirstItemIndex() + i, otherElement);

            int result = element.compare(otherElement);
            if (result != 0)
                return result;
        }

        return 0;
    }
    
    public int getItemCount()
    {
        // The item count is computed lazily. A dirty value is parsed before m_itemCount is read.
        if (m_isDirty)
        {
            try
            {
                parse(false);
            }
            catch (TLException ex)
            {
                // can be ignored here because this class does not define
                // cases where parse() would throw but it's nice to keep this
                // declaration for the classes that extend this one
                assert false;
            }
        }

        return m_itemCount;
    }
    
    /**
     * The cache array is indexed by item type id, so it must be long enough for getItemType(). A
     * null array means a new value is allocated on every call. Returns null when the item is
     * empty.
     */
    public TypedValue getItemAt(int i, TypedValue[] array)
    {
        int typeId = getItemType();
        TypedValue value;
        if (array == null)
        {
            // no cache provided resort to expensive allocation
            value = TypedValueFactory.typedValueFor(typeId);
        }
        else if ((value = array[typeId]) == null)
        {
            array[typeId] = TypedValueFactory.typedValueFor(typeId);
            value = array[typeId];
        }

        getItemAt(i, value);

        return value.isEmpty() ? null : value;
    }

    public TypedValue getItemAt(int i)
    {
        return getItemAt(i, (TypedValue[]) null);
    }

    /**
     * The index of the first item for getItemAt(int, TypedValue).
     */
    protected int getFirstItemIndex()
    {
        return 1;
    }

    /**
     * The index is 1-based, in the range 1..getItemCount().
     */
    public void getItemAt(int i, TypedValue element)
    {
        if (m_isDirty)
        {
            try
            {
                parse(false);
            }
            catch (TLException ex)
            {
                // can be ignored here because this class does not define
                // cases where parse() would throw but it's nice to keep this
                // declaration for the classes that extend this one
                assert false;
            }
        }

        assert (i >= 1 && i <= m_itemCount) :
            "Index (" + i + ") out of range (0-" + m_itemCount + ")";

        // This converts the 1-based item index to its pair slot. For example, item 3 maps to slots
        // 4 and 5.
        i = (i - 1) << 1; // i.e. (i - 1) * 2

        element.attach(m_source, m_offsets[i], m_offsets[i + 1]);
    }

    /**
     * This runs two passes over the same range. The first pass counts the items so the offsets
     * array is sized only once. The second pass records the start and length of each item. With
     * empty or all-whitespace content, m_itemCount stays 0 and m_offsets is left untouched.
     */
    protected void parse(boolean copyIfFirstChunk)
        throws TLException
    {
        // how many separate strings does this list contain;
        // items are runs of non-whitespace characters
        int whitespace_start_idx = m_offset;
        int count = 0;
        int string_end_idx = m_offset + m_length;
        
        // The dirty flag is cleared before scanning, so a repeated call does not parse again.
        m_isDirty = false;
        m_itemCount = 0;

        while (whitespace_start_idx < string_end_idx)
        {
            // skip the whitespace
            if (Character.isWhitespace(m_source[whitespace_start_idx]))
            {
                ++whitespace_start_idx;
                continue;
            }

            // skip until whitespace or end of string
            while (whitespace_start_idx < string_end_idx &&
                   !Character.isWhitespace(m_source[whitespace_start_idx]))
                ++whitespace_start_idx;

            ++count;
        }

        // allocate enough space for 'offsets' and 'lengths' arrays
        if (count > 0)
        {
            m_itemCount = count;
            count <<= 1; // i.e. count *= 2
            
            // An existing array is reused when it is large enough. Stale slots beyond 2 * count
            // are never read, because m_itemCount bounds access.
            if (m_offsets == null || m_offsets.length < count)
                m_offsets = new int[count];

            whitespace_start_idx = m_offset;

            // second pass will determine the actual boundaries in the string.
            int base_idx = 0;
            while (whitespace_start_idx < string_end_idx)
            {
                // skip the whitespace
                if (Character.isWhitespace(m_source[whitespace_start_idx]))
                {
                    ++whitespace_start_idx;
                    continue;
                }
                
                int idx = base_idx << 1;    // i.e. idx * 2
                m_offsets[idx] = whitespace_start_idx;

                // skip until whitespace or end of string
                ++whitespace_start_idx;
                while (whitespace_start_idx < string_end_idx &&
                       !Character.isWhitespace(m_source[whitespace_start_idx]))
                    ++whitespace_start_idx;

                // The odd slot stores the length, not the end index. For example, "ab  cd" at
                // offset 0 gives the pairs {0,2} and {4,2}.
                m_offsets[idx + 1] = whitespace_start_idx - m_offsets[idx];

                ++base_idx;
            }
        }
    }

    public abstract boolean validate(int start, int length);
    public abstract int getItemType();

    protected void castAttach(AbstractTypedValue value, boolean copy)
    {
        super.castAttach(value, copy);

        // Offsets are copied only when the source list is already parsed and this value is
        // non-empty. Otherwise they are rebuilt lazily by parse().
        if (!m_isDirty && ! isEmpty())
        {
            XSList other = (XSList) value;

            if ((m_offsets == null) ||
                (m_offsets.length < other.m_offsets.length))
                m_offsets = new int[other.m_offsets.length];

            // Stored starts are absolute indexes, so they are shifted by the difference between
            // the two base offsets. Lengths, in the odd slots, are copied unchanged.
            int offset_diff = m_offset - other.m_offset;
            
            for (int i = 0; i < other.m_offsets.length; ++i)
            {
                m_offsets[i] = other.m_offsets[i] +
                    ((i & 1) == 0 ? offset_diff : 0);
            }

            m_itemCount = other.m_itemCount;
        }
    }

    public void castFrom(TypeContext context, TypedValue value)
        throws TLException
    {
        int sourceTypeId = value.getTypeId();
        
        if (sourceTypeId == m_typeId)
        {
            XSList list = (XSList) value;
            // A dirty source is parsed first, so castAttach can copy its offsets.
            if (list.m_isDirty)
                list.parse(true);

            castAttach(list, false);
        }
        else
        {
            switch (sourceTypeId)
            {
                case 1:
                case 2:
                case 4:
                case 20:
                case 21:
                case 29:
                case 30:
                case 31:
                case 34:
                case 36:
                case 37:
                case 39:
                case 40:
                case 43:
                case 48:
                case 50:
                case 57:
                case 58:
                    // These source types are attached as raw text and split into items by the
                    // parse below.
                    attach(value.getArray(), value.getOffset(),
                           value.getLength());
                    break;
                default:
                    illegalCast(value);
            }
        }

        if (m_isDirty)
            parse(true);
        
        validateExtended();
    }

    /**
     * Builds the list from separate strings joined by single spaces. Null entries are skipped, and
     * they do not leave gaps in m_offsets. A null array makes the value empty. An item that fails
     * validate throws once it has been appended.
     */
    public final void attach(String[] strings)
        throws TLException
    {
        if (strings == null)
        {
            makeEmpty();
        }
        else
        {
            // The array is sized for every entry, including nulls that are later skipped.
            m_offsets = new int[strings.length<<1];
            m_itemCount = 0;
            UnsyncStringBuffer buffer = new UnsyncStringBuffer();

            int skipped = 0;
            release();
        
            m_source = buffer.getArray();
            m_offset = 0;

            for (int i = 0; i < strings.length; ++i)
            {
                String string = strings[i];
                if (string != null)
                {
                    // Skipped nulls are subtracted so that the kept items are packed. For example,
                    // {"a", null, "b"} gives the pairs {0,1} and {2,1}.
                    int idx = (i - skipped) << 1;
                    m_offsets[idx] = buffer.length();
                    m_offsets[idx + 1] = string.length();
                
                    buffer.append(string);
                    buffer.append(' ');
                    // Appending may have moved the buffer to a larger array.
                    m_source = buffer.getArray();
                    ++m_itemCount;
                
                    if (!validate(m_offsets[idx], m_offsets[idx + 1]))
                    {
                        throw TypeException.invalidCast(string,
                            DataTypes.NAMES[(getItemType())].toString());
                    }
                }
                else
                    ++skipped;
            }

            // This removes the trailing separator, so "a b" has length 3, not 4.
            if (m_itemCount > 0)
                buffer.deleteLastChar();

            m_isDirty = false;
            m_length = buffer.length();
        }
    }
    
    /*
     * Provides the list items in their string representation.  This is done
     * without null checks since these have already been done at the time the
     * item strings were provided.  For generality, this method operates
     * independently of the item type of the list.
     */
    public String[] getItems()
    {
        int n = getItemCount();
        String[] items = new String[n];

        // Fills the result from the last item back to the first. The index i always points just
        // past the current item's pair.
        for (int i = n << 1; n > 0;)
        {
            --n;

            items[n] = new String (m_source, m_offsets[i - 2], m_offsets[i - 1]);

            i -= 2;
        }

        return items;
    }

}
