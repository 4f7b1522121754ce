package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.UnsyncStringBuffer;

import java.math.BigInteger;

/**
 * XSInteger is a class used to model the data type known as
 * xs:integer.  This is an arbitrary precision integer, i.e.,
 * the size is limited only by memory.
 * Decimal values are truncated.
 * @see com.drabenix.xml.types.XSLong
 * @see com.drabenix.xml.types.XSInt
 * */
public class XSInteger extends XSDecimal
{
  private static final CharArrayReference TRUE = new CharString("1");
  private static final CharArrayReference FALSE = new CharString("0");

  /**
   * Compares unsigned digit strings: a longer string is larger; at equal length, digits are
   * compared left to right. For example, "2147483648" against "2147483647" returns 1. The method
   * assumes there are no leading zeros.
   */
  static int compareIntegers(char[] array, int offset, int length, char[] limit)
  {
    int result = 0;

    if(length > limit.length)
    {
      result = 1;
    }
    else if(length < limit.length)
    {
      result = -1;
    }
    else
    {
      for(int i = 0;i < length;i++)
      {
        if(array[offset+i] > limit[i])
        {
          result = 1;
          break;
        }

        if(array[offset+i] < limit[i])
        {
          result = -1;
          break;
        }
      }
    }

    return result;
  }

  /**
   * Creates a new empty <code>XSInteger</code>.
   * */
  public XSInteger()
  {
  }

  /**
   * Creates a non-empty <code>XSInteger</code>.
   * <p>
   * @param chars the <code>char[]</code> to be used as the internal array.
   * @param offset the index of the first <code>char</code> in the internal array.
   * @param length the number of <code>char</code>'s starting with <code>offset</code>.
   * */
  public XSInteger(char[] chars, int offset, int length)
  {
    super(chars, offset, length);
  }

  /**
   * Creates a non-empty <code>XSInteger</code>.
   * <p>
   * @param arrayReference the <code>CharArrayReference</code> to be used as the internal array.
   * */
  public XSInteger(CharArrayReference arrayReference)
  {
    super(arrayReference);
  }

  /**
   * Creates a non-empty <code>XSInteger</code> from a String.
   * <p>
   * @param string the String to be used as the value.
   * */
  public XSInteger(String string)
  {
    super(string);
  }

  /**
   * Copy constructor interface used internally only.
   * */
  protected XSInteger(XSInteger xsInteger,boolean copy)
  {
    super(xsInteger,copy);
  }

  /**
   * Creates a non-empty <code>XSInteger</code>.
   * <p>
   * @param number the <code>int</code> to be used as the value of this <code>XSInteger</code>.
   * */
  public XSInteger(int number) throws TLException
  {
    attachInteger(number);
  }

  /**
   * Compares this typedValue to the one passed in.
   * Note: This method should only be called on non-empty XSNumeric typedValue.
   * @param typedValue the other typedValue object to compare to
   * @return <CODE>int</CODE> which is less than, equal to, or greater than zero
   * if this typedValue is less than, equal to, or greater than the other typedValue.
   * */
  public int compare(TypedValue typedValue) throws TLException
  {
    assert typedValue != null : "XSInteger::compare(): typedValue is null.";

    int result;

    switch(typedValue.getTypeId())
    {
      case 17:
      case 18:
      case 22:
        result = super.compare(typedValue);
      break;
      default:
        // Every type id not listed above is cast to XSInteger, so the argument must be an
        // XSInteger or one of its subclasses.
        result = integerCompare((XSInteger)typedValue);
      break;
    }

    return result;

  }

  /**
   * Returns a new <code>XSInteger</code> that's either an exact copy
   * of <code>this</code> or a reference to <code>this</code>.
   * <p>
   * @param copy specifies whether <code>copyValue()</code> returns a copy
   * (<code>copy == true</code>) or a shared instance (<code>copy == false</code>).
   * @return a new <code>XSInteger</code> that's either an exact copy
   * of <code>this</code> or a reference to <code>this</code>.
   * */
  public TypedValue copyValue(boolean copy)
  {
    return new XSInteger(this,copy);
  }

