package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;

/**
 * This is the base class for all built-in atomic datatypes. It is defined in
 * "XQuery 1.0 and XPath 2.0 Data Model". Although not specifically defined in
 * the XML Schema specification, there is a well-defined type id associated
 * with xdt:anyAtomicType in the data model.
 */
public class XSAnyAtomicType
extends
XSAnySimpleType
{
	// ////////////////////////////////////////////////////////////////////////
	// Constants.

	private static final double MAX_BOUNDARY_TO_CONVERT_TO_INTEGER = 1E6;
	// 1,000,000.
	private static final double MIN_BOUNDARY_TO_CONVERT_TO_INTEGER = 1E-6;
	// 0.000001.

	// ////////////////////////////////////////////////////////////////////////
	// Construction.

	/**
	 * Default constructor.
	 */
	public XSAnyAtomicType()
	{
		super();
	}

	/**
	 * Construct and initialize from a character array.
	 * 
	 * @param source
	 *            char[], the character array to obtain the value from.
	 * 
	 * @param offset
	 *            int, start index of the character arrya.
	 * @param length
	 *            int, length to be set.
	 */
	public XSAnyAtomicType(char[] source, int offset, int length)
	{
		super(source, offset, length);
	}

	/**
	 * Construct and initialize from a character array reference.
	 * 
	 * @param source
	 *            the character array reference to initialize from.
	 */
	public XSAnyAtomicType(CharArrayReference source)
	{
		super(source);
	}

	/**
	 * Construct and initialize from a string object.
	 * 
	 * @param str
	 *            java.lang.String, the string object.
	 */
	protected XSAnyAtomicType(String str)
	{
		super(str);
	}

	/**
	 * copy constructor.
	 * 
	 * @param source
	 *            XSAnySimpleType, the typedValue of to be copied.
	 * @param copy
	 *            boolean, if deep or shallow copy.
	 */
	protected XSAnyAtomicType(XSAnyAtomicType source, boolean copy)
	{
		super(source, copy);
	}

	// ///////////////////////////////////////////////////////////////////////
	// Overridden methods.

	/**
	 * Initialize the <code>m_typeId</code> member variable.
	 */
	protected void initialize()
	{
		m_typeId = 3;
	}

	/**
	 * Returns a clone of this.
	 * 
	 * @param copy
	 *            boolean, which type of copy should be used; normal, or copy on
	 *            write(shared).
	 * 
	 * @return TypedValue object representing the cloned one.
	 * 
	 */
	public TypedValue copyValue(boolean copy)
	{
		return new XSAnyAtomicType(this, copy);
	}

	// ///////////////////////////////////////////////////////////////////////
	// Protected methods.

	/**
	 * Attaches a canonical form of a numeric type in the correct canonical
	 * notation.
	 * 
	 * @param numeric
	 *            XSNumeric, the source numeric to be converted.
	 * @param numericValue
	 *            double, the value of the numeric type.
	 * @exception TLException
	 *                if any errors occur.
	 */
	protected void attachNumeric(XSNumeric numeric, double numericValue)
	throws TLException
	{
		// Magnitudes in [1e-6, 1e6) are written as a decimal; values outside that range keep the
		// numeric type's own canonical form.
		double converted = Math.abs(numericValue);
		if (converted == 0)
		{
			// XPath writes a zero as "0" or "-0".
			this.attach(numeric.getSign() ? "0" : "-0");
		} else if (converted >= MIN_BOUNDARY_TO_CONVERT_TO_INTEGER
						&& converted < MAX_BOUNDARY_TO_CONVERT_TO_INTEGER)
		{
			XSDecimal decimal = new XSDecimal();
			decimal.castFromFloat(numeric, false);
			// The decimal's canonical text, with a zero fraction dropped: 2.50 becomes "2.5" and
			// -3.0 becomes "-3".
			decimal.inCanonicalForm(this, false);
		} else
		{
			this.castAttach(numeric, false);
			// Outside the decimal range the numeric type rewrites this value into its canonical
			// notation.
			numeric.inCanonicalForm(this);
		}
	}
}
