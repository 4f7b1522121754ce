package com.drabenix.util.jni;

import java.nio.ByteBuffer;

/**
 * A short in its native byte form: 2 bytes, big-endian.
 */
public class NativeShort
{
	private final short m_value;

	public NativeShort(short value)
	{
		m_value = value;
	}

	public byte[] getCanonicalForm()
	{
		// ByteBuffer is big-endian by default: 258 gives 01 02.
		return ByteBuffer.allocate(Short.BYTES).putShort(m_value).array();
	}
}
