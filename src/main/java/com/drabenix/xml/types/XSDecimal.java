package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharArraySequence;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.SimpleIntParser;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.DataTypes;

import java.math.BigDecimal;
import java.util.Arrays;

/**
 * This class represents 
 * <a href="http://www.w3.org/TR/xmlschema-2/#decimal">decimal</a> data type.
 *
 * Lexical representation of decimal is a finite-length sequence of decimal 
 * digits (#x30-#x39) separated by a period as a decimal indicator. An 
 * optional leading sign is allowed. If the sign is omitted, "+" is assumed. 
 * Leading and trailing zeroes are optional. If the fractional part is zero or 
 * absent, the period may be omitted. If the equal representation does not have 
 * any fractional part, the period is omitted.
 *<blockquote><code>[+|-]Number.Number</code></blockquote>
 *<p><blockquote><code>Number ::= Digit {Digit}</code></blockquote></p>
 *<p><blockquote><code>Digit ::= 0-9</code></blockquote></p>
 *<p>Examples: <code>-1.23, 0.01, 0., 005,</code> and <code>45</code>.</p>
 *<p>Offsets buffer layout: 0 sign, 1 stripped leading zeroes, 2 integer
 * start, 3 integer length, 4 fraction start, 5 fraction length, 6 exponent
 * start, 7 exponent length.</p>
 */

public class XSDecimal extends XSNumeric {

  /**
   * Fixed character expression of <code>true</code> for DECIMAL data type.
   */

  private static final CharArrayReference TRUE =
      new CharArraySequence(DECIMAL_TRUE);

  /**
   * Fixed character expression of <code>false</code> for DECIMAL data type.
   */

  private static final CharArrayReference FALSE =
      new CharArraySequence(DECIMAL_FALSE);

  /**
   * Hash code of the value which is calculated only once on demand.
   */

  protected int m_hashCode;

  /**
   * Constructs the base class.
   */

  public XSDecimal() {
  }

  /**
   * Constructs the base class.
   *
   * @param source TypedValue source string representation characters
   * @param offset TypedValue source string offset in given characters
   * @param length TypedValue source string length in given characters
   */

  public XSDecimal(char [] source, int offset, int length) {
    super(source, offset, length);
  }

  /**
   * Constructs the base class.
   *
   * @param source Character sequence for source string representation
   */

  public XSDecimal(CharArrayReference source) {
    super(source);
  }

  /**
   * Constructs the base class.
   *
   * @param source TypedValue source string representation
   */

  public XSDecimal(String source) {
    super(source);
  }

  /**
   * Constructs the base class using given source.
   *
   * @param source Source from which to copy the value.
   * @param own Whether we should keep our own copy of the string array?
   */

  protected XSDecimal(XSDecimal source, boolean copy) {
    super(source, copy);
  }

  /**
   * Returns the copy of this type.
   *
   * @param own Whether to keep our own copy of the string array?
   * @return Type with the same value
   */

  public TypedValue copyValue(boolean copy) {
    return new XSDecimal(this, copy);
  }

  /**
   * Returns the lowest possible value for the data type.
   * No such limit is assumed.
   *
   * @return <code>null</code>
   */

  public Comparable getMinInclusiveValue() {
    return null;
  }

  /**
   * Returns the highest possible value for the data type.
   * No such limit is assumed.
   *
   * @return <code>null</code>
   */

  public Comparable getMaxInclusiveValue() {
    return null;
  }

  /**
   * Attaches the internal buffer to contain the given decimal value.
   *
   * @param source BigDecimal source
   */

  public final void attach(BigDecimal source) {
    attach(source.toPlainString());
  }

  /**
   * Is DECIMAL data type non-integer?
   *
   * @return <code>true</code> means it is not integer
   */

  public final boolean isNonInteger() {
    ensureParsed();
    return m_offsets[FRACTIONAL_OFFSET] != -1;
  }

