package com.drabenix.util.io;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;

/**
 * Writes numbers in their native byte forms (big-endian) to a Writer, one char a byte.
 */
public final class NativeWriter
{
	/**
	 * Writes the low 16 bits of the value as 2 chars.
	 */
	public static void writeShort(int value, Writer writer)
	{
		writeBytes(value, 2, writer);
	}

	/**
	 * Writes the value as 4 chars.
	 */
	public static void writeInt(int value, Writer writer)
	{
		writeBytes(value, 4, writer);
	}

	private static void writeBytes(int value, int count, Writer writer)
	{
		try
		{
			// Highest byte first: for count 2 the shifts are 8 and then 0, so 258 becomes chars 1
			// and 2.
			for (int shift = 8 * (count - 1); shift >= 0; shift -= 8)
			{
				// The mask keeps each char in the range 0 to 255.
				writer.write((value >>> shift) & 0xFF);
			}
		}
		catch (IOException e)
		{
			// Unchecked, so callers need not declare IOException.
			throw new UncheckedIOException(e);
		}
	}
}
