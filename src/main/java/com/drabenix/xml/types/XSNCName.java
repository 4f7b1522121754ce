/*
 * Validates and casts values that must be names without any colon. Two static checks apply the
 * same rule, one over a CharSequence and one over a char-array range: a legal name-start first
 * character, name characters after it, and ':' rejected in every position. castFrom() routes each
 * source type id to one of three paths: a plain text attach, castAttach, or the source's
 * inCanonicalForm(). It then checks the result with validate() and validateExtended().
 */
package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;

public class XSNCName extends XSName
{
    /**
     * An empty input is no name. A colon is rejected in every position, which is what separates
     * this check from XSName.
     */
    public static boolean validate(CharSequence string)
    {
        if (string.length() == 0)
            return false;
        char ch = string.charAt(0);
        boolean valid = (ch != ':' && CharacterClasses.isLegalNameStart(ch));

        int idx = 1;
        int len = string.length();
        
        // The loop stops at the first failing character. For "ab:c" it ends at the ':' at index 2
        // and returns false.
        while (valid && idx < len)
        {
            ch = string.charAt(idx++);
            valid = (ch != ':' && CharacterClasses.isNameCharacter(ch));
        }

        return valid;
    }

    /**
     * The range is [start, start + length).
     */
    protected static boolean validate(char[] string, int start, int length)
    {
        // Applies the same rule as the CharSequence version, over string[start] through
        // string[start + length - 1].
        int idx = start;
        int end = start + length;

        // Zero length is rejected before string[idx] is read, so an empty range never touches the
        // array.
        if (idx == end)
            return false;
        char ch = string[idx++];
        boolean valid = (ch != ':' && CharacterClasses.isLegalNameStart(ch));
        
        while (valid && idx < end)
        {
            ch = string[idx++];
            valid = (ch != ':' && CharacterClasses.isNameCharacter(ch));
        }

        return valid;
    }
    
    public XSNCName()
    {
    }
    
    public XSNCName(char[] string, int start, int length)
    {
        super(string, start, length);
    }

    public XSNCName(CharArrayReference reference)
    {
        super(reference);
    }

    protected XSNCName(XSNCName name, boolean copy)
    {
        super(name, copy);
    }

    public TypedValue copyValue(boolean copy)
    {
        return new XSNCName(this, copy);
    }
    
    public boolean validate(TypeContext context)
    {
        // m_isDirty is cleared before the check, whatever its outcome.
        m_isDirty = false;

        return validate(m_source, m_offset, m_length);
    }

    protected void initialize()
    {
        m_typeId = 37;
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
            case 36:
            case 39:
            case 40:
            case 43:
            case 46:
            case 48:
            case 50:
            case 57:
            case 58:
                // Text from these source types is attached as is and checked after the switch.
                attach(value);
                break;
            case 10:
                // A source of id 10 goes through castAnyURI().
                castAnyURI((XSAnyURI) value);
                break;
            case 11:
                // A source of id 11 goes through castAttach() with copy set to false.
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
                // Type 19 goes through inCanonicalForm() only when forceCanonization is false.
                // Otherwise the cast fails.
                if (!forceCanonization)
                    value.inCanonicalForm(this);
                else
                    illegalCast(value);
                break;
            case 21:
            case 29:
            case 30:
            case 37:
                // These sources go through castAttach() with copy set to false.
                castAttach((AbstractTypedValue) value, false);
                break;
            default:
                illegalCast(value);
        }
        
        // An empty result skips all checks. validate() runs only while m_isDirty is still set, and
        // validateExtended() runs in either case.
        if (!isEmpty())
        {
            if (m_isDirty && !validate())
                invalidCast(value);

            validateExtended();
        }
    }
}
