package com.drabenix.xml.types;

/**
 * Interface for a type.
 */
public interface Type {

	public int  getBasicType();
	public int  getUniqueId();
	public Validator getValidator();
	public boolean isUserDefined();
	
}
