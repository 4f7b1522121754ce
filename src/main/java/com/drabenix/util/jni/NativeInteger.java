package com.drabenix.util.jni;

import java.nio.ByteBuffer;

/**
 * An int in its native byte form: 4 bytes, big-endian.
 */
public class NativeInteger
{
	private int m_value;

	public NativeInteger(int value)
	{
		m_value = value;
	}

	public void setValue(int value)
	{
		// The value can change, so one instance can be reused; each getCanonicalForm call returns
		// a new array.
		m_value = value;
	}

	public byte[] getCanonicalForm()
	{
		return ByteBuffer.allocate(Integer.BYTES).putInt(m_value).array();
	}
}
