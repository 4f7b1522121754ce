package com.drabenix.error;

/**
 * Base of the unchecked errors, made from a code and a message; only the message is kept.
 */
public class TLRuntimeException extends RuntimeException
{
	/**
	 * The code is dropped; only the message and the cause reach the exception.
	 */
	public TLRuntimeException(String code, String message)
	{
		super(message);
	}

	public TLRuntimeException(String code, String message, Throwable cause)
	{
		super(message, cause);
	}
}
