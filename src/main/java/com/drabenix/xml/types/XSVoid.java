/*
 * Provides a single shared void value with type id 56. The private constructor and a copyValue
 * that returns XSVOID keep it to that one instance. compare gives 0 against any value with id 56
 * and +1 against anything else. castFrom only asserts.
 */
package com.drabenix.xml.types;

public class XSVoid extends AbstractTypedValue {
	// ---------------------------------------------------------------------
	protected final boolean m_isImmutable = true;
	// ---------------------------------------------------------------------
	public static final XSVoid XSVOID= new XSVoid();
	
	// ---------------------------------------------------------------------
	private XSVoid() {
		super();
	}
	// ---------------------------------------------------------------------
	protected void initialize() {
		m_typeId= 56;
	}
	// ---------------------------------------------------------------------
	public int compare(TypedValue otherValue) {
		// Any value with a different type id makes XSVoid rank above it, for example a string
		// value gives +1.
		return otherValue.getTypeId() == m_typeId ? 0 : +1; 
	}
	// ---------------------------------------------------------------------
	public void castFrom(TypeContext context, TypedValue otherValue) {
		// With assertions disabled, the call returns without changing anything.
		assert false : "Unsupported operation on XSVoid type.";
	}
	// ---------------------------------------------------------------------
	public TypedValue copyValue(boolean copy) {
		return XSVOID;
	}
	// ---------------------------------------------------------------------
}
