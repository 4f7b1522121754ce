/*
 * Narrows the inherited short handling to the signed byte range -128 to 127. Text is checked with
 * the inherited integer routines against the byte bounds, and numeric attaches are range-checked
 * here before being passed up to the short implementation. Reads go through the inherited integer
 * value and are narrowed to byte.
 */
package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.BigDecimal;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.DataTypes;

public class XSByte extends XSShort
{
  public static final Comparable MIN_VALUE = new BigDecimal("-128");
  public static final Comparable MAX_VALUE = new BigDecimal("127");

  /**
   * Digits only: MAX_BYTE is 127 and MIN_BYTE drops the minus sign, leaving 128, and these are
   * what validateIntegerRange() receives.
   */
  protected static final char[] MAX_BYTE = Byte.toString(Byte.MAX_VALUE).toCharArray();
  protected static final char[] MIN_BYTE = Byte.toString(Byte.MIN_VALUE).substring(1).toCharArray();

  public XSByte()
  {
    super();
  }

  public XSByte(byte value)
  {
    super();
    attach(value);
  }

  public XSByte(char[] sequence, int start, int length)
  {
    super(sequence, start, length);
  }

  public XSByte(CharArrayReference seq)
  {
    super(seq);
  }

  protected XSByte(String value)
  {
    super(value.toCharArray(), 0, value.length());
  }

  protected XSByte(XSByte value, boolean copy)
  {
    super(value, copy);
  }

  public boolean validate(TypeContext typeContext)
  {
    return validateInteger() && validateIntegerRange(MIN_BYTE, MAX_BYTE);
  }
  
  public Comparable getMinInclusiveValue()
  {
    return MIN_VALUE;
  }
  
  public Comparable getMaxInclusiveValue()
  {
    return MAX_VALUE;
  }
  
  /**
   * 13 is one of the ids that XSBoolean.castFrom() treats as numeric.
   */
  protected void initialize()
  {
    m_typeId = 13;
  }

  /**
   * Rejects values outside -128 to 127, such as 200 or -129, before the short handling runs, and
   * the error names the type through DataTypes.NAMES.
   */
  public void attachInteger(int value) throws TLException
  {
    if (value < Byte.MIN_VALUE || value > Byte.MAX_VALUE)
    {
      throw TypeException.invalidCast(Integer.toString(value), DataTypes.NAMES[m_typeId].toString());
    }
    
    super.attachInteger(value);
  }
  
  public void attachLong(long value) throws TLException
  {
    if (value < Byte.MIN_VALUE || value > Byte.MAX_VALUE)
    {
      throw TypeException.invalidCast(Long.toString(value), DataTypes.NAMES[m_typeId].toString());
    }
    
    super.attachLong(value);
  }

  /**
   * Every byte is in range, so attachInteger() cannot throw here.
   */
  public final void attach(byte value)
  {
    try
    {
      attachInteger(value);
    }
    catch (TLException e)
    {
      assert false : "XSByte::attach(): DynamicTypeException should never be thrown here.";
    }
  }

  public final void attach(Byte value)
  {
    if (value == null)
      makeEmpty();
    else
      attach(value.byteValue());
  }
  
  public byte getByte()
  {
    return (byte) getIntegerValue();
  }
  
  public TypedValue copyValue(boolean copy)
  {
    return new XSByte(this, copy);
  }

  /**
   * Three characters, the digit count of both bounds.
   */
  protected int getMaxValueLength()
  {
    return MAX_BYTE.length;
  }
}
