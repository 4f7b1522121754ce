package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;

/**
 * XSIdRef is a class used to model the data type known as
 * xs:IDREF.  The IDREF type is described in Schemas
 * as: specifies that the field can be used as an XML IDREF, used with
 * the ID/IDREF mechanism.
 * <p>
 * A valid string must match the <code>NCname</code> production.
 * <p>
 * <code>xs:IDREF</code> is derived from <code>xs:NCName</code>
 * using the technique described in section 2.1.3 of the <i><a href='http://www.w3.org/TR/xmlschema-2/#xmlschema-2'>XML
 * Schemas Part 2: Data Types</a></i> recommendation.
 * @see com.drabenix.xml.types.XSNCName
 * @see com.drabenix.xml.types.XSString
 * */
public class XSIdRef extends XSNCName
{
  /**
   * Creates a new empty <code>XSIdRef</code>.
   * */
  public XSIdRef()
  {
  }

  /**
   * Creates a non-empty <code>XSIdRef</code>.
   * <p>
   * @param chars the <code>char[]</code> to be used as the internal array.
   * @param offset the index of the first <code>char</code> in the internal array.
   * @param length the number of <code>char</code>'s starting with <code>offset</code>.
   * */
  public XSIdRef(char[] chars, int offset, int length)
  {
    super(chars, offset, length);
  }

  /**
   * Creates a non-empty <code>XSIdRef</code>.
   * <p>
   * @param arrayReference the <code>CharArrayReference</code> to be used as the internal array.
   * */
  public XSIdRef(CharArrayReference arrayReference)
  {
    super(arrayReference);
  }

  /**
   * Copy constructor interface used internally only.
   * */
  protected XSIdRef(XSIdRef xsIdRef,boolean copy)
  {
    super(xsIdRef,copy);
  }

  /**
   * Returns a new <code>XSIdRef</code> that's either an exact copy
   * of <code>this</code> or a reference to <code>this</code>.
   * <p>
   * @param copy specifies whether <code>copyValue()</code> returns a copy
   * (<code>copy == true</code>) or a shared instance (<code>copy == false</code>).
   * @return a new <code>XSIdRef</code> that's either an exact copy
   * of <code>this</code> or a reference to <code>this</code>.
   * */
  public TypedValue copyValue(boolean copy)
  {
    return new XSIdRef(this,copy);
  }

  protected void initialize()
  {
    // Type id 30 is also the item type that XSIdRefs reports.
    m_typeId = 30;
  }

  protected void castFrom(TypeContext typeContext,TypedValue typedValue,boolean atomize,boolean nov2003) throws TLException
  {
    // The case lists match XSId except that type ids 29 and 30 swap roles: 30 (this type) is cast
    // through castAttach and 29 is attached directly.
    switch(typedValue.getTypeId())
    {
      case 1:
      case 2:
      case 4:
      case 20:
      case 21:
      case 29:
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
      case 30:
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
    // An empty result skips validation entirely, and only dirty text is re-validated.
    if(!isEmpty())
    {
      if(m_isDirty && !validate())
        invalidCast(typedValue);

      validateExtended();
    }
  }
}
