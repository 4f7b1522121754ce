/*
 * Whitespace-separated list whose items are each checked as name tokens. Splitting into items
 * comes from XSList, and validate(start, length) passes each item range to XSNMToken's static
 * check.
 */
package com.drabenix.xml.types;

import com.drabenix.util.CharArrayReference;

public class XSNMTokens extends XSList
{
    public XSNMTokens()
    {
    }
    
    public XSNMTokens(char[] source, int offset, int length)
    {
        super(source, offset, length);
    }

    public XSNMTokens(CharArrayReference reference)
    {
        super(reference);
    }

    protected XSNMTokens(XSNMTokens value, boolean copy)
    {
        super(value, copy);
    }

    public TypedValue copyValue(boolean copy)
    {
        return new XSNMTokens(this, copy);
    }

    protected void initialize()
    {
        m_typeId = 40;
    }
  
    public boolean validate(int start, int length)
    {
        // start is an index into m_source, as recorded in XSList's item offsets.
        return XSNMToken.validate(m_source, start, length);
    }
    
    public final int getItemType()
    {
        return 39;
    }
}
