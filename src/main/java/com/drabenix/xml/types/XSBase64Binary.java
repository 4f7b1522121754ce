package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.ByteArrayReference;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.io.Base64Decoder;
import com.drabenix.util.io.Base64Encoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Represents the data type for binary data encoded as Base64, as defined in <a
 * href="http://www.w3.org/TR/xmlschema-2/#base64Binary"> http://www.w3.org/TR/xmlschema-2/#base64Binary</a>.
 * 
 *  
 */
public class XSBase64Binary
extends
XSAnyAtomicType
{
	// ////////////////////////////////////////////////////////////////////////
	// Attributes.

	private int m_computedLength;

	private Base64Encoder m_base64Encoder;

	private Base64Decoder m_base64Decoder;

	private byte[] m_raw;

	// Constants.
	private static final char PAD = '=';

	private static final byte[] EMPTY = new byte[0];

	// ////////////////////////////////////////////////////////////////////////
	// Construction.

	/**
	 * Default constructor.
	 */
	public XSBase64Binary()
	{
		super();
	}

	/**
	 * Construct and initialize from a character array.
	 * 
	 * @param source
	 *            char[], the character array to obtain the value from.
	 * 
	 * @param offset
	 *            int, start index of the character arrya.
	 * @param length
	 *            int, length to be set.
	 */
	public XSBase64Binary(char[] source, int offset, int length)
	{
		super(source, offset, length);
	}

	/**
	 * Construct from a byte array, which gets encoded as a Base64 byte array of
	 * characters.
	 * 
	 * @param source
	 *            the bytes to Base64-encode.
	 */
	public XSBase64Binary(byte[] source)
	{
		super();
		attach(source);
	}

	/**
	 * Construct and initialize from a character array reference.
	 * 
	 * @param source
	 *            the character array reference to initialize from.
	 */
	public XSBase64Binary(CharArrayReference source)
	{
		super(source);
	}

	/**
	 * Construct and initialize from a string object.
	 * 
	 * @param str
	 *            java.lang.String, the string object.
	 */
	public XSBase64Binary(String str)
	{
		super(str);
	}

	/**
	 * copy constructor.
	 * 
	 * @param source
	 *            XSAnySimpleType, the typedValue of to be copied.
	 * @param copy
	 *            boolean, if deep or shallow copy.
	 */
	protected XSBase64Binary(XSBase64Binary source, boolean copy)
	{
		super(source, copy);
		// The raw byte cache is shared with the source rather than copied.
		m_computedLength = source.m_computedLength;
		m_raw = source.m_raw;
	}

	// ////////////////////////////////////////////////////////////////////////
	// Overridden methods.

	/**
	 * @see com.drabenix.xml.types.TypedValue#getSchemaLength()
	 */
	public final int getSchemaLength()
	{
		return getComputedLength();
	}

	/**
	 * Makes this object dirty so it can be canonicalized.
	 */
	public void makeDirty()
	{
		super.makeDirty();
		// Changing the text makes the cached decoded bytes and length stale; -1 forces
		// getComputedLength to recompute.
		m_raw = null;
		m_computedLength = -1;
	}

	/**
	 * Validates the attached value as Base64 data, allowing at most one space
	 * and checking the trailing bits before padding.
	 */
	public final boolean validate(TypeContext typeContext)
	{
		// Works on the trimmed range; at most one space is allowed anywhere in the value.
		int startIndex = leftTrim();
		int endIndex = rightTrim() + 1;
		boolean isValid = true;
		// Blank text holds no bytes, and is valid.
		if (startIndex != UNSET)
		{
			int state = 0;
			char c1 = '\0';
			char c2 = '\0';
			boolean whitespace = false;
			boolean padding = false;
			char c;
			while (isValid && startIndex < endIndex)
			{
				c = m_source[startIndex];
				++startIndex;
				if (c == ' ')
				{
					if (whitespace)
					{
						isValid = false;
					} else
					{
						whitespace = true;
					}
				} else
				{
					// The state is the position inside the current four-character quantum, from 0
					// to 3.
					switch (state)
					{
						case 0:
							if (c == '=')
							{
								isValid = false;
							} else
							{
								isValid = (!padding)
												&& CharacterClasses.isBase64Character(c);
								++state;
							}
							break;

						case 1:
							if (c == '=')
							{
								isValid = false;
							} else
							{
								isValid = (!padding)
												&& CharacterClasses.isBase64Character(c);
								c1 = c;
								++state;
							}
							break;

						// Padding may first appear at the third position, as in "QQ==".
						case 2:
							if (c == '=')
							{
								padding = true;
							} else
							{
								isValid = (!padding)
												&& CharacterClasses
																.isBase64Character(c);
							}
							c2 = c;
							++state;
							break;

						case 3:
							// With "xx==", the second char must encode only zero low bits, so it
							// must be one of A, Q, g or w.
							if (padding)
							{
								// If padding already returned true then
								// remaining characters must be padding.
								if (c == PAD)
								{
									if (c2 == PAD)
									{
										// Check trailing bits.
										isValid = c1 == 'A' || c1 == 'Q'
														|| c1 == 'g'
														|| c1 == 'w';
									}
								} else
								{
									isValid = false;
								}
							} else
							{
								// With "xxx=", the third char must end in two zero bits, as
								// validateB16 checks.
								if (c == '=')
								{
									// Check closing bits. Nothing may follow the pad.
									isValid = validateB16(c2);
									padding = true;
								} else
								{
									isValid = (!padding)
													&& CharacterClasses
																	.isBase64Character(c);
									c2 = c;
								}
							}
							state = 0; // We just finished four characters.
							break;
					}
				}
			}

			// The input must end on a full four-character quantum; for example, 6 significant
			// chars fail.
			isValid &= state == 0;
		}

		return isValid;
	}

	/**
	 * Casts all XSAnyAtomicTypes and all derived classes to an XSBase64Binary
	 * type.
	 * 
	 * @param typeContext
	 *            the dynamic context, which contains values such as current
	 *            date-time and implicit timezone.
	 * 
	 * @param sourceValue
	 *            the source value to cast from.
	 */
	public void castFrom(TypeContext typeContext, TypedValue sourceValue)
	throws TLException
	{
		switch (sourceValue.getTypeId())
		{
			case 1:
			case 2:
			case 4:
			case 20:
			case 21:
			case 29:
			case 30:
			case 31:
			case 34:
			case 36:
			case 37:
			case 39:
			case 40:
			case 43:
			case 48:
			case 50:
			case 57:
			case 58:
				// Spaces are removed from the source value before it is
				// attached.
				boolean foundSpace = false;
				int spaceCount = 0;
				int len = sourceValue.length();
				for (int i = 0; i < len; i++)
				{
					char c = sourceValue.charAt(i);
					if (c == ' ')
					{
						if (!foundSpace)
						{
							// Spaces are removed by copying: the prefix before the first space is
							// copied into a new buffer of len-1 chars, and later chars shift left
							// by the number of spaces seen.
							allocate(len - 1);
							System
							.arraycopy(sourceValue.getArray(), sourceValue
											.getOffset(), getArray(),
											getOffset(), i);
							foundSpace = true;
						}
						spaceCount++;
					} else
					{
						if (foundSpace)
						{
							getArray()[i - spaceCount] = c;
						}
					}
				}
				if (!foundSpace)
				{
					attach(sourceValue.getArray(), sourceValue.getOffset(),
									sourceValue.getLength());
				} else
				{
					// The length drops by the number of removed spaces, so "QU J=" ends up as 4
					// chars.
					m_length = len - spaceCount;
				}
				break;

			case 11:
				castAttach((XSBase64Binary) sourceValue, false);
				break;

			case 28:
				try
				{
					// Hex binary is converted by decoding it to bytes and re-encoding them as
					// Base64.
					attach(((XSHexBinary) sourceValue).getBytes());
				} catch (IOException e)
				{
					invalidCast(sourceValue);
				}
				break;

			default:
				illegalCast(sourceValue);
		}

		if (!isEmpty())
		{
			// Unlike XSAnyURI, this always validates a non-empty result, whether or not it is
			// dirty.
			if (!validate())
			{
				invalidCast(sourceValue);
			}
			validateExtended();
		}
	}

	/**
	 * Creates a copy of this XSBase64Binary instance.
	 * 
	 * @param copy
	 *            boolean, which type of copy should be used; local, or copy on
	 *            write(shared).
	 * 
	 * @return TypedValue object representing a copy of this object.
	 * 
	 */
	public TypedValue copyValue(boolean copy)
	{
		return new XSBase64Binary(this, copy);
	}

	/**
	 * Initialize the <code>m_typeId</code> member variable.
	 */
	protected void initialize()
	{
		m_typeId = 11;
	}

	/**
	 * The computed length of the Base64 data represented in units of bytes.
	 * 
	 * @return the number of bytes necessary to represent all the Base64 data.
	 */
	public int getComputedLength()
	{
		if (m_computedLength < 0)
		{
			// Get actual number of base64 digits. The '=' pad chars and the allowed blank are not
			// counted as data digits.
			int value = 0;
			for (int index = m_offset; index < m_offset + m_length; ++index)
			{
				if (CharacterClasses.isBase64Character(m_source[index]))
				{
					++value;
				}
			}

			// Every four Base64 characters encode three bytes.
			m_computedLength = ((value << 1) + value) >> 2;
		}

		return m_computedLength;
	}

	/**
	 * Returns the data as a binary encoded integer array.
	 * 
	 * @return the contents of this as a "raw" array of bytes.
	 */
	public byte[] getBytes()
	{
		// Decoded bytes are cached until makeDirty clears them; an empty value gives a shared
		// zero-length array.
		if (m_raw == null)
		{
			if (isEmpty())
			{
				m_raw = EMPTY;
			} else
			{
				// Decode all Base64 characters.
				Base64Decoder decoder = getBase64Decoder();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				int bytesLeft = m_length;
				int nextIndex = m_offset;
				// Feeds the decoder in chunks until every char is consumed, collecting the bytes
				// of each pass.
				for (; bytesLeft > 0;)
				{
					int count = decoder.decode(m_source, nextIndex, bytesLeft);
					nextIndex += count;
					bytesLeft -= count;

					// Got decoded bytes.
					ByteArrayReference decodedBytes = decoder
					.getEncodedCharacters();
					out.write(decodedBytes.getArray(), decodedBytes.getOffset(),
									decodedBytes.getLength());
				}
				m_raw = out.toByteArray();
			}
		}

		// Return decoded bytes.
		return m_raw;
	}

	/**
	 * Attaches the specified byte array to this object and converts the data to
	 * Base64.
	 * 
	 * @param bytes
	 *            the data to attach to this object and encode as Base64.
	 */
	public final void attach(byte[] bytes)
	{
		if (bytes == null)
		{
			makeEmpty();
		} else
		{
			// Encode all bytes as Base64 characters.
			Base64Encoder encoder = getBase64Encoder();
			int bytesRead = 0;
			UnsyncStringBuffer buf = new UnsyncStringBuffer();
			while (bytesRead < bytes.length)
			{
				bytesRead += encoder.encode(bytes, bytesRead, bytes.length
								- bytesRead);
				CharArrayReference encodedChars = encoder.getEncodedBytes();
				buf.write(encodedChars.getArray(), encodedChars.getOffset(),
								encodedChars.getLength());
			}
			// end() flushes the final partial group, including its padding, which is then written
			// after the loop.
			encoder.end();
			CharArrayReference encodedChars = encoder.getEncodedBytes();
			buf.write(encodedChars.getArray(), encodedChars.getOffset(),
							encodedChars.getLength());

			// Attach Base64 data.
			attach(buf);
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Private methods.

	/**
	 * Returns the lazy-loaded Base64 encoder.
	 * 
	 * @return the lazy-loaded Base64 encoder.
	 */
	private Base64Encoder getBase64Encoder()
	{
		// The encoder is created once per object and reused; a single instance must not be used
		// from two threads at once.
		if (m_base64Encoder == null)
		{
			m_base64Encoder = new Base64Encoder();
		}

		return m_base64Encoder;
	}

	/**
	 * Returns the lazy-loaded Base64 decoder.
	 * 
	 * @return the lazy-loaded Base64 decoder.
	 */
	private Base64Decoder getBase64Decoder()
	{
		if (m_base64Decoder == null)
		{
			m_base64Decoder = new Base64Decoder();
		}

		return m_base64Decoder;
	}

	/**
	 * Returns <code>true</code> if the specified character is a valid closing
	 * character in a Base64 object.
	 * 
	 * @param character
	 *            the character to check.
	 * 
	 * @return <code>true</code> if the specified character is a valid closing
	 *         character in a Base64 object.
	 */
	private static boolean validateB16(char character)
	{
		boolean valid = false;
		switch (character)
		{
			// Each listed char has a 6-bit value whose low 2 bits are zero, so it is valid before
			// a single '='.
			case 'A':
			case 'E':
			case 'I':
			case 'M':
			case 'Q':
			case 'U':
			case 'Y':
			case 'c':
			case 'g':
			case 'k':
			case 'o':
			case 's':
			case 'w':
			case '0':
			case '4':
			case '8':
				valid = true;
				break;
		}
		return valid;
	}
}
