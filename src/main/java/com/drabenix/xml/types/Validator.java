package com.drabenix.xml.types;

import com.drabenix.error.TLException;

/**
 * Implementations report failure by throwing TLException rather than by returning a flag.
 */
public interface Validator
{
	// ////////////////////////////////////////////////////////////////////////
	// Operations.

	/**
	 * Validate the specified typed value. This method throws a TLException
	 * object if validation fails.
	 * 
	 * @param typedValue
	 *            the typed value to validate.
	 * 
	 * @throws TLException
	 */
	public void validate(TypedValue typedValue) throws TLException;
}
