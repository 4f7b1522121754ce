package com.drabenix.util.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;

/**
 * Reads numbers that NativeWriter wrote, one char a byte.
 */
public final class NativeReader
{
	/**
	 * Reads the 4 chars of an int.
	 */
	public static int readInt(Reader reader)
	{
		try
		{
			int value = 0;
			for (int i = 0; i < 4; i++)
			{
				int c = reader.read();
				// Fewer than 4 chars is an error; like any IOException, it surfaces unchecked.
				if (c < 0) throw new EOFException("NativeReader::readInt(): end of input.");
				// Big-endian, using the low 8 bits of each char: chars 0, 0, 1, 2 give 258.
				value = (value << 8) | (c & 0xFF);
			}
			return value;
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
}
