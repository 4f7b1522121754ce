package com.drabenix.util.jni;

/**
 * An unsigned short (0 to 65535) in its native byte form: 2 bytes, big-endian.
 */
public class NativeUnsignedShort extends NativeShort
{
	public NativeUnsignedShort(int value)
	{
		// Keeps the low 16 bits: 65535 becomes the short -1, whose bytes are still FF FF.
		super((short) value);
	}
}