  /**
   * Finds the DECIMAL value of this type as long if it is integer
   * and of the long type. Parse then return. If the value doesn't
   * fit it, OverflowException is thrown.
   *
   * @return Long value of this type
   * @throws OverflowException In case underlying value was not INTEGER
   */

  public long getLongValue()
      throws OverflowException {

    ensureParsed();
    // A fraction, or more than 19 integer digits, cannot be held in a long. Nineteen digits can
    // still exceed Long.MAX_VALUE, and then the sum below wraps to a negative number.
    if (m_offsets[FRACTIONAL_OFFSET] != -1 || m_offsets[INTEGER_LENGTH] > 19) {
      throw new OverflowException();
    }

    // Digits are summed from the rightmost one leftward with a growing power of ten, so "123"
    // becomes 3*1 + 2*10 + 1*100 = 123.
    long retVal = 0L, powerOfTen = 1L;
    for (int i = m_offsets[INTEGER_OFFSET] + m_offsets[INTEGER_LENGTH] - 1;
         i >= m_offsets[INTEGER_OFFSET]; retVal += (powerOfTen * (m_source[i--] - '0')),
         powerOfTen *= 10L);
    // Only -9223372036854775808 wraps to itself.
    if (retVal < 0 && (retVal != Long.MIN_VALUE || !isNegative())) {
      throw new OverflowException();
    }

    // Offset 0 is -1 when no sign character exists, so the value is then taken as positive.
    if (m_offsets[SIGN_OFFSET] != -1 && m_source[m_offsets[SIGN_OFFSET]] == '-') {
      return -retVal;
    }

    return retVal;
  }

  /**
   * Utility method used for casting from DECIMAL to NUMERIC types.
   *
   * @param source The source whose contents to be attached to this class
   * @param copy Passed on to castAttach
   */

  protected void castFromDecimal(XSNumeric source, boolean copy) {
    castAttach(source, copy);
  }

  /**
   * Returns the 32 bit integer value of this decimal.
   * If the value doesn't fit integer limits, nothing specific
   * will happen, thus not the best option.
   *
   * @return Integer value of this type
   */

  public int getIntegerValue() {

    // An empty value reads as zero rather than being parsed.
    if (isEmpty()) {
      return 0;
    }
    ensureParsed();

    int intPart, start = m_offsets[INTEGER_OFFSET],
        length = m_offsets[INTEGER_LENGTH];

    // A value such as ".5" has no integer digits, and so its integer part is zero.
    if (start == -1 || length == 0) {
      intPart = 0;
    } else {
      // After this, length holds the index of the last integer digit, not a count.
      length += start - 1;
      intPart = m_source[start++] - '0';
      while (start <= length) {
        // There is no overflow check, so more than nine or ten digits wrap around silently.
        intPart = (intPart * 10) + (m_source[start++] - '0');
      }
    }

    start = m_offsets[SIGN_OFFSET];

    if (start != -1 && m_source[start] == '-') {
      return -intPart;
    }
    return intPart;
  }

  /**
   * Utility method used in conversions from the FLOAT and DOUBLE data
   * types. The exponent is expanded into plain decimal digits.
   *
   * @param source The source whose contents to be attached to this class
   * @param copy Passed on to castAttach
   * @throws TLException Casting failure
   */

