/*
 * Represents a restricted XPath expression held as text. It inherits its parsing and validation
 * from the XPath type and converts other typed values into it by type id. After any cast,
 * non-empty text left dirty is validated, and validateExtended runs.
 */
package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;

public class XSRestrictedXPath extends XSXPath
{
  public XSRestrictedXPath()
  {
  }

  public XSRestrictedXPath(char[] source, int offset, int length) {
    super(source, offset, length);
  }

  public XSRestrictedXPath(CharArrayReference source) {
    super(source);
  }

  protected XSRestrictedXPath(XSRestrictedXPath value, boolean copy) {
    super(value, copy);
  }

  public TypedValue copyValue(boolean copy) {
    return new XSRestrictedXPath(this, copy);
  }

  protected void initialize() {
    // Type id 57, which castFrom below matches in order to take over another restricted XPath
    // through castAttach.
    m_typeId = 57;
  }

  /**
   * Unlike the other casts here, type 4 is attached directly, and type 19 is refused when nov2003
   * is set.
   */
  protected void castFrom(TypeContext context, TypedValue typedValue, boolean flag1, boolean nov2003)
    throws TLException
  {
    switch (typedValue.getTypeId()) {
    case 57:
      // A value of the same type is taken over through castAttach.
      castAttach((AbstractTypedValue)typedValue, false);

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
    case 58:
    case 4:
    case 48:
    case 50:
      // String-like and related sources, including type 4, are attached directly.
      attach(typedValue);

      break;
    case 10:
      // URI sources are converted through castAnyURI.
      castAnyURI((XSAnyURI)typedValue);

      break;
    case 11:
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
      // These sources write their canonical text into this value.
      typedValue.inCanonicalForm(this);

      break;
    case 19:
      if (!nov2003)
        typedValue.inCanonicalForm(this);
      else {
        illegalCast(typedValue);
      }
      break;
    default:
      illegalCast(typedValue);
    }

    // Non-empty dirty text must pass validate or invalidCast is reported; validateExtended runs
    // after that either way.
    if (!isEmpty()) {
      if (m_isDirty) {
        if (!validate()) {
          invalidCast(typedValue);
        }

      }

      validateExtended();
    }
  }
}
