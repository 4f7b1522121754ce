package com.drabenix.util.io;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;

import java.util.HexFormat;

/**
 * Encodes bytes as upper-case hexadecimal text, two chars a byte.
 */
public class HexEncoder
{
	/**
	 * Upper case, as in the canonical form of xs:hexBinary.
	 */
	private static final HexFormat HEX = HexFormat.of().withUpperCase();

	private CharArrayReference m_encoded = CharArrayReference.NULL_REFERENCE;

	/**
	 * Encodes the bytes from offset for length; returns how many were consumed (all of them).
	 */
	public int encode(byte[] bytes, int offset, int length)
	{
		// formatHex takes a from and a to index, hence offset + length; each call replaces the
		// text of the last one.
		m_encoded = new CharString(HEX.formatHex(bytes, offset, offset + length));
		return length;
	}

	/**
	 * The text of the last call.
	 */
	public CharArrayReference getEncodedBytes()
	{
		return m_encoded;
	}

	/**
	 * Ends the data: hexadecimal keeps no partial group, so nothing more is produced.
	 */
	public void end()
	{
		m_encoded = new CharString("");
	}
}
