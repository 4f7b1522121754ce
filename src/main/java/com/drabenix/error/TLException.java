package com.drabenix.error;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the checked errors: a code and a message, whose text may come from a catalog and be
 * filled with positional arguments.
 */
public class TLException extends Exception
{
	/**
	 * Locale whose catalog text the message is built from.
	 */
	private static final String LOCALE = "en_us";

	/**
	 * One to nine digits, so that parseInt never overflows: the largest index is 999999999.
	 */
	private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\d{1,9})\\}");

	protected String m_errorCode;

	/**
	 * Kept here because getMessage is overridden, and the message it returns is built from this
	 * text.
	 */
	private final String m_message;

	public TLException(String code, String message)
	{
		super(message);
		m_errorCode = code;
		m_message = message;
	}

	public TLException(String code, String message, Throwable cause)
	{
		super(message, cause);
		m_errorCode = code;
		m_message = message;
	}

	/**
	 * The values of the {0}, {1}, ... placeholders, or null when there are none.
	 */
	public Object[] getArguments()
	{
		// With null, getMessage returns the text with its placeholders as written.
		return null;
	}

	/**
	 * The message text before its placeholders are filled.
	 */
	public String getUnformatedMessage(String locale)
	{
		return m_message;
	}

	public boolean isInternationalizable()
	{
		return false;
	}

	public boolean isUserFacing()
	{
		// True unless a subclass overrides userFacingHasBeenDisabled.
		return !userFacingHasBeenDisabled();
	}

	protected boolean userFacingHasBeenDisabled()
	{
		return false;
	}

	@Override
	public String getMessage()
	{
		String text = getUnformatedMessage(LOCALE);
		Object[] arguments = getArguments();
		if (text != null && arguments != null)
		{
			// One pass, so that a "{1}" inside an argument is not filled in turn.
			text = PLACEHOLDER.matcher(text).replaceAll(placeholder -> {
				int i = Integer.parseInt(placeholder.group(1));
				// An index past the arguments keeps its placeholder: with the single argument "a",
				// "{0} {1}" gives "a {1}". quoteReplacement keeps a '$' or '\' in an argument
				// literal.
				return Matcher.quoteReplacement(
					i < arguments.length ? String.valueOf(arguments[i]) : placeholder.group());
			});
		}
		return text;
	}
}
