/*
 * Represents a qualified name and converts other typed values into it. castFrom either takes over
 * another QName together with its namespace or attaches the raw characters of string-like sources,
 * then validates against the given context. A flag decides whether type 4 sources are accepted.
 */
package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;

public class XSQName extends AbstractQualifiedType
{
  public XSQName()
  {
  }

  public XSQName(char[] source, int offset, int length) {
    super(source, offset, length);
  }

  public XSQName(CharArrayReference source) {
    super(source);
  }

  public XSQName(String prefixedName) {
    super(prefixedName);
  }

  protected XSQName(XSQName value, boolean copy) {
    super(value, copy);
  }

  /**
   * The superclass gets a null namespace, and the namespace is set afterwards through
   * setNamespaceURI.
   */
  public XSQName(CharArrayReference namespaceURI, CharArrayReference localName)
  {
    super(null, localName);
    setNamespaceURI(namespaceURI);
  }

  public TypedValue copyValue(boolean copy) {
    return new XSQName(this, copy);
  }

  /**
   * Uses flag false, so a type 4 source is refused.
   */
  public void castFrom(TypeContext context, TypedValue typedValue)
    throws TLException
  {
    castFrom(context, typedValue, false);
  }

  /**
   * When flag is true, type 4 sources are accepted along with the string-like ids that follow.
   */
  public void castFrom(TypeContext context, TypedValue typedValue, boolean flag)
    throws TLException
  {
    switch (typedValue.getTypeId())
    {
    case 46:
      // The source's namespace is read before castAttach, then set on this value through
      // copy(true), or as null when the source has none.
      XSQName xsQName = (XSQName)typedValue;

      CharArrayReference charArrayReference = xsQName.getNamespaceURI();

      castAttach(xsQName, false);
      setNamespaceURI(charArrayReference != null ? 
        charArrayReference.copy(true) : null);

      break;
    case 4:
      // With flag clear, illegalCast is called for type 4 before control reaches the attach below.
      if (!flag) {
        illegalCast(typedValue);
      }
      // falls through to attach the lexical form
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
    case 1:
    case 48:
    case 50:
    case 57:
    case 58:
      // Only the source's characters, offset and length are attached; no namespace is set on this
      // branch.
      attach(typedValue.getArray(), typedValue.getOffset(), typedValue.getLength());

      break;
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
    case 44:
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

    // An empty result skips these checks. Otherwise dirty text must pass validate with the given
    // context, or invalidCast is reported, and then validateExtended runs.
    if (!isEmpty()) {
      if (m_isDirty) {
        if (!(validate(context))) {
          invalidCast(typedValue);
        }

      }

      validateExtended();
    }
  }

  protected void initialize()
  {
    m_typeId = 46;
  }
}
