/*
 * Represents an integer from 0 to 255 on top of the unsigned short type, validating against
 * digit-string bounds and exposing its inclusive limits for range comparisons. Short attaches are
 * passed to the inherited attachInteger.
 */
package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.BigDecimal;
import com.drabenix.util.CharArrayReference;

public class XSUnsignedByte extends XSUnsignedShort
{
  public static final Comparable MAX_VALUE = new BigDecimal("255");
  public static final Comparable MIN_VALUE = new BigDecimal("0");

  /**
   * Digits of the upper bound, compared against the text in validate.
   */
  protected static final char[] MAX_UNSIGNED_BYTE = "255".toCharArray();

  public XSUnsignedByte()
  {
  }

  public XSUnsignedByte(char[] source, int offset, int length) {
    super(source, offset, length);
  }

  public XSUnsignedByte(CharArrayReference source) {
    super(source);
  }

  protected XSUnsignedByte(XSUnsignedByte value, boolean copy) {
    super(value, copy);
  }

  public TypedValue copyValue(boolean copy) {
    return new XSUnsignedByte(this, copy);
  }

  public Comparable getMinInclusiveValue()
  {
    return MIN_VALUE;
  }

  public Comparable getMaxInclusiveValue()
  {
    return MAX_VALUE;
  }

  public boolean validate(TypeContext context)
  {
    // Checks integer syntax first, then the range against the inherited ZERO and "255" as digit
    // bounds.
    return ((validateInteger()) && (validateIntegerRange(ZERO, MAX_UNSIGNED_BYTE)));
  }

  protected void initialize() {
    m_typeId = 51;
  }

  public final void attach(short value)
    throws TLException
  {
    // Uses the inherited attachInteger, which may throw TLException.
    attachInteger(value);
  }

  public final void attach(Short value)
    throws TLException
  {
    // A null boxed value makes this value empty.
    if (value == null) makeEmpty();
    else attach(value.shortValue());
  }

  public short getShortValue() {
    // Narrows the integer value to short; every value up to 255 fits.
    return (short)getIntegerValue();
  }
}
