/*
 * Represents a plain string value: it compares text by character code, reports its effective
 * boolean value, and converts other typed values into it. castFrom picks a conversion by the
 * source's type id, and numeric sources go through canonical or numeric rendering. The result is
 * accepted without a validate call before validateExtended runs.
 */
package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;

public class XSString extends XSAnyAtomicType
{
  public XSString()
  {
  }

  public XSString(char[] source, int offset, int length) {
    super(source, offset, length);
  }

  public XSString(CharArrayReference source) {
    super(source);
  }

  protected XSString(XSString value, boolean copy) {
    super(value, copy);
  }

  /**
   * The String's characters are copied into a new array and attached whole.
   */
  public XSString(String value) {
    char[] chars = value.toCharArray();

    attach(chars, 0, chars.length);
  }

  public TypedValue copyValue(boolean copy) {
    return new XSString(this, copy);
  }

  protected void initialize() {
    m_typeId = 48;
  }

  /**
   * Text taken over from another value was validated, if at all, as that value's type, so it is
   * left to be validated as this one's.
   */
  protected void castAttach(AbstractTypedValue source, boolean copy) {
    super.castAttach(source, copy);
    m_isDirty = true;
  }

  /**
   * Compares character codes in order; the first difference decides the result. When one text is a
   * prefix of the other, the shorter one sorts first: "ab" against "abc" matches two characters,
   * and then 2 < 3 gives -1, while "b" against "abc" gives 1 because 'b' > 'a'.
   */
  public int compare(TypedValue typedValue)
  {
    assert (typedValue != null) : "XSString::compare(): typedValue is null.";
    int index = m_offset;
    int end = index + m_length;
    int otherIndex = typedValue.getOffset();
    int otherLength = typedValue.getLength();
    int otherEnd = otherIndex + otherLength;

    char[] charArray = typedValue.getArray();

    while ((index < end) && (otherIndex < otherEnd)) {
      char character = m_source[index++];
      char otherCharacter = charArray[otherIndex++];

      if (character < otherCharacter) return -1;
      if (character > otherCharacter) return 1;

    }

    if (m_length < otherLength) return -1;
    if (m_length > otherLength) return 1;

    return 0;
  }

  /**
   * Writes this text into the target. Passing this value itself does nothing.
   */
  public void inCanonicalForm(TypedValue typedValue)
  {
    if (this != typedValue)
      typedValue.attach(this);
  }

  public final void castFromNov2003(TypeContext context, TypedValue typedValue)
    throws TLException
  {
    castFrom(context, typedValue, false, true);
  }

  public final void castFrom(TypeContext context, TypedValue typedValue) throws TLException {
    castFrom(context, typedValue, false, false);
  }

  public final boolean effectiveBooleanValue()
  {
    // False for an empty value and for zero-length text; true otherwise.
    return ((!isEmpty()) && (m_length != 0));
  }

  /**
   * Decimals render through inCanonicalForm with false, doubles and floats through attachNumeric,
   * URIs through castAnyURI, and string-like ids are taken over through castAttach. Ids not listed
   * go to illegalCast.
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
    case 17:
      XSDecimal xsDecimal = (XSDecimal)typedValue;

      xsDecimal.inCanonicalForm(this, false);

      break;
    case 18:
      // An empty double source leaves this value empty instead of reading its number.
      if (typedValue.isEmpty())
        makeEmpty();
      else {
        attachNumeric((XSNumeric)typedValue, ((XSDouble)typedValue).getDoubleValue());
      }
      break;
    case 22:
      // An empty float source leaves this value empty in the same way.
      if (typedValue.isEmpty())
        makeEmpty();
      else {
        attachNumeric((XSNumeric)typedValue, ((XSFloat)typedValue).getFloatValue());
      }
      break;
    case 10:
      castAnyURI((XSAnyURI)typedValue);

      break;
    case 19:
      // With nov2003 set, type 19 is attached as is instead of being rendered in canonical form.
      if (!nov2003) {
        typedValue.inCanonicalForm(this);
        break;
      }
      // falls through to attach the value as is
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
    case 44:
    case 48:
    case 50:
    case 1:
    case 4:
    case 57:
    case 58:
      castAttach((AbstractTypedValue)typedValue, false);

      break;
    case 3:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
    default:
      illegalCast(typedValue);
    }

    if (!isEmpty()) {
      // Clears the dirty flag that castAttach set, so the text is accepted here without a validate
      // call.
      m_isDirty = false;

      validateExtended();
    }
  }
}
