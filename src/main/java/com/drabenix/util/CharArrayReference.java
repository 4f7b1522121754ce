package com.drabenix.util;

/**
 * A view of characters held in a char array, from an offset and for a length.
 */
public interface CharArrayReference extends CharSequence, Comparable
{
	/**
	 * The reference to no characters: its array is null and its length 0.
	 */
	CharArrayReference NULL_REFERENCE = new CharString(null, 0, 0);

	Class<?> getElementClass();

	/**
	 * A reference to the same characters; an immutable copy owns its own array, a mutable one
	 * shares this one.
	 */
	CharArrayReference copy(boolean isImmutable);

	/**
	 * Tells the reference that its holder is done with it.
	 */
	void release();

	/**
	 * The characters from start to end (exclusive), relative to this reference.
	 */
	CharArrayReference getSubSequence(int start, int end);

	/**
	 * The index of the first c, relative to this reference, or -1.
	 */
	int indexOf(char c);

	/**
	 * The index of the first c at or after start, both relative to this reference, or -1.
	 */
	int indexOf(char c, int start);

	boolean isEmpty();

	/**
	 * The whole backing array, null for NULL_REFERENCE; the characters are the getLength() ones
	 * from getOffset(), and the array may hold others around them.
	 */
	char[] getArray();

	int getOffset();

	/**
	 * Always equal to length().
	 */
	int getLength();
}
