package com.drabenix.xml.types;

import java.math.BigInteger;

/**
 * A non-negative integer of any size for the exact digit generation of floats and doubles. The
 * methods named Local change this value; the others return a new one.
 */
public class BigInt
{
	private BigInteger m_value;

	public BigInt(long value)
	{
		m_value = BigInteger.valueOf(value);
	}

	public BigInt(BigInt other)
	{
		// BigInteger is immutable, so sharing the value leaves the two BigInts independent.
		m_value = other.m_value;
	}

	private BigInt(BigInteger value)
	{
		m_value = value;
	}

	public BigInt multiply(int factor)
	{
		return new BigInt(m_value.multiply(BigInteger.valueOf(factor)));
	}

	public BigInt multiply(BigInt factor)
	{
		return new BigInt(m_value.multiply(factor.m_value));
	}

	public BigInt add(BigInt other)
	{
		return new BigInt(m_value.add(other.m_value));
	}

	public BigInt multiplyLocal(int factor)
	{
		m_value = m_value.multiply(BigInteger.valueOf(factor));
		return this;
	}

	public void leftShiftLocal(int shift)
	{
		m_value = m_value.shiftLeft(shift);
	}

	/**
	 * Shifts this value left until its highest 32-bit word holds 28 significant bits, and returns
	 * the shift, which the caller applies to the values it divides by this one.
	 */
	public int normalize()
	{
		int topBits = m_value.bitLength() % 32;
		// A 40-bit value has 8 top bits and shifts by 20, to 60 bits. A 62-bit value has 30 top
		// bits, more than 28, so it shifts by 30, to 92 bits. Either way, 28 bits end up in the
		// top word.
		int shift = (topBits <= 28) ? 28 - topBits : 60 - topBits;
		leftShiftLocal(shift);
		return shift;
	}

	/**
	 * Returns floor(this / divisor), and leaves this as (this mod divisor) * 10, ready for the next
	 * digit.
	 */
	public int quotientRemainderIteration(BigInt divisor)
	{
		BigInteger[] qr = m_value.divideAndRemainder(divisor.m_value);
		m_value = qr[1].multiply(BigInteger.TEN);
		// 37 divided by 10 returns 3 and leaves 70. The quotient is one digit, 0 to 9, only while
		// this value is below ten times the divisor.
		return qr[0].intValue();
	}

	public int compareTo(BigInt other)
	{
		return m_value.compareTo(other.m_value);
	}
}