  protected void castFromFloat(XSNumeric source, boolean copy)
      throws TLException {

    // A float or double that is a non-numeric literal has no decimal form, so the cast is refused.
    if (source.m_nonNumericLiteral != -1) {
      throw TypeException.illegalCast(source.toString(),
                                      DataTypes.NAMES[m_typeId].toString(),
                                      DataTypes.NAMES[source.m_typeId].toString());
    }

    if (m_offsets == null) {
      m_offsets = new int[8];
    }
    // The offsets of the source must be current before its exponent and digit ranges are read.
    if (source.m_offsets == null ||
        source.m_source == SERIAL_PLACEHOLDER) {
      source.parse();
    }

    int offset = source.m_offsets[EXPONENT_OFFSET];
    if (offset == -1) {

      // Because there is no exponent, this will be the same value

      castAttach(source, copy);
    } else {

      int expLength = source.m_offsets[EXPONENT_LENGTH];
      // A negative exponent moves the decimal point left, and a positive one moves it right. The
      // sign character itself is skipped before the digits are parsed.
      boolean pending = source.m_source[offset] == '-';
      if (pending || source.m_source[offset] == '+') {
        ++offset;
        --expLength;
      }
      int exponent = SimpleIntParser.parseInt(source.m_source, offset, expLength);
      boolean negative = false;
      int sign = 0;

      if ((offset = source.m_offsets[SIGN_OFFSET]) != -1 &&
          source.m_source[offset] == '-') {
        negative = true;
        sign = 1;
      }

      int integerLength = source.m_offsets[INTEGER_LENGTH];
      int fractionLength = source.m_offsets[FRACTIONAL_LENGTH];
      // This is the number of zeroes to pad. With "12.5E-4" it is 4 - 2 = 2, giving "0.00125".
      // With "1.5E3" it is 3 - 1 = 2, giving "1500".
      int expand = exponent -
                   (pending ? integerLength : fractionLength);

      if (expand > 0) {

        // Room for the zeroes padded by the expansion

        sign += expand;
      }
      // The room needed is the sign and padding, then the digits, then one place for the point and
      // one for a leading "0".
      int extents = sign + integerLength + fractionLength + 1 + 1;

      allocate(extents);

      offset = m_offset;
      if (negative) {
        m_source[offset] = '-';
        m_offsets[SIGN_OFFSET] = offset++;
      } else {
        m_offsets[SIGN_OFFSET] = -1;
      }

      m_offsets[INTEGER_OFFSET] = offset;
      if (pending) {

        // Input value is expanded by a number of left positions
        // on the decimal point

        int integerOffset = source.m_offsets[INTEGER_OFFSET];
        // The point moves past every integer digit, so the result starts with "0." followed by the
        // padding zeroes.
        if (expand >= 0) {
          m_offsets[INTEGER_LENGTH] = 1;
          m_source[offset++] = '0';
          m_source[offset++] = '.';
          m_offsets[FRACTIONAL_OFFSET] = offset;
          Arrays.fill(m_source, offset, offset + expand, '0');
          offset += expand;
        } else {
          // Only the first -expand integer digits stay left of the point, and the remaining
          // integer digits move into the fraction.
          System.arraycopy(source.m_source, integerOffset,
                           m_source, offset, -expand);
          m_offsets[INTEGER_LENGTH] = -expand;
          offset -= expand;
          integerOffset -= expand;
          integerLength += expand;
          m_source[offset++] = '.';
          m_offsets[FRACTIONAL_OFFSET] = offset;
        }
        if (integerLength > 0) {
          System.arraycopy(source.m_source, integerOffset,
                           m_source, offset, integerLength);
          offset += integerLength;
        }

        if (fractionLength > 0) {
          System.arraycopy(source.m_source, source.m_offsets[FRACTIONAL_OFFSET],
                           m_source, offset, fractionLength);
          offset += fractionLength;
        }
        // Every integer digit shifted right of the point adds to the fraction length.
        m_offsets[FRACTIONAL_LENGTH] = fractionLength + exponent;
      } else {
        if (integerLength > 0) {
          System.arraycopy(source.m_source, source.m_offsets[INTEGER_OFFSET],
                           m_source, offset, integerLength);
          offset += integerLength;
        }

        int fractionOffset = source.m_offsets[FRACTIONAL_OFFSET];
        // The point moves past every fraction digit, so the value becomes a whole number with
        // padding zeroes at the end.
        if (expand > 0) {
          if (fractionLength > 0) {
            System.arraycopy(source.m_source, fractionOffset,
                             m_source, offset, fractionLength);
            offset += fractionLength;
          }
          Arrays.fill(m_source, offset, offset + expand, '0');
          offset += expand;
          m_offsets[INTEGER_LENGTH] = integerLength + fractionLength + expand;
          m_offsets[FRACTIONAL_OFFSET] = -1;
          m_offsets[FRACTIONAL_LENGTH] = 0;
        } else {
          if (fractionLength > 0) {
            // Here exponent is no larger than fractionLength. That many fraction digits move into
            // the integer part.
            System.arraycopy(source.m_source, fractionOffset,
                             m_source, offset, exponent);
            offset += exponent;
            fractionOffset += exponent;
            fractionLength -= exponent;
            m_offsets[INTEGER_LENGTH] = integerLength + exponent;
          } else {
            m_offsets[INTEGER_LENGTH] = integerLength;
          }
          if (fractionLength > 0) {

            // There seems to be fraction left

            if (m_offsets[INTEGER_LENGTH] == 0) {

              // No integer digits, so a single zero is written

              m_source[offset++] = '0';
              m_offsets[INTEGER_LENGTH] = 1;
            }
            m_source[offset++] = '.';
            System.arraycopy(source.m_source, fractionOffset,
                             m_source, offset, fractionLength);
            m_offsets[FRACTIONAL_OFFSET] = offset;
            m_offsets[FRACTIONAL_LENGTH] = fractionLength;
            offset += fractionLength;
          } else {
            m_offsets[FRACTIONAL_OFFSET] = -1;
            m_offsets[FRACTIONAL_LENGTH] = 0;
          }
        }
      }
      m_offsets[EXPONENT_OFFSET] = -1;
      m_offsets[EXPONENT_LENGTH] = 0;
      // m_lastOffset marks the last written character. Any leftover space in the allocated region
      // is blanked so that it trims away.
      m_lastOffset = (offset == 0) ? offset : offset - 1;

      for (offset = m_offset + m_length - 1;
           offset > m_lastOffset;
           m_source[offset--] = ' ');

      // Strips the leading zeroes of the integer part,
      // keeping at least one digit

      integerLength = m_offsets[INTEGER_LENGTH];
      // A single digit is kept even when it is "0".
      if (integerLength > 1) {
        offset = m_offsets[INTEGER_OFFSET];
        int right = offset + integerLength - 1;
        while (offset < right &&
               m_source[offset] == '0') {

          ++offset; --integerLength;
        }
        offset -= m_offsets[INTEGER_OFFSET];
        m_offsets[1] = offset;
        m_offsets[INTEGER_OFFSET] += offset;
        m_offsets[INTEGER_LENGTH] = integerLength;
      }
      m_isDirty = false;
    }
  }

