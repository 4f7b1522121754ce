package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;

public class XSNotation extends AbstractQualifiedType
{
  public XSNotation()
  {
  }

  public XSNotation(char[] source, int offset, int length) {
    super(source, offset, length);
  }

  public XSNotation(CharArrayReference source) {
    super(source);
  }

  public XSNotation(String prefixedName) {
    super(prefixedName);
  }

  protected XSNotation(XSNotation value, boolean copy) {
    super(value, copy);
  }

  public XSNotation(CharArrayReference namespaceURI, CharArrayReference localName)
  {
    super(null, localName);
    setNamespaceURI(namespaceURI);
  }

  public TypedValue copyValue(boolean copy) {
    return new XSNotation(this, copy);
  }

  /**
   * Same as castFrom(context, value) except nov2003 is true, which changes which source types are
   * accepted below.
   */
  public final void castFromNov2003(TypeContext context, TypedValue typedValue)
    throws TLException
  {
    castFrom(context, typedValue, false, true);
  }

  public final void castFrom(TypeContext context, TypedValue typedValue)
    throws TLException
  {
    castFrom(context, typedValue, false, false);
  }

  protected void initialize()
  {
    m_typeId = 44;
  }

  protected void castFrom(TypeContext context, TypedValue typedValue, boolean flag1, boolean nov2003) throws TLException
  {
    // Only a notation itself or, depending on nov2003, the listed string-like types may be cast to
    // a notation; every other type is refused.
    switch (typedValue.getTypeId()) {
    case 44:
      castAttach((XSNotation)typedValue, false);

      break;
    case 2:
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
    case 46:
    case 48:
    case 50:
    case 57:
    case 58:
      // With nov2003 clear these types are rendered in canonical form; with nov2003 set control
      // falls into the type 4 test, where nov2003 is true, so they are rendered in canonical form
      // there instead.
      if (!nov2003) {
        typedValue.inCanonicalForm(this);
        break;
      }
      // falls through to the xs:string handling below
    case 4:
      // Type 4 is accepted only when nov2003 is set; otherwise it falls through to the illegal
      // cast.
      if (nov2003) {
        typedValue.inCanonicalForm(this);
        break;
      }
    case 3:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
    case 10:
    case 11:
    case 12:
    case 13:
    case 14:
    case 15:
    case 16:
    case 17:
    case 18:
    case 19:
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
    default:
      illegalCast(typedValue);
    }

    if (!isEmpty()) {
      if (m_isDirty) {
        // Validation uses the supplied context, which qualified names may need to resolve
        // prefixes.
        if (!(validate(context))) {
          invalidCast(typedValue);
        }
      }

      validateExtended();
    }
  }
}
