/*
 * Represents an integer from 0 to 4294967295 on top of the unsigned long type, with text validated
 * against digit-string bounds. Native output goes through the int encoders, and long attaches use
 * attachLong.
 */
package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.BigDecimal;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.jni.NativeInteger;
import com.drabenix.util.nio.NativeBuffer;

public class XSUnsignedInt extends XSUnsignedLong
{
  public static final Comparable MAX_VALUE = new BigDecimal("4294967295");
  public static final Comparable MIN_VALUE = new BigDecimal("0");

  /**
   * Digits of the upper bound, compared against the text in validate.
   */
  protected static final char[] MAX_UNSIGNED_INT = "4294967295".toCharArray();

  public XSUnsignedInt()
  {
  }

  public XSUnsignedInt(char[] source, int offset, int length) {
    super(source, offset, length);
  }

  public XSUnsignedInt(CharArrayReference source) {
    super(source);
  }

  protected XSUnsignedInt(XSUnsignedInt value, boolean copy) {
    super(value, copy);
  }

  public byte[] toNativeBytes()
  {
    // Encodes getIntegerValue through NativeInteger in its canonical byte form.
    return new NativeInteger(getIntegerValue()).getCanonicalForm();
  }

  public void writeNativeFormat(NativeBuffer nativeBuffer)
  {
    nativeBuffer.appendInt(getIntegerValue());
  }

  public Comparable getMinInclusiveValue()
  {
    return MIN_VALUE;
  }

  public Comparable getMaxInclusiveValue()
  {
    return MAX_VALUE;
  }

  public TypedValue copyValue(boolean copy)
  {
    return new XSUnsignedInt(this, copy);
  }

  public boolean validate(TypeContext context)
  {
    // Checks integer syntax first, then the range against ZERO and "4294967295" as digit bounds.
    return ((validateInteger()) && (validateIntegerRange(ZERO, MAX_UNSIGNED_INT)));
  }

  protected void initialize()
  {
    m_typeId = 52;
  }

  public final void attach(long value)
    throws TLException
  {
    attachLong(value);
  }

  public final void attach(Long value)
    throws TLException
  {
    // A null boxed value makes this value empty.
    if (value == null) makeEmpty();
    else attach(value.longValue());
  }
}