  /**
   * Attaches this <code>XSInteger</code> to the given <code>int</code> number.
   * Converts to <code>XSInteger</code> format.
   * Use <code>makeEmpty()</code> to forget the current number.
   * @param number the <code>int</code> number to attach to this <code>XSInteger</code>.
   * */
  public void attachInteger(int number) throws TLException
  {
    if(number == 0)
    {
      attach(ZERO.clone(), 0, 1);
    }
    else
    {
      boolean isNegative = (number < 0);

      // Reserves the widest int length, plus one for a sign, and then fills the digits from the
      // end backwards.
      m_length = (isNegative ? XSInt.MAX_INT.length + 1 : XSInt.MAX_INT.length);
      allocate(m_length);
      m_offset += m_length;
      m_lastOffset = m_offset-1;

      int comp = number;

      while(comp != 0)
      {
        // Math.abs on the remainder keeps each digit positive for negative numbers, and dividing
        // with no negation avoids overflow at Integer.MIN_VALUE. For example, -45 gives the digits
        // 5 and 4, and then the sign.
        m_source[--m_offset] = (char)('0'+(Math.abs(comp % 10)));
        comp = comp / 10;
      }

      if(isNegative)
        m_source[--m_offset] = '-';

      // The length is recomputed from the unused leading slots. For example, 45 fills 2 of the 10
      // reserved characters.
      m_length = m_lastOffset-m_offset+1;
    }

    //  Validate the integer.
    if(!validate())
      throw TypeException.invalidCast(toString(), com.drabenix.util.xml.DataTypes.NAMES[m_typeId].toString());
  }

  /**
   * Attaches this <code>XSInteger</code> to the given <code>long</code> number.
   * Converts to <code>XSInteger</code> format.
   * Use <code>makeEmpty()</code> to forget the current number.
   * @param number the <code>long</code> number to attach to this <code>XSInteger</code>.
   * */
  public void attachLong(long number) throws TLException
  {
    if(number == 0)
    {
      attach(ZERO.clone(), 0, 1);
    }
    else
    {
      boolean isNegative = (number < 0);

      // Same layout as attachInteger, sized to the widest long, so Long.MIN_VALUE fits without
      // overflow.
      m_length = (isNegative ? XSLong.MAX_LONG.length + 1 : XSLong.MAX_LONG.length);
      allocate(m_length);
      m_offset += m_length;
      m_lastOffset = m_offset - 1;

      long comp = number;

      while(comp != 0)
      {
        m_source[--m_offset] = (char)('0' + (Math.abs(comp % 10)));
        comp = comp / 10;
      }

      if(isNegative)
        m_source[--m_offset] = '-';

      m_length = m_lastOffset-m_offset+1;
    }

    //  Validate the integer.
    if(!validate())
      throw TypeException.invalidCast(toString(), com.drabenix.util.xml.DataTypes.NAMES[m_typeId].toString());
  }

  /**
   * Checks if this XSInteger is valid.
   * Note: This method should only be called on non-empty XSInteger objects.
   * @return true if the XSInteger is valid.
   * */
  protected boolean validateInteger()
  {
    m_isDirty = false;

    int off1 = leftTrim();
    if(off1 == -1)
      return false;

    if(m_offsets == null)
    {
      m_offsets = new int[8];
    }

    m_lastOffset = rightTrim();

    int off2 = m_lastOffset + 1;

    // m_offsets slots 0 to 3 hold the sign offset and length and the integer-digit offset and
    // length, as the reads below show.
    int offset = scanInteger(off1, off2);

    // The whole value must be consumed by the integer scan.
    if(offset < off2)
    {
      return false;
    }

    // Rejects a value that has neither a sign nor any digits.
    if((m_offsets[1] + m_offsets[INTEGER_LENGTH]) == 0)
    {
      return false;
    }

    // Slots 4 to 7 are set to say there is no fractional part and no exponent.
    m_offsets[FRACTIONAL_OFFSET] = -1;
    m_offsets[FRACTIONAL_LENGTH] = 0;
    m_offsets[EXPONENT_OFFSET] = -1;
    m_offsets[EXPONENT_LENGTH] = 0;

    return true;
  }

  protected final boolean validateIntegerRange(char[] negativeLimit, char[] positiveLimit)
  {
    int i = m_offsets[SIGN_OFFSET];
    // Negative values are checked against the negative limit, and all others against the positive
    // one; a result of 1 means the magnitude exceeds the limit.
    char[] check = ((i != -1 && m_source[i] == '-') ? negativeLimit : positiveLimit);
    return(compareIntegers(m_source,m_offsets[INTEGER_OFFSET],m_offsets[INTEGER_LENGTH],check) < 1);
  }

  protected void initialize()
  {
    m_typeId = 33;
  }

