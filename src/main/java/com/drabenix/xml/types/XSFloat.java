/*
 * Holds a float-typed value as two forms kept in step by m_isFloatDirty: the lexical text managed
 * by the XSNumeric base, and a cached Java float. Text-based constructors, castFrom and makeDirty
 * mark the float stale, and getFloatValue parses it again through parseFloat when it is next read.
 * Float-based entry points go the other way: they store the float and write a canonical scientific
 * literal through assumeFloat. That method attaches shared instances for infinities, NaN and zeros
 * and sends small integral values to developLongDigits. Otherwise it generates decimal digits
 * until the remainder falls within a rounding bound, using int, long or BigInt arithmetic.
 */
package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.BigDecimal;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.jni.NativeFloat;
import com.drabenix.util.nio.NativeBuffer;

public class XSFloat extends XSNumeric {
	/* This is going to be the same as, or nearly the same as a java float.
	 */
	
	public static final XSFloat NAN = new XSFloat(CANONICAL_FLOAT_NAN);
	/**
	 * Shared instances built from the inherited canonical literals; assumeFloat attaches these for
	 * NaN, the infinities and both zeros instead of formatting digits.
	 */
	public static final XSFloat NEGATIVE_INFINITY = new XSFloat(CANONICAL_FLOAT_NEGATIVE_INF);
	public static final XSFloat POSITIVE_INFINITY = new XSFloat(CANONICAL_FLOAT_POSITIVE_INF);
	public static final XSFloat MINUS_ZERO = new XSFloat(CANONICAL_FLOAT_MINUS_ZERO);
	public static final XSFloat PLUS_ZERO = new XSFloat(CANONICAL_FLOAT_PLUS_ZERO);
	
	/**
	 * Text of Float.toString(Float.MAX_VALUE), "3.4028235E38"; MIN_FLOAT below is Float.MIN_VALUE,
	 * the smallest positive subnormal, "1.4E-45".
	 */
	protected static final char[] MAX_FLOAT =
		Float.toString(Float.MAX_VALUE).toCharArray();
	protected static final char[] MIN_FLOAT =
		Float.toString(Float.MIN_VALUE).toCharArray();
	
	/**
	 * Decimal forms of those bounds, passed to validateRange in castFrom; a cast value outside
	 * them becomes NaN.
	 */
	private static final BigDecimal MAX_FLOAT_BD =
		new BigDecimal(new CharString(MAX_FLOAT));
	private static final BigDecimal MIN_FLOAT_BD =
		new BigDecimal(new CharString(MIN_FLOAT));
	
	/**
	 * True when m_float no longer matches the text and must be parsed again by getFloatValue.
	 */
	private boolean m_isFloatDirty;
	/**
	 * Cached float, meaningful only while m_isFloatDirty is false.
	 */
	private float m_float;
	
	/**
	 * Text constructors leave the float stale, so it is parsed only on first use.
	 */
	public XSFloat() {
		super();
		m_isFloatDirty = true;
	}
	
	public XSFloat(char[] literal) {
		this(literal, 0, literal.length);
	}
	
	public XSFloat(char[] literal, int offset, int length) {
		super(literal, offset, length);
		m_isFloatDirty = true;
	}
	
	public XSFloat(CharArrayReference literal) {
		super(literal);
		
		m_isFloatDirty = true;
	}
	
	public XSFloat(String literal) {
		super(new CharString(literal));
		
		m_isFloatDirty = true;
	}
	
	/**
	 * Stores the float and writes its canonical text at once; the base part comes from its
	 * no-argument constructor.
	 */
	public XSFloat(float value) {
		assumeFloat(value);
	}

	/**
	 * The cached float and its flag are copied too, so a copy of a value with a current float does
	 * not parse again.
	 */
	protected XSFloat(XSFloat original, boolean copy) {
		super(original, copy);
		
		m_float = original.m_float;
		m_isFloatDirty = original.m_isFloatDirty;
	}

	/**
	 * Both native outputs go through getFloatValue, so stale text is parsed first.
	 */
	public byte[] toNativeBytes() {
		return new NativeFloat(getFloatValue()).getCanonicalForm();
	}
	
	public void writeNativeFormat(NativeBuffer buffer) {
		buffer.appendFloat(getFloatValue());
	}
	
	/**
	 * NaN on either side throws, because no order is defined for it; -0.0 and 0.0 compare equal
	 * (0), since the < and > tests treat them alike.
	 */
	public final int compare(TypedValue other) throws TLException {
	    assert (other != null) : "XSDouble::compare(): typedValue is null."; //$NON-NLS-1$
	    assert (other instanceof XSFloat) :
	        "XSDouble::compare(): typedValue is not a float."; //$NON-NLS-1$
	    
	    float value1 = this.getFloatValue();
	    float value2 = ((XSFloat) other).getFloatValue();
	    
	    if (Float.isNaN(value1) || Float.isNaN(value2)) {
	        throw TypeException.nonDeterministicComparison(toString(),
	                other.toString());
	    }
	    
	    if (value1 < value2) {
	        return -1;
	    } else if (value1 > value2) {
	        return 1;
	    } else {
	        return 0;
	    }
	}
	
