/*
 * Holds an XML Schema double as text and keeps a cached binary copy, converting between the two
 * only when asked. getDoubleValue parses the text into m_double when m_isDoubleDirty is set.
 * assumeDouble stores a binary value and marks the text with SERIAL_PLACEHOLDER; serialize later
 * writes that value out in canonical mantissa-E-exponent form. The general path of serialize emits
 * the shortest digit string that stays within the rounding error. Exact integers that fit a long
 * go through developLongDigits instead. makeDirty and castFrom reset the cache, so any text change
 * forces the next getDoubleValue to parse again.
 */
package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.BigDecimal;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.SimpleIntParser;
import com.drabenix.util.jni.NativeDouble;
import com.drabenix.util.nio.NativeBuffer;

//******************************************************************************
/**
 * XSDouble represents the W3C double data type.
 *
 */
public class XSDouble extends XSNumeric
{
   /**
    * Shared canonical values for the special cases; serialize attaches these rather than
    * generating their text.
    */
   public static final XSDouble NAN = new XSDouble(CANONICAL_FLOAT_NAN);
   public static final XSDouble NEGATIVE_INFINITY
      = new XSDouble(CANONICAL_FLOAT_NEGATIVE_INF);
   public static final XSDouble POSITIVE_INFINITY
      = new XSDouble(CANONICAL_FLOAT_POSITIVE_INF);
   public static final XSDouble MINUS_ZERO
      = new XSDouble(CANONICAL_FLOAT_MINUS_ZERO);
   public static final XSDouble PLUS_ZERO
      = new XSDouble(CANONICAL_FLOAT_PLUS_ZERO);
   /**
    * Java's decimal text for the largest finite double, used to build the upper bound for
    * castFrom's range check.
    */
   protected static final char[] MAX_DOUBLE
      = Double.toString(Double.MAX_VALUE).toCharArray();
   /**
    * Double.MIN_VALUE is the smallest positive (denormal) double, not the most negative one.
    */
   protected static final char[] MIN_DOUBLE
      = Double.toString(Double.MIN_VALUE).toCharArray();
   /**
    * Built once so that each castFrom range check reuses the same bounds.
    */
   private static final BigDecimal MAX_DOUBLE_BD = new BigDecimal(new CharString(MAX_DOUBLE));
   private static final BigDecimal MIN_DOUBLE_BD = new BigDecimal(new CharString(MIN_DOUBLE));

   /**
    * True when m_double does not yet reflect the text and must be parsed before use.
    */
   private boolean m_isDoubleDirty;
   /**
    * Meaningful only while m_isDoubleDirty is false.
    */
   private double m_double;

   /**
    * With no text yet, the cached double counts as stale.
    */
   public XSDouble()
   {
      m_isDoubleDirty = true;
   }

   public XSDouble(char[] source)
   {
      this(source, 0, source.length);
   }

   public XSDouble(char[] array, int offset, int length)
   {
      super(array, offset, length);
      m_isDoubleDirty = true;
   }

   public XSDouble(CharArrayReference string)
   {
      super(string);
      m_isDoubleDirty = true;
   }

   public XSDouble(String string)
   {
      super(new CharString(string));
      m_isDoubleDirty = true;
   }

   /**
    * Sets only the binary value; the text is produced later from it.
    */
   public XSDouble(double value)
   {
      assumeDouble(value);
   }

   /**
    * Copies the cache state along with the text, so a copy of a parsed value needs no second
    * parse.
    */
   protected XSDouble(XSDouble typedValue, boolean copy)
   {
      super(typedValue, copy);
      m_isDoubleDirty = typedValue.m_isDoubleDirty;
      m_double = typedValue.m_double;
   }

   protected void initialize()
   {
      // castFrom treats a source with this same id as a double.
      m_typeId = 18;
   }

