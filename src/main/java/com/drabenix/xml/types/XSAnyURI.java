package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.Strings;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * This type represents the data type for a Universal Resource Identifier (URI)
 * based on the XML Schema specification. For further definitions, see
 * <a href="http://www.w3.org/TR/xmlschema-2/#anyURI"> http://www.w3.org/TR/xmlschema-2/#anyURI</a>.
 * For more information on legal URI characters, see <a
 * href="http://www.ietf.org/rfc/rfc2396.txt">
 * http://www.ietf.org/rfc/rfc2396.txt</a> section 2.4.
 * 
 *  
 */
public class XSAnyURI
extends
XSAnyAtomicType
{
	// ////////////////////////////////////////////////////////////////////////
	// Construction.

	/**
	 * Default constructor.
	 */
	public XSAnyURI()
	{
		super();
	}

	/**
	 * Construct and initialize from a string object.
	 * 
	 * @param str
	 *            java.lang.String, the string object.
	 */
	public XSAnyURI(String str)
	{
		super(str);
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
	public XSAnyURI(char[] source, int offset, int length)
	{
		super(source, offset, length);
	}

	/**
	 * Construct and initialize from a character array reference.
	 * 
	 * @param source
	 *            the character array reference to initialize from.
	 */
	public XSAnyURI(CharArrayReference source)
	{
		super(source);
	}

	/**
	 * copy constructor.
	 * 
	 * @param source
	 *            XSAnySimpleType, the typedValue of to be copied.
	 * @param copy
	 *            boolean, if deep or shallow copy.
	 */
	protected XSAnyURI(XSAnyURI source, boolean copy)
	{
		super(source, copy);
	}

	// ////////////////////////////////////////////////////////////////////////
	// Overridden methods.

	/**
	 * Initialize the <code>m_typeId</code> member variable.
	 */
	protected void initialize()
	{
		m_typeId = 10;
	}

	/**
	 * The effective boolean value of an AnyURI type is <code>true</code> if the
	 * length of the attached value is greater than 0
	 */
	public final boolean effectiveBooleanValue()
	{
		boolean value = false;
		if (!isEmpty())
		{
			// An empty value or a zero-length value gives false, and any attached text gives true.
			value = (m_length != 0);
		}
		return value;
	}

	/**
	 * Casts all real URI quantities from the specified TypedValue by adopting
	 * their String value.
	 * 
	 * @param context
	 *            the dynamic context, which contains values such as current
	 *            date-time and implicit timezone.
	 * @param sourceValue
	 *            the source TypedValue to cast from.
	 * 
	 * @throws TLException
	 */
	public void castFrom(TypeContext context, TypedValue sourceValue)
	throws TLException
	{
		switch (sourceValue.getTypeId())
		{
			// These source type ids are taken over as their raw characters and then validated
			// below.
			case 1:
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
			case 48:
			case 50:
			case 57:
			case 58:
				attach(sourceValue.getArray(), sourceValue.getOffset(),
								sourceValue.getLength());
				break;

			case 10:
				// Another anyURI is attached directly without re-escaping.
				castAttach((AbstractTypedValue) sourceValue, false);
				break;

			default:
				illegalCast(sourceValue);
		}

		// An empty result skips validation; a value is checked with validate() only when it is
		// dirty, and a failure becomes an invalid cast.
		if (!isEmpty())
		{
			if (m_isDirty && !validate())
			{
				invalidCast(sourceValue);
			}
			validateExtended();
		}
	}

	/**
	 * Creates a copy of this XSAnyURI instance.
	 * 
	 * @param copy
	 *            boolean, which type of copy should be used; local, or copy on
	 *            write(shared).
	 * 
	 * @return TypedValue object representing a copy of this object.
	 * 
	 */
	public TypedValue copyValue(boolean copy)
	{
		return new XSAnyURI(this, copy);
	}

	/**
	 * Validate the attached value according to the anyURI specified data type.
	 * 
	 * @param typeContext
	 *            not used.
	 * 
	 * @return boolean value about the validity of the anyURI value.
	 */
	public final boolean validate(TypeContext typeContext)
	{
		return validate(this);
	}

	/**
	 * Static validation.
	 * 
	 * @param uriValue
	 *            the character array to validate as a CharArrayReference.
	 * 
	 * @return boolean value about the validity of the anyURI value.
	 */
	public static boolean validate(CharArrayReference uriValue)
	{
		// A zero-length value counts as valid.
		if (uriValue.length() > 0)
		{
			try
			{
				// Trims the value and escapes spaces before parsing, so inner spaces do not make
				// java.net.URI reject it.
				new URI(Strings.escapeSpaces(Strings.trim(uriValue))
								.toString());
			} catch (URISyntaxException e)
			{
				return false;
			}
		}
		return true;
	}
}
