package com.drabenix.util;

/**
 * A span of a byte array: the array, the offset and the length of the bytes.
 */
public class ByteArrayReference
{
	private final byte[] m_array;
	private final int m_offset;
	private final int m_length;

	/**
	 * Keeps the array itself, not a copy, so later writes to it show through; offset and length
	 * are not checked against it.
	 */
	public ByteArrayReference(byte[] array, int offset, int length)
	{
		m_array = array;
		m_offset = offset;
		m_length = length;
	}

	public byte[] getArray()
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
}
