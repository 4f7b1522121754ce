/*
 * Represents a token: a normalized string that is also non-empty, has no leading or trailing space
 * and never contains two spaces in a row. Only validation differs from the inherited normalized
 * string.
 */
package com.drabenix.xml.types;

import com.drabenix.util.CharArrayReference;

public class XSToken extends XSNormalizedString
{
  public XSToken()
  {
  }

  public XSToken(char[] source, int offset, int length) {
    super(source, offset, length);
  }

  public XSToken(CharArrayReference source) {
    super(source);
  }

  protected XSToken(XSToken value, boolean copy) {
    super(value, copy);
  }

  public TypedValue copyValue(boolean copy) {
    return new XSToken(this, copy);
  }

  protected void initialize() {
    m_typeId = 50;
  }

  public boolean validate(TypeContext context)
  {
    // The dirty flag is cleared before checking, whatever the outcome.
    m_isDirty = false;

    int end = m_offset + m_length;
    // Zero-length text is invalid here. Text starting or ending with a space fails before the
    // scan, so "a b" can pass but " a" cannot.
    boolean valid = (m_length > 0) && (m_source[m_offset] != ' ') && 
      (m_source[(end - 1)] != ' ');
    int index = m_offset;

    while (valid && (index < end)) {
      char c = m_source[index++];

      // Reading m_source[index] after a space stays in bounds, because the last character is never
      // a space.
      valid = (c != '\n') && (c != '\r') && (c != '\t') && ((c != ' ') || 
        (m_source[index] != ' '));
    }

    return valid;
  }
}
