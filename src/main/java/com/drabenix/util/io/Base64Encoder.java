package com.drabenix.util.io;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;

import java.util.Base64;

/**
 * Encodes bytes as Base64 text (standard alphabet, no line breaks). Bytes that do not fill a
 * group of three wait for the next call or for end(), which pads them with '='.
 */
public class Base64Encoder
{
	private byte[] m_pending = new byte[0];

	/**
	 * NULL_REFERENCE until the first call.
	 */
	private CharArrayReference m_encoded = CharArrayReference.NULL_REFERENCE;

	/**
	 * Encodes the bytes from offset for length; returns how many were consumed (all of them).
	 */
	public int encode(byte[] bytes, int offset, int length)
	{
		byte[] all = new byte[m_pending.length + length];
		System.arraycopy(m_pending, 0, all, 0, m_pending.length);
		System.arraycopy(bytes, offset, all, m_pending.length, length);
		// Only whole groups of 3 bytes are encoded now, so no '=' appears mid-stream. With 7
		// bytes, 6 become 8 chars and 1 waits.
		int whole = all.length - all.length % 3;
		// The text replaces that of the previous call, so it must be read before the next one.
		m_encoded = encoded(all, whole);
		// 0 to 2 bytes are left to wait.
		m_pending = new byte[all.length - whole];
		System.arraycopy(all, whole, m_pending, 0, m_pending.length);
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
	 * Encodes the waiting bytes with their padding and starts anew.
	 */
	public void end()
	{
		// 1 waiting byte gives 4 chars ending in "==", 2 give 4 ending in "=", and none gives
		// empty text.
		m_encoded = encoded(m_pending, m_pending.length);
		m_pending = new byte[0];
	}

	private static CharArrayReference encoded(byte[] bytes, int length)
	{
		byte[] group = new byte[length];
		System.arraycopy(bytes, 0, group, 0, length);
		return new CharString(Base64.getEncoder().encodeToString(group));
	}
}
