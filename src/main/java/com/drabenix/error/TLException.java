package com.drabenix.error;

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

	protected String m_errorCode;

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
			for (int i = 0; i < arguments.length; i++)
			{
				text = text.replace("{" + i + "}", String.valueOf(arguments[i]));
			}
		}
		return text;
	}
}
