package com.drabenix.util;

/**
 * A character array reference over a span of a char array, shared with its holders: copying or
 * releasing it never changes the characters.
 */
public class CharArraySequence extends CharString
{
	/**
	 * Adds no behaviour: both constructors share the array exactly as CharString does.
	 */
	public CharArraySequence(char[] array)
	{
		super(array);
	}

	public CharArraySequence(char[] array, int offset, int length)
	{
		super(array, offset, length);
	}
}
