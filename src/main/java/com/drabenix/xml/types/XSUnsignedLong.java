/*
 * Represents an integer from 0 to 18446744073709551615 on top of the non-negative integer type.
 * Text is validated against digit-string bounds, and native output writes the value as a 64-bit
 * long.
 */
package com.drabenix.xml.types;

import com.drabenix.util.BigDecimal;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.jni.NativeLong;
import com.drabenix.util.nio.NativeBuffer;

public class XSUnsignedLong extends XSNonNegativeInteger
{
  /**
   * The largest value with 64 unsigned bits, 2^64 - 1.
   */
  public static final Comparable MAX_VALUE = new BigDecimal("18446744073709551615");
  public static final Comparable MIN_VALUE = new BigDecimal("0");

  /**
   * Digits of the upper bound, compared against the text in validate.
   */
  protected static final char[] MAX_UNSIGNED_LONG = "18446744073709551615".toCharArray();

  public XSUnsignedLong()
  {
  }

  public XSUnsignedLong(char[] source, int offset, int length) {
    super(source, offset, length);
  }

  public XSUnsignedLong(CharArrayReference source) {
    super(source);
  }

  protected XSUnsignedLong(XSUnsignedLong value, boolean copy) {
    super(value, copy);
  }

  public byte[] toNativeBytes()
  {
    // Values above 9223372036854775807 keep their low 64 bits, which read back as unsigned.
    return new NativeLong(getInteger().longValue()).getCanonicalForm();
  }

  public void writeNativeFormat(NativeBuffer nativeBuffer)
  {
    // Appends the same 64-bit long conversion that toNativeBytes uses.
    nativeBuffer.appendLong(getInteger().longValue());
  }

  public Comparable getMinInclusiveValue() {
    return MIN_VALUE;
  }

  public Comparable getMaxInclusiveValue() {
    return MAX_VALUE;
  }

  public TypedValue copyValue(boolean copy) {
    return new XSUnsignedLong(this, copy);
  }

  public boolean validate(TypeContext context)
  {
    // Checks integer syntax first, then the range against ZERO and the twenty-digit upper bound.
    return ((validateInteger()) && (validateIntegerRange(ZERO, MAX_UNSIGNED_LONG)));
  }

  protected void initialize()
  {
    m_typeId = 53;
  }
}