  protected void castFromDecimal(XSNumeric numeric,boolean copy)
  {
    if(numeric.isEmpty())
    {
      makeEmpty();
    }
    else
    {
      super.castFromDecimal(numeric,copy);

      // Remove the decimal and fractional digits.
      m_offsets[FRACTIONAL_OFFSET] = -1;
      m_offsets[FRACTIONAL_LENGTH] =  0;

      if(m_offsets[INTEGER_OFFSET] != -1)
      {
        // Keeps everything up to the last integer digit, so the fraction is dropped by
        // truncation.
        m_length = m_offsets[INTEGER_OFFSET]+m_offsets[INTEGER_LENGTH]-m_offset;
        m_lastOffset = m_offsets[INTEGER_OFFSET]+m_offsets[INTEGER_LENGTH]-1;

        // Shift the -0.0's away.

        if(isZero() && !getSign())
        {
          m_offsets[SIGN_OFFSET] = -1;
          m_offsets[1] = -1;
          // Drops the leading minus of a negative zero by moving the start past it.
          m_offset++;
          m_length--;
        }
      }
      else if(numeric.m_offsets[FRACTIONAL_OFFSET] != -1)
      {
        // A value such as ".5" has no integer digit, so only its zero integer part is left.
        attach(new char[] { '0' });
      }
    }
  }

  protected void castFromFloat(XSNumeric numeric,boolean copy) throws TLException
  {
    if(numeric.isEmpty())
    {
      makeEmpty();
    }
    else
    {
      super.castFromFloat(numeric,copy);

      // Shift the -0.0's away.

      if(m_offsets[SIGN_OFFSET] != -1 && m_offsets[INTEGER_OFFSET] != -1 && m_source[m_offsets[SIGN_OFFSET]] == '-' && m_source[m_offsets[INTEGER_OFFSET]] == '0')
      {
        m_offsets[SIGN_OFFSET] = -1;
        m_offset++;
        m_length--;
      }

      m_offsets[FRACTIONAL_OFFSET] = -1;
      m_offsets[FRACTIONAL_LENGTH] = 0;

      if(m_offsets[INTEGER_OFFSET] != -1)
      {
        int off = m_offsets[INTEGER_OFFSET];

        if(m_offsets[INTEGER_LENGTH] > 0)
          off =off+m_offsets[INTEGER_LENGTH]-1;

        m_lastOffset = off;
        m_length = m_lastOffset-m_offset+1;
      }
      else if(numeric.m_offsets[FRACTIONAL_OFFSET] != -1)
        attach(new char[] { '0' });
    }
  }

  /**
   * Checks if this XSInteger is valid.
   * Note: This method should only be called on non-empty XSInteger objects.
   * @return <code>true</code> if the XSInteger is valid.
   * */
  public boolean validate(TypeContext typeContext)
  {
    return validateInteger();
  }

  /**
   * Sets this XSInteger to it's canonical form.
   * Note: This method should only be called for non-empty objects that have already been successfully validated.
   * @param typedValue specifies the target where the result is stored.
   * */
  public void inCanonicalForm(TypedValue typedValue)
  {
    ensureParsed();

    int signOff = m_offsets[SIGN_OFFSET];
    boolean isNegative = isNegative();
    int intOff = m_offsets[INTEGER_OFFSET];
    int intLen = m_offsets[INTEGER_LENGTH];

    if(m_offsets[1] == 0)
    {
      // When the integer has no leading sign character, it is reused in place and nothing is
      // copied.
      int off = (isNegative ? signOff : intOff);
      int len = intOff+intLen-off;

      if(typedValue == this)
      {
        m_offset = off;
        m_length = len;
      }
      else
        typedValue.attach(m_source,off,len);
    }
    else
    {
      UnsyncStringBuffer canonicalForm = new UnsyncStringBuffer();

      if(isNegative)
        canonicalForm.append('-');

      if(intOff != -1 && intLen != 0)
        canonicalForm.append(m_source,intOff,intLen);
      else
        canonicalForm.append('0');

      typedValue.attach(canonicalForm.getArray(),canonicalForm.getOffset(),canonicalForm.getLength());
    }
  }

  /**
   * Sets the value to zero.
   * Note: This method should only be called on non-empty XSInteger objects.
   * */
  public void assumeZero()
  {
    attach(ZERO.clone(),0,ZERO.length);
  }

  public long getLongValue() throws OverflowException
  {
    return super.getLongValue();
  }

  /**
   * Attaches specified <code>BigInteger</code> to this XSInteger.
   * Converts <code>BigInteger</code> to XSInteger format.
   * Use <CODE>makeEmpty()</CODE> to empty XSInteger.
   * @param bd <CODE>BigInteger</CODE> to attach to this XSInteger.
   * */
  public final void attach( BigInteger bd )
  {
    if ( bd == null )
    {
      this.makeEmpty();
    }
    else
    {
      this.attach( bd.toString() );
    }
  }

