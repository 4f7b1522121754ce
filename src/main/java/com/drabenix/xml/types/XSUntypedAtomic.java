/*
 * Holds an untyped atomic value that can be cast from any typed value. Double and float sources
 * are attached through attachNumeric with their primitive value, and every other source is copied
 * by castAttach. After the cast, a non-empty value that is still dirty is validated again, and a
 * failure is reported through invalidCast. Extended validation then runs. Its effective boolean
 * value is false only for an empty or zero-length value, and its type id is 4.
 */
package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;

public class XSUntypedAtomic extends XSAnyAtomicType {
	// ---------------------------------------------------------------------
	public XSUntypedAtomic() {
		super();
	}
	// ---------------------------------------------------------------------
	public XSUntypedAtomic(char[] buf, int offset, int length) {
		super(buf, offset, length);
	}
	// ---------------------------------------------------------------------
	public XSUntypedAtomic(CharArrayReference value) {
		super(value);
	}
	// ---------------------------------------------------------------------
	protected XSUntypedAtomic(XSUntypedAtomic value, boolean copy) {
		super(value, copy);
	}
	// ---------------------------------------------------------------------
	public void castFrom(TypeContext context, TypedValue value) throws TLException {
		// doubles and floats are attached through their numeric value
		switch(value.getTypeId()) {
		// Id 18 is read as XSDouble and id 22 as XSFloat. An id that did not match its class would
		// make these casts throw ClassCastException.
		case 18:
			attachNumeric((XSNumeric)value, ((XSDouble)value).getDoubleValue());
			break;
		case 22:
			attachNumeric((XSNumeric)value, ((XSFloat)value).getFloatValue());
			break;
		default:
			castAttach((AbstractTypedValue)value, false);
			break;
		}
		// An empty result skips both validation steps.
		if (!isEmpty()) { 
			// Only a value still marked dirty is checked again, but validateExtended runs for
			// every non-empty result.
			if (m_isDirty) {
				if (!validate()) {
					invalidCast(value);
				}
			}
			validateExtended();
		}
	}
	// ---------------------------------------------------------------------
	public TypedValue copyValue(boolean copy) {
		return new XSUntypedAtomic(this, copy);
	}
	// ---------------------------------------------------------------------
	/**
	 * Effective Boolean Value
	 * 
	 * Returns false if the value is empty or zero-length;
	 * otherwise returns true.
	 */
	public final boolean effectiveBooleanValue() {
		return !isEmpty() && (m_length != 0);
	}
	// ---------------------------------------------------------------------
	protected void initialize() {
		m_typeId= 4;
	}
	// ---------------------------------------------------------------------
}
