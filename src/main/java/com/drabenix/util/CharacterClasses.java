package com.drabenix.util;

/**
 * Character classes of XML 1.0 and of the lexical forms of XML Schema.
 */
public final class CharacterClasses
{
	/**
	 * XML white space: space, tab, carriage return and line feed.
	 */
	public static boolean isWhitespace(char c)
	{
		return c == ' ' || c == '\t' || c == '\r' || c == '\n';
	}

	/**
	 * An ASCII digit, 0 to 9.
	 */
	public static boolean isDigit(char c)
	{
		return c >= '0' && c <= '9';
	}

	/**
	 * An ASCII digit, 0 to 9.
	 */
	public static boolean isDecimalDigit(char c)
	{
		return isDigit(c);
	}

	/**
	 * A character of the Base64 alphabet, padding aside: A-Z, a-z, 0-9, + and /.
	 */
	public static boolean isBase64Character(char c)
	{
		return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || isDigit(c) || c == '+' || c == '/';
	}

	/**
	 * A hexadecimal digit: 0-9, a-f or A-F.
	 */
	public static boolean isHexidecimalCharacter(char c)
	{
		return isDigit(c) || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}

	/**
	 * An XML 1.0 Letter (BaseChar or Ideographic), by the rule its tables were drawn from (XML 1.0
	 * Appendix B): a letter of category Ll, Lu, Lo, Lt or Nl, outside the compatibility area.
	 */
	public static boolean isLetter(char c)
	{
		// No char from U+F900 up is a letter here, whatever its Unicode category.
		if (c >= 0xF900) return false;
		// The categories come from the running Java's Unicode tables.
		switch (Character.getType(c))
		{
			case Character.LOWERCASE_LETTER:
			case Character.UPPERCASE_LETTER:
			case Character.OTHER_LETTER:
			case Character.TITLECASE_LETTER:
			case Character.LETTER_NUMBER:
				return true;
			default:
				return false;
		}
	}

	/**
	 * An XML 1.0 NameChar: a Letter, a digit, a combining character or an extender (categories Mc,
	 * Me, Mn, Lm and Nd by Appendix B), '.', '-', '_' or ':'.
	 */
	public static boolean isNameCharacter(char c)
	{
		// 0xB7 is an extender whose Unicode category (Po) is not in the switch, so it is listed by
		// hand.
		if (isLetter(c) || c == '.' || c == '-' || c == '_' || c == ':' || c == 0xB7) return true;
		// The same cut as isLetter: from U+F900 up, only the chars listed above count.
		if (c >= 0xF900) return false;
		switch (Character.getType(c))
		{
			case Character.COMBINING_SPACING_MARK:
			case Character.ENCLOSING_MARK:
			case Character.NON_SPACING_MARK:
			case Character.MODIFIER_LETTER:
			case Character.DECIMAL_DIGIT_NUMBER:
				return true;
			default:
				return false;
		}
	}

	/**
	 * A character that may start an XML name: a Letter or '_'.
	 */
	public static boolean isLegalNameStart(char c)
	{
		// ':' and digits may follow a name start but cannot be one.
		return isLetter(c) || c == '_';
	}
}
