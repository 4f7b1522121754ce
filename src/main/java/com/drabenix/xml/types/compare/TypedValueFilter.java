/*
 * Provides six named binary tests over typed values, each a singleton anonymous subclass created
 * once in a static field. The equals and not-equals filters use TypedValue.equals, and the four
 * ordering filters test the sign of value1.compare(value2), which may throw TLException. The
 * private constructor means only these six instances can exist. The static getters hand them out,
 * and getName and toString return the name given at construction.
 */
package com.drabenix.xml.types.compare;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.xml.types.TypedValue;

/**
 * Named binary comparison filters over typed values.
 */
public abstract class TypedValueFilter {
	// ---------------------------------------------------------------------
	private final CharArrayReference m_name;
	// ---------------------------------------------------------------------
	private static final TypedValueFilter EQUALS= new TypedValueFilter("equals") {
		// Equality goes through equals and not compare, so this filter declares no TLException.
		public final boolean accepts(TypedValue value1, TypedValue value2) {
			return value1.equals(value2);
		}
	};
	private static final TypedValueFilter GREATER_THAN= new TypedValueFilter("greater-than") {
		public final boolean accepts(TypedValue value1, TypedValue value2) throws TLException {
			// Accepts when value1 orders after value2. For example, compare returning 1 passes and
			// 0 fails.
			return value1.compare(value2) > 0;
		}
	};
	private static final TypedValueFilter GREATER_THAN_OR_EQUAL= new TypedValueFilter("greater-than-equal") {
		public final boolean accepts(TypedValue value1, TypedValue value2) throws TLException {
			// A compare result of 0 also passes, which is the only difference from GREATER_THAN.
			return value1.compare(value2) >= 0;
		}
	};
	private static final TypedValueFilter LESS_THAN= new TypedValueFilter("less-than") {
		public final boolean accepts(TypedValue value1, TypedValue value2) throws TLException {
			// Accepts only a negative compare result, meaning value1 orders before value2.
			return value1.compare(value2) < 0;
		}
	};
	private static final TypedValueFilter LESS_THAN_OR_EQUAL= new TypedValueFilter("less-than-or-equal") {
		public final boolean accepts(TypedValue value1, TypedValue value2) throws TLException {
			return value1.compare(value2) <= 0;
		}
	};
	private static final TypedValueFilter NOT_EQUAL= new TypedValueFilter("not-equals") {
		public final boolean accepts(TypedValue value1, TypedValue value2) {
			// This is the exact negation of EQUALS for the same pair.
			return !value1.equals(value2);
		}
	};
	// ---------------------------------------------------------------------
	private TypedValueFilter(String name) {
		// The name is wrapped once here, and getName returns this same object on every call.
		m_name= new CharString(name);
	}
	// ---------------------------------------------------------------------
	public final CharArrayReference getName() {
		return m_name;
	}
	// ---------------------------------------------------------------------
	public abstract boolean accepts(TypedValue value1, TypedValue value2) throws TLException;		
	// ---------------------------------------------------------------------
	public static TypedValueFilter getEquals() {
		return EQUALS;
	}
	// ---------------------------------------------------------------------
	public static TypedValueFilter getGreaterThan() {
		return GREATER_THAN;
	}
	// ---------------------------------------------------------------------
	public static TypedValueFilter getGreaterThanOrEqual() {
		return GREATER_THAN_OR_EQUAL;
	}
	// ---------------------------------------------------------------------
	public static TypedValueFilter getLessThan() {
		return LESS_THAN;
	}
	// ---------------------------------------------------------------------
	public static TypedValueFilter getLessThanOrEqual() {
		return LESS_THAN_OR_EQUAL;
	}
	// ---------------------------------------------------------------------
	public static TypedValueFilter getNotEquals() {
		return NOT_EQUAL;
	}
	// ---------------------------------------------------------------------
	public String toString() {
		// The name's text doubles as the string form, for example "less-than".
		return getName().toString();
	}
	// ---------------------------------------------------------------------
}