   //--------------------------------------------- conversion methods ---------
   protected void serialize()
   {
      // The sign bit is split off and cleared so that the rest of the method works on the
      // magnitude only.
      long bits = Double.doubleToLongBits(m_double);
      boolean negative = (bits & IEEE.DOUBLE_SIGN_MASK) != 0l;
      if (negative)
      {
         bits ^= IEEE.DOUBLE_SIGN_MASK;
      }

      //pull out exponent and fractional bits.
      int exponentBits = (int)((bits & IEEE.DOUBLE_EXPONENT_MASK)
                             >> IEEE.DOUBLE_EXPONENT_SHIFT);
      long fractionBits = bits & IEEE.DOUBLE_FRACTION_MASK;
      // An all-ones exponent field means infinity when the fraction is zero and NaN otherwise.
      if (exponentBits == 2047)
      {
         if (fractionBits == 0l)
         {
            attach(negative ? NEGATIVE_INFINITY : POSITIVE_INFINITY);
         }
         else
         {
            attach(NAN);
         }
         return;
      }

      // Number of significant bits in a normal significand, hidden bit included; denormals lower
      // it below.
      int highBit = 53;
      if (exponentBits == 0)
      {
         // A zero exponent with a zero fraction is a signed zero, which keeps its sign in the
         // attached constant.
         if (fractionBits == 0)
         {
            attach(negative ? MINUS_ZERO : PLUS_ZERO);
            return;
         }
         // Denormal form: shift the fraction up to the hidden bit position.
         while ((fractionBits & IEEE.DOUBLE_FRACTION_HOB) == 0)
         {
            fractionBits <<= 1;
            exponentBits --;
         }
         // After the loop exponentBits is minus the shift count, so highBit drops by the number of
         // leading zero bits the denormal lacked. The following increment gives the exponent of
         // one that IEEE 754 assigns to denormals.
         highBit += exponentBits;
         exponentBits ++;
      }
      else
      {
         // Normal form. The next line puts in the hidden bit.
         fractionBits |= IEEE.DOUBLE_FRACTION_HOB;
      }

      // remove the exponent bias
      exponentBits -= IEEE.DOUBLE_EXPONENT_BIAS;
      // Counts the span from the top set bit to the lowest set bit, so trailing zero bits do not
      // count.
      int fractionBitCount = countBits(fractionBits);
      // The number of significant bits below the binary point, so a nonzero result means the value
      // has a fractional part. For 2.5 (binary 10.1) there are 3 bits and the exponent is 1, which
      // gives 3 - 1 - 1 = 1.
      int powerOf5 = Math.max(0, fractionBitCount - exponentBits - 1);
      // Any fraction, an exponent outside the small range or an integer too wide for a long sends
      // the value to the general digit generator; only integers that fit in a long go to
      // developLongDigits.
      if ((exponentBits > IEEE.DOUBLE_MAX_SMALL_EXPONENT)
      || (exponentBits < IEEE.DOUBLE_MIN_SMALL_EXPONENT)
      || (powerOf5 >= IEEE.INT64_POWER_OF_5.length)
      || ((fractionBitCount + IEEE.NUMBER_OF_5_BITS[powerOf5]) >= 64)
      || ((powerOf5 != 0)))
      {
         // Reserves a fixed-size buffer for the sign, the digits, the point and the exponent.
         allocate(25);
         // Estimate the decimal exponent of the value.
         double fractionValue = Double.longBitsToDouble(IEEE.DOUBLE_EXPONENT_OF_ONE
            | (fractionBits & ~IEEE.DOUBLE_FRACTION_HOB)) - 1.5;
         // The estimate of the leading digit's decimal exponent may come out one too high. The
         // leading-zero check below corrects that by lowering it once.
         int firstDigitPosition = (int)Math.floor(fractionValue * 0.289529654
            + 0.176091259 + exponentBits * 0.301029995663981);

         // Scale the value and its rounding error so that the digits are
         // produced as successive quotients of numerator / denominator.
         int numeratorPowerOf5 = Math.max(0, -firstDigitPosition);
         // The value equals mantissa * 2^(binaryExponent - (fractionBitCount - 1)) /
         // 10^firstDigitPosition after the 5-powers are moved into numerator and denominator.
         // Scaling like this puts the first decimal digit at the integer position.
         int binaryExponent = numeratorPowerOf5 + powerOf5 + exponentBits;
         int powerOfTenExponent = Math.max(0, firstDigitPosition);
         int denominatorShift = powerOfTenExponent + powerOf5;
         // The rounding error is half a unit in the last place, measured on the same scale as the
         // numerator.
         int errorExp = binaryExponent - highBit;
         // Right-justifies the significant bits, so trailing zero bits are dropped from the
         // integer mantissa.
         long mantissa = fractionBits >>> 53 - fractionBitCount;
         int numeratorShift = binaryExponent - (fractionBitCount - 1);
         // Removes the factors of two that numerator and denominator share, keeping both as small
         // as possible for the width checks below.
         int commonShift = Math.min(numeratorShift, denominatorShift);
         numeratorShift -= commonShift;
         denominatorShift -= commonShift;
         int errorShift = errorExp - commonShift;
         // A significand with a single set bit gets half the error allowance.
         if (fractionBitCount == 1)
         {
            errorShift --;
         }
         // Shift counts must not be negative, so all three quantities are scaled up together until
         // the error shift reaches zero. The ratios stay the same.
         if (errorShift < 0)
         {
            numeratorShift -= errorShift;
            denominatorShift -= errorShift;
            errorShift = 0;
         }
         // Digits start after the sign slot when the value is negative.
         int pos = negative ? m_offset + 1 : m_offset;
         if (negative)
         {
            m_source[m_offset] = '-';
         }
         // Upper bounds on the bit widths of numerator and denominator. Past the table, 3 bits per
         // power of five overestimates, because 5 < 2^3.
         int numeratorBits = numeratorShift + fractionBitCount
                       + (numeratorPowerOf5 < IEEE.NUMBER_OF_5_BITS.length
                               ? IEEE.NUMBER_OF_5_BITS[numeratorPowerOf5]
                               : numeratorPowerOf5 * 3);
         int denominatorBits = denominatorShift + 1
                       + ((powerOfTenExponent + 1) < IEEE.NUMBER_OF_5_BITS.length
                               ? IEEE.NUMBER_OF_5_BITS[powerOfTenExponent + 1]
                               : (powerOfTenExponent + 1) * 3);
         boolean high, low;
         long halfComparison;
         int scale;

         // Picks the narrowest arithmetic that cannot overflow: int, then long, then BigInt.
         if ((numeratorBits < 64) && (denominatorBits < 64))
         {
            if ((numeratorBits < 32) && (denominatorBits < 32))
            {
               // (int)mantissa binds before the multiply, so the multiply and shift run in int;
               // this is sound because numeratorBits < 32.
               int numerator = (int)mantissa * IEEE.INT32_POWER_OF_5[numeratorPowerOf5] << numeratorShift;
               int denominator = IEEE.INT32_POWER_OF_5[powerOfTenExponent] << denominatorShift;
               int maximumError = IEEE.INT32_POWER_OF_5[numeratorPowerOf5] << errorShift;
               // This equals 10 * denominator, because the remainder is already multiplied by 10.
               // The value (x << 3) + (x << 1) is 8x + 2x = 10x throughout.
               int tenDenominator = (denominator << 3) + (denominator << 1);
               int digit = numerator
                                 / denominator;
               int remainder = 10 * (numerator
                                % denominator);
               int scaledError = (maximumError << 3) + (maximumError << 1);
               // low means truncating here stays within the rounding error. high means
               // rounding up here stays within it. Digits are emitted until either holds, so the
               // output is the shortest string that still reads back to the same double.
               low = remainder < scaledError;
               high = (remainder + scaledError) > tenDenominator;
               assert (digit < 10)
                  : "XSDouble::assumeDouble(): excessively large digit "
                    + digit;
               // A zero first digit means the estimate was one too high. No digit is written, and
               // the next digit becomes the leading one.
               if ((digit == 0) && !high)
               {
                  // Avoid a leading zero digit; lower the exponent instead.
                  firstDigitPosition --;
                  scale = 0; // no digit generated yet
               }
               else
               {
                  m_source[pos ++] = (char)(digit + '0');
                  scale = 1;
                  m_source[pos ++] = '.';
               }
               // Fraction output.
               if (firstDigitPosition <= -3 || firstDigitPosition >= 8)
               {
                  // For decimal exponents of -3 or less, or 8 or more, clearing both flags forces
                  // at least one more digit before the stop test.
                  low = false;
                  high = false;
               }
               // Each pass moves the error up one decimal place along with the remainder, so the
               // allowed slack stays in the units of the next digit.
               while (!low && !high)
               {
                  digit = remainder / denominator;
                  remainder = 10 * (remainder % denominator);
                  scaledError = (scaledError << 3) + (scaledError << 1);
                  assert (digit < 10)
                     : "XSDouble::assumeDouble(): excessively large digit "
                       + digit;
                  // A non-positive scaledError means the multiplication wrapped, so generation
                  // stops with both rounding directions treated as allowed.
                  if (scaledError > 0)
                  {
                     low = remainder < scaledError;
                     high = (remainder + scaledError) > tenDenominator;
                  }
                  else
                  {
                     low = true;
                     high = true;
                  }
                  m_source[pos ++] = (char)(digit + '0');
                  if (scale == 0)
                  {
                     scale = 1;
                     m_source[pos ++] = '.';
                  }
               }
               // The sign shows whether the leftover is below, at or above half of the last digit.
               // remainder is already times ten, so it is compared as 2*remainder against
               // 10*denominator.
               halfComparison = (remainder << 1) - tenDenominator;
            }
            else
            {
               // Same as above, but using longs.
               long numerator = mantissa * IEEE.INT64_POWER_OF_5[numeratorPowerOf5] << numeratorShift;
               // Same scaling as the int branch; the long multiply is safe because both widths are
               // under 64 bits.
               long denominator = IEEE.INT64_POWER_OF_5[powerOfTenExponent] << denominatorShift;
               long maximumError = IEEE.INT64_POWER_OF_5[numeratorPowerOf5] << errorShift;
               long tenDenominator = (denominator << 3) + (denominator << 1);
               int digit = (int)(numerator
                                       / denominator);
               long remainder = 10 * (numerator
                                % denominator);
               long scaledError = (maximumError << 3) + (maximumError << 1);
               low = remainder < scaledError;
               high = (remainder + scaledError) > tenDenominator;
               assert (digit < 10)
                  : "XSDouble::assumeDouble(): excessively large digit "
                    + digit;
               if ((digit == 0) && !high)
               {
                  // Avoid a leading zero digit; lower the exponent instead.
                  firstDigitPosition --;
                  scale = 0; // no digit generated yet
               }
               else
               {
                  m_source[pos ++] = (char)(digit + '0');
                  scale = 1;
                  m_source[pos ++] = '.';
               }
               // Fraction output.
               if (firstDigitPosition <= -3 || firstDigitPosition >= 8)
               {
                  low = false;
                  high = false;
               }
               while (!low && !high)
               {
                  digit = (int)(remainder / denominator);
                  remainder = 10 * (remainder % denominator);
                  scaledError = (scaledError << 3) + (scaledError << 1);
                  assert (digit < 10)
                     : "XSDouble::assumeDouble(): excessively large digit "
                       + digit;
                  if (scaledError > 0)
                  {
                     low = remainder < scaledError;
                     high = (remainder + scaledError) > tenDenominator;
                  }
                  else
                  {
                     low = true;
                     high = true;
                  }
                  m_source[pos ++] = (char)(digit + '0');
                  if (scale == 0)
                  {
                     scale = 1;
                     m_source[pos ++] = '.';
                  }
               }
               halfComparison = (remainder << 1) - tenDenominator;
            }
         }
         else
         {
            // Used when either width reaches 64 bits. The same digit loop runs on
            // arbitrary-precision values.
            BigInt numerator = multPow52(new BigInt(mantissa),
               numeratorPowerOf5, numeratorShift);
            BigInt denominator = constructPow52(powerOfTenExponent, denominatorShift);
            BigInt maximumError = constructPow52(numeratorPowerOf5, errorShift);
            // Shifting numerator and error by the same amount as the denominator keeps every ratio
            // and comparison unchanged.
            int normalizationFactor = denominator.normalize();
            numerator.leftShiftLocal(normalizationFactor);
            maximumError.leftShiftLocal(normalizationFactor);
            BigInt tenDenominator = denominator.multiply(10);
            pos = negative ? 1 : 0;
            // After this call numerator takes the place of remainder in the primitive branches.
            int digit = numerator.quotientRemainderIteration(denominator);
            BigInt scaledError = maximumError.multiplyLocal(10);
            low = numerator.compareTo(scaledError) < 0;
            high = numerator.add(scaledError).compareTo(tenDenominator) > 0;
            assert (digit < 10)
               : "XSDouble::assumeDouble(): excessively large digit " + digit;
            if ((digit == 0) && !high)
            {
               firstDigitPosition --;
               scale = 0; // no digit generated yet
            }
            else
            {
               m_source[m_offset + pos ++] = (char)(digit + '0');
               scale = 1;
               m_source[pos ++] = '.';
            }
            // Fraction output.
            if (firstDigitPosition <= -3 || firstDigitPosition >= 8)
            {
               low = false;
               high = false;
            }
            while (!low && !high)
            {
               digit = numerator.quotientRemainderIteration(denominator);
               scaledError = scaledError.multiplyLocal(10);
               assert (digit < 10)
                  : "XSDouble::assumeDouble(): excessively large digit " + digit;
               low = numerator.compareTo(scaledError) < 0;
               high = numerator.add(scaledError).compareTo(tenDenominator) > 0;
               m_source[m_offset + pos ++] = (char)(digit + '0');
               if (scale == 0)
               {
                  scale = 1;
                  m_source[pos ++] = '.';
               }
            }
            // The exact-half comparison is needed only when both rounding directions are within
            // the error. Otherwise halfComparison is left at 0 and ignored.
            if (high && low)
            {
               numerator.leftShiftLocal(1);
               halfComparison = numerator.compareTo(tenDenominator);
            }
            else
            {
               halfComparison = 0;
            }
         }

         // Round up; ties go to the even digit.
         boolean round = false;
         // Only high rounds up; only low truncates; when both hold, the nearer side wins. For
         // example, with the digits 2.5 and an exact half left over, the odd 5 rounds to 2.6,
         // while 2.4 stays 2.4.
         if (high)
         {
            if (low)
            {
               if (halfComparison == 0)
               {
                  // Tests the parity of the last digit character; '0' through '9' have the same
                  // parity as their digit values.
                  if ((m_source[m_offset + pos - 1] & 1) != 0)
                  {
                     round = true;
                  }
               }
               else if (halfComparison > 0)
               {
                  round = true;
               }
            }
            else
            {
               round = true;
            }
         }
         // Ensure at least one digit follows the decimal point.
         int zeroPadding = 0;
         // A lone leading digit like "5." becomes "5.0". The padding sits past pos, so rounding
         // below still targets the real last digit.
         if (m_source[pos - 1] == '.')
         {
            m_source[pos] = '0';
            zeroPadding ++;
         }
         // Rounding runs on the text itself, because the digits have already been written.
         if (round)
         {
            int roundOnePosition = m_offset + pos - 1 - zeroPadding;
            // ':' is the character after '9', so reaching it signals a carry. The carry moves
            // leftward and skips the decimal point. For example, 1.99 rounds to 2.00, and a carry
            // past the first digit makes 9.9 into 1.0 with the exponent one higher.
            int firstDigit = negative ? m_offset + 1 : m_offset;
            if (++ m_source[roundOnePosition] == ':')
            {
               m_source[roundOnePosition] = '0';
               roundOnePosition --;
               while (roundOnePosition >= firstDigit)
               {
                  if (m_source[roundOnePosition] == '.')
                  {
                     roundOnePosition --;
                  }
                  else if (++ m_source[roundOnePosition] == ':')
                  {
                     m_source[roundOnePosition] = '0';
                     roundOnePosition --;
                  }
                  else
                  {
                     break;
                  }
               }
               if (roundOnePosition < firstDigit)
               {
                  // All digits have become '0' through the carry, so the leading one becomes '1'
                  // and the exponent goes up by one.
                  m_source[firstDigit] = '1';
                  firstDigitPosition ++;
               }
            }
         }
         // Moves past the padding zero so that 'E' follows it.
         pos += zeroPadding;
         m_source[pos ++] = 'E';
         // The exponent is written as an optional '-' and then its magnitude.
         if (firstDigitPosition < 0)
         {
            m_source[pos ++] = '-';
            firstDigitPosition = - firstDigitPosition;
         }
         // Exponent digits are written most significant first into fixed slots; there is no
         // leading zero padding.
         if (firstDigitPosition >= 100)
         {
            int value1 = firstDigitPosition / 10;
            int value2 = value1 / 10;
            m_source[pos + 2] = (char)('0' + (firstDigitPosition % 10));
            m_source[pos + 1] = (char)('0' + (value1 % 10));
            m_source[pos] = (char)('0' + (value2 % 10));
            pos += 3;
         }
         else if (firstDigitPosition >= 10)
         {
            int value1 = firstDigitPosition / 10;
            m_source[pos + 1] = (char)('0' + (firstDigitPosition % 10));
            m_source[pos] = (char)('0' + (value1 % 10));
            pos += 2;
         }
         else
         {
            m_source[pos ++] = (char)('0' + firstDigitPosition);
         }
         // The length counts from m_offset, so it includes the sign when there is one.
         m_length = pos - m_offset;
      }
      else
      {
         // The value is an integer that fits in a long.
         long granularity = exponentBits > highBit
            ? 1L << exponentBits - highBit - 1
            : 0L;
         long value;
         // With the hidden bit at the exponent-field position, the integer is the significand
         // shifted left or right by the difference between the exponent and that position.
         if (exponentBits >= IEEE.DOUBLE_EXPONENT_SHIFT)
         {
            value = fractionBits << exponentBits - IEEE.DOUBLE_EXPONENT_SHIFT;
         }
         else
         {
            value = fractionBits >>> IEEE.DOUBLE_EXPONENT_SHIFT - exponentBits;
         }
         // granularity is nonzero only when the exponent exceeds highBit, when low integer digits
         // carry no precision. For an exponent of 60 it is 2^(60 - 53 - 1) = 64, so
         // developLongDigits drops one decimal digit.
         developLongDigits(negative, 0, value, granularity);
      }
   }

