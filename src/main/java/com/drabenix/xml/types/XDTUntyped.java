/*
 * Holds untyped character data: every constructor hands its input unchanged to XSAnyType, and
 * initialize sets type id 5 in place of XSAnyType's 1.
 */
package com.drabenix.xml.types;

import com.drabenix.util.CharArrayReference;

public class XDTUntyped
extends
XSAnyType
{
	// ////////////////////////////////////////////////////////////////////////
	// Construction.

	protected XDTUntyped()
	{
		super();
	}

	protected XDTUntyped(char[] source, int offset, int length)
	{
		super(source, offset, length);
	}

	protected XDTUntyped(CharArrayReference source)
	{
		super(source);
	}

	protected XDTUntyped(String source)
	{
		super(source);
	}

	protected XDTUntyped(XDTUntyped untyped, boolean copy)
	{
		super(untyped, copy);
	}

	// ////////////////////////////////////////////////////////////////////////
	// Overridden methods.
	protected void initialize()
	{
		// Neither XSAnyURI.castFrom nor XSBase64Binary.castFrom lists 5, so both reject a source
		// whose getTypeId returns 5 through illegalCast.
		m_typeId = 5;
	}

}