  /**
   * Provides easy access to a native <code>BigInteger</code>.
   * <code>getInteger()</code> always returns a 'fresh' native <code>BigInteger</code>,
   * which can be manipulated safely without changing the internal <code>XSInteger</code>
   * representation.
   * @return a <code>BigInteger</code> with the same value as the <code>XSInteger</code>.
   * */
  public BigInteger getInteger( )
  {
    // trim() removes the padding spaces that increment() leaves behind.
    return new BigInteger( this.toString().trim() );
  }

  /**
   * Increments the value of this integer by one, i.e., if the
   * value is negative, the magnitude is decremented.
   * */
  public void increment()
  {
    if(m_isDirty) parse();

    int off = getIntegerOffset();
    int end = getIntegerOffset()+getIntegerLength()-1;

    if(isNegative())
    {
      while(true)
      {
        // Decrements the magnitude of a negative number with borrow. For example, -10 becomes -9:
        // the 0 wraps to 9, and the leading 1 is replaced by the shifted sign.
        if(--m_source[end] < '0')
        {
          m_source[end] = '9';
          end--;

          if(end == off)
          {
            if(m_source[end] == '1')
            {
              // The old sign and any leading zeros are blanked to spaces, so the value is no longer
              // in canonical form.
              java.util.Arrays.fill(m_source, m_offsets[SIGN_OFFSET], off, ' ');
              m_source[off] = '-';
              m_offsets[SIGN_OFFSET] = off;
              m_offsets[INTEGER_OFFSET]++;
              m_offsets[INTEGER_LENGTH]--;
              m_inCanonicalForm = false;
              break;
            }
          }
        }
        else
        {
          break;
        }
      }

      // Of the negative numbers, only -1 can reach a single digit 0, and its sign is then removed.
      if(getIntegerLength() == 1 && m_source[getIntegerOffset()] == '0')
      {
        // -1 will decrement to zero which which is non negative.
        // All other negative integers will at least have two digits.
        m_source[m_offsets[SIGN_OFFSET]] = ' ';
        m_offsets[SIGN_OFFSET] = -1;
        m_offsets[1] = -1;
        m_inCanonicalForm = false;
      }
    }
    else
    {
      // A signed zero such as "-0" becomes 1, without its sign.
      if(m_offsets[SIGN_OFFSET] != -1 && m_source[m_offsets[SIGN_OFFSET]] == '-')
      {
        m_source[m_offsets[SIGN_OFFSET]] = ' ';
        m_offsets[SIGN_OFFSET] = -1;
      }
      while(true)
      {
        // Increments with carry. For example, 99 becomes 100: when the carry runs past the first
        // digit, a 1 is written in front, reallocating the storage if there is no room before the
        // start.
        if(++m_source[end] > '9')
        {
          m_source[end] = '0';
          end--;

          if(end < off)
          {
            if(end < m_offset)
            {
              char[] source = m_source;
              int offset = m_offset;
              int length = getIntegerLength();

              allocate(getIntegerLength()+1);

              System.arraycopy(source,offset,m_source,m_offset+1,length);
              m_source[m_offset] = '1';
              m_offsets[INTEGER_OFFSET] = m_offset;
              m_offsets[INTEGER_LENGTH]++;
            }
            else
            {
              m_source[off-1] = '1';
              m_offsets[INTEGER_OFFSET]--;
              m_offsets[INTEGER_LENGTH]++;
            }

            break;
          }
        }
        else
          break;
      }
    }
  }

  protected CharArrayReference getTrue()
  {
    return TRUE.copy(true);
  }

  protected CharArrayReference getFalse()
  {
    return FALSE.copy(true);
  }

  protected final int integerCompare(XSInteger integer)
  {
    int result;
    boolean isNeg = this.isNegative();

    // Same signs compare by digit count and then by digit values, with the result reversed for
    // negatives; different signs are decided by the sign alone.
    if(!(isNeg ^ integer.isNegative()))
    {
      int thisIntLen = this.getIntegerLength();
      int thatIntLen = integer.getIntegerLength();

      if(thisIntLen < thatIntLen)
      {
        result = (isNeg ? 1 : -1);
      }
      else if(thisIntLen > thatIntLen)
      {
        result = (isNeg ? -1 : 1);
      }
      else
      {
        int thisIntOff = this.getIntegerOffset();
        int thatIntOff = integer.getIntegerOffset();
        char[] thatArray = integer.getArray();

        result = 0;

        for(int i = 0;i < thisIntLen;i++)
        {
          if(this.m_source[i+thisIntOff] > thatArray[i+thatIntOff])
          {
            result = (isNeg ? -1 : 1);
            break;
          }
          else if(this.m_source[i+thisIntOff] < thatArray[i+thatIntOff])
          {
            result = (isNeg ? 1 : -1);
            break;
          }
        }
      }
    }
    else
    {
      result = (isNeg ? -1 : 1);
    }

    return result;

  }
}
