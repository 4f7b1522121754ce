/*
 * Exception type whose two constructors pass a code, a message and, optionally, a cause straight
 * to TLException.
 */
package com.drabenix.error;

public class XsException extends TLException
{
	public XsException(String code, String message)
	{
		super(code, message);
	}

	public XsException(String code, String message, Throwable cause)
	{
		super(code, message, cause);
	}
}
