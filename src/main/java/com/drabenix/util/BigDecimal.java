package com.drabenix.util;

/**
 * A decimal number of any precision read from its text (sign, fraction and exponent allowed),
 * ordered by its numeric value.
 */
public class BigDecimal implements Comparable<BigDecimal>
{
	private final java.math.BigDecimal m_value;

	/**
	 * Text that is not a number, leading or trailing white space included, throws
	 * NumberFormatException.
	 */
	public BigDecimal(CharSequence text)
	{
		m_value = new java.math.BigDecimal(text.toString());
	}

	/**
	 * Compares by value, so 1.50 and 1.5 are equal.
	 */
	public int compareTo(BigDecimal other)
	{
		return m_value.compareTo(other.m_value);
	}
}
