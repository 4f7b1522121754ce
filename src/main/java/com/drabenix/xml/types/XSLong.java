/*
 * Represents a 64-bit integer value that keeps both its text and a long field, m_longValue. Text
 * is turned into the long through parseComponents(). attachLong() sets the long directly and
 * leaves m_source as a placeholder, so serialize() can build the decimal text later by writing
 * digits backwards into a reserved span. getLongValue() calls ensureComparable() before reading
 * the field, and range checking passes the unsigned digits of both Long bounds to
 * validateIntegerRange().
 */
package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.BigDecimal;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.jni.NativeLong;
import com.drabenix.util.nio.NativeBuffer;

public class XSLong extends XSInteger
{
    public static final Comparable<BigDecimal> MAX_VALUE = new BigDecimal(Long.MAX_VALUE + "");
    public static final Comparable<BigDecimal> MIN_VALUE = new BigDecimal(Long.MIN_VALUE + "");

    /**
     * Digits of Long.MAX_VALUE, 19 characters long; getMaxValueLength() also uses this length as
     * the text reservation in serialize().
     */
    protected static final char[] MAX_LONG = Long.toString(Long.MAX_VALUE).toCharArray();
    /**
     * The leading '-' is dropped, so this holds only the 19 digits of Long.MIN_VALUE, in the same
     * unsigned form as MAX_LONG.
     */
    protected static final char[] MIN_LONG = Long.toString(Long.MIN_VALUE).
                                                 substring(1).toCharArray();
    protected long m_longValue;
    
    public XSLong()
    {
    }

    public XSLong(long l)
    {
        attach(l);
    }
    
    public XSLong(char[] source, int offset, int length)
    {
        super(source, offset, length);
    }

    public XSLong(CharArrayReference reference)
    {
        super(reference);
    }

    public XSLong(String string)
    {
        super(string);
    }

    protected XSLong(XSLong value, boolean copy)
    {
        super(value, copy);
    }
    
    public byte[] toNativeBytes()
    {
        NativeLong value = new NativeLong(getLongValue());
        return value.getCanonicalForm();
    }
    
    public void writeNativeFormat(NativeBuffer buffer)
    {
        buffer.appendLong(getLongValue());
    }

    public TypedValue copyValue(boolean copy)
    {
        return new XSLong(this, copy);
    }

    public void attachInteger(int value)
        throws TLException
    {
        attachLong(value);
    }

    public void attachLong(long value)
        throws TLException
    {
        m_isDirty = false;
        m_comparable = true;
        m_source = SERIAL_PLACEHOLDER;
        m_longValue = value;
        // The length is only a reservation: 19 for non-negative values, and 20 to leave room for a
        // '-'.
        m_length = (value < 0) ? MAX_LONG.length+1 : MAX_LONG.length;
    }

    protected final void parseComponents()
    {
        try
        {
            // XSInteger's own long conversion does the parsing. The OverflowException branch is
            // asserted never to run.
            m_longValue = super.getLongValue();
        }
        catch (OverflowException e)
        {
            assert false : "XSLong::parseComponents - Internal Error - Overflowed a long.";
        }
    }
    
    protected final void duplicateComponents(AbstractParsedType other)
    {
        assert(other instanceof XSLong) :
            "XSLong::duplicateComponents(): value is not an XSLong";

        // Only the long field is copied; the other state is left to the caller.
        m_longValue = ((XSLong) other).m_longValue;
    }
    
    protected int getMaxValueLength()
    {
        return MAX_LONG.length;
    }
    
    protected void serialize()
    {
        assert(!m_isDirty) :
            "XSLong::serialize(): m_isDirty is true.";
        assert(m_comparable) :
            "XSLong::serialize(): m_comparable is false.";

        long value = m_longValue;
        // Zero takes a fixed path because the digit loop below would write nothing for it.
        if (value == 0)
        {
            m_source = ZERO.clone();
            m_offset = 0;
            m_length = ZERO.length;
        }
        else
        {
            int maxLen = getMaxValueLength();
            boolean neg = value < 0;
            
            m_length = neg ? maxLen + 1 : maxLen;
            allocate(m_length, false);
            // m_offset is moved to the end of the reserved span so that digits can be written
            // right to left.
            m_offset += m_length;
            m_lastOffset = m_offset - 1;

            while (value != 0)
            {
                // Math.abs is applied to the remainder, not to the value, so Long.MIN_VALUE also
                // works: its remainders are negative but small, while Math.abs(Long.MIN_VALUE)
                // stays negative. For -120 the loop writes '0', '2', '1', and the '-' goes below
                // them.
                m_source[--m_offset] = (char)
                    (Math.abs(value % 10L) + (long) '0');
                value /= 10;
            }
            
            if (neg)
                m_source[--m_offset] = '-';
            
            // The reserved span is wider than the text, so this trims the length to what was
            // written, for example 4 for -120 out of 20 reserved.
            m_length = m_lastOffset - m_offset + 1;
        }

        m_inCanonicalForm = true;
    }

    public int getIntegerValue()
    {
        ensureComparable();
        // The narrowing cast keeps the low 32 bits, so 4294967297 yields 1.
        return (int) m_longValue;
    }

    public long getLongValue()
    {
        ensureComparable();
        return m_longValue;
    }
        
    public Comparable<BigDecimal> getMinInclusiveValue()
    {
        return MIN_VALUE;
    }

    public Comparable<BigDecimal> getMaxInclusiveValue()
    {
        return MAX_VALUE;
    }

    public final void attach(long l)
    {
        try
        {
            // This isn't supposed to throw any dynamic exception
            attachLong(l);
        }
        catch (TLException ex)
        {
            assert(false) :
                "XSLong::attach(): DynamicTypeException should never be thrown here.";
        }
    }

    public final void attach(Long l)
    {
        // A null Long makes the value empty instead of throwing.
        if (l == null)
            makeEmpty();
        else
            attach(l.longValue());
    }
    
    public boolean validate(TypeContext context)
    {
        if (!validateInteger())
            return false;

        // Runs only after validateInteger() succeeds. Both bounds are passed as digit arrays
        // without a sign.
        return validateIntegerRange(MIN_LONG, MAX_LONG);
    }
    
    protected void initialize()
    {
        m_typeId = 35;
    }

}
