package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.BigDecimal;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.UnsyncStringBuffer;

public abstract class XSNumeric
  extends AbstractParsedType
{
  public static final char[] NAN_LIT = { 'N', 'A', 'N' };
  public static final char[] INFINITY_LIT = { 'I', 'N', 'F' };
  protected static final char[] CANONICAL_FLOAT_PLUS_ZERO = "0.0E0".toCharArray();
  protected static final char[] CANONICAL_FLOAT_MINUS_ZERO = "-0.0E0".toCharArray();
  protected static final char[] CANONICAL_FLOAT_POSITIVE_INF = "INF".toCharArray();
  protected static final char[] CANONICAL_FLOAT_NEGATIVE_INF = "-INF".toCharArray();
  protected static final char[] CANONICAL_FLOAT_NAN = "NaN".toCharArray();
  public static final char[] DECIMAL_TRUE = { '1', '.', '0' };
  public static final char[] DECIMAL_FALSE = { '0', '.', '0' };
  public static final char EXPONENT = 'E';
  public static final char[] ZERO = { '0' };
  public static final char[] NEGATIVE_ZERO = CANONICAL_FLOAT_MINUS_ZERO;
  public static final char[] ONE = { '1' };
  public static final char[] ZERO_POINT_ZERO = { '0', '.', '0' };
  public static final char[] ZERO_POINT_ZERO_E_ZERO = "0.0e0".toCharArray();
  protected static final int SIGN_OFFSET = 0;
  protected static final int SIGN_LENGTH = 1;
  protected static final int INTEGER_OFFSET = 2;
  protected static final int INTEGER_LENGTH = 3;
  protected static final int FRACTIONAL_OFFSET = 4;
  protected static final int FRACTIONAL_LENGTH = 5;
  protected static final int EXPONENT_OFFSET = 6;
  protected static final int EXPONENT_LENGTH = 7;
  protected static final int OFFSETS_LENGTH = 8;
  protected int m_nonNumericLiteral;
  protected int m_lastOffset;
  private boolean m_hasNonZeroFraction;
  protected static final int NAN_ID = 1;
  protected static final int NEGATIVE_INF_ID = 2;
  protected static final int POSITIVE_INF_ID = 3;
  
  public XSNumeric() {}
  
  public XSNumeric(char[] source, int offset, int length)
  {
    super(source, offset, length);
  }
  
  public XSNumeric(CharArrayReference reference)
  {
    super(reference);
  }
  
  protected XSNumeric(String value)
  {
    super(value);
  }
  
  protected XSNumeric(XSNumeric numeric, boolean flag)
  {
    super(numeric, flag);
  }
  
  protected void parseComponents() {}
  
  protected void duplicateComponents(AbstractParsedType type) {}
  
  /**
   * Clears the cached literal kind and fraction flag, so the next parse recomputes them.
   */
  protected void makeDirty()
  {
    super.makeDirty();
    m_nonNumericLiteral = -1;
    m_hasNonZeroFraction = false;
  }
  
  protected final int getOffsetsLength()
  {
    return 8;
  }
  
  public int compare(TypedValue value)
    throws TLException
  {
    assert (value != null) : "XSNumeric::compareTo(): object is null.";
    assert ((value instanceof XSNumeric)) : "XSNumeric::compareTo(): type mismatch.";
    
    XSNumeric other = (XSNumeric)value;
    // NaN is unordered, so any comparison involving it throws instead of returning a result.
    if ((isNaN()) || (other.isNaN())) {
      throw TypeException.nanDoesNotCompare(toString(), other.toString());
    }
    if ((isInfinity()) || (other.isInfinity()))
    {
      // Infinity ranks +1, -Infinity -1 and any finite value 0, so a finite value sorts between
      // the two infinities and equal infinities compare equal.
      int i = (isPositiveInfinity()) ? 1 : (isNegativeInfinity()) ? -1 : 0;
      int j = (other.isPositiveInfinity()) ? 1 : (other.isNegativeInfinity()) ? -1 : 0;
      return i > j ? 1 : i == j ? 0 : -1;
    }
    // A zero has no sign, and sorts below every positive value and above every negative one.
    boolean sign = getSign() || isZero();
    boolean otherSign = other.getSign() || other.isZero();
    if (sign ^ otherSign) {
      return sign ? 1 : -1;
    }
    if (isZero() || other.isZero()) {
      return isZero() == other.isZero() ? 0 : isZero() ? -1 : 1;
    }
    // Positions of the decimal point, skipped while comparing digits
    int i2 = getPointIndex();
    int i3 = other.getPointIndex();
    // The digit walk starts at the first non-zero digit, so "0.5", ".5" and "5E-1" line up.
    int i4 = getLeadingDigitIndex();
    int i5 = other.getLeadingDigitIndex();
    // Magnitude order via the exponent plus the digit count before the point, less the zeros just
    // after it. For example, 12E1 gives 3, 5.5 gives 1 and 0.05 gives -1.
    int n = getExponent() + i2 - i4 + (i4 > i2 ? 1 : 0);
    int i1 = other.getExponent() + i3 - i5 + (i5 > i3 ? 1 : 0);
    if (n > i1) {
      return sign ? 1 : -1;
    }
    if (n < i1) {
      return sign ? -1 : 1;
    }
    // Digit-span end: past the fraction if there is one, else past the integer digits.
    int i6 = getFractionalOffset() >= 0 ? i2 + 1 + getFractionalLength() : i2;
    int i7 = other.getFractionalOffset() >= 0 ? i3 + 1 + other.getFractionalLength() : i3;
    
    // Walks both digit strings in step, skipping each '.' position. Equal exponent-adjusted
    // integer lengths mean aligned digits carry equal weight. The first differing digit decides,
    // and the result is inverted for negatives.
    for (; (i4 < i6) && (i5 < i7); i5++)
    {
      if (i4 == i2) {
        i4++;
      }
      char c1 = charAt(i4);
      if (i5 == i3) {
        i5++;
      }
      char c2 = other.charAt(i5);
      if (c1 < c2) {
        return sign ? -1 : 1;
      }
      if (c1 > c2) {
        return sign ? 1 : -1;
      }
      i4++;
    }
    // The shared digits are equal here, so the side with digits left is greater only if its tail
    // holds a non-zero digit. Trailing zeros, as in "1.50" against "1.5", still compare equal.
    for (; i5 < i7; i5++)
    {
      if (i5 == i3) {
        i5++;
      }
      if (other.charAt(i5) != '0') {
        return sign ? -1 : 1;
      }
    }
    for (; i4 < i6; i4++)
    {
      if (i4 == i2) {
        i4++;
      }
      if (charAt(i4) != '0') {
        return sign ? 1 : -1;
      }
    }
    return 0;
  }
  
  /**
   * Tells where the decimal point stands, or where the integer digits end when there is no point,
   * relative to the offset.
   */
  private int getPointIndex()
  {
    return (m_offsets[4] != -1 ? m_offsets[4] - 1 : m_offsets[2] + m_offsets[3]) - m_offset;
  }
  
  /**
   * Tells where the first non-zero digit of a non-zero value stands, relative to the offset.
   */
  private int getLeadingDigitIndex()
  {
    int i = m_offsets[2];
    // Leading zeros are stripped, so only an integer part of "0" starts with a zero.
    if ((i == -1) || (m_source[i] == '0')) {
      for (i = m_offsets[4]; m_source[i] == '0'; i++);
    }
    return i - m_offset;
  }
  
  public final boolean effectiveBooleanValue()
  {
    return (!isEmpty()) && (!isZero()) && (!isNaN());
  }
  
  public long getLongStrict()
    throws OverflowException
  {
    ensureParsed();
    int i = getIntegerOffset();
    int j = i + getIntegerLength();
    
    long l1 = 0L;
    long l2 = 0L;
    
    // NaN and the infinities fit in no integer.
    boolean overflow = isNaN() || isInfinity();
    for (int k = j - 1; k >= i; k--)
    {
      // l1 * 10 - digit, written as (l1 << 3) + (l1 << 1). The value is summed as a negative
      // number, which also holds Long.MIN_VALUE; a positive result is wraparound past it.
      l2 = (l1 << 3) + (l1 << 1) - (m_source[i + (j - 1 - k)] - '0');
      if ((l1 < Long.MIN_VALUE / 10) || (l2 > 0))
      {
        overflow = true;
        break;
      }
      l1 = l2;
    }
    // A non-zero fraction only fits in an integer when a non-negative exponent shifts every
    // non-zero fractional digit into the integer part. Any digit left after the shift must be '0'.
    // For example, 1.25E2 gives 125, 1E2 gives 100, but 1.25E1 overflows.
    if ((!overflow) && (hasNonZeroFraction() || hasExponent()))
    {
      if (hasExponent())
      {
        int k = getExponent();
        int m;
        if (k >= 0)
        {
          m = getFractionalOffset();
          int n = m + getFractionalLength();
          // Shifts one fractional digit into the value per exponent step, and a zero once the
          // fraction runs out.
          while (k > 0)
          {
            l2 = (l1 << 3) + (l1 << 1) - (m < n ? m_source[m] - '0' : 0);
            if ((l1 < Long.MIN_VALUE / 10) || (l2 > 0))
            {
              overflow = true;
              break;
            }
            m++;
            k--;
            l1 = l2;
          }
          if (!overflow) {
            while (m < n)
            {
              if (m_source[m] != '0')
              {
                overflow = true;
                break;
              }
              m++;
            }
          }
        }
        else
        {
          overflow = true;
        }
      }
      else
      {
        overflow = true;
      }
    }
    if ((overflow) || ((l1 == Long.MIN_VALUE) && (!isNegative()))) {
      throw new OverflowException();
    }
    return isNegative() ? l1 : -l1;
  }
  
  public int getIntStrict()
    throws OverflowException
  {
    long l = getLongStrict();
    if ((l > Integer.MAX_VALUE) || (l < Integer.MIN_VALUE)) {
      throw new OverflowException();
    }
    return (int)l;
  }
  
  public short getShortStrict()
    throws OverflowException
  {
    int i = getIntStrict();
    // Narrows through the int result, so values within int range but outside short range are
    // rejected here rather than during the scan.
    if ((i > 32767) || (i < -32768)) {
      throw new OverflowException();
    }
    return (short)i;
  }
  
  public byte getByteStrict()
    throws OverflowException
  {
    int i = getIntStrict();
    if ((i > 127) || (i < -128)) {
      throw new OverflowException();
    }
    return (byte)i;
  }
  
  public boolean hasNonZeroFraction()
  {
    ensureParsed();
    return m_hasNonZeroFraction;
  }
  
  public final boolean hasExponent()
  {
    return m_offsets[6] != -1;
  }
  
  public final boolean getSign()
  {
    ensureParsed();
    int i = getSignOffset();
    // Returns true for positive. A missing sign character counts as positive, and so does '+'.
    return (i == -1) || (m_source[i] != '-');
  }
  
  public final int getSignOffset()
  {
    ensureParsed();
    return isEmpty() ? -1 : m_offsets[0];
  }
  
  public final int getIntegerOffset()
  {
    ensureParsed();
    return isEmpty() ? -1 : m_offsets[2];
  }
  
  public final int getIntegerLength()
  {
    ensureParsed();
    return isEmpty() ? 0 : m_offsets[3];
  }
  
  public int getFractionalOffset()
  {
    ensureParsed();
    return isEmpty() ? -1 : m_offsets[4];
  }
  
  public int getFractionalLength()
  {
    ensureParsed();
    return isEmpty() ? 0 : m_offsets[5];
  }
  
  public int getExponent()
  {
    ensureParsed();
    int i = isEmpty() ? -1 : m_offsets[6];
    if (i == -1) {
      return 0;
    }
    int j = i + m_offsets[7];
    char c = m_source[(i++)];
    boolean negative;
    // The exponent span may start with a sign, followed by at least one digit. The value is built
    // in base 10 without an overflow check.
    if ((negative = c == '-' ? true : false) || (c == '+')) {
      c = m_source[(i++)];
    }
    int k = c - '0';
    while (i < j) {
      k = k * 10 + (m_source[(i++)] - '0');
    }
    return negative ? -k : k;
  }
  
  public int getExponentOffset()
  {
    ensureParsed();
    return isEmpty() ? -1 : m_offsets[6];
  }
  
  public int getExponentLength()
  {
    ensureParsed();
    return isEmpty() ? 0 : m_offsets[7];
  }
  
  public boolean isNaN()
  {
    ensureParsed();
    // Only type ids 22 and 18 accept the special literals, so for other numeric types these flags
    // are always false.
    return (m_nonNumericLiteral == 1) && ((m_typeId == 22) || (m_typeId == 18));
  }
  
  public boolean isZero()
  {
    ensureParsed();
    if (m_nonNumericLiteral != -1) {
      return false;
    }
    int i = m_offsets[2];
    if (i != -1)
    {
      for (int j = i + m_offsets[3]; i < j; i++) {
        if (m_source[i] != '0') {
          return false;
        }
      }
    }
    i = m_offsets[4];
    if (i != -1)
    {
      for (int j = i + m_offsets[5]; i < j; i++) {
        if (m_source[i] != '0') {
          return false;
        }
      }
    }
    return true;
  }
  
  public boolean isPositiveInfinity()
  {
    ensureParsed();
    return (m_nonNumericLiteral == 3) && ((m_typeId == 22) || (m_typeId == 18));
  }
  
  public boolean isNegativeInfinity()
  {
    ensureParsed();
    return (m_nonNumericLiteral == 2) && ((m_typeId == 22) || (m_typeId == 18));
  }
  
  public boolean isInfinity()
  {
    ensureParsed();
    return ((m_nonNumericLiteral == 2) || (m_nonNumericLiteral == 3)) && ((m_typeId == 22) || (m_typeId == 18));
  }
  
  public boolean isNegative()
  {
    ensureParsed();
    // Negative zero reports as non-negative here, so "-0" yields 0, not a negative result.
    return (m_offsets[0] != -1) && (m_source[m_offsets[0]] == '-') && (!isZero());
  }
  
  public void inFloatCanonicalForm(TypedValue value)
  {
    ensureParsed();
    if (m_nonNumericLiteral != -1)
    {
      switch (m_nonNumericLiteral)
      {
      case 1: 
        value.attach(CANONICAL_FLOAT_NAN);
        break;
      case 2: 
        value.attach(CANONICAL_FLOAT_NEGATIVE_INF);
        break;
      case 3: 
        value.attach(CANONICAL_FLOAT_POSITIVE_INF);
        break;
      default: 
        assert (false) : "XSNumeric::inFloatCanonicalForm(): invalid non-numeric literal.";
      }
    }
    else
    {
      int j = m_offsets[4];
      int k = j + m_offsets[5] - 1;
      boolean fractionIsZero = true;
      if (j != -1)
      {
        // Drops trailing fractional zeros. fractionIsZero holds when none remain or no fraction
        // exists.
        for (; (k >= j) && (m_source[k] == '0'); k--) {}
        fractionIsZero = k < j;
      }
      // m is the adjustment applied to the exponent
      int m = 0;
      int n = m_offsets[2];
      int i1 = n + m_offsets[3] - 1;
      
      // With no significant fraction, trailing integer zeros are dropped and counted into the
      // exponent. For example, 1200 becomes mantissa 12 with m = 2.
      if ((fractionIsZero) && (n != -1))
      {
        while ((i1 >= n) && (m_source[i1] == '0'))
        {
          i1--;
          m++;
        }
      }
      UnsyncStringBuffer buffer = null;
      
      int i2 = m_offsets[0];
      int i3 = 0;
      if (i2 != -1) {
        i3 = m_source[i2] == '-' ? 1 : 0;
      }
      int i4 = 0;
      int i5 = 0;
      if (n != -1)
      {
        int i6 = n;
        int i7 = i1 + 1;
        while ((i6 < i7) && (m_source[i6] == '0')) {
          i6++;
        }
        // The first significant integer digit becomes the single digit before the point. Each
        // remaining integer digit raises the exponent by one, so 123.4 becomes 1.234E2.
        if (i6 < i7)
        {
          i4 = 1;
          buffer = new UnsyncStringBuffer();
          if (i3 != 0) {
            buffer.append('-');
          }
          buffer.append(m_source[(i6++)]);
          buffer.append('.');
          
          int i8 = i7 - i6;
          if (i8 > 0)
          {
            buffer.append(m_source, i6, i8);
            m += i8;
          }
          i5 = i8;
        }
      }
      if ((j != -1) && (!fractionIsZero))
      {
        int i6 = j;
        int i7 = k + 1;
        // With no integer digits, leading fractional zeros lower the exponent, and so does the
        // digit moved before the point. For example, 0.0045 becomes 4.5E-3.
        if (i4 == 0)
        {
          while ((i6 < i7) && (m_source[i6] == '0'))
          {
            i6++;
            m--;
          }
          if (i6 < i7)
          {
            i4 = 1;
            buffer = new UnsyncStringBuffer();
            if (i3 != 0) {
              buffer.append('-');
            }
            buffer.append(m_source[(i6++)]);
            m--;
            
            buffer.append('.');
          }
        }
        if (i6 < i7)
        {
          int i8 = i7 - i6;
          buffer.append(m_source, i6, i8);
          i5 += i8;
        }
      }
      if (i4 != 0)
      {
        // Canonical form always has a digit after the point, so 5 becomes 5.0E0.
        if (i5 == 0) {
          buffer.append('0');
        }
      }
      else
      {
        // No significant digit means zero. The sign character alone picks between the plus-zero
        // and minus-zero literals.
        if ((m_offsets[0] != -1) && (m_source[m_offsets[0]] != '+')) {
          value.attach(CANONICAL_FLOAT_MINUS_ZERO);
        } else {
          value.attach(CANONICAL_FLOAT_PLUS_ZERO);
        }
        return;
      }
      if (m_offsets[6] == -1)
      {
        k = m;
      }
      else
      {
        n = m_offsets[6];
        k = n + m_offsets[7];
        char c1 = m_source[(n++)];
        boolean negativeExponent;
        if ((negativeExponent = c1 == '-' ? true : false) || (c1 == '+')) {
          c1 = m_source[(n++)];
        }
        j = c1 - '0';
        while (n < k) {
          j = j * 10 + (m_source[(n++)] - '0');
        }
        if (negativeExponent) {
          j = -j;
        }
        // Final exponent is the written exponent plus the normalisation shift m.
        k = j + m;
      }
      buffer.append('E');
      if (k == 0) {
        buffer.append('0');
      } else {
        if (k < 0)
        {
          buffer.append('-');
          k = -k;
        }
        if (k < 10) {
          buffer.append((char)(k + 48));
        } else if (k < 100)
        {
          buffer.append((char)(k / 10 + 48));
          buffer.append((char)(k % 10 + 48));
        }
        else
        {
          buffer.append(Integer.toString(k));
        }
      }
      value.attach(buffer);
    }
  }
  
  public int getLastOffset()
  {
    ensureParsed();
    return m_lastOffset;
  }
  
  public boolean booleanValue()
  {
    return (!isZero()) && (!isNaN());
  }
  
  protected int scanInteger(int start, int end)
  {
    ensureParsed();
    int i = start;
    
    m_nonNumericLiteral = -1;
    // Records an optional leading sign. A bare sign returns right after it, before any digit has
    // been scanned.
    if ((m_source[i] == '-') || (m_source[i] == '+'))
    {
      m_offsets[0] = (i++);
      if (i >= end) {
        return i;
      }
    }
    else
    {
      m_offsets[0] = -1;
    }
    m_offsets[1] = 0;
    while (i < end)
    {
      if (m_source[i] != '0') {
        break;
      }
      i++;
      m_offsets[1]++;
    }
    // When the input is all zeros, the last zero is kept as the integer digit, so "000" scans as a
    // single '0'.
    if (i >= end)
    {
      if (m_offsets[1] > 0)
      {
        i--;
        m_offsets[1] -= 1;
      }
      else
      {
        return i;
      }
    }
    int j = i;
    while (i < end)
    {
      if (!CharacterClasses.isDigit(m_source[i])) {
        break;
      }
      i++;
    }
    // If only zeros were seen before a non-digit, the last zero becomes the integer part, so
    // "00.5" has integer "0".
    if (i == j) {
      if (m_offsets[1] > 0)
      {
        m_offsets[1] -= 1;
        m_offsets[2] = (j - 1);
        m_offsets[3] = 1;
      }
      else
      {
        m_offsets[2] = -1;
        m_offsets[3] = 0;
      }
    } else {
      m_offsets[2] = j;m_offsets[3] = (i - j);
    }
    return i;
  }
  
  protected int scanFraction(int start, int end)
  {
    ensureParsed();
    int i = start;
    while (i < end)
    {
      if (!CharacterClasses.isDigit(m_source[i])) {
        break;
      }
      // Latches true on the first non-zero digit and is never reset by this scan. makeDirty()
      // clears it.
      if (!m_hasNonZeroFraction) {
        m_hasNonZeroFraction = (m_source[i] != '0');
      }
      i++;
    }
    if (i == start)
    {
      m_offsets[4] = -1;
      m_offsets[5] = 0;
    }
    else
    {
      m_offsets[4] = start;m_offsets[5] = (i - start);
    }
    return i;
  }
  
  protected boolean validateRange(BigDecimal min, BigDecimal max)
  {
    ensureParsed();
    boolean inRange = true;
    if (m_nonNumericLiteral == -1)
    {
      int k;
      int n;
      // Builds the number from the integer part, or from the fraction's point when there is no
      // integer part, up to the end of the exponent, fraction or integer span. The sign is not
      // included in the span: the float and double ranges bound the magnitude.
      if ((k = m_offsets[2]) < 0) {
        k = m_offsets[4] - 1;
      }
      if (m_offsets[6] > 0) {
        n = m_offsets[6] + m_offsets[7] - k;
      } else if (m_offsets[4] > 0) {
        n = m_offsets[4] + m_offsets[5] - k;
      } else {
        n = m_offsets[3];
      }
      BigDecimal number = new BigDecimal(new CharString(m_source, k, n));
      // Zero lies below the smallest positive float or double, yet is in range.
      inRange = isZero() || ((number.compareTo(min) >= 0) && (number.compareTo(max) <= 0));
    }
    return inRange;
  }
  
  protected void parse()
  {
    resetOffsets();
    m_nonNumericLiteral = -1;
    int k = leftTrim();
    if (k == -1)
    {
      m_offsets[2] = (this.m_offsets[4] = this.m_offsets[6] = -1);
      m_offsets[0] = -1;
      m_offsets[3] = (this.m_offsets[5] = this.m_offsets[7] = 0);
      m_offsets[1] = 0;
      
      return;
    }
    // m_lastOffset is inclusive, so the scans below test i <= m_lastOffset.
    int j = k;m_lastOffset = rightTrim();
    int i = j;
    if ((i <= m_lastOffset) && ((m_source[i] == '+') || (m_source[i] == '-')))
    {
      this.m_offsets[0] = (i++);
    }
    else
    {
      this.m_offsets[0] = -1;
    }
    this.m_offsets[1] = i;
    while ((i <= m_lastOffset) && (m_source[i] == '0')) {
      i++;
    }
    this.m_offsets[1] = (i - this.m_offsets[1]);
    this.m_offsets[2] = i;
    
    int m = 0;
    while ((i <= m_lastOffset) && (CharacterClasses.isDigit(m_source[i])))
    {
      i++;
      m++;
    }
    // A run of zeros with no digit after it keeps its last zero as the integer part, the same rule
    // as scanInteger().
    if (m == 0) {
      if (this.m_offsets[1] == 0)
      {
        this.m_offsets[2] = -1;
      }
      else
      {
        m++;
        this.m_offsets[1]--;
        this.m_offsets[2] = (i - 1);
      }
    }
    this.m_offsets[3] = m;
    int n;
    if ((i <= m_lastOffset) && (m_source[i] == '.'))
    {
      this.m_offsets[4] = (++i);
      for (n = 0; (i <= m_lastOffset) && (CharacterClasses.isDigit(m_source[i])); n++) {
        m_hasNonZeroFraction |= m_source[i++] != '0';
      }
      if (n == 0) {
        this.m_offsets[4] = -1;
      }
      this.m_offsets[5] = n;
    }
    else
    {
      this.m_offsets[4] = -1;
      this.m_offsets[5] = 0;
    }
    if ((i <= m_lastOffset) && (Character.toUpperCase(m_source[i]) == 'E'))
    {
      n = 0;
      this.m_offsets[6] = (++i);
      if ((i <= m_lastOffset) && ((m_source[i] == '+') || (m_source[i] == '-')))
      {
        n++;
        i++;
      }
      while ((i <= m_lastOffset) && (CharacterClasses.isDigit(m_source[i]))) {
        i++;n++;
      }
      this.m_offsets[7] = n;
    }
    else
    {
      this.m_offsets[6] = -1;
      this.m_offsets[7] = 0;
    }
    // Only reached when nothing numeric was found and characters remain. Then the rest is matched
    // case-insensitively against NAN or INF, with an optional '-' before INF.
    if (((m_typeId == 22) || (m_typeId == 18)) && (i <= m_lastOffset) && (this.m_offsets[2] == -1) && (this.m_offsets[4] == -1) && (this.m_offsets[6] == -1))
    {
      if (this.m_offsets[0] != -1)
      {
        if (m_source[this.m_offsets[0]] == '-')
        {
          j = this.m_offsets[0] + 1;
          m_nonNumericLiteral = 2;
        }
      }
      if (i == j)
      {
        n = m_lastOffset - i + 1;
        if (m_nonNumericLiteral == -1) {
          if (n == NAN_LIT.length)
          {
            boolean matches = true;
            for (int i1 = 0; (i <= m_lastOffset) && (matches); i1++)
            {
              matches = Character.toUpperCase(m_source[i]) == NAN_LIT[i1];
              i++;
            }
            if (matches) {
              m_nonNumericLiteral = 1;
            } else {
              m_nonNumericLiteral = 3;
            }
          }
        }
        if (m_nonNumericLiteral != 1) {
          if (n != INFINITY_LIT.length)
          {
            m_nonNumericLiteral = -1;
          }
          else
          {
            boolean matches = true;
            int i3 = j;
            for (int i2 = 0; (i3 <= m_lastOffset) && (matches); i2++)
            {
              matches = Character.toUpperCase(m_source[i3]) == INFINITY_LIT[i2];
              i3++;
            }
            if (!matches) {
              m_nonNumericLiteral = -1;
            }
          }
        }
      }
    }
    m_isDirty = false;
  }
  
  protected void castAttach(AbstractTypedValue value, boolean flag)
  {
    super.castAttach(value, flag);
    if ((!m_isDirty) && (!value.isEmpty()))
    {
      XSNumeric other = (XSNumeric)value;
      m_nonNumericLiteral = other.m_nonNumericLiteral;
      if (other.m_offsets != null)
      {
        resetOffsets();
        
        // Offsets are absolute into the source array, so they are shifted by the difference in
        // base offset. check() is applied only to positions, not to lengths.
        int i = m_offset - value.m_offset;
        
        m_offsets[0] = check(other.m_offsets[0], i);
        m_offsets[1] = other.m_offsets[1];
        m_offsets[2] = check(other.m_offsets[2], i);
        m_offsets[3] = other.m_offsets[3];
        m_offsets[4] = check(other.m_offsets[4], i);
        m_offsets[5] = other.m_offsets[5];
        m_offsets[6] = check(other.m_offsets[6], i);
        m_offsets[7] = other.m_offsets[7];
        
        m_hasNonZeroFraction = other.m_hasNonZeroFraction;
        m_nonNumericLiteral = other.m_nonNumericLiteral;
        m_lastOffset = (other.m_lastOffset + i);
      }
    }
  }
  
  protected final boolean validateFloat()
  {
    m_isDirty = false;
    
    int i = leftTrim();
    if (i == -1) {
      return false;
    }
    resetOffsets();m_lastOffset = rightTrim();
    int j = m_lastOffset + 1;
    if (i >= j) {
      return false;
    }
    int k = scanInteger(i, j);
    if (k >= j)
    {
      m_offsets[4] = -1;
      m_offsets[5] = 0;
      m_offsets[6] = -1;
      m_offsets[7] = 0;
      
      // A bare sign is no number.
      return CharacterClasses.isDigit(m_source[m_lastOffset]);
    }
    // A literal is only considered when no integer digits were scanned and exactly three
    // characters remain.
    if ((m_offsets[2] == -1) && (j - k == NAN_LIT.length))
    {
      char c1 = Character.toUpperCase(m_source[k]);
      char[] literal = null;
      if (c1 == NAN_LIT[0]) {
        literal = NAN_LIT;
      } else if (c1 == INFINITY_LIT[0]) {
        literal = INFINITY_LIT;
      }
      if (literal != null) {
        if ((Character.toUpperCase(m_source[(k + 1)]) == literal[1]) && (Character.toUpperCase(m_source[(k + 2)]) == literal[2]))
        {
          if (literal == NAN_LIT)
          {
            // NaN takes no sign.
            if (m_offsets[0] != -1) {
              return false;
            }
            m_nonNumericLiteral = 1;
          }
          else
          {
            boolean negative = (m_offsets[0] != -1) && (m_source[m_offsets[0]] == '-');
            // Infinity accepts only a '-' sign or none. "+INF" is rejected. The sign offset is
            // then cleared, since the sign is encoded in the literal id.
            if ((!negative) && (m_offsets[0] != -1)) {
              return false;
            }
            m_nonNumericLiteral = (negative ? 2 : 3);
            m_offsets[0] = -1;
          }
          m_offsets[4] = -1;
          m_offsets[5] = 0;
          m_offsets[6] = -1;
          m_offsets[7] = 0;
          
          return true;
        }
      }
    }
    if (m_source[k] == '.') {
      k = scanFraction(++k, j);
    } else {
      m_offsets[4] = -1;m_offsets[5] = 0;
    }
    // At least one digit is required either before or after the point, so "." and "-." are
    // rejected.
    if ((m_offsets[2] == -1) && (m_offsets[4] == -1)) {
      return false;
    }
    if (k >= j)
    {
      m_offsets[6] = -1;m_offsets[7] = 0;
      return true;
    }
    char c2;
    if (Character.toUpperCase(c2 = m_source[(k++)]) == 'E')
    {
      // An exponent marker needs a digit, optionally after one sign. Any trailing characters after
      // the digits make the value invalid.
      if (k >= j) {
        return false;
      }
      int m = k;
      c2 = m_source[k];
      if ((c2 == '-') || (c2 == '+'))
      {
        if (k + 1 >= j) {
          return false;
        }
        c2 = m_source[(++k)];
      }
      if (!CharacterClasses.isDigit(c2)) {
        return false;
      }
      while ((k < j) && (CharacterClasses.isDigit(m_source[k]))) {
        k++;
      }
      if (k < j) {
        return false;
      }
      m_offsets[6] = m;m_offsets[7] = (k - m);
      return true;
    }
    // Any other character after the mantissa makes the value invalid.
    return false;
  }
  
  public void assumeZero()
  {
    attach(ZERO, 0, ZERO.length);
  }
  
  public void assumeNegativeZero()
  {
    attach(NEGATIVE_ZERO, 0, NEGATIVE_ZERO.length);
  }
}
