/*
 * Holds a string value that must contain no line feed, carriage return or tab, and converts other
 * typed values into it. castFrom chooses how to take the source's text by its type id, and then
 * validates the result, before validateExtended runs on any non-empty value.
 */
package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;

public class XSNormalizedString extends XSString
{
  public XSNormalizedString()
  {
  }

  public XSNormalizedString(char[] source, int offset, int length) {
    super(source, offset, length);
  }

  public XSNormalizedString(CharArrayReference source) {
    super(source);
  }

  protected XSNormalizedString(XSNormalizedString value, boolean copy)
  {
    super(value, copy);
  }

  public TypedValue copyValue(boolean copy) {
    return new XSNormalizedString(this, copy);
  }

  /**
   * Scans every character and stops at the first line feed, carriage return or tab; zero-length
   * text has nothing to reject, so it is valid. The context is not consulted.
   */
  public boolean validate(TypeContext context)
  {
    // The dirty flag is cleared before scanning, whether or not the text turns out valid.
    m_isDirty = false;

    int end = m_offset + m_length;
    int index = m_offset;
    boolean valid = true;

    while (valid && index < end) {
      char c = m_source[index++];

      valid = (c != '\n') && (c != '\r') && (c != '\t');
    }

    return valid;
  }

  protected void initialize() {
    m_typeId = 43;
  }

  /**
   * Each group of type ids takes the source's text a different way: rendered in canonical form,
   * attached directly, taken over through castAttach, or converted as a URI. Ids not listed go to
   * illegalCast.
   */
  protected void castFrom(TypeContext context, TypedValue typedValue, boolean flag1, boolean nov2003)
    throws TLException
  {
    switch (typedValue.getTypeId()) {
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
      typedValue.inCanonicalForm(this);

      break;
    case 1:
    case 2:
    case 4:
    case 46:
    case 48:
    case 57:
    case 58:
      attach(typedValue);

      break;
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
    case 44:
    case 50:
      castAttach((AbstractTypedValue)typedValue, false);

      break;
    case 10:
      castAnyURI((XSAnyURI)typedValue);

      break;
    case 19:
      // When nov2003 is set, type 19 is refused instead of being rendered in canonical form.
      if (!nov2003) {
        typedValue.inCanonicalForm(this);
      }
      else {
        illegalCast(typedValue);
      }

      break;
    default:
      illegalCast(typedValue);
    }

    // An empty result skips validation. Otherwise text left dirty by the chosen branch must pass
    // validate, and a failure is reported through invalidCast before validateExtended runs.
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
