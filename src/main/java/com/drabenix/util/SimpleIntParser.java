package com.drabenix.util;

/**
 * Parses decimal digits held in a char array.
 */
public final class SimpleIntParser
{
	/**
	 * The value of the digits from offset for length, with an optional leading '-'; no digits give
	 * 0, and an overflow wraps rather than throws.
	 */
	public static int parseInt(char[] array, int offset, int length)
	{
		int end = offset + length;
		// Only '-' counts as a sign, and no char is checked to be a digit.
		boolean negative = length > 0 && array[offset] == '-';
		int value = 0;
		for (int i = negative ? offset + 1 : offset; i < end; i++)
		{
			// For "42": 0*10+4 = 4, then 4*10+2 = 42.
			value = value * 10 + (array[i] - '0');
		}
		return negative ? -value : value;
	}
}