	public TypedValue copyValue(boolean copy) {
		return new XSFloat(this, copy);
	}
	
	/**
	 * Rebuilds this value's text from another typed value, chosen by its type id, then validates
	 * it; the float is marked stale first because the branches replace the text.
	 */
	public void castFrom(TypeContext context, TypedValue typedValue)
	throws TLException {
		m_isFloatDirty = true;
		
		int otherId = typedValue.getTypeId();
		switch (otherId) {
		// A boolean becomes one of two inherited decimal literals.
		case 12:
			XSBoolean asBoolean = (XSBoolean) typedValue;
			attach(asBoolean.getBooleanValue() ? DECIMAL_TRUE : DECIMAL_FALSE);
			break;
		// These ids take the other value's text as it stands; an empty source makes this value
		// empty too.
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
			if (typedValue.isEmpty()) {
				makeEmpty();
				break;
			}
			attach(typedValue);
			break;
		// These ids are cast to XSNumeric and handed to castAttach.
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
			castAttach((XSNumeric) typedValue, false);
			break;
		// Id 22 is the one initialize gives this class. The source is parsed first when its text
		// is dirty, so castAttach reads current parsed parts.
		case 18:
		case 22:
			XSNumeric asNumeric = (XSNumeric) typedValue;
			if (asNumeric.m_isDirty) {
				asNumeric.parse();
			}
			castAttach(asNumeric, false);
			break;
		default:
			illegalCast(typedValue);
		}
			
		// Empty results skip validation. Text still unparsed is validated first, and invalidCast
		// reports a failure.
		if (!isEmpty()) {
			if (m_isDirty) {
				if (!validate()) {
					invalidCast(typedValue);
				}
			}
			// A value outside the MIN_FLOAT_BD..MAX_FLOAT_BD range is replaced by the NaN literal
			// and flagged as non-numeric.
			if (!validateRange(MIN_FLOAT_BD, MAX_FLOAT_BD)) {
				attach(NAN_LIT);
				m_nonNumericLiteral = NAN_ID;
			}
			validateExtended();
		}
	}
	
	/**
	 * Any text change must also invalidate the cached float, or getFloatValue would return the old
	 * number.
	 */
	protected void makeDirty() {
	    super.makeDirty();
	    
	    m_isFloatDirty = true;
	}
	
	/**
	 * The decimal is converted through its string with Float.parseFloat, so it is rounded to the
	 * nearest float before comparing; a decimal "0.1" and 0.1F compare equal.
	 */
	public final int compare(XSDecimal other) throws TLException {
	    assert (other != null);
	    
	    float value1 = this.getFloatValue();
	    float value2 = Float.parseFloat(other.asString());
	    
	    if (Float.isNaN(value1) || Float.isNaN(value2)) {
	        throw TypeException
	                .nonDeterministicComparison(this.toString(), other.toString());
	    }
	    
	    if (value1 < value2) {
	        return -1;
	    } else if (value1 > value2) {
	        return 1;
	    } else {
	        return 0;
	    }
	}

	/**
	 * Returns the integer rounding of this <code>XSFloat</code> value.
	 * @return This <code>XSFloat</code> value rounded.
	 */
	public final int getRoundedValue() {
	    // Math.round gives 0 for NaN and Integer.MAX_VALUE or Integer.MIN_VALUE for the
	    // infinities; halves round up, so 2.5 gives 3 and -2.5 gives -2.
	    return Math.round(getFloatValue());
	}
	
	/**
	 * The flag is cleared only after parseFloat returns, so while it runs, isNaN, isZero and the
	 * infinity tests fall back to the inherited text checks instead of reading m_float.
	 */
	public float getFloatValue() {
		if (m_isFloatDirty) {
			m_float = parseFloat();
			m_isFloatDirty = false;
		}
		return m_float;
	}
	
	/**
	 * Id 22 identifies this class; castFrom handles it together with id 18.
	 */
	protected void initialize() {
		m_typeId = 22;
	}
	
	public boolean validate(TypeContext context) {
		return validateFloat();
	}
	
	/**
	 * Once the cache is current the float answers directly: NaN is the only float not equal to
	 * itself.
	 */
	public boolean isNaN() {
		return m_isFloatDirty? super.isNaN() : m_float != m_float;
	}
	
	public boolean isZero() {
		return m_isFloatDirty? super.isZero() : m_float == 0.0F || m_float == -0.0F;
	}
	
	public boolean isPositiveInfinity() {
		return m_isFloatDirty?
			super.isPositiveInfinity() : m_float == Float.POSITIVE_INFINITY;
	}
	
	public boolean isNegativeInfinity() {
		return m_isFloatDirty?
			super.isNegativeInfinity() : m_float == Float.NEGATIVE_INFINITY;
	}
	
