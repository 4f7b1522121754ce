package com.drabenix.error;

import java.util.HashMap;
import java.util.Map;

/**
 * The catalog texts of one error code, one a locale.
 */
public class LocaleMessages
{
	/**
	 * The fallback for a locale with no text; a code with no text for this one either gives null.
	 */
	private static final String DEFAULT_LOCALE = "en_us";

	private final boolean m_internationalizable;
	private final boolean m_userFacing;
	private final Map<String, String> m_messages = new HashMap<>();

	/**
	 * The code is not kept; only the two flags and the texts added later are.
	 */
	public LocaleMessages(String code, boolean internationalizable, boolean userFacing)
	{
		m_internationalizable = internationalizable;
		m_userFacing = userFacing;
	}

	public void addMessage(String locale, String text)
	{
		// A second text for the same locale replaces the first.
		m_messages.put(locale, text);
	}

	/**
	 * The text for the locale; an unknown locale falls back to the default one.
	 */
	public String getMessage(String locale)
	{
		String text = m_messages.get(locale);
		return (text != null) ? text : m_messages.get(DEFAULT_LOCALE);
	}

	public boolean isInternationalizable()
	{
		return m_internationalizable;
	}

	public boolean isUserFacing()
	{
		return m_userFacing;
	}
}