   //------------------------------------------- conversion methods -----------
   /** Get the value of the this object as a byte array */
   public byte[] toNativeBytes()
   {
      // Goes through getDoubleValue, so stale text is parsed before encoding.
      return new NativeDouble(getDoubleValue()).getCanonicalForm();
   }

   //------------------------------------------- conversion methods -----------
   /** Write the value of this object to the given native buffer */
   public void writeNativeFormat(NativeBuffer ioBuffer)
   {
      // Parses stale text first, just as toNativeBytes does.
      ioBuffer.appendDouble(getDoubleValue());
   }

   /**
    * Get a <b>native</b> <code>double</code> representation of this instance.
    *
    * @return A <b>native</b> <code>double</code> representation of this instance.
    */
   public double getDoubleValue()
   {
      // The parse happens at most once per text change; makeDirty sets the flag again.
      if (m_isDoubleDirty)
      {
         m_double = parseDouble();
         m_isDoubleDirty = false;
      }
      return m_double;
   }

   //------------------------------------------ Object interface ------------
   /* Get the value of this object as a Double. */
   public final Double getDoubleObject()
   {
      // Autoboxes the cached primitive.
      return getDoubleValue();
   }

   //------------------------------------------- TypedValue interface
   public boolean validate(TypeContext typeContext)
   {
      // Checks the lexical form of the text only; the TypeContext is not consulted.
      return validateFloat();
   }