	public boolean isNegative() {
		// The sign of zero cannot be read with the < test, so zero and stale values fall back to a
		// '-' in the parsed sign field. m_offsets[SIGN_OFFSET] is -1 when there is no sign.
		if (m_isFloatDirty || m_float == 0.0F) {
			if (m_isDirty) {
				parse();
			}
			if (m_offsets[SIGN_OFFSET] == -1) {
				return false;
			}
			return m_source[m_offsets[SIGN_OFFSET]] == '-';
		}
		return m_float < 0.0F;
	}
	
	public void inCanonicalForm(TypedValue result) {
		inFloatCanonicalForm(result);
	}
	
	public void assumeZero() {
		attach(ZERO_POINT_ZERO_E_ZERO);
	}
	
	public void attach(float value) {
		assumeFloat(value);
	}
	
	/**
	 * A null Float empties the value instead of throwing.
	 */
	public final void attach(Float value) {
		if (value == null) {
			makeEmpty();
		} else {
			assumeFloat(value.floatValue());
		}
	}
	
	/**
	 * The float is set before the text attach and the flag cleared after it, so getFloatValue
	 * returns the given value without parsing the text.
	 */
	public void attach(float value, CharArrayReference lexicographicForm) {
		m_float = value;
		attach(lexicographicForm);
		
		m_isFloatDirty = false;
	}

