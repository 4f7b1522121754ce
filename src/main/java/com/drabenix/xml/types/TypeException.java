/*
 * Builds type-module exceptions whose error code selects a message template from a static catalog
 * and whose argument array fills that template's numbered placeholders. Each static factory
 * creates an exception with a fixed code, collects its string inputs in placeholder order and
 * stores them through setArguments. Message lookup and the internationalizable and user-facing
 * flags all read the same catalog. A code absent from the catalog yields a fallback text and true
 * for both flags.
 */
package com.drabenix.xml.types;

import com.drabenix.error.LocaleMessages;
import com.drabenix.error.XsException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TypeException
 *
 * Exception thrown from the type module.
 *
 */
public class TypeException extends XsException
{
	/**
	 * Stays null until setArguments is called; every factory below fills it, but the two
	 * constructors leave it null, so getArguments can return null.
	 */
	private Object[] m_arguments;

	private static final long  serialVersionUID = -722893296L;

	/**
	 * TypeException constructor
	 *
	 * @param errorCode
	 * @param legacyCode
	 */
	public TypeException(final String errorCode, final String legacyCode) {
		super(errorCode, legacyCode);
	}

	/**
	 * TypeException constructor
	 *
	 * @param errorCode
	 * @param legacyCode
	 * @param cause
	 */
	public TypeException(final String errorCode, final String legacyCode, final Throwable cause) {
		super(errorCode, legacyCode, cause);
	}

	/**
	 * illegalCast method
	 *
	 * @param value
	 * @param type
	 * @param otherType
	 * @return
	 */
	public static TypeException illegalCast(final String value, final String type, final String otherType) {

		// Order matters: value, type and otherType land in placeholders {0}, {1} and {2}, giving
		// for example "The expression [x] cannot be cast to [y] in [z]."; no legacy code is
		// passed.
		final TypeException e = new TypeException ("xs-type-00015", null);
		final List list = new ArrayList();
		list.add(value);
		list.add(type);
		list.add(otherType);
		e.setArguments(list.toArray());
		return e;
	}

	/**
	 * illegalDynamicCast method
	 *
	 * @param value
	 * @param type
	 * @param otherType
	 * @return
	 */
	public static TypeException illegalDynamicCast(final String value, final String type, final String otherType) {

		// Unlike illegalCast, this passes a legacy code, and the catalogued message repeats that
		// code as its prefix; value fills {0}, its type {1} and the target type {2}.
		final TypeException e = new TypeException("xs-type-00021", "XP0006");

		final List list = new ArrayList();
		list.add(value);
		list.add(type);
		list.add(otherType);
		e.setArguments(list.toArray());
		return e;
	}

	/**
	 * invalidCast method
	 *
	 * @param value
	 * @param type
	 * @return
	 */
	public static TypeException invalidCast(final String value, final String type) {

		// Only two arguments: value fills {0} and type fills {1} of "[{0}] is not a legal form of
		// [{1}]."
		final TypeException e = new TypeException("xs-type-00012", null);
		final List list = new ArrayList();
		list.add(value);
		list.add(type);
		e.setArguments(list.toArray());
		return e;
	}

	/**
	 * nanDoesNotCompare method
	 *
	 * @param left
	 * @param right
	 * @return
	 */
	public static TypeException nanDoesNotCompare(final String left, final String right) {

		// left and right fill the two placeholders of the not-a-number comparison message, in that
		// order.
		final TypeException e = new TypeException("xs-type-00001", null);
		final List list = new ArrayList();
		list.add(left);
		list.add(right);
		e.setArguments(list.toArray());
		return e;
	}

	/**
	 * nonDeterministicComparison method
	 *
	 * @param left
	 * @param right
	 * @return
	 */
	public static TypeException nonDeterministicComparison(final String left, final String right) {

		// left and right fill the two placeholders of the non-deterministic comparison message, in
		// that order.
		final TypeException e = new TypeException("xs-type-00000", null);
		final List list = new ArrayList();
		list.add(left);
		list.add(right);
		e.setArguments(list.toArray());
		return e;
	}

	/**
	 * getArguments
	 *
	 * @return java.lang.Object[]
	 */
	@Override
    public Object[] getArguments() {
		return m_arguments;
	}

	/**
	 * getUnformatedMessage method
	 *
	 * @param locale
	 * @return java.lang.String
	 */
	@Override
    public String getUnformatedMessage(final String locale) {

		// An unknown code yields a fallback text naming the code instead of throwing, and the
		// locale is ignored in that case; for a known code the lookup is delegated to
		// LocaleMessages, and this catalog supplies only "en_us" text.
		if (m_codeMap.get(m_errorCode) == null) {
			return "!!! No Message found for error code: " + m_errorCode
			+ ". (tlerror.jar may be out of sync)"
			;
		} else {
			return m_codeMap.get(m_errorCode).getMessage(locale);
		}
	}

	/**
	 * isInternationalizable method
	 *
	 * @return boolean
	 */
	@Override
    public boolean isInternationalizable() {
		// A code missing from the catalog counts as internationalizable.
		if (m_codeMap.get(m_errorCode) == null) {
			return true;
		} else {
			return m_codeMap.get(m_errorCode).isInternationalizable();
		}
	}

	/**
	 * isUserFacing method
	 *
	 * @return boolean
	 */
	@Override
    public boolean isUserFacing() {
		// The disabled flag from the superclass is checked first, so a disabled exception is never
		// user facing, even for a catalogued code.
		if (this.userFacingHasBeenDisabled()) {
			return false;
		}

		// A code missing from the catalog counts as user facing.
		if (m_codeMap.get(m_errorCode) == null) {
			return true;
		} else {
			return m_codeMap.get(m_errorCode).isUserFacing();
		}
	}

	/**
	 * setArguments method
	 *
	 * @param arguments
	 */
	public void setArguments(final Object[] arguments) {
		// Stores the array reference as given; each factory passes a fresh array from
		// list.toArray().
		m_arguments = arguments;
	}

	/** CATALOG OF ERROR MESSAGES **/
	private static final Map<String, LocaleMessages> m_codeMap = new HashMap<>();
	static {
		// The map is filled once, at class initialization, and this class only reads it
		// afterwards. Each entry is keyed by the same code passed to its LocaleMessages and is
		// created with both boolean flags set to true.
		LocaleMessages messages;

		messages = new LocaleMessages("xs-type-00012", true, true);
		m_codeMap.put("xs-type-00012", messages);
		messages.addMessage("en_us", "[{0}] is not a legal form of [{1}].");

		messages = new LocaleMessages("xs-type-00015", true, true);
		m_codeMap.put("xs-type-00015", messages);
		messages.addMessage("en_us", "The expression [{0}] cannot be cast to [{1}] in [{2}].");

		messages = new LocaleMessages("xs-type-00021", true, true);
		m_codeMap.put("xs-type-00021", messages);
		messages.addMessage("en_us", "XP0006:[{0}] of type [{1}] cannot be cast to [{2}].");

		messages = new LocaleMessages("xs-type-00000", true, true);
		m_codeMap.put("xs-type-00000", messages);
		messages.addMessage("en_us", "The comparison between [{0}] and [{1}] is non-deterministic.");

		messages = new LocaleMessages("xs-type-00001", true, true);
		m_codeMap.put("xs-type-00001", messages);
		messages.addMessage("en_us", "Numeric comparison between [{0}] and [{1}] cannot proceed because one and/or the other is not a number.");
	}
}
