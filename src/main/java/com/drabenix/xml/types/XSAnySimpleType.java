package com.drabenix.xml.types;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;

/**
 * Represents the XS anySimpleType. For more information on legal characters
 * please refer to
 * <a href="http://www.ietf.org/rfc/rfc2396.txt"> http://www.ietf.org/rfc/rfc2396.txt</a>
 * section 2.4 on characters.
 * 
 *  
 * @see http://www.w3.org/TR/xmlschema-2/#anySimpleType
 * 
 */
public class XSAnySimpleType
extends
XSAnyType
{
	// ////////////////////////////////////////////////////////////////////////
	// Attributes.

	// Constants.
	private static final char[] ENCODED_SPACE = "%20".toCharArray();

	// ////////////////////////////////////////////////////////////////////////
	// Constructors.

	/**
	 * Default constructor.
	 */
	public XSAnySimpleType()
	{
		super();
	}

	/**
	 * Construct and initialize from a character array.
	 * 
	 * @param source
	 *            char[], the character array to obtain the value from.
	 * 
	 * @param start
	 *            int, start index of the character arrya.
	 * @param length
	 *            int, length to be set.
	 */
	public XSAnySimpleType(char[] source, int start, int length)
	{
		super(source, start, length);
	}

	/**
	 * Construct and initialize from a character array reference.
	 * 
	 * @param source
	 *            the character array reference to initialize from.
	 */
	public XSAnySimpleType(CharArrayReference source)
	{
		super(source);
	}

	/**
	 * Construct and initialize from a string object.
	 * 
	 * @param str
	 *            java.lang.String, the string object.
	 */
	public XSAnySimpleType(String str)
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
	protected XSAnySimpleType(XSAnySimpleType source, boolean copy)
	{
		super(source, copy);
	}

	// ///////////////////////////////////////////////////////////////////////
	// Methods.

	/**
	 * Attaches the value of the XSAnyURI type, converting each space ' '
	 * character to %20.
	 * 
	 * @param anyURI
	 *            XSAnyURI, the type whose value is attached.
	 * 
	 */
	protected void castAnyURI(XSAnyURI anyURI)
	{
		// The blanks around the URI are not part of it, and its canonical form trims them.
		XSAnyURI trimmed = new XSAnyURI();
		anyURI.inCanonicalForm(trimmed);
		anyURI = trimmed;
		int startIdx = anyURI.m_offset;
		int endIdx = startIdx + anyURI.m_length;

		// Finds the first space; if there is none, the value is attached unchanged without any
		// copy.
		while (startIdx < endIdx && anyURI.m_source[startIdx] != ' ')
		{
			++startIdx;
		}

		if (startIdx == endIdx)
		{
			attach(anyURI);
		} else
		{
			// Contains spaces.
			UnsyncStringBuffer buf = new UnsyncStringBuffer();
			// Copies the text before the first space, then writes %20 in place of that space.
			buf.append(anyURI.m_source, anyURI.m_offset, startIdx
							- anyURI.m_offset).append(ENCODED_SPACE);
			++startIdx;

			int sectionStart = startIdx;

			// Each later space ends a section: the section is copied and %20 is added, so "a b c"
			// becomes "a%20b%20c".
			while (startIdx < endIdx)
			{
				if (anyURI.m_source[startIdx] == ' ')
				{
					buf.append(anyURI.m_source, sectionStart, startIdx
									- sectionStart).append(ENCODED_SPACE);
					sectionStart = ++startIdx;
				} else
				{
					++startIdx;
				}
			}
			// Appends the text after the last space; a trailing space adds nothing more.
			if (startIdx > sectionStart)
			{
				buf.append(anyURI.m_source, sectionStart, startIdx
								- sectionStart);
			}
			attach(buf);
		}
	}

	//
	// Overridden Methods.
	//

	/**
	 * Initialize the <code>m_typeId</code> member variable.
	 */
	protected void initialize()
	{
		// Type id 2 is what this type reports from getTypeId; casts in sibling classes switch on
		// these ids.
		m_typeId = 2;
	}

	/**
	 * Returns a clone of this.
	 * 
	 * @param copy
	 *            boolean, which type of copy should be used; normal, or copy on
	 *            write(shared).
	 * 
	 * @return TypedValue object representing the cloned one.
	 * 
	 */
	public TypedValue copyValue(boolean copy)
	{
		return new XSAnySimpleType(this, copy);
	}
}
