/*
 * Declares the operations shared by typed values. A value is a CharArrayReference whose characters
 * can be attached from strings, arrays or other references, and it is also an Item. It can be
 * cast, coerced, compared, canonicalized, validated and annotated with a Type. Casting and
 * coercion come in overloads with and without a TypeContext, and castFrom also has a probe flag.
 * The castableFrom forms answer with a boolean and declare no checked exception.
 */
package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;

/**
 * Interface to a Typed Value.
 */
public interface TypedValue extends CharArrayReference, Item
{

	public void attach(String s);
	public void attach(String s, int i, int j);
	public void attach(char[] cs);
	public void attach(char[] cs, int i, int j);
	public void attach(CharArrayReference ref);
	public void allocate(int n);
	public void castFrom(TypeContext context, TypedValue otherValue)
	  throws TLException;
	public void castFrom(TypeContext context, TypedValue otherValue, boolean probe)
	  throws TLException;
	public void castFrom(TypedValue otherValue)
	  throws TLException;
	public boolean castableFrom(TypeContext context, TypedValue otherValue);
	public boolean castableFrom(TypedValue otherValue);
	//Xpath cast functions
	public void castFromNov2003(TypeContext context, TypedValue otherValue)
  throws TLException;
	public void castFromNov2003(TypeContext context, TypedValue otherValue, boolean probe)
  throws TLException;
	public void castFromNov2003(TypedValue otherValue)
  throws TLException;
	public boolean castableFromNov2003(TypeContext context, TypedValue otherValue);
	public boolean castableFromNov2003(TypedValue otherValue);
	
	
	public TypedValue canonicalize();
	public void inCanonicalForm(TypedValue result);
	public int getTypeId();
	public CharArrayReference getTypeName();
	public int compare(TypedValue otherValue) throws TLException;
	public char[] getArray();
	public int getOffset();
	public int getLength();
	/**
	 * The flag chooses whether the characters are copied or shared.
	 */
	public TypedValue copyValue(boolean copy);
	/**
	 * This redeclares Item's isEmpty without its throws clause, so callers that hold a TypedValue
	 * need not catch TLException here.
	 */
	public boolean isEmpty();
	public boolean effectiveBooleanValue();
	public void makeEmpty();
	public void annotate(Type type);
	public void markAsCanonical();
	public String asString();
	public void coerceFrom(TypeContext context, TypedValue source)  throws TLException;
	public void coerceFrom(TypedValue source) throws TLException;
	public boolean validate(TypeContext context);
	public boolean validate();
	public Type getType();
	public void resolveFully();
	public int  getSchemaLength();
	public boolean isQualified();
	public boolean isListType();
}
