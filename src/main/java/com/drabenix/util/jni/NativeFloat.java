package com.drabenix.util.jni;

import java.nio.ByteBuffer;

/**
 * A float in its native byte form: its 4 IEEE 754 bytes, big-endian.
 */
public class NativeFloat
{
	private final float m_value;

	public NativeFloat(float value)
	{
		m_value = value;
	}

	public byte[] getCanonicalForm()
	{
		// ByteBuffer is big-endian by default: 1.0f gives 3F 80 00 00.
		return ByteBuffer.allocate(Float.BYTES).putFloat(m_value).array();
	}
}