   //------------------------------------------- TypedValue interface
   public boolean isNaN()
   {
      // NaN is the only double not equal to itself.
      return (m_isDoubleDirty
             ? (super.isNaN())
             : (m_double != m_double));
   }

   public boolean isZero()
   {
      // A cached -0.0 also satisfies m_double == 0.
      return (m_isDoubleDirty
             ? (super.isZero())
             : ((m_double == 0) || (m_double == -0.0)));
   }

   public boolean isPositiveInfinity()
   {
      return (m_isDoubleDirty
             ? (super.isPositiveInfinity())
             : (m_double == Double.POSITIVE_INFINITY));
   }

   public boolean isNegativeInfinity()
   {
      return (m_isDoubleDirty
             ? (super.isNegativeInfinity())
             : (m_double == Double.NEGATIVE_INFINITY));
   }

   // The cached double is used unless it is stale or zero; the sign of a
   // zero is taken from the text.
   public boolean isNegative()
   {
      if (m_isDoubleDirty || (m_double == 0))
      {
         if (m_isDirty)
         {
            parse();
         }
         // A sign offset of -1 means there is no sign character, and the value is read as
         // positive.
         return (m_offsets[SIGN_OFFSET] != -1) && (m_source[m_offsets[SIGN_OFFSET]] == '-');
      }
      return (m_double < 0);
   }