  /**
   * Tells the internal type identifer with its correct value. It is
   * given to the constructor so no further method logic is needed.
   */

  protected void initialize() {
    m_typeId = 17;
  }

  /**
   * Checks if the decimal value is in valid format. Every valid
   * input is parsed and everything about the source string is
   * divided neatly into the offsets buffer while this takes
   * place.
   *
   * @param context Implementation map that comprises defined entities
   *         and parameters of this realm and further schema information
   * @return Was the value valid?
   */

  public boolean validate(TypeContext context) {

    // This method parses as a side effect. Offsets 0 to 3 are set by scanInteger and offsets 4 and
    // 5 by scanFraction.
    m_isDirty = false;
    int left = leftTrim();
    if (left == -1) {
      return false;
    }
    if (m_offsets == null) {
      m_offsets = new int[8];
    }
    m_lastOffset = rightTrim();
    int right = m_lastOffset + 1;
    int i = scanInteger(left, right);
    // With no point, there is no fraction and no exponent; a bare sign is no number.
    if (i >= right) {
      m_offsets[FRACTIONAL_OFFSET] = -1;
      m_offsets[FRACTIONAL_LENGTH] = 0;
      m_offsets[EXPONENT_OFFSET] = -1;
      m_offsets[EXPONENT_LENGTH] = 0;
      return CharacterClasses.isDigit(m_source[m_lastOffset]);
    }

    if (m_source[i] == '.') {
      i = scanFraction(++i, right);
    }
    if (i < right) {
      return false;
    }
    // A lone sign or a lone "." has no digits at all and is rejected.
    if (m_offsets[INTEGER_OFFSET] == -1 &&
        m_offsets[FRACTIONAL_OFFSET] == -1) {
      return false;
    }
    m_offsets[EXPONENT_OFFSET] = -1; m_offsets[EXPONENT_LENGTH] = 0;
    return true;
  }

