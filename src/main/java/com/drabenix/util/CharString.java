/*
 * Wraps a span of a char array as a CharSequence without copying it, so every read goes to the
 * shared array at m_offset plus the index, and any change another holder makes to that array shows
 * through. Indexes are not checked against the span, so callers keep them within 0 to length.
 * Ordering, equals and hashCode all go by the characters.
 */
package com.drabenix.util;

/**
 * A character array reference over a String's text or a span of a char array, which it wraps
 * without copying.
 */
public class CharString implements CharArrayReference
{
	private final char[] m_array;
	private final int m_offset;
	private final int m_length;

	public CharString(String s)
	{
		this(s.toCharArray());
	}

	public CharString(char[] array)
	{
		this(array, 0, array.length);
	}

	public CharString(char[] array, int offset, int length)
	{
		m_array = array;
		m_offset = offset;
		m_length = length;
	}

	public Class<?> getElementClass()
	{
		return char.class;
	}

	public CharArrayReference copy(boolean isImmutable)
	{
		// A mutable copy shares the array. A null array, as in NULL_REFERENCE, also takes this
		// branch, because System.arraycopy would throw on it.
		if (!isImmutable || m_array == null)
		{
			return new CharString(m_array, m_offset, m_length);
		}
		char[] chars = new char[m_length];
		System.arraycopy(m_array, m_offset, chars, 0, m_length);
		return new CharString(chars);
	}

	public void release()
	{
		// The array is shared, not owned: there is nothing to give back.
	}

	public CharArrayReference getSubSequence(int start, int end)
	{
		// Start and end are relative to this span: with offset 4, getSubSequence(1, 3) covers
		// array positions 5 and 6.
		return new CharString(m_array, m_offset + start, end - start);
	}

	public int indexOf(char c)
	{
		return indexOf(c, 0);
	}

	public int indexOf(char c, int start)
	{
		for (int i = start; i < m_length; i++)
		{
			if (m_array[m_offset + i] == c) return i;
		}
		return -1;
	}

	public boolean isEmpty()
	{
		return m_length == 0;
	}

	public char[] getArray()
	{
		return m_array;
	}

	public int getOffset()
	{
		return m_offset;
	}

	public int getLength()
	{
		return m_length;
	}

	public int length()
	{
		return m_length;
	}

	public char charAt(int index)
	{
		return m_array[m_offset + index];
	}

	public CharSequence subSequence(int start, int end)
	{
		return getSubSequence(start, end);
	}

	/**
	 * Orders by characters against any CharSequence, as String does.
	 */
	public int compareTo(Object o)
	{
		CharSequence other = (CharSequence) o;
		int n = Math.min(m_length, other.length());
		for (int i = 0; i < n; i++)
		{
			// At the first differing char the difference decides: "abc" against "abd" gives 'c' -
			// 'd' = -1, while "ab" against "abc" falls through to 2 - 3 = -1.
			int diff = charAt(i) - other.charAt(i);
			if (diff != 0) return diff;
		}
		return m_length - other.length();
	}

	public boolean equals(Object o)
	{
		return o instanceof CharSequence && ((CharSequence) o).length() == m_length
			&& compareTo(o) == 0;
	}

	public int hashCode()
	{
		int h = 0;
		// Uses the same formula as String.hashCode over the span, so "ab" hashes to 97 * 31 + 98 =
		// 3105, as the String would.
		for (int i = 0; i < m_length; i++)
			h = 31 * h + m_array[m_offset + i];
		return h;
	}

	public String toString()
	{
		return (m_array == null) ? "" : new String(m_array, m_offset, m_length);
	}
}