   public final int compare(TypedValue typedValue) throws TLException
   {
      assert (typedValue != null)
         : "XSDouble::compare(): typedValue is null.";
      assert (typedValue instanceof XSDouble)
         : "XSDouble::compare(): typedValue is not a double.";

      // Both sides are parsed as needed; the assertions are the only check that the argument is an
      // XSDouble.
      double thisDouble = getDoubleValue();
      double thatDouble = ((XSDouble)typedValue).getDoubleValue();
      // NaN is unordered, so a comparison involving it throws rather than returning a result.
      if (Double.isNaN(thisDouble) || Double.isNaN(thatDouble))
      {
         throw TypeException.nonDeterministicComparison(toString(),
            typedValue.toString());
      }
      else if (thisDouble < thatDouble)
      {
         return -1;
      }
      else if (thisDouble > thatDouble)
      {
         return +1;
      }
      return 0;
   }

   public TypedValue copyValue(boolean copy)
   {
      // The copy flag is passed to the superclass, which decides how the text is shared.
      return new XSDouble(this, copy);
   }

   public void castFrom(TypeContext typeContext, TypedValue sourceTypedValue)
      throws TLException
   {
      // Whatever branch runs, the cached double must be reparsed from the new text.
      m_isDoubleDirty = true;

      int typeCode = sourceTypedValue.getTypeId();
      // The numeric cases below are type ids; 18 is the id this class sets in initialize.
      switch (typeCode)
      {
         // These values are attached as text and validated below.
         case 1:
         case 2:
         case 4:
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
         case 48:
         case 50:
         case 57:
         case 58:
            // An empty source gives an empty result, which also skips the validation after the
            // switch.
            if (sourceTypedValue.isEmpty())
            {
               makeEmpty();
            }
            else
            {
               attach(sourceTypedValue);
            }
            break;
         case 12:
            // A boolean becomes one of two fixed numeric literals.
            attach(((XSBoolean)sourceTypedValue).getBooleanValue()
                   ? DECIMAL_TRUE : DECIMAL_FALSE);
            break;
         case 13:
         case 17:
         case 32:
         case 33:
         case 35:
         case 38:
         case 41:
         case 42:
         case 45:
         case 47:
         case 51:
         case 52:
         case 53:
         case 54:
            // Numeric sources pass their parsed parts across rather than raw text.
            castAttach((XSNumeric)sourceTypedValue, false);
            break;
         case 22:
            // The float is widened to double exactly and stored through assumeDouble.
            attach(((XSFloat)sourceTypedValue).getFloatValue());
            break;

         // The source is parsed before its parts are attached.
         case 18:
         {
            XSNumeric numeric = (XSNumeric)sourceTypedValue;
            if (numeric.m_isDirty)
            {
               numeric.parse();
            }
            castAttach(numeric, false);
            break;
         }

         default:
            illegalCast(sourceTypedValue);
            break;
      }
      // Validation and range checks apply only to non-empty results; an invalid lexical form
      // throws through invalidCast.
      if (!isEmpty())
      {
         if (m_isDirty)
         {
            if (!isEmpty())
            {
               if (!validate())
               {
                  invalidCast(sourceTypedValue);
               }
            }
         }

         // When validateRange reports false against the Java double bounds, the value becomes the
         // NaN literal and its non-numeric id is set to match.
         if (!validateRange(MIN_DOUBLE_BD, MAX_DOUBLE_BD))
         {
            attach(NAN_LIT);
            m_nonNumericLiteral = NAN_ID;
         }

         validateExtended();
      }
   }

