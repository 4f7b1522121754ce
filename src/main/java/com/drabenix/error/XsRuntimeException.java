/*
 * Exception type whose two constructors pass a code, a message and, optionally, a cause straight
 * to TLRuntimeException.
 */
package com.drabenix.error;

public class XsRuntimeException extends TLRuntimeException
{
	public XsRuntimeException(String code, String message)
	{
		super(code, message);
	}

	public XsRuntimeException(String code, String message, Throwable cause)
	{
		super(code, message, cause);
	}
}