  /**
   * Casts from the given type to this one according to the
   * matrix given in XML Types W3C documentation.
   *
   * @param context Implementation map that comprises defined entities
   *         and parameters of this realm and further schema information
   * @param source The source whose contents to be attached to type
   * @throws TLException Casting failure
   */

  public void castFrom(TypeContext context,
                       TypedValue source)
      throws TLException {

    int typeId = source.getTypeId();
    switch (typeId) {

      // These types are attached as characters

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
        // Sources of these types are attached as raw characters and then checked by the validation
        // that follows the switch.
        attach(source.getArray(), source.getOffset(), source.getLength());
        break;

      case 12:
        if (((XSBoolean) source).getBooleanValue()) {
          attach(getTrue());
        } else {
          attach(getFalse());
        }
        break;

      case 13:
      case 17:
      case 18:
      case 22:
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
      case 54: {

        XSNumeric numeric = (XSNumeric) source;
        // The source offsets are read directly below, so they must be parsed first.
        if (numeric.m_isDirty) {
          numeric.parse();
        }
        // Types 18 and 22 may carry an exponent, which has to be expanded. All other numeric types
        // copy directly.
        if (typeId == 22 ||
            typeId == 18) {
          castFromFloat(numeric, false);
        } else {
          castFromDecimal(numeric, false);
        }

        if (!isEmpty() && !validate()) {
          throw TypeException.invalidCast(toString(),
                                          DataTypes.NAMES[m_typeId].toString());
        }
        break;
      }
      default:
        illegalCast(source);
    }
    // Every branch ends here, so text attached from a string type is checked before the extended
    // facets are applied.
    if (!isEmpty()) {
      if (m_isDirty && !validate()) {
        invalidCast(source);
      }
      validateExtended();
    }
  }

  /**
   * Tells the data value in official string representation.
   *
   * @param accumulator Character buffer for canonical representation
   */

  public void inCanonicalForm(TypedValue accumulator) {
    inCanonicalForm(accumulator, true);
  }

  /**
   * Assumes this value to be zero without parsing or checking validity
   * or extent.
   */

  public void assumeZero() {
    attach(ZERO_POINT_ZERO, 0, ZERO_POINT_ZERO.length);
  }

  /**
   * Assumes this value to be either zero or negative zero without parsing
   * or checking validity or extent.
   */

  public void assumeNegativeZero() {
    assumeZero();
  }

  /**
   * Calling this method will declare this type
   * to be dirty and resets the cached hash code.
   */

  protected void makeDirty() {
    super.makeDirty();
    m_hashCode = 0;
  }

  /**
   * Hashes the value of this decimal class.
   *
   * @return Java style hash code based on the value
   */

  public int hashCode() {

    // Zero means that nothing has been computed yet. A value whose real hash is 0 is recomputed on
    // every call.
    if (m_hashCode == 0) {
      ensureSerialized();

      // Leading and trailing zeroes and whitespace
      // and the fraction point are ignored

      int start = m_offset, i;
      int end = m_offset + m_length;
      char c;
      // Leading zeroes and whitespace are skipped, so "007" and "7" hash alike.
      for (; start < end; ++start) {
        c = m_source[start];
        if (c != '0' && !CharacterClasses.isWhitespace(c)) {
          break;
        }
      }
      // Trailing zeroes are skipped, so "1.50" and "1.5" hash alike. The same rule also drops
      // zeroes from an integer, so "10" and "1" collide.
      for (i = end; i > start; --i) {
        c = m_source[i - 1];
        if (c != '0' && !CharacterClasses.isWhitespace(c)) {
          break;
        }
      }
      for (; start < i; ++start) {
        c = m_source[start];
        // The point is left out, so that "1.0" and "10" hash alike.
        if (c != '.') {
          m_hashCode = ((m_hashCode << 5) - m_hashCode) + c;
        }
      }
    }

    return m_hashCode;
  }

