/*
 * Holds an XPath expression as a string value, building on XSString. castFrom chooses its path by
 * the source's type id. Some ids attach the source text directly, id 10 goes through castAnyURI,
 * and a long list of ids writes the source's canonical form into this value. Ids 57 and 58 are
 * copied with castAttach. Id 19 is cast canonically only when primitive notation is not allowed,
 * and every other id is an illegal cast. A non-empty result always has its dirty flag cleared and
 * its extended validation run.
 */
package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;

public class XSXPath extends XSString {
	// ---------------------------------------------------------------------
	public XSXPath() {
		super();
	}
	// ---------------------------------------------------------------------
	public XSXPath(char[] buf, int offset, int length) {
		super(buf, offset, length);
	}
	// ---------------------------------------------------------------------
	public XSXPath(CharArrayReference value) {
		super(value);
	}
	// ---------------------------------------------------------------------
	protected XSXPath(XSXPath value, boolean copy) {
		super(value, copy);
	}
	// ---------------------------------------------------------------------
	public TypedValue copyValue(boolean copy) {
		return new XSXPath(this, copy);
	}
	// ---------------------------------------------------------------------
	protected void initialize() {
		m_typeId= 58;
	}
	// ---------------------------------------------------------------------
	protected void castFrom(TypeContext context, TypedValue value, boolean allowAmbiguous, boolean primitiveNotationAllowed) throws TLException {
		// Cases are matched by value and not by their position. The 57 and 58 cases after default
		// are still reached, and only unlisted ids end up in default.
		switch (value.getTypeId()) {
			case 2:
			case 4:
			case 20:
			case 21:
			case 29:
			case 30:
			case 31:
			case 34:
			case 36:
			case 37:
			case 39:
			case 40:
			case 43:
			case 46:
			case 48:
			case 50:
				attach(value);
				break;
			case 10:
				castAnyURI((XSAnyURI)value);
				break;
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 32:
			case 33:
			case 35:
			case 38:
			case 41:
			case 42:
			case 45:
			case 47:
			case 49:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
				// The source writes its own canonical text into this value, so numeric, date and
				// other non-string types arrive as strings.
				value.inCanonicalForm(this);
				break;
			case 19:
				// When primitiveNotationAllowed is true, id 19 falls through into default and is
				// rejected as an illegal cast.
				if (!primitiveNotationAllowed) {
					value.inCanonicalForm(this);
					break;
				}
				// falls through
			default:
				illegalCast(value);
				break;
			// self cast
			case 57:
			case 58:
				castAttach((AbstractTypedValue)value, false);
				break;
		}
		// An empty result keeps its flags and skips extended validation.
		if (!isEmpty()) {
			m_isDirty = false; // strings are never dirty
			validateExtended();
		}	
	}
}
