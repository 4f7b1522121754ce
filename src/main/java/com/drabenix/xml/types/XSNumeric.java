/*
 * Parses and inspects numeric values written as a char span inside a shared source array,
 * recording where the sign, integer digits, fraction and exponent sit in the m_offsets slots
 * rather than converting the text to a binary number. parse(), and validateFloat() through
 * scanInteger and scanFraction, fill those slots, and m_nonNumericLiteral marks NaN or an
 * infinity. Most accessors call ensureParsed() before reading the slots. compare, the strict
 * integer getters, inFloatCanonicalForm and validateRange then work from the slots and the source
 * characters, so they see the number as written. makeDirty clears the cached marker and fraction
 * flag, and castAttach copies another value's slots, shifted to this value's offset, instead of
 * parsing again.
 */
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
  /**
   * Input is upper-cased one char at a time before it is matched against these literals, so "nan",
   * "NaN" and "NAN" all match. Both literals are three chars long, and validateFloat relies on
   * that when it tests a single length.
   */
  public static final char[] NAN_LIT = { 'N', 'A', 'N' };
  public static final char[] INFINITY_LIT = { 'I', 'N', 'F' };
  /**
   * Canonical float forms that inFloatCanonicalForm attaches for zeros, infinities and NaN.
   */
  protected static final char[] CANONICAL_FLOAT_PLUS_ZERO = "0.0E0".toCharArray();
  protected static final char[] CANONICAL_FLOAT_MINUS_ZERO = "-0.0E0".toCharArray();
  protected static final char[] CANONICAL_FLOAT_POSITIVE_INF = "INF".toCharArray();
  protected static final char[] CANONICAL_FLOAT_NEGATIVE_INF = "-INF".toCharArray();
  protected static final char[] CANONICAL_FLOAT_NAN = "NaN".toCharArray();
  public static final char[] DECIMAL_TRUE = { '1', '.', '0' };
  public static final char[] DECIMAL_FALSE = { '0', '.', '0' };
  public static final char EXPONENT = 'E';
  public static final char[] ZERO = { '0' };
  /**
   * Shares the array of CANONICAL_FLOAT_MINUS_ZERO, so assumeNegativeZero attaches "-0.0E0".
   */
  public static final char[] NEGATIVE_ZERO = CANONICAL_FLOAT_MINUS_ZERO;
  public static final char[] ONE = { '1' };
  public static final char[] ZERO_POINT_ZERO = { '0', '.', '0' };
  public static final char[] ZERO_POINT_ZERO_E_ZERO = "0.0e0".toCharArray();
  /**
   * Slot indexes into m_offsets. Each *_OFFSET slot holds an absolute index into m_source, or -1
   * when that part is absent, and each *_LENGTH slot holds its char count. The code reads and
   * writes slot 1 directly as the count of leading zeros skipped before the integer digits.
   */
  protected static final int SIGN_OFFSET = 0;
  protected static final int SIGN_LENGTH = 1;
  protected static final int INTEGER_OFFSET = 2;
  protected static final int INTEGER_LENGTH = 3;
  protected static final int FRACTIONAL_OFFSET = 4;
  protected static final int FRACTIONAL_LENGTH = 5;
  protected static final int EXPONENT_OFFSET = 6;
  protected static final int EXPONENT_LENGTH = 7;
  protected static final int OFFSETS_LENGTH = 8;
  /**
   * -1 for an ordinary number, otherwise one of NAN_ID, NEGATIVE_INF_ID or POSITIVE_INF_ID.
   */
  protected int m_nonNumericLiteral;
  /**
   * Index of the last non-blank char, as found by rightTrim; parse uses it as an inclusive bound.
   */
  protected int m_lastOffset;
  /**
   * Becomes true once any fraction digit other than '0' is scanned.
   */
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
  
  protected XSNumeric(XSNumeric numeric, boolean copy)
  {
    super(numeric, copy);
  }
  
  protected void parseComponents() {}
  
  protected void duplicateComponents(AbstractParsedType type) {}
  
  /**
   * parse ORs into m_hasNonZeroFraction, and scanFraction only sets it while it is false. Without
   * this reset, a non-zero fraction from an earlier value would carry over.
   */
  protected void makeDirty()
  {
    super.makeDirty();
    m_nonNumericLiteral = -1;
    m_hasNonZeroFraction = false;
  }
  
  protected final int getOffsetsLength()
  {
    return OFFSETS_LENGTH;
  }
  
  /**
   * Orders two values as written and returns -1, 0 or 1. The assertions require a non-null
   * XSNumeric. NaN on either side throws rather than comparing.
   */
  public int compare(TypedValue value)
    throws TLException
  {
    assert (value != null) : "XSNumeric::compareTo(): object is null.";
    assert ((value instanceof XSNumeric)) : "XSNumeric::compareTo(): type mismatch.";
    
    XSNumeric other = (XSNumeric)value;
    if ((isNaN()) || (other.isNaN())) {
      throw TypeException.nanDoesNotCompare(toString(), other.toString());
    }
    if ((isInfinity()) || (other.isInfinity()))
    {
      // Finite values rank 0 between the infinities, so -INF against 5 gives -1 against 0, and two
      // equal infinities compare equal.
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
    // At this point both sides are non-negative, because a negative non-zero against a zero was
    // settled by the sign test. The zero is therefore the smaller side unless both are zero, so 0
    // against 0.00 gives 0.
    if (isZero() || other.isZero()) {
      return isZero() == other.isZero() ? 0 : isZero() ? -1 : 1;
    }
    // Positions of the decimal point, skipped while comparing digits
    int pointIndex = getPointIndex();
    int otherPointIndex = other.getPointIndex();
    // The digit walk starts at the first non-zero digit, so "0.5", ".5" and "5E-1" line up.
    int index = getLeadingDigitIndex();
    int otherIndex = other.getLeadingDigitIndex();
    // Magnitude order via the exponent plus the digit count before the point, less the zeros just
    // after it. For example, 12E1 gives 3, 5.5 gives 1 and 0.05 gives -1.
    int magnitude = getExponent() + pointIndex - index + (index > pointIndex ? 1 : 0);
    int otherMagnitude = other.getExponent() + otherPointIndex - otherIndex + (otherIndex > otherPointIndex ? 1 : 0);
    // Both signs are equal here, so the larger magnitude wins for positives and loses for
    // negatives.
    if (magnitude > otherMagnitude) {
      return sign ? 1 : -1;
    }
    if (magnitude < otherMagnitude) {
      return sign ? -1 : 1;
    }
    // Digit-span end: past the fraction if there is one, else past the integer digits.
    int end = getFractionalOffset() >= 0 ? pointIndex + 1 + getFractionalLength() : pointIndex;
    int otherEnd = other.getFractionalOffset() >= 0 ? otherPointIndex + 1 + other.getFractionalLength() : otherPointIndex;
    
    // Only otherIndex advances in the loop header; index advances at the end of the body. Each
    // side skips its own point before reading, so "1.25" and "12.5E-1" compare digit by digit as
    // 1, 2, 5.
    for (; (index < end) && (otherIndex < otherEnd); otherIndex++)
    {
      if (index == pointIndex) {
        index++;
      }
      char c1 = charAt(index);
      if (otherIndex == otherPointIndex) {
        otherIndex++;
      }
      char c2 = other.charAt(otherIndex);
      if (c1 < c2) {
        return sign ? -1 : 1;
      }
      if (c1 > c2) {
        return sign ? 1 : -1;
      }
      index++;
    }
    // The shared digits are equal here, so the side with digits left is greater only if its tail
    // holds a non-zero digit. Trailing zeros, as in "1.50" against "1.5", still compare equal.
    for (; otherIndex < otherEnd; otherIndex++)
    {
      if (otherIndex == otherPointIndex) {
        otherIndex++;
      }
      if (other.charAt(otherIndex) != '0') {
        return sign ? -1 : 1;
      }
    }
    for (; index < end; index++)
    {
      if (index == pointIndex) {
        index++;
      }
      if (charAt(index) != '0') {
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
    return (m_offsets[FRACTIONAL_OFFSET] != -1 ? m_offsets[FRACTIONAL_OFFSET] - 1 : m_offsets[INTEGER_OFFSET] + m_offsets[INTEGER_LENGTH]) - m_offset;
  }
  
  /**
   * Tells where the first non-zero digit of a non-zero value stands, relative to the offset.
   */
  private int getLeadingDigitIndex()
  {
    int i = m_offsets[INTEGER_OFFSET];
    // Leading zeros are stripped, so only an integer part of "0" starts with a zero.
    if ((i == -1) || (m_source[i] == '0')) {
      for (i = m_offsets[FRACTIONAL_OFFSET]; m_source[i] == '0'; i++);
    }
    return i - m_offset;
  }
  
  /**
   * False for an empty value, for any zero (including "-0" and "0.0E5") and for NaN. The
   * infinities count as true.
   */
  public final boolean effectiveBooleanValue()
  {
    return (!isEmpty()) && (!isZero()) && (!isNaN());
  }
  
  /**
   * Returns the exact whole value as a long. It throws OverflowException for NaN, the infinities,
   * values outside the long range, and values that are not whole. For example,
   * "-9223372036854775808" is accepted, while "9223372036854775808" throws.
   */
  public long getLongStrict()
    throws OverflowException
  {
    ensureParsed();
    int i = getIntegerOffset();
    int j = i + getIntegerLength();
    
    long value = 0L;
    long next = 0L;
    
    // NaN and the infinities fit in no integer.
    boolean overflow = isNaN() || isInfinity();
    for (int k = j - 1; k >= i; k--)
    {
      // value * 10 - digit, written as (value << 3) + (value << 1). The value is summed as a
      // negative number, which also holds Long.MIN_VALUE; a positive result is wraparound past it.
      next = (value << 3) + (value << 1) - (m_source[i + (j - 1 - k)] - '0');
      // Checking value against Long.MIN_VALUE / 10 before the multiply keeps value * 10 in range.
      // The next > 0 test catches the subtraction wrapping past Long.MIN_VALUE.
      if ((value < Long.MIN_VALUE / 10) || (next > 0))
      {
        overflow = true;
        break;
      }
      value = next;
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
            // With no fraction, both m and n are -1, so m < n is false and every step shifts in a
            // zero. That makes 1E2 give 100.
            next = (value << 3) + (value << 1) - (m < n ? m_source[m] - '0' : 0);
            if ((value < Long.MIN_VALUE / 10) || (next > 0))
            {
              overflow = true;
              break;
            }
            m++;
            k--;
            value = next;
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
          // A negative exponent always counts as overflow here.
          overflow = true;
        }
      }
      else
      {
        // A non-zero fraction without an exponent cannot be whole; 3.5 lands here.
        overflow = true;
      }
    }
    // value holds the negated magnitude. Long.MIN_VALUE is accepted only for a negative number,
    // because its positive counterpart does not fit in a long.
    if (overflow || ((value == Long.MIN_VALUE) && (!isNegative()))) {
      throw new OverflowException();
    }
    return isNegative() ? value : -value;
  }
  
  public int getIntStrict()
    throws OverflowException
  {
    // Narrows the strict long, so "2147483648" throws here even though it fits in a long.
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
    if ((i > Short.MAX_VALUE) || (i < Short.MIN_VALUE)) {
      throw new OverflowException();
    }
    return (short)i;
  }
  
  public byte getByteStrict()
    throws OverflowException
  {
    // For example, "128" throws and "-128" passes.
    int i = getIntStrict();
    if ((i > Byte.MAX_VALUE) || (i < Byte.MIN_VALUE)) {
      throw new OverflowException();
    }
    return (byte)i;
  }
  
  public boolean hasNonZeroFraction()
  {
    ensureParsed();
    return m_hasNonZeroFraction;
  }
  
  /**
   * Reads the exponent slot directly without calling ensureParsed(). In this class it is called
   * only from getLongStrict, after a parse.
   */
  public final boolean hasExponent()
  {
    return m_offsets[EXPONENT_OFFSET] != -1;
  }
  
  public final boolean getSign()
  {
    ensureParsed();
    int i = getSignOffset();
    // An unsigned value or a '+' sign gives true; only a leading '-' gives false. "-0" therefore
    // reports false, which compare offsets with isZero.
    return (i == -1) || (m_source[i] != '-');
  }
  
  public final int getSignOffset()
  {
    ensureParsed();
    // The offset and length getters report -1 and 0 for an empty value instead of reading the
    // slots.
    return isEmpty() ? -1 : m_offsets[SIGN_OFFSET];
  }
  
  public final int getIntegerOffset()
  {
    ensureParsed();
    return isEmpty() ? -1 : m_offsets[INTEGER_OFFSET];
  }
  
  public final int getIntegerLength()
  {
    ensureParsed();
    return isEmpty() ? 0 : m_offsets[INTEGER_LENGTH];
  }
  
  public int getFractionalOffset()
  {
    ensureParsed();
    return isEmpty() ? -1 : m_offsets[FRACTIONAL_OFFSET];
  }
  
  public int getFractionalLength()
  {
    ensureParsed();
    return isEmpty() ? 0 : m_offsets[FRACTIONAL_LENGTH];
  }
  
  /**
   * Reads the optional sign and the decimal digits of the exponent span, so "E-12" gives -12. With
   * no exponent the result is 0.
   */
  public int getExponent()
  {
    ensureParsed();
    int i = isEmpty() ? -1 : m_offsets[EXPONENT_OFFSET];
    if (i == -1) {
      return 0;
    }
    int j = i + m_offsets[EXPONENT_LENGTH];
    char c = m_source[i++];
    boolean negative;
    if ((negative = c == '-') || (c == '+')) {
      c = m_source[i++];
    }
    int k = c - '0';
    while (i < j) {
      k = k * 10 + (m_source[i++] - '0');
    }
    return negative ? -k : k;
  }
  
  public int getExponentOffset()
  {
    ensureParsed();
    return isEmpty() ? -1 : m_offsets[EXPONENT_OFFSET];
  }
  
  public int getExponentLength()
  {
    ensureParsed();
    return isEmpty() ? 0 : m_offsets[EXPONENT_LENGTH];
  }
  
  public boolean isNaN()
  {
    ensureParsed();
    // The marker counts only for type ids 22 and 18; for other types this returns false even when
    // the marker is set.
    return (m_nonNumericLiteral == NAN_ID) && ((m_typeId == 22) || (m_typeId == 18));
  }
  
  /**
   * NaN and the infinities are not zero. Otherwise the value is zero when every integer and
   * fraction digit is '0', so "-0.000" and "00" are zero.
   */
  public boolean isZero()
  {
    ensureParsed();
    if (m_nonNumericLiteral != -1) {
      return false;
    }
    int i = m_offsets[INTEGER_OFFSET];
    if (i != -1)
    {
      for (int j = i + m_offsets[INTEGER_LENGTH]; i < j; i++) {
        if (m_source[i] != '0') {
          return false;
        }
      }
    }
    i = m_offsets[FRACTIONAL_OFFSET];
    if (i != -1)
    {
      for (int j = i + m_offsets[FRACTIONAL_LENGTH]; i < j; i++) {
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
    return (m_nonNumericLiteral == POSITIVE_INF_ID) && ((m_typeId == 22) || (m_typeId == 18));
  }
  
  public boolean isNegativeInfinity()
  {
    ensureParsed();
    return (m_nonNumericLiteral == NEGATIVE_INF_ID) && ((m_typeId == 22) || (m_typeId == 18));
  }
  
  public boolean isInfinity()
  {
    ensureParsed();
    return ((m_nonNumericLiteral == NEGATIVE_INF_ID) || (m_nonNumericLiteral == POSITIVE_INF_ID)) && ((m_typeId == 22) || (m_typeId == 18));
  }
  
  public boolean isNegative()
  {
    ensureParsed();
    // "-0" is not negative because isZero excludes it.
    return (m_offsets[SIGN_OFFSET] != -1) && (m_source[m_offsets[SIGN_OFFSET]] == '-') && (!isZero());
  }
  
  /**
   * Attaches the canonical float form: one leading non-zero digit, a point, at least one further
   * digit, 'E' and an adjusted exponent. Zeros at the end of the fraction are dropped. For
   * example, "12.500" gives "1.25E1", "100" gives "1.0E2", "0.0025" gives "2.5E-3", and "-0.00"
   * gives "-0.0E0".
   */
  public void inFloatCanonicalForm(TypedValue value)
  {
    ensureParsed();
    if (m_nonNumericLiteral != -1)
    {
      switch (m_nonNumericLiteral)
      {
      case NAN_ID: 
        value.attach(CANONICAL_FLOAT_NAN);
        break;
      case NEGATIVE_INF_ID: 
        value.attach(CANONICAL_FLOAT_NEGATIVE_INF);
        break;
      case POSITIVE_INF_ID: 
        value.attach(CANONICAL_FLOAT_POSITIVE_INF);
        break;
      default: 
        assert (false) : "XSNumeric::inFloatCanonicalForm(): invalid non-numeric literal.";
      }
    }
    else
    {
      int j = m_offsets[FRACTIONAL_OFFSET];
      int k = j + m_offsets[FRACTIONAL_LENGTH] - 1;
      boolean fractionIsZero = true;
      if (j != -1)
      {
        // Walks k back over the fraction's trailing zeros; the fraction is all zero when k falls
        // below its start.
        for (; (k >= j) && (m_source[k] == '0'); k--) {}
        fractionIsZero = k < j;
      }
      // m is the adjustment applied to the exponent
      int m = 0;
      int n = m_offsets[INTEGER_OFFSET];
      int integerEnd = n + m_offsets[INTEGER_LENGTH] - 1;
      
      // Trailing zeros of the integer part are dropped only when no fraction digit follows. Each
      // dropped zero raises the exponent adjustment by one, as in "100", which adds 2.
      if (fractionIsZero && (n != -1))
      {
        while ((integerEnd >= n) && (m_source[integerEnd] == '0'))
        {
          integerEnd--;
          m++;
        }
      }
      UnsyncStringBuffer buffer = null;
      
      int signOffset = m_offsets[SIGN_OFFSET];
      int minusSign = 0;
      if (signOffset != -1) {
        minusSign = m_source[signOffset] == '-' ? 1 : 0;
      }
      int hasDigit = 0;
      int fractionDigits = 0;
      if (n != -1)
      {
        int from = n;
        int to = integerEnd + 1;
        while ((from < to) && (m_source[from] == '0')) {
          from++;
        }
        if (from < to)
        {
          hasDigit = 1;
          buffer = new UnsyncStringBuffer();
          if (minusSign != 0) {
            buffer.append('-');
          }
          buffer.append(m_source[from++]);
          buffer.append('.');
          
          // Integer digits after the first move behind the point, so each one raises the exponent
          // by one; "12" adds 1.
          int count = to - from;
          if (count > 0)
          {
            buffer.append(m_source, from, count);
            m += count;
          }
          fractionDigits = count;
        }
      }
      if ((j != -1) && (!fractionIsZero))
      {
        int from = j;
        int to = k + 1;
        if (hasDigit == 0)
        {
          // With no integer digit, each leading fraction zero and then the first digit itself
          // lower the exponent by one. For "0.0025" that makes -3.
          while ((from < to) && (m_source[from] == '0'))
          {
            from++;
            m--;
          }
          if (from < to)
          {
            hasDigit = 1;
            buffer = new UnsyncStringBuffer();
            if (minusSign != 0) {
              buffer.append('-');
            }
            buffer.append(m_source[from++]);
            m--;
            
            buffer.append('.');
          }
        }
        if (from < to)
        {
          int count = to - from;
          buffer.append(m_source, from, count);
          fractionDigits += count;
        }
      }
      if (hasDigit != 0)
      {
        if (fractionDigits == 0) {
          buffer.append('0');
        }
      }
      else
      {
        // Every digit is zero. A '-' sign gives minus zero, while '+' or no sign gives plus zero.
        if ((m_offsets[SIGN_OFFSET] != -1) && (m_source[m_offsets[SIGN_OFFSET]] != '+')) {
          value.attach(CANONICAL_FLOAT_MINUS_ZERO);
        } else {
          value.attach(CANONICAL_FLOAT_PLUS_ZERO);
        }
        return;
      }
      if (m_offsets[EXPONENT_OFFSET] == -1)
      {
        k = m;
      }
      else
      {
        n = m_offsets[EXPONENT_OFFSET];
        k = n + m_offsets[EXPONENT_LENGTH];
        char c1 = m_source[n++];
        boolean negativeExponent;
        if ((negativeExponent = c1 == '-') || (c1 == '+')) {
          c1 = m_source[n++];
        }
        j = c1 - '0';
        while (n < k) {
          j = j * 10 + (m_source[n++] - '0');
        }
        if (negativeExponent) {
          j = -j;
        }
        // The written exponent plus the adjustment; "12.5E2" gives 2 + 1 = 3.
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
        // Exponents below 10 take one digit and those below 100 take two; larger ones go through
        // Integer.toString.
        if (k < 10) {
          buffer.append((char)(k + '0'));
        } else if (k < 100)
        {
          buffer.append((char)(k / 10 + '0'));
          buffer.append((char)(k % 10 + '0'));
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
    // Unlike effectiveBooleanValue, this does not check isEmpty, and it treats the infinities as
    // true.
    return (!isZero()) && (!isNaN());
  }
  
  /**
   * Records the sign and integer digits from start and returns the index of the first char it did
   * not consume. Leading zeros are skipped and counted in slot 1. A lone sign returns right after
   * the sign.
   */
  protected int scanInteger(int start, int end)
  {
    ensureParsed();
    int i = start;
    
    m_nonNumericLiteral = -1;
    if ((m_source[i] == '-') || (m_source[i] == '+'))
    {
      m_offsets[SIGN_OFFSET] = i++;
      if (i >= end) {
        return i;
      }
    }
    else
    {
      m_offsets[SIGN_OFFSET] = -1;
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
    // The span held only zeros, so the scan steps back one and the last zero becomes the integer
    // digit. For "000" that gives an integer "0" and a count of 2.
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
    // Zeros followed by a non-digit, as in "00.5", reuse the last zero as the integer digit.
    if (i == j) {
      if (m_offsets[1] > 0)
      {
        m_offsets[1] -= 1;
        m_offsets[INTEGER_OFFSET] = (j - 1);
        m_offsets[INTEGER_LENGTH] = 1;
      }
      else
      {
        m_offsets[INTEGER_OFFSET] = -1;
        m_offsets[INTEGER_LENGTH] = 0;
      }
    } else {
      m_offsets[INTEGER_OFFSET] = j;
      m_offsets[INTEGER_LENGTH] = (i - j);
    }
    return i;
  }
  
  /**
   * Scans digits from start, which is just past the '.'. "5." leaves the fraction marked absent.
   * The index returned is the first non-digit.
   */
  protected int scanFraction(int start, int end)
  {
    ensureParsed();
    int i = start;
    while (i < end)
    {
      if (!CharacterClasses.isDigit(m_source[i])) {
        break;
      }
      if (!m_hasNonZeroFraction) {
        m_hasNonZeroFraction = (m_source[i] != '0');
      }
      i++;
    }
    if (i == start)
    {
      m_offsets[FRACTIONAL_OFFSET] = -1;
      m_offsets[FRACTIONAL_LENGTH] = 0;
    }
    else
    {
      m_offsets[FRACTIONAL_OFFSET] = start;
      m_offsets[FRACTIONAL_LENGTH] = (i - start);
    }
    return i;
  }
  
  protected boolean validateRange(BigDecimal min, BigDecimal max)
  {
    ensureParsed();
    boolean inRange = true;
    // NaN and the infinities skip the check and always count as in range.
    if (m_nonNumericLiteral == -1)
    {
      int start;
      int length;
      // Builds the number from the integer part, or from the fraction's point when there is no
      // integer part, up to the end of the exponent, fraction or integer span. The sign is not
      // included in the span: the float and double ranges bound the magnitude.
      if ((start = m_offsets[INTEGER_OFFSET]) < 0) {
        start = m_offsets[FRACTIONAL_OFFSET] - 1;
      }
      if (m_offsets[EXPONENT_OFFSET] > 0) {
        length = m_offsets[EXPONENT_OFFSET] + m_offsets[EXPONENT_LENGTH] - start;
      } else if (m_offsets[FRACTIONAL_OFFSET] > 0) {
        length = m_offsets[FRACTIONAL_OFFSET] + m_offsets[FRACTIONAL_LENGTH] - start;
      } else {
        length = m_offsets[INTEGER_LENGTH];
      }
      BigDecimal number = new BigDecimal(new CharString(m_source, start, length));
      // Zero lies below the smallest positive float or double, yet is in range.
      inRange = isZero() || ((number.compareTo(min) >= 0) && (number.compareTo(max) <= 0));
    }
    return inRange;
  }
  
  /**
   * Trims the span, then reads an optional sign, leading zeros, integer digits, a '.', fraction
   * digits and an 'e' or 'E' exponent. For type ids 22 and 18 it also recognizes NaN and INF when
   * no numeric part was found.
   */
  protected void parse()
  {
    resetOffsets();
    m_nonNumericLiteral = -1;
    int k = leftTrim();
    if (k == -1)
    {
      // An all-blank value marks every part absent.
      m_offsets[INTEGER_OFFSET] = (this.m_offsets[FRACTIONAL_OFFSET] = this.m_offsets[EXPONENT_OFFSET] = -1);
      m_offsets[SIGN_OFFSET] = -1;
      m_offsets[INTEGER_LENGTH] = (this.m_offsets[FRACTIONAL_LENGTH] = this.m_offsets[EXPONENT_LENGTH] = 0);
      m_offsets[1] = 0;
      
      return;
    }
    int j = k;
    m_lastOffset = rightTrim();
    int i = j;
    if ((i <= m_lastOffset) && ((m_source[i] == '+') || (m_source[i] == '-')))
    {
      this.m_offsets[SIGN_OFFSET] = i++;
    }
    else
    {
      this.m_offsets[SIGN_OFFSET] = -1;
    }
    // Slot 1 briefly holds the start index, and becomes the leading-zero count once the zeros are
    // skipped.
    this.m_offsets[1] = i;
    while ((i <= m_lastOffset) && (m_source[i] == '0')) {
      i++;
    }
    this.m_offsets[1] = (i - this.m_offsets[1]);
    this.m_offsets[INTEGER_OFFSET] = i;
    
    int m = 0;
    while ((i <= m_lastOffset) && (CharacterClasses.isDigit(m_source[i])))
    {
      i++;
      m++;
    }
    // As in scanInteger, an all-zero integer keeps its last zero, so "000.5" has the integer "0"
    // and a count of 2.
    if (m == 0) {
      if (this.m_offsets[1] == 0)
      {
        this.m_offsets[INTEGER_OFFSET] = -1;
      }
      else
      {
        m++;
        this.m_offsets[1]--;
        this.m_offsets[INTEGER_OFFSET] = (i - 1);
      }
    }
    this.m_offsets[INTEGER_LENGTH] = m;
    int n;
    if ((i <= m_lastOffset) && (m_source[i] == '.'))
    {
      this.m_offsets[FRACTIONAL_OFFSET] = ++i;
      for (n = 0; (i <= m_lastOffset) && (CharacterClasses.isDigit(m_source[i])); n++) {
        m_hasNonZeroFraction |= m_source[i++] != '0';
      }
      if (n == 0) {
        this.m_offsets[FRACTIONAL_OFFSET] = -1;
      }
      this.m_offsets[FRACTIONAL_LENGTH] = n;
    }
    else
    {
      this.m_offsets[FRACTIONAL_OFFSET] = -1;
      this.m_offsets[FRACTIONAL_LENGTH] = 0;
    }
    if ((i <= m_lastOffset) && (Character.toUpperCase(m_source[i]) == 'E'))
    {
      n = 0;
      // The exponent span starts after the 'E' and includes its sign, so "E+12" has length 3.
      this.m_offsets[EXPONENT_OFFSET] = ++i;
      if ((i <= m_lastOffset) && ((m_source[i] == '+') || (m_source[i] == '-')))
      {
        n++;
        i++;
      }
      while ((i <= m_lastOffset) && (CharacterClasses.isDigit(m_source[i]))) {
        i++;
        n++;
      }
      this.m_offsets[EXPONENT_LENGTH] = n;
    }
    else
    {
      this.m_offsets[EXPONENT_OFFSET] = -1;
      this.m_offsets[EXPONENT_LENGTH] = 0;
    }
    if (((m_typeId == 22) || (m_typeId == 18)) && (i <= m_lastOffset) && (this.m_offsets[INTEGER_OFFSET] == -1) && (this.m_offsets[FRACTIONAL_OFFSET] == -1) && (this.m_offsets[EXPONENT_OFFSET] == -1))
    {
      if (this.m_offsets[SIGN_OFFSET] != -1)
      {
        // A '-' makes this a negative-infinity candidate and moves j past the sign. A '+' leaves j
        // on the sign, so the i == j test below fails and nothing is marked.
        if (m_source[this.m_offsets[SIGN_OFFSET]] == '-')
        {
          j = this.m_offsets[SIGN_OFFSET] + 1;
          m_nonNumericLiteral = NEGATIVE_INF_ID;
        }
      }
      if (i == j)
      {
        n = m_lastOffset - i + 1;
        if (m_nonNumericLiteral == -1) {
          if (n == NAN_LIT.length)
          {
            boolean matches = true;
            for (int literalIndex = 0; (i <= m_lastOffset) && (matches); literalIndex++)
            {
              matches = Character.toUpperCase(m_source[i]) == NAN_LIT[literalIndex];
              i++;
            }
            if (matches) {
              m_nonNumericLiteral = NAN_ID;
            } else {
              // Any other three-char text is taken as positive infinity for now; the INF match
              // below confirms or clears it.
              m_nonNumericLiteral = POSITIVE_INF_ID;
            }
          }
        }
        if (m_nonNumericLiteral != NAN_ID) {
          if (n != INFINITY_LIT.length)
          {
            m_nonNumericLiteral = -1;
          }
          else
          {
            boolean matches = true;
            int position = j;
            for (int literalIndex = 0; (position <= m_lastOffset) && (matches); literalIndex++)
            {
              matches = Character.toUpperCase(m_source[position]) == INFINITY_LIT[literalIndex];
              position++;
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
  
  protected void castAttach(AbstractTypedValue value, boolean copy)
  {
    super.castAttach(value, copy);
    if ((!m_isDirty) && (!value.isEmpty()))
    {
      XSNumeric other = (XSNumeric)value;
      m_nonNumericLiteral = other.m_nonNumericLiteral;
      if (other.m_offsets != null)
      {
        resetOffsets();
        
        // Absolute offsets are moved by the gap between the two values' offsets so they index this
        // value's span. Lengths and the leading-zero count are copied unchanged, since they do not
        // depend on position.
        int shift = m_offset - value.m_offset;
        
        m_offsets[SIGN_OFFSET] = check(other.m_offsets[SIGN_OFFSET], shift);
        m_offsets[1] = other.m_offsets[1];
        m_offsets[INTEGER_OFFSET] = check(other.m_offsets[INTEGER_OFFSET], shift);
        m_offsets[INTEGER_LENGTH] = other.m_offsets[INTEGER_LENGTH];
        m_offsets[FRACTIONAL_OFFSET] = check(other.m_offsets[FRACTIONAL_OFFSET], shift);
        m_offsets[FRACTIONAL_LENGTH] = other.m_offsets[FRACTIONAL_LENGTH];
        m_offsets[EXPONENT_OFFSET] = check(other.m_offsets[EXPONENT_OFFSET], shift);
        m_offsets[EXPONENT_LENGTH] = other.m_offsets[EXPONENT_LENGTH];
        
        m_hasNonZeroFraction = other.m_hasNonZeroFraction;
        m_nonNumericLiteral = other.m_nonNumericLiteral;
        m_lastOffset = (other.m_lastOffset + shift);
      }
    }
  }
  
  /**
   * Checks the float/double lexical form and fills the slots along the way. Any unconsumed tail, a
   * missing digit or a malformed exponent returns false. It accepts "NaN", "INF" and "-INF" in any
   * case, and rejects "+NaN", "-NaN" and "+INF".
   */
  protected final boolean validateFloat()
  {
    m_isDirty = false;
    
    int i = leftTrim();
    if (i == -1) {
      return false;
    }
    resetOffsets();
    m_lastOffset = rightTrim();
    int j = m_lastOffset + 1;
    if (i >= j) {
      return false;
    }
    int k = scanInteger(i, j);
    if (k >= j)
    {
      m_offsets[FRACTIONAL_OFFSET] = -1;
      m_offsets[FRACTIONAL_LENGTH] = 0;
      m_offsets[EXPONENT_OFFSET] = -1;
      m_offsets[EXPONENT_LENGTH] = 0;
      
      // A bare sign is no number.
      return CharacterClasses.isDigit(m_source[m_lastOffset]);
    }
    // Only a three-char tail after an empty integer part can be NaN or INF.
    if ((m_offsets[INTEGER_OFFSET] == -1) && (j - k == NAN_LIT.length))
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
            if (m_offsets[SIGN_OFFSET] != -1) {
              return false;
            }
            m_nonNumericLiteral = NAN_ID;
          }
          else
          {
            boolean negative = (m_offsets[SIGN_OFFSET] != -1) && (m_source[m_offsets[SIGN_OFFSET]] == '-');
            if ((!negative) && (m_offsets[SIGN_OFFSET] != -1)) {
              return false;
            }
            m_nonNumericLiteral = (negative ? NEGATIVE_INF_ID : POSITIVE_INF_ID);
            // The infinity's sign is folded into the marker, and the sign slot is cleared.
            m_offsets[SIGN_OFFSET] = -1;
          }
          m_offsets[FRACTIONAL_OFFSET] = -1;
          m_offsets[FRACTIONAL_LENGTH] = 0;
          m_offsets[EXPONENT_OFFSET] = -1;
          m_offsets[EXPONENT_LENGTH] = 0;
          
          return true;
        }
      }
    }
    if (m_source[k] == '.') {
      k = scanFraction(++k, j);
    } else {
      m_offsets[FRACTIONAL_OFFSET] = -1;
      m_offsets[FRACTIONAL_LENGTH] = 0;
    }
    // At least one digit is needed in the integer or the fraction, so "." and "-.E1" fail.
    if ((m_offsets[INTEGER_OFFSET] == -1) && (m_offsets[FRACTIONAL_OFFSET] == -1)) {
      return false;
    }
    if (k >= j)
    {
      m_offsets[EXPONENT_OFFSET] = -1;
      m_offsets[EXPONENT_LENGTH] = 0;
      return true;
    }
    char c2;
    // An exponent needs an optional sign, at least one digit, and nothing after it.
    if (Character.toUpperCase(c2 = m_source[k++]) == 'E')
    {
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
        c2 = m_source[++k];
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
      m_offsets[EXPONENT_OFFSET] = m;
      m_offsets[EXPONENT_LENGTH] = (k - m);
      return true;
    }
    // Any other character after the number fails.
    return false;
  }
  
  public void assumeZero()
  {
    // Attaches the one-char "0".
    attach(ZERO, 0, ZERO.length);
  }
  
  public void assumeNegativeZero()
  {
    attach(NEGATIVE_ZERO, 0, NEGATIVE_ZERO.length);
  }
}