	/**
	 * Caches value and writes its canonical literal into the source buffer. The bits are split by
	 * the IEEE 754 single layout with the sign bit removed first, so negatives follow the positive
	 * path and only gain a leading '-'.
	 */
	protected void assumeFloat(float value) {
		m_isFloatDirty = false;
		m_float = value;
		
		int bits = Float.floatToIntBits(value);
		boolean isNegative = ((bits & IEEE.SINGLE_SIGN_MASK) != 0);
		if (isNegative) {
			bits ^= IEEE.SINGLE_SIGN_MASK;
		}
		int binaryExponent = (bits & IEEE.SINGLE_EXPONENT_MASK) >> IEEE.SINGLE_EXPONENT_SHIFT;
		int binaryFraction = bits & IEEE.SINGLE_FRACTION_MASK;
		
		// An all-ones exponent means infinity when the fraction is zero, NaN otherwise.
		if (binaryExponent == 0xFF) {
			if (binaryFraction == 0) {
				attach(isNegative? NEGATIVE_INFINITY : POSITIVE_INFINITY);
			} else {
				attach(NAN);
			}
			return;
		}
		
		int totalBits;
		if (binaryExponent != 0) {
			// Normalized value.
			binaryFraction |= IEEE.SINGLE_FRACTION_HOB;
			totalBits = 24;
		} else if (binaryFraction == 0) {
			// Zero.
			attach(isNegative? MINUS_ZERO : PLUS_ZERO);
			return;
		} else {
			// We need to adjust for a denormalized value.
			binaryExponent++;
			
			// The exponent was raised to 1 above because subnormals share the smallest normal's
			// scale. This loop shifts the fraction up to the leading-bit position, and totalBits
			// ends as the real count of significant bits. For the smallest subnormal (fraction 1)
			// it shifts 23 times, leaving the exponent at -22 and totalBits at 1.
			while ((binaryFraction & IEEE.SINGLE_FRACTION_HOB) == 0) {
				binaryFraction <<= 1;
				binaryExponent--;
			}
			totalBits = binaryExponent + IEEE.SINGLE_EXPONENT_SHIFT;
		}
		// Unbiasing gives the power of two of the leading bit, for example 3 for 8.0F.
		binaryExponent -= IEEE.SINGLE_EXPONENT_BIAS;
		
		// knownBits is the width of the significant bits with trailing zeros dropped; length
		// counts how many lie below the units place. For 8.0F knownBits is 1 and length 0; for
		// 0.75F knownBits is 2, the exponent -1 and length 2.
		int knownBits = countBits(binaryFraction);
		int length = Math.max(0, knownBits - binaryExponent - 1);
		
		// Only integral values (length 0) with an exponent in the small range come here. The
		// fraction is shifted to an exact integer, so 8.0F gives digits 8 and the text "8.0E0".
		// Above 24 bits the low units are not exact, and halfBit marks half the last place for
		// developLongDigits to round away.
		if ((binaryExponent <= IEEE.SINGLE_MAX_SMALL_EXPONENT) && (binaryExponent >= IEEE.SINGLE_MIN_SMALL_EXPONENT) &&
			(length < IEEE.INT32_POWER_OF_5.length) &&
			((knownBits + IEEE.NUMBER_OF_5_BITS[length]) < 32) &&
			(length == 0)) {
			// We can work in exact, fixed point.
			long halfBit = 0;
			if (binaryExponent > totalBits) {
				halfBit = 1L << ((binaryExponent - totalBits) - 1);
			}
			long digits;
			if (binaryExponent >= IEEE.SINGLE_EXPONENT_SHIFT) {
				long longFraction = binaryFraction;
				longFraction <<= binaryExponent - IEEE.SINGLE_EXPONENT_SHIFT;
				digits = longFraction;
			} else {
				long longFraction = binaryFraction;
				longFraction >>>= IEEE.SINGLE_EXPONENT_SHIFT - binaryExponent;
				digits = longFraction;
			}
			developLongDigits(isNegative, 0, digits, halfBit);
			return;
		}
		
		// General path, for values with binary places or outside the small range.
		allocate(25);
		
		/* Figure out the initial value of the decimal exponent.  This particular
		 * approximation seems to work for all single-floats.
		 */
		float float_blowup =
			Float.intBitsToFloat(IEEE.SINGLE_EXPONENT_OF_ONE | (binaryFraction & ~IEEE.SINGLE_FRACTION_HOB)) - 1.5F;
		// Estimated decimal exponent of the leading digit; when the first generated digit comes
		// out 0, the estimate was one too high and is lowered there.
		int decimalExponent = (int) Math.floor(0.28952965F * float_blowup +
			0.176091259 + ((float) binaryExponent) * 0.301029995663981);
		// Digits come from numer/denom, the value divided by 10^decimalExponent with both sides
		// scaled by 2^length so they stay integers. A negative decimal exponent puts its power of
		// five in the numerator and a positive one in the denominator, with the powers of two in
		// the shifts. mantShift1 scales the bound that decides when enough digits are written.
		int numerPow5 = Math.max(0, -decimalExponent);
		int numerScale1 = numerPow5 + length + binaryExponent;
		int denomPow5 = Math.max(0, decimalExponent);
		int denomScale = denomPow5 + length;
		int mantShift1 = numerScale1 - totalBits;
		int numerMant = binaryFraction >>> (24 - knownBits);
		int mantShift2 = numerScale1 - (knownBits - 1);
		
		// Remove the common power of two; what remains are the shifts of the
		// numerator (mantShift2), the denominator (denomScale) and the bound (mantShift1).
		int knownLeft = Math.min(mantShift2, denomScale);
		mantShift2 -= knownLeft;
		denomScale -= knownLeft;
		mantShift1 -= knownLeft;
		// With a single significant bit the bound shift drops by one, halving the bound.
		if (knownBits == 1) {
			mantShift1--;
		}
		// Shifts must be non-negative, so a negative bound shift lifts all three by the same
		// amount, which leaves their ratios unchanged.
		if (mantShift1 < 0) {
			mantShift2 -= mantShift1;
			denomScale -= mantShift1;
			mantShift1 = 0;
		}
		
		int pos = m_offset;
		// roundup first serves as a flag that the decimal point has been written after the first
		// digit; it is reset before the rounding decision.
		int roundup = 0;
		int lowbnd = 0;
		int highbnd = 0;
		// The sign takes the first slot and digits start after it.
		if (isNegative) {
			++pos;
			m_source[m_offset] = '-';
		}
		
		// Upper estimates of the bit widths of the numerator and of ten times the denominator;
		// powers of five past the table count 3 bits each, since 5 < 8.
		int bitsIn1 = knownBits + mantShift2 +
			((numerPow5 < IEEE.NUMBER_OF_5_BITS.length)?
				IEEE.NUMBER_OF_5_BITS[numerPow5] : numerPow5 * 3);
		int bitsIn2 = denomScale + 1 + ((denomPow5 + 1 < IEEE.NUMBER_OF_5_BITS.length)?
			IEEE.NUMBER_OF_5_BITS[denomPow5 + 1] : (denomPow5 + 1) * 3);
		
		// Pick the narrowest arithmetic that the operands fit in.
		long largerTiebreak = 0;
		if ((bitsIn1 >= 64) || (bitsIn2 >= 64)) {
			// Big num case!
			BigInt numer = multPow52(new BigInt(numerMant), numerPow5, mantShift2);
			BigInt denom = constructPow52(denomPow5, denomScale);
			BigInt mbound1 = constructPow52(numerPow5, mantShift1);
			
			// Normalizing the denominator shifts the numerator and bound by the same amount, so
			// every comparison keeps its meaning; diff is ten times the denominator, the scale the
			// remainder is checked against.
			int shift = denom.normalize();
			numer.leftShiftLocal(shift);
			mbound1.leftShiftLocal(shift);
			BigInt diff = denom.multiply(10);
			
			pos = isNegative? 1 : 0;
			// Each quotient step yields one digit, as the assertions check. lowbnd means the
			// remainder is within the bound of stopping here; highbnd means it is within the bound
			// of rounding up to the next digit. Either flag ends generation.
			int nextDigit = numer.quotientRemainderIteration(denom);
			BigInt mbound2 = mbound1.multiplyLocal(10);
			lowbnd = (numer.compareTo(mbound2) < 0)? 1 : 0;
			highbnd = (numer.add(mbound2).compareTo(diff) > 0)? 1 : 0;
			assert (nextDigit < 10) : "XSFloat::assumeFloat(): excessively large digit " + //$NON-NLS-1$
					nextDigit;
			// A leading 0 that cannot round up means the exponent estimate was one too high, so no
			// digit is written and the exponent drops; the int and long branches do the same.
			if ((nextDigit != 0) || (highbnd != 0)) {
				m_source[m_offset + pos++] = (char) (nextDigit + '0');
				
				if (roundup == 0) {
					roundup = 1;
					m_source[pos++] = '.';
				}
			} else {
				--decimalExponent;
			}
			
			// Outside this exponent range the stop flags are cleared, so the loop runs at least
			// once and writes a digit after the point.
			if ((decimalExponent <= -3) || (decimalExponent >= 8)) {
				lowbnd = 0;
				highbnd = 0;
			}
			
			// Seed out the remaining digits.
			while ((lowbnd == 0) && (highbnd == 0)) {
				nextDigit = numer.quotientRemainderIteration(denom);
				
				mbound2 = mbound2.multiplyLocal(10);
				assert (nextDigit < 10) :
					"XSFloat::assumeFloat(): excessively large digit " + //$NON-NLS-1$
					nextDigit;
				lowbnd = (numer.compareTo(mbound2) < 0)? 1 : 0;
				highbnd = (numer.add(mbound2).compareTo(diff) > 0)? 1 : 0;

				m_source[m_offset + pos++] = (char) (nextDigit + '0');
									
				if (roundup == 0) {
					roundup = 1;
					m_source[pos++] = '.';
				}
			}
			// When both flags hold, twice the remainder is compared with diff to see whether it
			// lies past the halfway point.
			if ((highbnd != 0) && (lowbnd != 0)) {
				numer.leftShiftLocal(1);
				largerTiebreak = numer.compareTo(diff);
			}
		} else if ((bitsIn1 < 32) && (bitsIn2 < 32)) {
			// Everything fits in 32-bit ints.
			int intNumer = numerMant * IEEE.INT32_POWER_OF_5[numerPow5] << mantShift2;
			int intDenom = IEEE.INT32_POWER_OF_5[denomPow5] << denomScale;
			int intBound = IEEE.INT32_POWER_OF_5[numerPow5] << mantShift1;

			// (d << 3) + (d << 1) is 10 times d; the same form scales the bound on each step.
			int intDiff = (intDenom << 3) + (intDenom << 1);
			int nextDigit = intNumer / intDenom;
			intNumer = 10 * (intNumer % intDenom);
			int mbound = (intBound << 3) + (intBound << 1);
			lowbnd = (intNumer < mbound)? 1 : 0;
			highbnd = ((intNumer + mbound) > intDiff)? 1 : 0;
			assert (nextDigit < 10) :
				"XSFloat::assumeFloat(): excessively large digit " + //$NON-NLS-1$
				nextDigit;
			if ((nextDigit != 0) || (highbnd != 0)) {
				m_source[pos++] = (char) (nextDigit + '0');
					
				if (roundup == 0) {
					roundup = 1;
					m_source[pos++] = '.';
				}
			} else {
				--decimalExponent;
			}

			if ((decimalExponent <= -3) || (decimalExponent >= 8)) {
				lowbnd = 0;
				highbnd = 0;
			}
			while ((lowbnd == 0) && (highbnd == 0)) {
				nextDigit = intNumer / intDenom;
				intNumer = 10 * (intNumer % intDenom);
				mbound = (mbound << 3) + (mbound << 1);
				assert (nextDigit < 10) :
					"XSFloat::assumeFloat(): excessively large digit "+ //$NON-NLS-1$
					nextDigit;
				// If the bound is no longer positive, as after an overflow of the multiply, both
				// flags are set so generation stops and the tie-break decides.
				if (mbound > 0) {
					lowbnd = (intNumer < mbound)? 1 : 0;
					highbnd = ((intNumer + mbound) > intDiff)? 1 : 0;
				} else {
					lowbnd = 1;
					highbnd = 1;
				}
				m_source[pos++] = (char) (nextDigit + '0');
				
				if (roundup == 0) {
					roundup = 1;
					m_source[pos++] = '.';
				}
			}
			// largerTiebreak is positive when the remainder is above half a digit and zero when
			// exactly half.
			largerTiebreak = (intNumer << 1) - intDiff;
		} else {
			// Everything fits in 64-bit longs.
			long longNumerMant = numerMant * IEEE.INT64_POWER_OF_5[numerPow5] << mantShift2;
			long longDenom = IEEE.INT64_POWER_OF_5[denomPow5] << denomScale;
			long longBound = IEEE.INT64_POWER_OF_5[numerPow5] << mantShift1;

			long diff = (longDenom << 3) + (longDenom << 1);
			long nextDigit = longNumerMant / longDenom;
			longNumerMant %= longDenom;
			longNumerMant *= 10;
			long mbound = (longBound << 3) + (longBound << 1);
			lowbnd = (longNumerMant < mbound)? 1 : 0;
			highbnd = ((longNumerMant + mbound) > diff)? 1 : 0;
			assert (nextDigit < 10) :
				"XSFloat::assumeFloat(): excessively large digit " + //$NON-NLS-1$
				nextDigit;
			if ((nextDigit != 0) || (highbnd != 0)) {
				m_source[pos++] = (char) (nextDigit + '0');
					
				if (roundup == 0) {
					roundup = 1;
					m_source[pos++] = '.';
				}
			} else {
				--decimalExponent;
			}

			if ((decimalExponent <= -3) || (decimalExponent >= 8)) {
				lowbnd = 0;
				highbnd = 0;
			}
			while ((lowbnd == 0) && (highbnd == 0)) {
				nextDigit = longNumerMant / longDenom;
				longNumerMant %= longDenom;
				longNumerMant *= 10;
				mbound = (mbound << 3) + (mbound << 1);
				assert (nextDigit < 10) :
					"XSFloat::assumeFloat(): excessively large digit "+ //$NON-NLS-1$
					nextDigit;
				if (mbound > 0) {
					lowbnd = (longNumerMant < mbound)? 1 : 0;
					highbnd = ((longNumerMant + mbound) > diff)? 1 : 0;
				} else {
					lowbnd = 1;
					highbnd = 1;
				}
				m_source[pos++] = (char) (nextDigit + '0');
				
				if (roundup == 0) {
					roundup = 1;
					m_source[pos++] = '.';
				}
			}
			largerTiebreak = (longNumerMant << 1) - diff;
		}
		
		// Loop back and patch the digits.
		roundup = 0;
		// highbnd alone rounds up; with lowbnd as well, the tie-break decides. An exact half
		// rounds to an even last digit: a trailing 5 becomes 6, a trailing 4 stays.
		if (highbnd != 0) {
			if (lowbnd == 0) {
				roundup = 1;
			} else {
				if (largerTiebreak == 0) {
					if ((m_source[m_offset + pos - 1] & 0x01) != 0) {
						roundup = 1;
					}
				} else if (largerTiebreak > 0) {
					roundup = 1;
				}
			}
		}
		if (roundup != 0) {
			// The carry works back from the last digit; the text keeps its end, '.' included.
			int end = pos;
			--pos;
			char theDigit = m_source[m_offset + pos];
			// Rounding skips over the decimal point. A carry out of '9' turns those digits to '0'
			// and moves left. If it runs past the leading digit, that digit becomes '1' and the
			// exponent grows by one.
			if (theDigit == '.') {
				theDigit = m_source[m_offset + --pos];
			}
			m_source[m_offset + pos] = (char) (theDigit + 1);
			if (theDigit == '9') {
				while (((theDigit == '9') || (theDigit == '.')) && (pos > (isNegative ? 1 : 0))) {
					if (theDigit != '.') {
						m_source[m_offset + pos] = '0';
					}
					theDigit = m_source[m_offset + --pos];
				}
				if (theDigit == '9') {
					++decimalExponent;
					theDigit = '0';
				}
				m_source[m_offset + pos] = (char) (theDigit + 1);
			}
			pos = end;
		}
		// When generation stopped after the first digit the text ends in '.', so a '0' follows;
		// "5." becomes "5.0" before the exponent.
		if (m_source[pos - 1] == '.') {
			m_source[pos++] = '0';
		}
		// The exponent gets '-' when negative, then one to three digits filled from the rightmost
		// position, so no reversal is needed.
		m_source[pos++] = 'E';
		
		if (decimalExponent < 0) {
			m_source[pos++] = '-';
			decimalExponent = -decimalExponent;
		}
						
		if (decimalExponent >= 100) {
			m_source[pos+2] = (char) ((decimalExponent % 10) + '0');
			decimalExponent /= 10;
			m_source[pos+1] = (char) ((decimalExponent % 10) + '0');
			decimalExponent /= 10;
			m_source[pos+0] = (char) ((decimalExponent % 10) + '0');
			pos += 3;
		} else if (decimalExponent >= 10) {
			m_source[pos+1] = (char) ((decimalExponent % 10) + '0');
			decimalExponent /= 10;
			m_source[pos+0] = (char) ((decimalExponent % 10) + '0');
			pos += 2;
		} else {
			m_source[pos+0] = (char) ((decimalExponent % 10) + '0');
			pos++;
		}
		
		m_length = pos - m_offset;
	}
	