   public void inCanonicalForm(TypedValue typedValue)
   {
      // Shares the canonical form rules of float.
      inFloatCanonicalForm(typedValue);
   }

   public void assumeZero()
   {
      // Sets the canonical text of zero rather than a binary value.
      attach(ZERO_POINT_ZERO_E_ZERO);
   }

   //----------------------------------------------------------------- other methods ---------
   /** Compare this XSDouble object with an XSFloat object. */
   public final int compare(XSFloat floatObject) throws TLException
   {
      assert (floatObject != null);
      double thisDouble = getDoubleValue();
      // The float is widened to double, so the comparison is exact.
      double thatDouble = floatObject.getFloatValue();
      if (Double.isNaN(thisDouble) || Double.isNaN(thatDouble))
      {
         throw TypeException.nonDeterministicComparison(toString(),
            floatObject.toString());
      }
      else if (thisDouble < thatDouble)
      {
         return -1;
      }
      else if (thisDouble > thatDouble)
      {
         return +1;
      }
      return 0;
   }


   /* Compare this XSDouble object with a decimal object. */
   public final int compare(XSDecimal decimalObject) throws TLException
   {
      assert (decimalObject != null);
      double thisDouble = getDoubleValue();
      // The decimal text is converted to the nearest double, so decimals that differ only beyond
      // double precision compare as equal.
      double thatDouble = Double.parseDouble(decimalObject.asString());
      if (Double.isNaN(thisDouble) || Double.isNaN(thatDouble))
      {
         throw TypeException.nonDeterministicComparison(toString(),
            decimalObject.toString());
      }
      else if (thisDouble < thatDouble)
      {
         return -1;
      }
      else if (thisDouble > thatDouble)
      {
         return +1;
      }
      return 0;
   }

   /** Get the value rounded to the nearest integer. */
   public final int getRoundedValue()
   {
      // Math.round rounds halves upward: 2.5 gives 3, and -2.5 gives -2.
      return (int)Math.round(getDoubleValue());
   }

   /**
    * Sets the value of this instance to the passed double.
    */
   public void attach(double value)
   {
      assumeDouble(value);
   }

   public final void attach(Double value)
   {
      // A null Double empties the value instead of storing a number.
      if (value == null) {
         makeEmpty();
      }
      else
      {
         assumeDouble(value);
      }
   }

   /** Sets the value of the decimal to the passed parameter. */
   public void attach(double value, CharArrayReference decimal)
   {
      m_double = value;
      attach(decimal);
      // The flag is cleared after the text is attached, so whatever that call does to it, the
      // supplied double stays the current cache.
      m_isDoubleDirty = false;
   }

   protected void assumeDouble(double value)
   {
      m_isDoubleDirty = false;
      m_double = value;
      // The placeholder stands in for text until serialize generates the digits.
      m_source = SERIAL_PLACEHOLDER;
   }

   //----------------------------------------- private implementation ---------
   // Returns the number of bits from the highest to the lowest set bit.
   private static int countBits(long l)
   {
      // Zero has no set bits, and the shift loops below would never end on it.
      if (l == 0)
      {
         return 0;
      }
      // Whole bytes are shifted first as a fast path, then single bits until the top bit is set
      // and the long turns negative.
      while ((l & IEEE.DOUBLE_HIGH_BYTE) == 0)
      {
         l <<= 8;
      }
      while (l > 0)
      {
         l <<= 1;
      }
      int count = 0;
      // Counts the shifts until every set bit has left the word. For binary 1011000 this gives 4,
      // because the trailing zeros were shifted out first.
      while ((l & ~IEEE.DOUBLE_HIGH_BYTE) != 0)
      {
         l <<= 8;
         count += 8;
      }
      while (l != 0)
      {
         l <<= 1;
         count ++;
      }
      return count;
   }

