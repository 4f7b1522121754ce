package com.drabenix.util.jni;

import java.nio.ByteBuffer;

/**
 * A double in its native byte form: its 8 IEEE 754 bytes, big-endian.
 */
public class NativeDouble
{
	private final double m_value;

	public NativeDouble(double value)
	{
		m_value = value;
	}

	public byte[] getCanonicalForm()
	{
		// ByteBuffer is big-endian by default: 1.0 gives 3F F0 00 00 00 00 00 00.
		return ByteBuffer.allocate(Double.BYTES).putDouble(m_value).array();
	}
}
