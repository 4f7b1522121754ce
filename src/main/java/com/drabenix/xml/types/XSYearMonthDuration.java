/*
 * Represents a duration limited to years and months, extending XSDuration. Two values of this type
 * compare by their total month count. If the long count overflows, the comparison falls back to
 * decimal month totals, and other types defer to XSDuration.compare. Both native forms store the
 * month count narrowed to a 32-bit int. validate adds to the parent check the rule that the day,
 * hour, minute and second parts are all absent. Zero is written "P0M", both in CANONICAL_ZERO and
 * in getZero.
 */
package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.jni.NativeInteger;
import com.drabenix.util.nio.NativeBuffer;

public class XSYearMonthDuration extends XSDuration {
	// ---------------------------------------------------------------------
	public static final char[] CANONICAL_ZERO= "P0M".toCharArray();
	
	// ---------------------------------------------------------------------
	public XSYearMonthDuration() {
		super();
	}
	// ---------------------------------------------------------------------
	public XSYearMonthDuration(char[] buf, int offset, int length) {
		super(buf, offset, length);
	}
	// ---------------------------------------------------------------------
	public XSYearMonthDuration(CharArrayReference value) {
		super(value);
	}
	// ---------------------------------------------------------------------
	public XSYearMonthDuration(String value) {
		super(value);
	}
	// ---------------------------------------------------------------------
	protected XSYearMonthDuration(XSYearMonthDuration value, boolean copy) {
		super(value, copy);
	}
	// ---------------------------------------------------------------------
	public int compare(final TypedValue otherValue) throws TLException {
		// A mixed-type comparison goes to XSDuration, and only same-type pairs use the month
		// counts.
		if (otherValue.getTypeId() != getTypeId()) {
			return super.compare(otherValue);
		} else {
			XSYearMonthDuration d2= (XSYearMonthDuration)otherValue;
			try {
				return Long.compare(getTotalMonths(), d2.getTotalMonths());
			} catch (OverflowException x) {
				// fall back to decimal arithmetic on overflow
				return getTotalMonthsDecimal().compareTo(d2.getTotalMonthsDecimal());
			}
		}
	}
	// ---------------------------------------------------------------------
	public byte[] toNativeBytes() {
		try {
			// The signed count of months; an overflow returns null, or trips the assert when
			// assertions are on.
			return new NativeInteger((int)getTotalMonths()).getCanonicalForm();
		} catch (OverflowException x) {
			assert false: "XSYearMonthDuration::toNativeBytes- Internal Error - Overflowed.";
			return null;
		}
	}
	// ---------------------------------------------------------------------
	public void writeNativeFormat(NativeBuffer buf) {
		try {
			// The count is narrowed to int the same way as in toNativeBytes. On OverflowException
			// nothing is appended, and the assert trips only when assertions are enabled.
			buf.appendInt((int)getTotalMonths());
		} catch (OverflowException x) {
			assert false;
		}
	}					
	// ---------------------------------------------------------------------
	public TypedValue copyValue(boolean copy) {
		return new XSYearMonthDuration(this, copy);
	}	
	// ---------------------------------------------------------------------
	public boolean validate(TypeContext context) {
		// The parent parse must succeed first. An offset of -1 marks a part as absent, so a value
		// carrying a day or any time part is rejected here even if the parent accepts it.
		if (super.validate(context)) {
			return 
				m_offsets[DAYS_OFFSET]== -1
				&& m_offsets[HOURS_OFFSET]== -1
				&& m_offsets[MINUTES_OFFSET]== -1
				&& m_offsets[SECONDS_OFFSET]== -1;
		}
		return false;
	}
	// ---------------------------------------------------------------------
	public void assumeZero() {
		// Calling the parent's attach stores the canonical zero text "P0M" as this value.
		super.attach(CANONICAL_ZERO, 0, CANONICAL_ZERO.length);
	}
	// ---------------------------------------------------------------------
	protected void initialize() {
		m_typeId= 55;
	}
	// ---------------------------------------------------------------------
	protected String getZero() {
		return "P0M";
	}
	// ---------------------------------------------------------------------
}
