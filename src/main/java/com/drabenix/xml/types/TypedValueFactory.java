/*
 * Maps an integer type id to a new instance of the matching typed-value class. One method seeds
 * the value from a character reference; the other uses each class's no-argument constructor. Both
 * switches cover the same 53 ids with the same class for each. The ids are not contiguous: 0, 6 to
 * 9, 56, negatives and anything above 58 have no case. An unmatched id trips an assertion when
 * assertions are enabled and otherwise returns null.
 */
package com.drabenix.xml.types;

import com.drabenix.util.CharArrayReference;

/**
 * TypedValueFactory
 *
 * This is a factory class for typed values.  Given a type id,
 * this factory will return the appropriate implementor
 * of the TypedValue interface.
 *
 */
public class TypedValueFactory
{

	/**
	 * typedValueFor method
	 *
	 * @param cardinal
	 * @param value
	 * @return com.drabenix.xml.types.TypedValue
	 */
	public static TypedValue typedValueFor(final int cardinal, final CharArrayReference value) {

		// Every call constructs a fresh object and nothing is cached here, unlike
		// TypedValueTemplate, which reuses its instances. For example, cardinal 33 with a
		// reference to "42" returns a new XSInteger built from that reference.
		switch (cardinal) {
			case 3:
				return new XSAnyAtomicType(value);

			case 1:
				return new XSAnyType(value);

			case 2:
				return new XSAnySimpleType(value);

			case 4:
				return new XSUntypedAtomic(value);

			case 5:
				return new XDTUntyped(value);

			case 12:
				return new XSBoolean(value);

			case 11:
				return new XSBase64Binary(value);

			case 28:
				return new XSHexBinary(value);

			case 22:
				return new XSFloat(value);

			case 18:
				return new XSDouble(value);

			case 17:
				return new XSDecimal(value);

			case 33:
				return new XSInteger(value);

			case 42:
				return new XSNonPositiveInteger(value);

			case 38:
				return new XSNegativeInteger(value);

			case 35:
				return new XSLong(value);

			case 32:
				return new XSInt(value);

			case 47:
				return new XSShort(value);

			case 13:
				return new XSByte(value);

			case 41:
				return new XSNonNegativeInteger(value);

			case 53:
				return new XSUnsignedLong(value);

			case 52:
				return new XSUnsignedInt(value);

			case 54:
				return new XSUnsignedShort(value);

			case 51:
				return new XSUnsignedByte(value);

			case 45:
				return new XSPositiveInteger(value);

			case 19:
				return new XSDuration(value);

			case 55:
				return new XSYearMonthDuration(value);

			case 16:
				return new XSDayTimeDuration(value);

			case 15:
				return new XSDateTime(value);

			case 49:
				return new XSTime(value);

			case 14:
				return new XSDate(value);

			case 27:
				return new XSGYearMonth(value);

			case 26:
				return new XSGYear(value);

			case 25:
				return new XSGMonthDay(value);

			case 23:
				return new XSGDay(value);

			case 24:
				return new XSGMonth(value);

			case 48:
				return new XSString(value);

			case 43:
				return new XSNormalizedString(value);

			case 50:
				return new XSToken(value);

			case 34:
				return new XSLanguage(value);

			case 36:
				return new XSName(value);

			case 37:
				return new XSNCName(value);

			case 29:
				return new XSId(value);

			case 30:
				return new XSIdRef(value);

			case 31:
				return new XSIdRefs(value);

			case 21:
				return new XSEntity(value);

			case 20:
				return new XSEntities(value);

			case 44:
				return new XSNotation(value);

			case 39:
				return new XSNMToken(value);

			case 40:
				return new XSNMTokens(value);

			case 10:
				return new XSAnyURI(value);

			case 58:
				return new XSXPath(value);

			case 57:
				return new XSRestrictedXPath(value);

			case 46:
				return new XSQName(value);
		}
		// This is reached only when no case matched, since every case returns. With assertions
		// enabled it throws an AssertionError naming the id, for example "Invalid type id (7).".
		assert false : "Invalid type id (" + cardinal + ").";
		// With assertions disabled the method returns null. TypedValueTemplate would then store
		// null for that id and call the factory again on the next request.
		return null;
	}

	/**
	 * typedValueFor method
	 *
	 * @param cardinal
	 * @return com.drabenix.xml.types.TypedValue
	 */
	public static TypedValue typedValueFor(final int cardinal) {

		// This is the same id-to-class mapping as the overload above, but each instance is created
		// through its no-argument constructor. When adding a type, update both switches, or the
		// two overloads will disagree for that id.
		switch (cardinal) {
			case 3:
				return new XSAnyAtomicType();

			case 1:
				return new XSAnyType();

			case 2:
				return new XSAnySimpleType();

			case 4:
				return new XSUntypedAtomic();

			case 5:
				return new XDTUntyped();

			case 12:
				return new XSBoolean();

			case 11:
				return new XSBase64Binary();

			case 28:
				return new XSHexBinary();

			case 22:
				return new XSFloat();

			case 18:
				return new XSDouble();

			case 17:
				return new XSDecimal();

			case 33:
				return new XSInteger();

			case 42:
				return new XSNonPositiveInteger();

			case 38:
				return new XSNegativeInteger();

			case 35:
				return new XSLong();

			case 32:
				return new XSInt();

			case 47:
				return new XSShort();

			case 13:
				return new XSByte();

			case 41:
				return new XSNonNegativeInteger();

			case 53:
				return new XSUnsignedLong();

			case 52:
				return new XSUnsignedInt();

			case 54:
				return new XSUnsignedShort();

			case 51:
				return new XSUnsignedByte();

			case 45:
				return new XSPositiveInteger();

			case 19:
				return new XSDuration();

			case 55:
				return new XSYearMonthDuration();

			case 16:
				return new XSDayTimeDuration();

			case 15:
				return new XSDateTime();

			case 49:
				return new XSTime();

			case 14:
				return new XSDate();

			case 27:
				return new XSGYearMonth();

			case 26:
				return new XSGYear();

			case 25:
				return new XSGMonthDay();

			case 23:
				return new XSGDay();

			case 24:
				return new XSGMonth();

			case 48:
				return new XSString();

			case 43:
				return new XSNormalizedString();

			case 50:
				return new XSToken();

			case 34:
				return new XSLanguage();

			case 36:
				return new XSName();

			case 37:
				return new XSNCName();

			case 29:
				return new XSId();

			case 30:
				return new XSIdRef();

			case 31:
				return new XSIdRefs();

			case 21:
				return new XSEntity();

			case 20:
				return new XSEntities();

			case 44:
				return new XSNotation();

			case 39:
				return new XSNMToken();

			case 40:
				return new XSNMTokens();

			case 10:
				return new XSAnyURI();

			case 58:
				return new XSXPath();

			case 57:
				return new XSRestrictedXPath();

			case 46:
				return new XSQName();
		}
		// This fails the same way as the other overload: an AssertionError when assertions are on,
		// null otherwise.
		assert false : "Invalid type id (" + cardinal + ").";
		return null;
	}

}