	/**
	 * Counts the bits from the highest to the lowest set bit. The value is shifted until its top
	 * bit is set, then shifted out a byte and then a bit at a time until nothing is left. 0b101
	 * gives 3, any power of two gives 1, and 0 gives 0.
	 */
	private static int countBits(int value) {
		if (value == 0) {
			return 0;
		}
		while ((value & IEEE.SINGLE_HIGH_BYTE) == 0) {
			value <<= 8;
		}
		while (value > 0) {
			value <<= 1;
		}
		
		int result = 0;
		while ((value & ~IEEE.SINGLE_HIGH_BYTE) != 0) {
			value <<= 8;
			result += 8;
		}
		while (value != 0) {
			value <<= 1;
			++result;
		}
		return result;
	}
	
	/**
	 * Writes digits times 10^offset as d.dddEn. blowup is the size of the inexact low part; it is
	 * cut to a power of ten, and that many low decimal digits are rounded off, with halves
	 * rounding up. For digits 1073741824 and blowup 32: expBlowup becomes 1, the divisor 10, and
	 * the remainder 4 rounds down. That leaves 107374182 and finally "1.07374182E9".
	 */
	private void developLongDigits(boolean isNegative, int offset, long digits, long blowup) {
		// Get the blowup down to a sensible size if it isn't already.
		int expBlowup = 0;
		while (blowup >= 10) {
			blowup /= 10l;
			++expBlowup;
		}
		
		// Round off the digits to the nearest digit.
		if (expBlowup != 0) {
			blowup = IEEE.INT64_POWER_OF_5[expBlowup];
			blowup <<= expBlowup;

			long lower = digits % blowup;
			digits /= blowup;
			expBlowup += offset;

			if (lower >= (blowup >> 1)) {
				digits += 1l;
			}
		} else {
			expBlowup = offset;
		}
		
		// Up to 0x7FFFFFFF the digits are peeled off in int arithmetic; larger values use the long
		// steps below, which write the same layout.
		if (digits <= 0x7FFFFFFF) {
			// The digits fit in an int.
			assert (digits > 0l) : "XSDouble::developLongBits(): fraction is non-positive."; //$NON-NLS-1$
			int result = (int) digits;
			
			allocate(isNegative? 16 : 15);
			// Digits are written right to left ending five slots before m_offset + m_length,
			// leaving room for 'E' and the exponent; marker later moves left over dropped trailing
			// zeros.
			int marker = m_offset + m_length - 5;
			m_offset += m_length - 5;
			
			if (digits >= 10l) {
				// stripZeros counts trailing zeros, and marker is pulled back over them but keeps
				// one when every fraction digit is zero: 120 gives "1.2E2" and 100 gives "1.0E2".
				int stripZeros = 0;
				int stripDigits = -1;
				boolean valueRoundup = digits < 100l;
				while (result >= 10) {
					int digit = result % 10;
					if (stripDigits < 0) {
						if (digit == 0) {
							++stripZeros;
						} else {
							stripDigits = stripZeros;
							stripZeros = 0;
						}
					}
					m_source[--m_offset] = (char) (digit + '0');
					result /= 10;
					++expBlowup;
				}
				if (stripDigits > 0) {
					if (valueRoundup) {
						++stripDigits;
					}
					marker -= stripDigits;
				} else if (stripZeros > 0) {
					marker -= (stripZeros - 1);
				}
			} else {
				m_source[--m_offset] = '0';
			}
			// The parsed part offsets are filled here, so isNegative can read the sign slot
			// without a parse.
			if (m_offsets == null) {
				m_offsets = new int[8];
			}
			
			m_offsets[FRACTIONAL_OFFSET] = m_offset;
			m_offsets[FRACTIONAL_LENGTH] = marker - m_offset;
			
			m_source[--m_offset] = '.';
			// After the loop, result holds the leading digit, placed before the point.
			m_source[--m_offset] = (char) (result + '0');
			m_offsets[INTEGER_OFFSET] = m_offset;
			m_offsets[INTEGER_LENGTH] = 1;
			
			m_source[marker++] = 'E';
			m_offsets[EXPONENT_OFFSET] = marker;
			if (expBlowup >= 100) {
				m_source[marker+2] = (char) ((expBlowup % 10) + '0');
				expBlowup /= 10;
				m_source[marker+1] = (char) ((expBlowup % 10) + '0');
				expBlowup /= 10;
				m_source[marker] = (char) (expBlowup + '0');
				
				m_offsets[EXPONENT_LENGTH] = 3;
			} else if (expBlowup >= 10) {
				m_source[marker+1] = (char) ((expBlowup % 10) + '0');
				expBlowup /= 10;
				m_source[marker] = (char) (expBlowup + '0');
				
				m_offsets[EXPONENT_LENGTH] = 2;
			} else {
				m_source[marker] = (char) (expBlowup + '0');
				
				m_offsets[EXPONENT_LENGTH] = 1;
			}
			
			// Fraction plus exponent plus three, for the leading digit, the point and the 'E'.
			m_length = m_offsets[FRACTIONAL_LENGTH] + m_offsets[EXPONENT_LENGTH] + 3;
			// A sign goes in front; slot 1 is set to 1 with it, and to -1 like SIGN_OFFSET without
			// it.
			if (isNegative) {
				m_source[--m_offset] = '-';
				m_offsets[SIGN_OFFSET] = m_offset;
				m_offsets[1] = 1;
				
				++m_length;
			} else {
				m_offsets[SIGN_OFFSET] = m_offsets[1] = -1;
			}
			
			markAsCanonical();
			return;
		}
		assert (digits > 0l) : "XSDouble::developLongBits(): fraction is non-positive."; //$NON-NLS-1$
		
		// Same steps as the int branch, for digits above 0x7FFFFFFF.
		allocate(isNegative? 26 : 25);
		int marker = m_offset + m_length - 5;
		m_offset += m_length - 5;
		
		if (digits >= 10l) {
			int stripZeros = 0;
			int stripDigits = -1;
			boolean valueRoundup = digits < 100l;
			while (digits >= 10l) {
				int digit = (int) (digits % 10l);
				if (stripDigits < 0) {
					if (digit == 0) {
						++stripZeros;
					} else {
						stripDigits = stripZeros;
						stripZeros = 0;
					}
				}
				m_source[--m_offset] = (char) (digit + '0');
				digits /= 10l;
				++expBlowup;
			}
			if (stripDigits > 0) {
				if (valueRoundup) {
					++stripDigits;
				}
				marker -= stripDigits;
			} else if (stripZeros > 0) {
				marker -= (stripZeros - 1);
			}
		} else {
			m_source[--m_offset] = '0';
		}
		if (m_offsets == null) {
			m_offsets = new int[8];
		}
		
		m_offsets[FRACTIONAL_OFFSET] = m_offset;
		m_offsets[FRACTIONAL_LENGTH] = marker - m_offset;
		
		m_source[--m_offset] = '.';
		m_source[--m_offset] = (char) (digits + '0');
		m_offsets[INTEGER_OFFSET] = m_offset;
		m_offsets[INTEGER_LENGTH] = 1;
		
		m_source[marker++] = 'E';
		m_offsets[EXPONENT_OFFSET] = marker;
		if (expBlowup >= 100) {
			m_source[marker+2] = (char) ((expBlowup % 10) + '0');
			expBlowup /= 10;
			m_source[marker+1] = (char) ((expBlowup % 10) + '0');
			expBlowup /= 10;
			m_source[marker] = (char) (expBlowup + '0');
			
			m_offsets[EXPONENT_LENGTH] = 3;
		} else if (expBlowup >= 10) {
			m_source[marker+1] = (char) ((expBlowup % 10) + '0');
			expBlowup /= 10;
			m_source[marker] = (char) (expBlowup + '0');
			
			m_offsets[EXPONENT_LENGTH] = 2;
		} else {
			m_source[marker] = (char) (expBlowup + '0');
			
			m_offsets[EXPONENT_LENGTH] = 1;
		}
		
		m_length = m_offsets[FRACTIONAL_LENGTH] + m_offsets[EXPONENT_LENGTH] + 3;
		if (isNegative) {
			m_source[--m_offset] = '-';
			m_offsets[SIGN_OFFSET] = m_offset;
			m_offsets[1] = 1;
			
			++m_length;
		} else {
			m_offsets[SIGN_OFFSET] = m_offsets[1] = -1;
		}
		
		markAsCanonical();
	}
	
