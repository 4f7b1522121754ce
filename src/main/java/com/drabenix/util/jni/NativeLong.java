package com.drabenix.util.jni;

import java.nio.ByteBuffer;

/**
 * A long in its native byte form: 8 bytes, big-endian.
 */
public class NativeLong
{
	private final long m_value;

	public NativeLong(long value)
	{
		m_value = value;
	}

	public byte[] getCanonicalForm()
	{
		// ByteBuffer is big-endian by default: 1 gives seven 00 bytes, then 01.
		return ByteBuffer.allocate(Long.BYTES).putLong(m_value).array();
	}
}
