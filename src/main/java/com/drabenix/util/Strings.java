package com.drabenix.util;

/**
 * Helpers over characters held in arrays and character array references.
 */
public final class Strings
{
	/**
	 * Whether the characters from start to end (exclusive) are those of literal.
	 */
	public static boolean equalsSubsequence(char[] array, int start, int end, char[] literal)
	{
		// The lengths are compared first, so a span of a different length never reads the array.
		if (end - start != literal.length) return false;
		for (int i = 0; i < literal.length; i++)
		{
			if (array[start + i] != literal[i]) return false;
		}
		return true;
	}

	/**
	 * The index of the first c in array at or after from, or -1.
	 */
	public static int indexOf(char[] array, char c, int from)
	{
		// Scans to the end of the array, not to the end of any span within it.
		for (int i = from; i < array.length; i++)
		{
			if (array[i] == c) return i;
		}
		return -1;
	}

	/**
	 * The reference without its leading and trailing XML white space.
	 */
	public static CharArrayReference trim(CharArrayReference reference)
	{
		int start = 0;
		int end = reference.length();
		while (start < end && CharacterClasses.isWhitespace(reference.charAt(start))) start++;
		while (end > start && CharacterClasses.isWhitespace(reference.charAt(end - 1))) end--;
		// For "  a ", start is 2 and end is 3. Text that is empty or all white space gives an
		// empty reference.
		return reference.getSubSequence(start, end);
	}

	/**
	 * The text with each space written as %20.
	 */
	public static CharSequence escapeSpaces(CharSequence text)
	{
		// Only ' ' is replaced; tabs and line breaks stay as they are.
		return text.toString().replace(" ", "%20");
	}
}
