package com.drabenix.util.io;

import com.drabenix.util.ByteArrayReference;
import com.drabenix.util.CharacterClasses;

import java.util.Base64;

/**
 * Decodes Base64 text (standard alphabet, '=' padding), skipping white space. Each call decodes
 * a whole value, its last group included.
 */
public class Base64Decoder
{
	private ByteArrayReference m_decoded;

	/**
	 * Decodes the chars from offset for length; returns how many were consumed (all of them).
	 */
	public int decode(char[] chars, int offset, int length)
	{
		// White space is dropped first because the basic java.util.Base64 decoder rejects it.
		StringBuilder text = new StringBuilder(length);
		for (int i = offset; i < offset + length; i++)
		{
			if (!CharacterClasses.isWhitespace(chars[i])) text.append(chars[i]);
		}
		// A char outside the alphabet, or bad padding, throws IllegalArgumentException, and the
		// result of the previous call stays.
		byte[] bytes = Base64.getDecoder().decode(text.toString());
		m_decoded = new ByteArrayReference(bytes, 0, bytes.length);
		return length;
	}

	/**
	 * The bytes of the last call.
	 */
	public ByteArrayReference getEncodedCharacters()
	{
		// null before the first call.
		return m_decoded;
	}
}