   // Writes an integral value in canonical E notation, first dropping the
   // decimal digits below the given rounding granularity.
   private void developLongDigits
   (
      boolean negative,
      int exponentBits,
      long fractionBits,
      long granularity
   )
   {
      // Counts how many whole decimal digits the granularity covers. A granularity of 64 gives
      // one, since 64 -> 6.
      int droppedDigits = 0;
      while (granularity >= 10)
      {
         granularity /= 10;
         droppedDigits ++;
      }
      if (droppedDigits != 0)
      {
         // 5^k shifted left by k equals 10^k.
         long value = IEEE.INT64_POWER_OF_5[droppedDigits] << droppedDigits;
         long tail = fractionBits % value;
         fractionBits /= value;
         exponentBits += droppedDigits;
         // Rounds half up on the dropped tail; for 1234 with one dropped digit, the tail is 4 and
         // the value becomes 123.
         if (tail >= (value >> 1))
         {
            fractionBits ++;
         }
      }
      int pos1;
      // Values that fit an int use int division; larger ones use the long branch below, which is
      // otherwise the same.
      if (fractionBits <= Integer.MAX_VALUE)
      {
         assert (fractionBits > 0) : "XSDouble::developLongBits(): " +
            "fraction is non-positive.";
         int value = (int)fractionBits;
         // One extra slot for the '-' sign.
         allocate(negative ? 17 : 16);
         // Digits are written backward from here. The last five positions are kept for 'E' and the
         // exponent digits.
         pos1 = m_offset + m_length - 5;
         m_offset += m_length - 5;
         if (fractionBits >= 10)
         {
            int trail = 0;
            int firstNonZero = -1;
            boolean twoDigits = fractionBits < 100;
            // Every digit except the leading one is written right to left, and the exponent is
            // bumped for each. trail counts the trailing zeros before the first nonzero digit.
            while (value >= 10)
            {
               int digit = value % 10;
               if (firstNonZero < 0)
               {
                  if (digit == 0)
                  {
                     trail ++;
                  }
                  else
                  {
                     firstNonZero = trail;
                     trail = 0;
                  }
               }
               m_source[-- m_offset] = (char)(digit + '0');
               value /= 10;
               exponentBits ++;
            }
            // pos1 moves left so that trailing zeros drop out of the fraction. For 120 the
            // fraction is "2", giving "1.2E2".
            if (firstNonZero > 0)
            {
               if (twoDigits)
               {
                  firstNonZero ++;
               }
               pos1 -= firstNonZero;
            }
            else if (trail > 0)
            {
               // An all-zero fraction keeps one zero, so 100 gives "1.0E2".
               trail --;
               pos1 -= trail;
            }
         }
         else
         {
            // A single-digit value still gets a fraction of "0", so 5 gives "5.0E0".
            m_source[-- m_offset] = '0';
         }
         // The part offsets are recorded here so that the text needs no separate parse.
         if (m_offsets == null)
         {
            m_offsets = new int[8];
         }
         m_offsets[FRACTIONAL_OFFSET] = m_offset;
         m_offsets[FRACTIONAL_LENGTH] = pos1 - m_offset;
         // The point and the leading digit go in front of the fraction digits.
         m_source[-- m_offset] = '.';
         m_source[-- m_offset] = (char)('0' + value);
         m_offsets[INTEGER_OFFSET] = m_offset;
         m_offsets[INTEGER_LENGTH] = 1;
         // 'E' overwrites the first position after the kept fraction, which drops any trimmed
         // zeros from the text.
         m_source[pos1] = 'E';
         m_offsets[EXPONENT_OFFSET] = ++ pos1;
         if (exponentBits >= 100)
         {
            int value1 = exponentBits / 10;
            int value2 = value1 / 10;
            m_source[pos1 + 2] = (char)('0' + (exponentBits % 10));
            m_source[pos1 + 1] = (char)('0' + (value1 % 10));
            m_source[pos1] = (char)('0' + (value2 % 10));
            m_offsets[EXPONENT_LENGTH] = 3;
         }
         else if (exponentBits >= 10)
         {
            int value1 = exponentBits / 10;
            m_source[pos1 + 1] = (char)('0' + (exponentBits % 10));
            m_source[pos1] = (char)('0' + (value1 % 10));
            m_offsets[EXPONENT_LENGTH] = 2;
         }
         else
         {
            m_source[pos1] = (char)('0' + exponentBits);
            m_offsets[EXPONENT_LENGTH] = 1;
         }
         // 3 covers the leading digit, the point and 'E'. The name value is reused here for the
         // length.
         value = 3 + m_offsets[FRACTIONAL_LENGTH] + m_offsets[EXPONENT_LENGTH];
         if (negative)
         {
            m_source[-- m_offset] = '-';
            m_offsets[SIGN_OFFSET] = m_offset;
            m_offsets[1] = 1;
            m_length = value + 1;
         }
         else
         {
            m_offsets[SIGN_OFFSET] = -1;
            m_offsets[1] = -1;
            m_length = value;
         }
      }
      else
      {
         assert (fractionBits > 0) : "XSDouble::developLongBits(): " +
            "fraction is non-positive.";
         // Larger buffer for up to nineteen digits, with one more slot for a '-' sign.
         allocate(negative ? 26 : 25);
         pos1 = m_offset + m_length - 5;
         m_offset += m_length - 5;
         long value = fractionBits;
         if (fractionBits >= 10)
         {
            int trail = 0;
            int firstNonZero = -1;
            boolean twoDigits = fractionBits < 100;
            while (value >= 10)
            {
               int digit = (int)(value % 10l);
               if (firstNonZero < 0)
               {
                  if (digit == 0)
                  {
                     trail ++;
                  }
                  else
                  {
                     firstNonZero = trail;
                     trail = 0;
                  }
               }
               m_source[-- m_offset] = (char)(digit + '0');
               value /= 10l;
               exponentBits ++;
            }
            if (firstNonZero > 0)
            {
               if (twoDigits)
               {
                  firstNonZero ++;
               }
               pos1 -= firstNonZero;
            }
            else if (trail > 0)
            {
               trail --;
               pos1 -= trail;
            }
         }
         else
         {
            m_source[-- m_offset] = '0';
         }
         if (m_offsets == null)
         {
            m_offsets = new int[8];
         }
         m_offsets[FRACTIONAL_OFFSET] = m_offset;
         m_offsets[FRACTIONAL_LENGTH] = pos1 - m_offset;
         m_source[-- m_offset] = '.';
         m_source[-- m_offset] = (char)('0' + value);
         m_offsets[INTEGER_OFFSET] = m_offset;
         m_offsets[INTEGER_LENGTH] = 1;
         m_source[pos1] = 'E';
         m_offsets[EXPONENT_OFFSET] = ++ pos1;
         if (exponentBits >= 100)
         {
            int value1 = exponentBits / 10;
            int value2 = value1 / 10;
            m_source[pos1 + 2] = (char)('0' + (exponentBits % 10));
            m_source[pos1 + 1] = (char)('0' + (value1 % 10));
            m_source[pos1] = (char)('0' + (value2 % 10));
            m_offsets[EXPONENT_LENGTH] = 3;
         }
         else if (exponentBits >= 10)
         {
            int value1 = exponentBits / 10;
            m_source[pos1 + 1] = (char)('0' + (exponentBits % 10));
            m_source[pos1] = (char)('0' + (value1 % 10));
            m_offsets[EXPONENT_LENGTH] = 2;
         }
         else
         {
            m_source[pos1] = (char)('0' + exponentBits);
            m_offsets[EXPONENT_LENGTH] = 1;
         }
         // As in the int branch: the leading digit, the point and 'E', plus the fraction and the
         // exponent.
         int totalLength = 3 + m_offsets[FRACTIONAL_LENGTH] + m_offsets[EXPONENT_LENGTH];
         if (negative)
         {
            m_source[-- m_offset] = '-';
            m_offsets[SIGN_OFFSET] = m_offset;
            m_offsets[1] = 1;
            m_length = totalLength + 1;
         }
         else
         {
            m_offsets[SIGN_OFFSET] = -1;
            m_offsets[1] = -1;
            m_length = totalLength;
         }
      }
      // The generated text is already in canonical form.
      markAsCanonical();
   }

