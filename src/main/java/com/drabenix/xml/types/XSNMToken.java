/*
 * Checks and casts name tokens: non-empty strings made only of name characters, with no separate
 * rule for the first character. The static validate() works on a char-array range, so XSNMTokens
 * can reuse it for each list item. The instance validate() applies it to this value's own text.
 * castFrom() sorts source type ids into text attach, castAttach or inCanonicalForm() handling,
 * then validates the result if it is still dirty and runs validateExtended().
 */
package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;

public class XSNMToken extends XSToken
{
    protected static boolean validate(char[] string, int start, int length)
    {
        int idx = start;
        int end = start + length;
        boolean valid = true;
        
        // an empty token is not valid
        if (idx == end)
            valid = false;
            
        while (valid && idx < end)
        {
            char ch = string[idx++];
            // Any character that isNameCharacter rejects ends the scan. The first character gets
            // no stricter test than the rest.
            valid = CharacterClasses.isNameCharacter(ch);
        }

        return valid;
    }

    public XSNMToken()
    {
    }
    
    public XSNMToken(char[] source, int offset, int length)
    {
        super(source, offset, length);
    }

    public XSNMToken(CharArrayReference reference)
    {
        super(reference);
    }

    protected XSNMToken(XSNMToken value, boolean copy)
    {
        super(value, copy);
    }

    public TypedValue copyValue(boolean copy)
    {
        return new XSNMToken(this, copy);
    }
    
    public final boolean validate(TypeContext context)
    {
        // m_isDirty is cleared before the check, whatever its outcome.
        m_isDirty = false;
        
        return validate(m_source, m_offset, m_length);
    }

    protected void initialize()
    {
        m_typeId = 39;
    }

    protected void castFrom(TypeContext context, TypedValue value,
                            boolean strictFacetValidationOnTheFly,
                            boolean forceCanonization)
        throws TLException
    {
        // Compared with XSName and XSNCName, ids 21, 29, 30 and 37 are attached as text here and
        // checked afterwards, while only 39 and 46 go through castAttach().
        switch (value.getTypeId())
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
            case 43:
            case 48:
            case 50:
            case 57:
            case 58:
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
                value.inCanonicalForm(this);
                break;
            case 19:
                // Type 19 is handled through inCanonicalForm() unless forceCanonization is set, in
                // which case the cast is illegal.
                if (!forceCanonization)
                    value.inCanonicalForm(this);
                else
                    illegalCast(value);
                break;
            // A source of this same type id goes through castAttach(); id 46 below takes the same
            // path.
            case 39:
                castAttach((AbstractTypedValue) value, false);
                break;
            case 46:
                castAttach((AbstractTypedValue) value, false);
                break;
            default:
                illegalCast(value);
        }

        // An empty result skips validation. A non-empty one is checked only if still dirty, and
        // then by validateExtended().
        if (!isEmpty())
        {
            if (m_isDirty && !validate())
                invalidCast(value);

            validateExtended();
        }
    }
}