	/**
	 * Returns value times 5^p5 times 2^p2. Small powers of five multiply in place, but large ones
	 * produce a new BigInt, so callers must use the returned object.
	 */
	private static BigInt multPow52(BigInt value, int p5, int p2) {
	    assert (value != null) : "BigInt::multPow52(): value is null."; //$NON-NLS-1$
	    assert (p5 >= 0) : "BigInt::multPow52(): powerOf5 is negative."; //$NON-NLS-1$
	    assert (p2 >= 0) : "BigInt::multPow52(): powerOf2 is negative."; //$NON-NLS-1$
	    
		if (p5 != 0) {
			if (p5 < IEEE.INT32_POWER_OF_5.length) {
				value.multiplyLocal(IEEE.INT32_POWER_OF_5[p5]);
			} else {
				assert (p5 < IEEE.BIGINT_POWER_OF_5.length) :
				    "BigInt::multPow52(): power out of range."; //$NON-NLS-1$
				
				value = value.multiply(IEEE.BIGINT_POWER_OF_5[p5]);
			}
		}
		if (p2 != 0) {
			value.leftShiftLocal(p2);
		}
		return value;
	}
	
	/**
	 * A fresh BigInt of 5^p5 times 2^p2, used for the denominator and the bound.
	 */
	private static BigInt constructPow52(int p5, int p2) {
	    assert (p5 >= 0) : "BigInt::constructPow52(): powerOf5 is negative."; //$NON-NLS-1$
	    assert (p2 >= 0) : "BigInt::constructPow52(): powerOf2 is negative."; //$NON-NLS-1$
	    assert (p5 < IEEE.BIGINT_POWER_OF_5.length) :
	        "BigInt::constructPow53(): out of range."; //$NON-NLS-1$
	    
	    BigInt result = new BigInt(IEEE.BIGINT_POWER_OF_5[p5]);
		
		if (p2 != 0) {
			result.leftShiftLocal(p2);
		}
		return result;
	}
	
	/**
	 * Special values are answered from the parsed text, and Float.parseFloat handles only ordinary
	 * numbers. A zero keeps its sign through isNegative reading the '-', so "-0.0E0" gives -0.0F.
	 */
	protected float parseFloat() {
		if (m_isDirty) {
			parse();
		}
		
		if (isNaN()) {
			return Float.NaN;
		}
		
		if (isPositiveInfinity()) {
			return Float.POSITIVE_INFINITY;
		}
		
		if (isNegativeInfinity()) {
			return Float.NEGATIVE_INFINITY;
		}
		
		if (isZero()) {
			return isNegative()? -0.0F : 0.0F;
		}
		
		return Float.parseFloat(new String(m_source, m_offset, m_length));
	}

	/**
	 * Float.floatToIntBits maps every NaN to one bit pattern and keeps 0.0F and -0.0F apart.
	 */
	public int hashCode() {
		return Float.floatToIntBits(getFloatValue());
	}
}