   /**
    * Small powers of five multiply the BigInt in place, and larger ones produce a new BigInt.
    * Callers must use the returned reference.
    */
   private static BigInt multPow52(BigInt bigInt, int powerOfFive, int powerOfTwo)
   {
      assert (bigInt != null) : "BigInt::multPow52(): value is null.";
      assert (powerOfFive >= 0) : "BigInt::multPow52(): powerOf5 is negative.";
      assert (powerOfTwo >= 0) : "BigInt::multPow52(): powerOf2 is negative.";
      if (powerOfFive != 0)
      {
         if (powerOfFive < IEEE.INT32_POWER_OF_5.length)
         {
            // The int table covers small powers, so the multiply can run in place.
            bigInt.multiplyLocal(IEEE.INT32_POWER_OF_5[powerOfFive]);
         }
         else
         {
            assert (powerOfFive < IEEE.BIGINT_POWER_OF_5.length)
               : "BigInt::multPow52(): power out of range.";
            // Powers beyond the int table need the BigInt table.
            bigInt = bigInt.multiply(IEEE.BIGINT_POWER_OF_5[powerOfFive]);
         }
      }
      if (powerOfTwo != 0)
      {
         bigInt.leftShiftLocal(powerOfTwo);
      }
      return bigInt;
   }

   /**
    * Builds 5^powerOfFive * 2^powerOfTwo as a new BigInt.
    */
   private static BigInt constructPow52(int powerOfFive, int powerOfTwo)
   {
      assert (powerOfFive >= 0) : "BigInt::constructPow52(): powerOf5 is negative.";
      assert (powerOfTwo >= 0) : "BigInt::constructPow52(): powerOf2 is negative.";
      assert (powerOfFive < IEEE.BIGINT_POWER_OF_5.length)
         : "BigInt::constructPow52(): out of range.";
      BigInt bigInt = new BigInt(IEEE.BIGINT_POWER_OF_5[powerOfFive]);
      if (powerOfTwo != 0)
      {
         bigInt.leftShiftLocal(powerOfTwo);
      }
      return bigInt;
   }

   protected double parseDouble()
   {
      // The text is split into parts first, because the checks below read the part offsets.
      if (m_isDirty)
      {
         parse();
      }
      if (isNaN())
      {
         return Double.NaN;
      }
      else if (isPositiveInfinity())
      {
         return Double.POSITIVE_INFINITY;
      }
      else if (isNegativeInfinity())
      {
         return Double.NEGATIVE_INFINITY;
      }
      else if (isZero())
      {
         // The sign of a zero comes from the text, so "-0" yields -0.0.
         return isNegative() ? -0.0 : 0.0;
      }
      int exponentOffset =
         getExponentOffset();
      int fractionalOffset =
         getFractionalOffset();
      // Any fraction or exponent goes to the standard parser, which rounds correctly.
      if ((exponentOffset != -1) || (fractionalOffset != -1))
         return Double.parseDouble(new String(m_source, m_offset, m_length));
      int allOffset = getIntegerOffset();
      int allLength = getIntegerLength();
      // Fewer than ten digits always fit an int, for example 999999999.
      if (allLength < 10)
      {
         // Assume positive.
         double d = SimpleIntParser.parseInt(m_source, allOffset, allLength);
         return isNegative() ? -d : d;
      }
      else if (allLength < 19)
      {
         // Eighteen digits or fewer cannot overflow a long, because the maximum is above 9.2E18.
         long longValue = m_source[allOffset] - '0';
         for (int i = allOffset + 1, iLen = allOffset + allLength; i < iLen; i++)
         {
            longValue = longValue * 10 + m_source[i] - '0';
         }
         // A long above 2^53 rounds to the nearest double in this conversion.
         return isNegative() ? - longValue : longValue;
      }
      // Integers of nineteen or more digits fall back to the standard parser.
      return Double.parseDouble(new String(m_source, m_offset, m_length));
   }

  //--------------------------------------------- TypedValue internal ---------------
   protected void makeDirty()
   {
      // Any change to the text invalidates the cached double as well.
      super.makeDirty();
      m_isDoubleDirty = true;
   }

   // overridden from java.lang.Object
   public int hashCode()
   {
      // The same formula Double uses: all NaNs hash alike, while 0.0 and -0.0 hash differently.
      long longValue = Double.doubleToLongBits(getDoubleValue());
      return (int)(longValue ^ (longValue >>> 32));
   }

   private static final char CHARACTER_AFTER_NINE = ':';
}
