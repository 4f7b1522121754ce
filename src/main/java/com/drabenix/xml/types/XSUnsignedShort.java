/*
 * Holds an XML Schema unsigned short value in character form and reuses the integer parsing
 * inherited from XSUnsignedInt. It narrows the allowed range to 0 through 65535. validate checks
 * the integer syntax first and then the range against the text bound. The native conversions read
 * the parsed int value and write it as an unsigned short, or append it to a buffer as a short.
 * Copies go through the protected copy constructor, and initialize gives the type id 54.
 */
package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.BigDecimal;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.jni.NativeUnsignedShort;
import com.drabenix.util.nio.NativeBuffer;

public class XSUnsignedShort extends XSUnsignedInt {
	// ---------------------------------------------------------------------
	public static final Comparable MAX_VALUE= new BigDecimal("65535");
	public static final Comparable MIN_VALUE= new BigDecimal("0"); 
	/**
	 * This is the text form of the upper bound that validate passes to validateIntegerRange. It
	 * must stay in step with MAX_VALUE, which holds the same bound as a decimal for
	 * getMaxInclusiveValue.
	 */
	protected static final char[] MAX_UNSIGNED_SHORT= "65535".toCharArray();

	// ---------------------------------------------------------------------
	public XSUnsignedShort() {
		super();
	}
	// ---------------------------------------------------------------------
	public XSUnsignedShort(char[] buf, int offset, int length) {
		super(buf, offset, length);
	}
	// ---------------------------------------------------------------------
	public XSUnsignedShort(CharArrayReference value) {
		super(value);
	}
	// ---------------------------------------------------------------------
	protected XSUnsignedShort(XSUnsignedShort value, boolean copy) {
		super(value, copy);
	}
	// ---------------------------------------------------------------------
	public byte[] toNativeBytes() {
		return new NativeUnsignedShort(getIntegerValue()).getCanonicalForm();
	}
	// ---------------------------------------------------------------------
	public void writeNativeFormat(NativeBuffer buf) {
		buf.appendShort(getIntegerValue());
	}
	// ---------------------------------------------------------------------
	/**
	 * @return Returns the value.
	 */
	public short getShortValue() {
		// The narrowing keeps the low 16 bits, so values above 32767 come back negative. For
		// example, 65535 becomes -1 and 40000 becomes -25536.
		return (short)getIntegerValue();
	}
	// ---------------------------------------------------------------------
	public TypedValue copyValue(boolean copy) {
		return new XSUnsignedShort(this, copy);
	}
	// ---------------------------------------------------------------------
	public Comparable getMinInclusiveValue() {
		return MIN_VALUE;
	}
	// ---------------------------------------------------------------------
	public Comparable getMaxInclusiveValue() {
		return MAX_VALUE;
	}
	// ---------------------------------------------------------------------
	public final void attach(int value) throws TLException {
		attachInteger(value);
	}
	// ---------------------------------------------------------------------
	public final void attach(Integer value) throws TLException {
		// A null Integer empties the value instead of throwing.
		if (value == null) {
			makeEmpty();
		} else {
			attach(value.intValue());
		}
	}
	// ---------------------------------------------------------------------
	public boolean validate(TypeContext context) {
		// Because of the short-circuit, the range test runs only on syntactically valid integers.
		// For example, "70000" passes validateInteger but fails the range test against "65535".
		return validateInteger() 
			&& validateIntegerRange(ZERO, MAX_UNSIGNED_SHORT);
	}
	// ---------------------------------------------------------------------
	protected void initialize() {
		// XSXPath.castFrom lists id 54 among the sources it casts through their canonical form.
		m_typeId= 54;
	}
	// ---------------------------------------------------------------------
}
