package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.jni.NativeInteger;
import com.drabenix.util.nio.NativeBuffer;

/**
 * XSInt is a class used to model the data type known as
 * xs:int.  This is a 32 bit entity mapping directly to
 * a Java <code>int</code> 
 * This is a signed type.
 * Decimal values are truncated.
 * @see com.drabenix.xml.types.XSLong
 * @see com.drabenix.xml.types.XSInteger
 * */
public class XSInt extends XSLong
{
  /**
   * These bounds match Integer.MIN_VALUE and Integer.MAX_VALUE and are what getMinInclusiveValue
   * and getMaxInclusiveValue return.
   */
  public static final Comparable MAX_VALUE = new com.drabenix.util.BigDecimal( "2147483647" );
  public static final Comparable MIN_VALUE = new com.drabenix.util.BigDecimal( "-2147483648" );

  protected static final char[] MAX_INT = Integer.toString(Integer.MAX_VALUE).toCharArray();
  /**
   * The minus sign is stripped, so this holds only the magnitude digits "2147483648"; range checks
   * compare digit strings without the sign.
   */
  protected static final char[] MIN_INT = Integer.toString(Integer.MIN_VALUE).substring(1).toCharArray();

  /**
   * Creates a new empty <code>XSInt</code>.
   * */
  public XSInt()
  {
  }

  /**
   * Creates a new non-empty <code>XSInt</code>.
   * <p>
   * @param value the <code>int</code> to be used as the initial value.
   * */
  public XSInt(int value)
  {
    attach( value );
  }

  /**
   * Creates a non-empty <code>XSInt</code>.
   * <p>
   * @param chars the <code>char[]</code> to be used as the internal array.
   * @param offset the index of the first <code>char</code> in the internal array.
   * @param length the number of <code>char</code>'s starting with <code>offset</code>.
   * */
  public XSInt(char[] chars, int offset, int length)
  {
    super(chars, offset, length);
  }

  /**
   * Creates a non-empty <code>XSInt</code>.
   * <p>
   * @param arrayReference the <code>CharArrayReference</code> to be used as the internal array.
   * */
  public XSInt(CharArrayReference arrayReference)
  {
    super(arrayReference);
  }

  /**
   * Copy constructor interface used internally only.
   * */
  protected XSInt(XSInt xsInt,boolean copy)
  {
    super(xsInt, copy);
  }

  public byte[] toNativeBytes()
  {
    return new NativeInteger(getIntegerValue()).getCanonicalForm();
  }

  public void writeNativeFormat(NativeBuffer buffer)
  {
    buffer.appendInt(getIntegerValue());
  }

  /**
   * Returns a new <code>XSInt</code> that's either an exact copy
   * of <code>this</code> or a reference to <code>this</code>.
   * <p>
   * @param copy specifies whether <code>copyValue()</code> returns a copy
   * (<code>copy == true</code>) or a shared instance (<code>copy == false</code>).
   * @return a new <code>XSInt</code> that's either an exact copy
   * of <code>this</code> or a reference to <code>this</code>.
   * */
  public TypedValue copyValue(boolean copy)
  {
    return new XSInt(this, copy);
  }
  
  public void attachLong (long l) throws TLException    
  {
    // Rejects values outside the 32-bit range before storing them, so an XSInt never holds digits
    // beyond an int.
    if(l < Integer.MIN_VALUE || l > Integer.MAX_VALUE)
      throw TypeException.invalidCast(Long.toString(l), com.drabenix.util.xml.DataTypes.NAMES[m_typeId].toString());

    super.attachLong(l);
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
   * Attaches specified <code>int</code> to this XSInt.
   * Converts <code>int</code> to XSInt format.
   * Use <code>makeEmpty()</code> to empty XSInt.
   * @param number <code>int</code> to attach to this XSInt.
   * */
  public final void attach(int number)
  {
  try
  {
    // Goes straight to the superclass and skips the range check above, because any int is already
    // within range.
    super.attachLong(number);
  }
  catch(TLException e)
  {
    assert false : "XSInt::attach(): DynamicTypeException should never be thrown here.";
  }
  }

  /**
   * Attaches specified <code>Integer</code> to this XSInt.
   * Converts <code>Integer</code> to XSInt format.
   * Use <code>makeEmpty()</code> to empty XSInt.
   * @param number <code>Integer</code> to attach to this XSInt.
   * */
  public final void attach( Integer number )
  {
    if ( number == null )
    {
      // A null Integer empties the value rather than throwing.
      this.makeEmpty();
    }
    else
    {
      attach( number.intValue() );
    }
  }
  /**
   * Checks if this XSInt is valid.
   * Note: This method should only be called on non-empty XSInt objects.
   * @return <code>true</code> if the XSInt is valid.
   * */
  public boolean validate(TypeContext typeContext)
  {
    // The syntax check must run first, because it fills m_offsets, which the range check then
    // reads.
    return(validateInteger() && validateIntegerRange(MIN_INT, MAX_INT));
  }

  protected void initialize()
  {
    m_typeId = 32;
  }

  protected int getMaxValueLength()
  {
    // Ten digits, which is the length of the largest int magnitude.
    return MAX_INT.length;
  }

}