  /**
   * Tells the data value in official string representation and in
   * the sub-value that is passed to this method. If 'keepZeroFraction' is true,
   * a zero fraction is kept as ".0", otherwise it is dropped.
   *
   * @param accumulator Character buffer for canonical representation
   * @param keepZeroFraction Is a zero fraction kept as ".0"?
   */

  public void inCanonicalForm(TypedValue accumulator,
                              boolean keepZeroFraction) {

    if (m_isDirty) {
      parse();
    }
    boolean sign = isNegative();
    int start = m_offsets[INTEGER_OFFSET],
        wholes = m_offsets[INTEGER_LENGTH];

    // The fast path attaches a slice of the existing buffer. It needs the sign, digits and
    // fraction to sit in one run with nothing stripped between them.
    if (m_offsets[1] == 0 && start != -1 &&
        m_offsets[INTEGER_LENGTH] > 0 && m_offsets[FRACTIONAL_OFFSET] != -1 &&
        m_offsets[FRACTIONAL_LENGTH] > 0) {

      // 1) No leading zeroes were stripped and both whole and
      //    fraction digits exist, so the source buffer is used as is

      int offset = m_offsets[FRACTIONAL_OFFSET];
      int stop = offset + m_offsets[FRACTIONAL_LENGTH] - 1;
      // Trailing fraction zeroes are dropped, but one fraction digit is always kept.
      while (stop > offset && m_source[stop] == '0') {
        --stop;
      }
      if (!keepZeroFraction && stop == offset &&
          m_source[offset] == '0') {
        // Stepping back 2 removes both the lone "0" and the point, which leaves only the whole
        // digits.
        stop -= 2;
      }
      if (sign) {
        offset = m_offsets[SIGN_OFFSET];
      } else {
        offset = m_offsets[INTEGER_OFFSET];
      }

      accumulator.attach(m_source, offset, stop - offset + 1);
    } else {

      // 2) This could have whole or fraction or both, thus we need
      //    UnsyncStringBuffer

      UnsyncStringBuffer buffer = new UnsyncStringBuffer();
      if (sign) {
        buffer.append('-');
      }
      if (start == -1 || wholes == 0) {
        buffer.append('0');
      } else {
        buffer.append(m_source, start, wholes);
      }
      start = m_offsets[FRACTIONAL_OFFSET];
      // A missing or empty fraction is written as ".0" only when keepZeroFraction is set.
      if (start == -1 || m_offsets[FRACTIONAL_LENGTH] == 0) {
        if (keepZeroFraction) {
          buffer.append('.');
          buffer.append('0');
        }
      } else {

        buffer.append('.');
        // The scan runs to m_lastOffset, which is assumed to end the fraction digits.
        int stop = m_lastOffset;
        while (stop > start && m_source[stop] == '0') {
          --stop;
        }
        if (!keepZeroFraction && stop == start &&
            m_source[start] == '0') {
          // A zero fraction is dropped together with its point, already in the buffer.
          buffer.deleteLastChar();
          --stop;
        }
        buffer.append(m_source, start, stop - start + 1);
      }
      accumulator.attach(buffer.getArray(), 0, buffer.getLength());
    }
  }

  /**
   * Utility method used to find the BigDecimal representative of
   * this value.
   *
   * @return New BigDecimal instansiated from the number of this element
   */

  public BigDecimal getDecimal() {
    // Trimming removes the blank padding that castFromFloat may leave at the end.
    return new BigDecimal(toString().trim());
  }

  /**
   * Gets the fixed character expression of <code>true</code>.
   *
   * @return Character expression
   */

  protected CharArrayReference getTrue() {
    return TRUE;
  }

  /**
   * Gets the fixed character expression of <code>false</code>.
   *
   * @return Character expression
   */

  protected CharArrayReference getFalse() {
    return FALSE;
  }
}
