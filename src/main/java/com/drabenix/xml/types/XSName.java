/*
 * Checks and casts XML-style names. validate() scans this value's own text range and clears
 * m_isDirty. castFrom() maps each source type id to one of four paths: a text attach,
 * castAttach(), canonical-form handling, or an illegal cast. It then checks any result that is
 * still dirty and runs validateExtended().
 */
package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;

public class XSName extends XSToken
{
    public XSName()
    {
    }
    
    public XSName(char[] source, int offset, int length)
    {
        super(source, offset, length);
    }

    public XSName(CharArrayReference reference)
    {
        super(reference);
    }

    protected XSName(XSName name, boolean copy)
    {
        super(name, copy);
    }

    public TypedValue copyValue(boolean copy)
    {
        return new XSName(this, copy);
    }
    
    /**
     * The first character must be a letter, ':' or '_', and the remaining characters must be name
     * characters. An empty value is no name.
     */
    public boolean validate(TypeContext context)
    {
        // m_isDirty is cleared up front, so it is false after either outcome.
        m_isDirty = false;

        int idx = m_offset;
        int end = m_offset + m_length;

        // Checked before the first read, so an empty value never indexes past its range.
        if (idx == end)
            return false;
        char ch = m_source[idx++];
        boolean valid = (CharacterClasses.isLetter(ch) || ch == ':' || ch == '_');
        
        while (valid && idx < end)
        {
            ch = m_source[idx++];
            // Unlike XSNCName, later characters are not tested against ':' separately.
            valid = CharacterClasses.isNameCharacter(ch);
        }

        return valid;
    }

    protected void initialize()
    {
        m_typeId = 36;
    }
    
    protected void castFrom(TypeContext context, TypedValue value,
                            boolean strictFacetValidationOnTheFly,
                            boolean forceCanonization)
        throws TLException
    {
        switch (value.getTypeId())
        {
            case 1:
            case 2:
            case 4:
            case 20:
            case 31:
            case 34:
            case 39:
            case 40:
            case 43:
            case 48:
            case 50:
            case 57:
            case 58:
                // Text from these sources is attached as is and is validated below if it is still
                // dirty.
                attach(value);
                break;
            case 10:
                castAnyURI((XSAnyURI) value);
                break;
            case 11:
                castAttach((XSBase64Binary) value, false);
                break;
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 32:
            case 33:
            case 35:
            case 38:
            case 41:
            case 42:
            case 45:
            case 47:
            case 49:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
                // Sources in this group receive this value through their own inCanonicalForm().
                value.inCanonicalForm(this);
                break;
            case 19:
                // forceCanonization turns type 19 from a canonical-form cast into an illegal cast.
                if (!forceCanonization)
                    value.inCanonicalForm(this);
                else
                    illegalCast(value);
                break;
            case 21:
            case 29:
            case 30:
            case 36:
            case 37:
                // Ids 21, 29, 30, 36 and 37 go through castAttach() with copy set to false; id 46
                // below does the same.
                castAttach((AbstractTypedValue) value, false);
                break;
            case 46:
                castAttach((AbstractTypedValue) value, false);
                break;
            default:
                illegalCast(value);
        }

        // An empty result skips all checks. validate() runs only if m_isDirty is still set, and
        // validateExtended() runs after it.
        if (!isEmpty())
        {
            if (m_isDirty && !validate())
                invalidCast(value);

            validateExtended();
        }
    }
}
