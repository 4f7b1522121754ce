/*
 * Represents a 16-bit signed integer on top of the int type. Numeric attaches funnel through
 * attachLong, which enforces the short range before storing. Text validation checks integer syntax
 * against digit-string bounds, and the value can be written out as native short bytes.
 */
package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.BigDecimal;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.jni.NativeShort;
import com.drabenix.util.nio.NativeBuffer;
import com.drabenix.util.xml.DataTypes;

public class XSShort extends XSInt
{
  public static final Comparable MAX_VALUE = new BigDecimal("32767");
  public static final Comparable MIN_VALUE = new BigDecimal("-32768");

  /**
   * Digits of the largest short, "32767", used as the textual upper bound in validate and as the
   * maximum digit count in getMaxValueLength.
   */
  protected static final char[] MAX_SHORT = Short.toString(Short.MAX_VALUE).toCharArray();
  /**
   * Digits of the smallest short with its minus sign removed, "32768", used as the bound on the
   * negative side.
   */
  protected static final char[] MIN_SHORT = Short.toString(Short.MIN_VALUE).substring(1).toCharArray();

  public XSShort()
  {
  }

  public XSShort(short value)
  {
    attach(value);
  }

  public XSShort(char[] source, int offset, int length) {
    super(source, offset, length);
  }

  public XSShort(CharArrayReference source) {
    super(source);
  }

  protected XSShort(XSShort value, boolean copy) {
    super(value, copy);
  }

  public TypedValue copyValue(boolean copy) {
    return new XSShort(this, copy);
  }

  public byte[] toNativeBytes()
  {
    // The short value is encoded through NativeShort in its canonical byte form.
    return new NativeShort(getShortValue()).getCanonicalForm();
  }

  public void writeNativeFormat(NativeBuffer nativeBuffer)
  {
    nativeBuffer.appendShort(getShortValue());
  }

  public Comparable getMinInclusiveValue()
  {
    return MIN_VALUE;
  }

  public Comparable getMaxInclusiveValue()
  {
    return MAX_VALUE;
  }

  public void attachInteger(int value)
    throws TLException
  {
    // Widening to long sends int attaches through the same range check as long attaches.
    attachLong(value);
  }

  public void attachLong(long value)
    throws TLException
  {
    // Values outside -32768..32767 are rejected: 40000 throws an invalid-cast error naming "40000"
    // and this type's name.
    if ((value >= Short.MIN_VALUE) && (value <= Short.MAX_VALUE)) {
      super.attachLong(value);
    }
    else throw TypeException.invalidCast(Long.toString(value), 
        DataTypes.NAMES[m_typeId].toString());
  }

  public final void attach(short value)
  {
    try
    {
      // A short is always within the range attachLong accepts, so the exception cannot occur; the
      // assert records that.
      attachInteger(value);
    }
    catch (TLException dynamicTypeException)
    {
      assert (false) : "XSShort::attach(): DynamicTypeException should never be thrown here.";
    }
  }

  public final void attach(Short value)
  {
    // A null boxed value makes this value empty rather than failing.
    if (value == null) makeEmpty();
    else attach(value.shortValue());
  }

  public boolean validate(TypeContext context)
  {
    // Integer syntax is checked first, then the digits are compared against the bounds above.
    return ((validateInteger()) && (validateIntegerRange(MIN_SHORT, MAX_SHORT)));
  }

  protected void initialize()
  {
    m_typeId = 47;
  }

  public short getShortValue() {
    // Narrows the inherited integer value to short, which is lossless once the value lies in
    // range.
    return (short)getIntegerValue();
  }

  protected int getMaxValueLength()
  {
    // Five, the length of "32767".
    return MAX_SHORT.length;
  }
}
