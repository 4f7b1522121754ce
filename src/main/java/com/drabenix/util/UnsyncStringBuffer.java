/*
 * Collects appended chars in one array whose text always fills index 0 up to length, and grows by
 * copying into a larger array when an append would overflow it. The CharArrayReference methods
 * work through a CharString view built fresh over the current array and length. A view or mutable
 * copy taken earlier keeps the old array after a growth and does not see later appends, while
 * copy(true) gives an independent snapshot.
 */
package com.drabenix.util;

import java.io.Writer;

/**
 * A growing character buffer without synchronization, usable as a Writer and as a character array
 * reference. Its text starts at index 0 of its array.
 */
public class UnsyncStringBuffer extends Writer implements CharArrayReference
{
	private static final int DEFAULT_CAPACITY = 16;

	private char[] m_chars;
	private int m_length;

	public UnsyncStringBuffer()
	{
		this(DEFAULT_CAPACITY);
	}

	public UnsyncStringBuffer(int capacity)
	{
		m_chars = new char[capacity];
	}

	private void ensureCapacity(int extra)
	{
		int needed = m_length + extra;
		if (needed > m_chars.length)
		{
			// Grows to at least twice the old size plus 2: a capacity of 16 holding 15 chars, with
			// 10 more to append, needs 25 and gets max(25, 34) = 34.
			char[] chars = new char[Math.max(needed, 2 * m_chars.length + 2)];
			System.arraycopy(m_chars, 0, chars, 0, m_length);
			m_chars = chars;
		}
	}

	public UnsyncStringBuffer append(char c)
	{
		ensureCapacity(1);
		m_chars[m_length++] = c;
		return this;
	}

	public UnsyncStringBuffer append(char[] chars)
	{
		return append(chars, 0, chars.length);
	}

	public UnsyncStringBuffer append(char[] chars, int offset, int length)
	{
		ensureCapacity(length);
		System.arraycopy(chars, offset, m_chars, m_length, length);
		m_length += length;
		return this;
	}

	public UnsyncStringBuffer append(long value)
	{
		return append(Long.toString(value));
	}

	public UnsyncStringBuffer append(CharSequence sequence)
	{
		// String.valueOf turns a null sequence into the four chars "null" instead of throwing.
		String s = String.valueOf(sequence);
		ensureCapacity(s.length());
		s.getChars(0, s.length(), m_chars, m_length);
		m_length += s.length();
		return this;
	}

	public UnsyncStringBuffer append(Object object)
	{
		return append(String.valueOf(object));
	}

	/**
	 * Writer's own write(int) and write(String) forms route into this method, so text written
	 * through the Writer API lands in the same buffer.
	 */
	public void write(char[] chars, int offset, int length)
	{
		append(chars, offset, length);
	}

	public void flush()
	{
		// Nothing is held back.
	}

	public void close()
	{
		// Nothing to close: the buffer stays usable.
	}

	public void deleteLastChar()
	{
		// Requires a non-empty buffer. The char stays in the array past the text, and the next
		// append overwrites it.
		m_length--;
	}

	private CharString view()
	{
		return new CharString(m_chars, 0, m_length);
	}

	public Class<?> getElementClass()
	{
		return char.class;
	}

	public CharArrayReference copy(boolean isImmutable)
	{
		return view().copy(isImmutable);
	}

	public void release()
	{
		// The buffer owns its array; a holder has nothing to give back.
	}

	public CharArrayReference getSubSequence(int start, int end)
	{
		return view().getSubSequence(start, end);
	}

	public int indexOf(char c)
	{
		return view().indexOf(c);
	}

	public int indexOf(char c, int start)
	{
		return view().indexOf(c, start);
	}

	public boolean isEmpty()
	{
		return m_length == 0;
	}

	public char[] getArray()
	{
		return m_chars;
	}

	public int getOffset()
	{
		return 0;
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
		return m_chars[index];
	}

	public CharSequence subSequence(int start, int end)
	{
		return getSubSequence(start, end);
	}

	public int compareTo(Object o)
	{
		return view().compareTo(o);
	}

	public String toString()
	{
		return new String(m_chars, 0, m_length);
	}
}
