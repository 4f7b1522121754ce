/*
 * Handles non-negative integers: the XSInteger check plus a sign test, with 0 as the minimum
 * inclusive bound.
 */
package com.drabenix.xml.types;

import com.drabenix.util.BigDecimal;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;

public class XSNonNegativeInteger extends XSInteger
{
    public static final Comparable MIN_VALUE = new BigDecimal(new CharString("0"));

    public XSNonNegativeInteger()
    {
    }
    
    public XSNonNegativeInteger(char[] source, int offset, int length)
    {
        super(source, offset, length);
    }

    public XSNonNegativeInteger(CharArrayReference reference)
    {
        super(reference);
    }

    protected XSNonNegativeInteger(String string)
    {
        super(string);
    }

    protected XSNonNegativeInteger(XSNonNegativeInteger value, boolean copy)
    {
        super(value, copy);
    }

    public TypedValue copyValue(boolean copy)
    {
        return new XSNonNegativeInteger(this, copy);
    }
    
    public boolean validate(TypeContext context)
    {
        // The sign position comes from m_offsets, which parse() fills, so parse() must run before
        // SIGN_OFFSET is read.
        if (m_isDirty)
            parse();

        int sign_idx = m_offsets[SIGN_OFFSET];

        // The value is accepted when the sign index is -1, when the sign is '+', or when the value
        // is zero. So "-5" fails, while a minus-signed value passes only through isZero().
        return super.validate(context) &&
            ((sign_idx == -1 || m_source[sign_idx] == '+') || isZero());
    }

    public Comparable getMinInclusiveValue()
    {
        return MIN_VALUE;
    }

    protected void initialize()
    {
        m_typeId = 41;
    }
}
