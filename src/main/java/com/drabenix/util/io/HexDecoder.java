package com.drabenix.util.io;

import com.drabenix.util.ByteArrayReference;

import java.io.IOException;
import java.util.HexFormat;

/**
 * Decodes hexadecimal text, upper or lower case, two chars a byte.
 */
public class HexDecoder
{
	private ByteArrayReference m_decoded;

	/**
	 * Starts a new value.
	 */
	public void init()
	{
		// Until a decode, the result is no bytes.
		m_decoded = new ByteArrayReference(new byte[0], 0, 0);
	}

	/**
	 * Decodes the chars from offset for length; returns how many were consumed (all of them).
	 *
	 * @throws IOException if the text is not pairs of hexadecimal digits.
	 */
	public int decode(char[] chars, int offset, int length) throws IOException
	{
		try
		{
			// An odd count of chars, white space or a non-hex char fails, and the result of the
			// previous call stays.
			byte[] bytes = HexFormat.of().parseHex(new String(chars, offset, length));
			m_decoded = new ByteArrayReference(bytes, 0, bytes.length);
			return length;
		}
		catch (IllegalArgumentException e)
		{
			// Rethrown as the checked IOException that the signature declares.
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * The bytes of the last call.
	 */
	public ByteArrayReference getEncodedCharacters()
	{
		return m_decoded;
	}
}
