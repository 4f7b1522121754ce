package com.drabenix.error;

/**
 * Base of the unchecked errors: a code and a message.
 */
public class TLRuntimeException extends RuntimeException
{
	protected String m_errorCode;

	public TLRuntimeException(String code, String message)
	{
		super(message);
		m_errorCode = code;
	}

	public TLRuntimeException(String code, String message, Throwable cause)
	{
		super(message, cause);
		m_errorCode = code;
	}
}
