/*
 * Handles negative integers: the parent's check plus a rejection of zero, with -1 as the maximum
 * inclusive bound.
 */
package com.drabenix.xml.types;

import com.drabenix.util.BigDecimal;
import com.drabenix.util.CharArrayReference;

public class XSNegativeInteger extends XSNonPositiveInteger
{
    public static final Comparable MAX_VALUE = new BigDecimal("-1");

    public XSNegativeInteger()
    {
    }
    
    public XSNegativeInteger(char[] source, int offset, int length)
    {
        super(source, offset, length);
    }

    public XSNegativeInteger(CharArrayReference reference)
    {
        super(reference);
    }

    protected XSNegativeInteger(String string)
    {
        super(string);
    }

    protected XSNegativeInteger(XSNegativeInteger value, boolean copy)
    {
        super(value, copy);
    }

    public TypedValue copyValue(boolean copy)
    {
        return new XSNegativeInteger(this, copy);
    }
    
    public boolean validate(TypeContext context)
    {
        // parse() runs first so that isZero() reads the current components.
        if (m_isDirty)
            parse();

        // A value for which isZero() holds fails here even when the parent's check accepts it.
        return super.validate(context) && !isZero();
    }

    public Comparable getMaxInclusiveValue()
    {
        return MAX_VALUE;
    }

    protected void initialize()
    {
        m_typeId = 38;
    }
}
