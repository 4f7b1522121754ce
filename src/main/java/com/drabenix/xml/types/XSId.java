package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;

/**
 * XSId is a class used to model the data type known as
 * xs:ID.  The ID type is described in Schemas
 * as: specifies that the field can be used as an XML ID, used with the
 * ID/IDREF mechanism.
 * <p>
 * A valid string must match the <code>NCname</code> production.
 * <p>
 * <code>xs:ID</code> is derived from <code>xs:NCName</code>
 * using the technique described in section 2.1.3 of the <i><a href='http://www.w3.org/TR/xmlschema-2/#xmlschema-2'>XML
 * Schemas Part 2: Data Types</a></i> recommendation.
 * @see com.drabenix.xml.types.XSNCName
 * @see com.drabenix.xml.types.XSString
 * */
public class XSId extends XSNCName
{
  /**
   * Creates a new empty <code>XSId</code>.
   * */
  public XSId()
  {
  }

  /**
   * Creates a non-empty <code>XSId</code>.
   * <p>
   * @param chars the <code>char[]</code> to be used as the internal array.
   * @param offset the index of the first <code>char</code> in the internal array.
   * @param length the number of <code>char</code>'s starting with <code>offset</code>.
   * */
  public XSId(char[] chars, int offset, int length)
  {
    super(chars, offset, length);
  }

  /**
   * Creates a non-empty <code>XSId</code>.
   * <p>
   * @param arrayReference the <code>CharArrayReference</code> to be used as the internal array.
   * */
  public XSId(CharArrayReference arrayReference)
  {
    super(arrayReference);
  }

  /**
   * Copy constructor interface used internally only.
   * */
  protected XSId(XSId xsId,boolean copy)
  {
    super(xsId,copy);
  }

  /**
   * Returns a new <code>XSId</code> that's either an exact copy
   * of <code>this</code> or a reference to <code>this</code>.
   * <p>
   * @param copy specifies whether <code>copyValue()</code> returns a copy
   * (<code>copy == true</code>) or a shared instance (<code>copy == false</code>).
   * @return a new <code>XSId</code> that's either an exact copy
   * of <code>this</code> or a reference to <code>this</code>.
   * */
  public TypedValue copyValue(boolean copy)
  {
    // With copy false the new object shares this value's storage instead of copying it, so
    // changes through one can show through the other.
    return new XSId(this,copy);
  }

  protected void initialize()
  {
    // This type id is also listed among this class's own cast cases, so casting from another xs:ID
    // goes through castAttach rather than the generic attach.
    m_typeId = 29;
  }

  protected void castFrom(TypeContext typeContext,TypedValue typedValue,boolean atomize,boolean nov2003) throws TLException
  {
    // Source type ids fall into four groups: values attached as they are, values attached through
    // castAttach, values rendered into this object by their own canonical form, and everything
    // else, which is rejected.
    switch(typedValue.getTypeId())
    {
      case 1:
      case 2:
      case 4:
      case 20:
      case 21:
      case 30:
      case 31:
      case 34:
      case 36:
      case 37:
      case 39:
      case 40:
      case 43:
      case 44:
      case 48:
      case 50:
      case 57:
      case 58:
        attach(typedValue);
        break;
      case 10:
        castAnyURI((XSAnyURI)typedValue);
        break;
      case 11:
        castAttach((XSBase64Binary)typedValue,false);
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
        // The source writes its canonical text straight into this object; validation against the
        // NCName rules happens after the switch.
        typedValue.inCanonicalForm(this);
        break;
      case 29:
      case 46:
        castAttach((AbstractTypedValue)typedValue,false);
        break;
      case 19:
        // Only castable when not requested in canonical form.
        if(!nov2003)
        {
          typedValue.inCanonicalForm(this);
          break;
        }
      // Reached directly for unlisted type ids, and by fall-through from case 19 when a canonical
      // form was requested.
      default:
        illegalCast(typedValue);
        break;
    }
    // An empty result skips validation entirely, so an empty source never raises invalidCast here.
    if(!isEmpty())
    {
      // Only dirty text is re-validated; a value that is already marked clean is trusted as it
      // stands.
      if(m_isDirty && !validate())
        invalidCast(typedValue);

      validateExtended();
    }
  }

}
