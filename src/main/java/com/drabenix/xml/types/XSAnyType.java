package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.nio.NativeBuffer;

/**
 * XSAnyType represents the predefined any type and it is the root type from
 * which the other data types inherit. This type implements the string
 * representation of any type.
 * 
 *  
 * @see http://www.w3.org/TR/xmlschema-2/#ur-type-itself
 * 
 */
public class XSAnyType
extends
AbstractTypedValue
{
	// ////////////////////////////////////////////////////////////////////////
	// Construction.

	/**
	 * Default constructor.
	 */
	public XSAnyType()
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
	public XSAnyType(char[] source, int offset, int length)
	{
		super();
		// A null array fails only when assertions are enabled; otherwise the attach receives null.
		assert (source != null) : "XSAnyType(): source is null.";
		attach(source, offset, length);
	}

	/**
	 * Construct and initialize from a character array reference.
	 * 
	 * @param source
	 *            the character array reference to initialize from.
	 */
	public XSAnyType(CharArrayReference source)
	{
		super();
		if (source != null)
		{
			// Attaches the array, offset and length of the reference; a null source gives an empty
			// value rather than an error.
			attach(source.getArray(), source.getOffset(), source.getLength());
		} else
		{
			makeEmpty();
		}
	}

	/**
	 * Construct and initialize from a string object.
	 * 
	 * @param str
	 *            java.lang.String, the string object.
	 */
	public XSAnyType(String str)
	{
		super();
		if (str != null)
		{
			attach(str.toCharArray(), 0, str.length());
		} else
		{
			makeEmpty();
		}
	}

	public XSAnyType(XSAnyType source, boolean copy)
	{
		super(source, copy);
	}

	// ///////////////////////////////////////////////////////////////////////
	// Overridden methods.

	/**
	 * Compares two XSAnyType objects, and returns <code>-1</code> if the
	 * specified source is less, <code>0</code> if they are equal, and
	 * <code>1</code> if the first object is greater than the second.
	 * 
	 * @exception TLException
	 *                if any errors occur.
	 */
	public int compare(TypedValue typedValue) throws TLException
	{
		assert (typedValue != null) : "XSAnyType::compare(): typedValue is null.";
		assert (typedValue instanceof XSAnyType) : "XSAnyType::compare(): "
						+ "typedValue is not an XSAnyType.";

		int mySource = m_offset;
		int mySourceEnd = mySource + m_length;
		XSAnyType otherValue = (XSAnyType) typedValue;
		int otherSource = otherValue.m_offset;
		int otherSourceEnd = otherSource + otherValue.m_length;
		char[] source = otherValue.m_source;

		// Compares chars by their UTF-16 code units, so the order is by code point and not
		// locale-aware.
		while (mySource < mySourceEnd && otherSource < otherSourceEnd)
		{
			if (m_source[mySource] < source[otherSource])
			{
				return -1;
			} else if (m_source[mySource] > source[otherSource])
			{
				return 1;
			}
			++mySource;
			++otherSource;
		}

		// When one value is a prefix of the other, the shorter one sorts first, so "ab" < "abc".
		if (m_length < otherValue.m_length)
		{
			return -1;
		} else if (m_length > otherValue.m_length)
		{
			return 1;
		}

		return 0;
	}

	/**
	 * Initialize the <code>m_typeId</code> member variable.
	 */
	protected void initialize()
	{
		m_typeId = 1;
	}

	/**
	 * Attaches the value of the specified source and validates it.
	 * 
	 * @throws TLException
	 */
	public void castFrom(TypeContext context, TypedValue source)
	throws TLException
	{
		// Any source is accepted as text; only validateExtended can reject the result.
		castAttach((AbstractTypedValue) source, false);
		validateExtended();
	}

	/**
	 * Returns a clone of this.
	 * 
	 * @param copy
	 *            boolean, which type of copy should be used; a copy, or copy on
	 *            write(shared).
	 * 
	 * @return TypedValue object representing the cloned one.
	 * 
	 */
	public TypedValue copyValue(boolean copy)
	{
		return new XSAnyType(this, copy);
	}

	/**
	 * @todo implement the method.
	 */
	public byte[] toNativeBytes()
	{
		// Returns null rather than an empty array, so callers must check for null.
		return null;
	}

	/**
	 * @todo implement the method.
	 */
	public void writeNativeFormat(NativeBuffer nativeBuffer)
	{
		throw new UnsupportedOperationException();
	}
}
