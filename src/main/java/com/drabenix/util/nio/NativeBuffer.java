package com.drabenix.util.nio;

import com.drabenix.util.jni.NativeDouble;
import com.drabenix.util.jni.NativeFloat;
import com.drabenix.util.jni.NativeInteger;
import com.drabenix.util.jni.NativeLong;
import com.drabenix.util.jni.NativeShort;

import java.io.ByteArrayOutputStream;

/**
 * A growing buffer of values in their native byte forms, each appended as its Native class
 * writes it.
 */
public class NativeBuffer extends ByteArrayOutputStream
{
	/**
	 * Appends the low 16 bits of the value.
	 */
	public void appendShort(int value)
	{
		// The cast drops the high bits: 65541 appends 00 05.
		writeBytes(new NativeShort((short) value).getCanonicalForm());
	}

	public void appendInt(int value)
	{
		// writeBytes is ByteArrayOutputStream's own method, which throws no IOException.
		writeBytes(new NativeInteger(value).getCanonicalForm());
	}

	public void appendLong(long value)
	{
		writeBytes(new NativeLong(value).getCanonicalForm());
	}

	public void appendFloat(float value)
	{
		writeBytes(new NativeFloat(value).getCanonicalForm());
	}

	public void appendDouble(double value)
	{
		writeBytes(new NativeDouble(value).getCanonicalForm());
	}
}
