/*
 * Holds one table from type id to qualified type name, each name a CharString over its own char
 * array. An id is its position in the table, so NAMES[17] is the ten chars of "xs:decimal". Ids 0
 * and 6 to 9 hold null, and ids below 0 or above 58 throw ArrayIndexOutOfBoundsException.
 */
package com.drabenix.util.xml;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;

/**
 * The names of the XML Schema and XPath data types, indexed by type id; an id without a type has
 * no name (null).
 */
public final class DataTypes
{
	/**
	 * Ids 10 to 55 follow the local names in alphabetical order regardless of case, and 56 to 58
	 * come after them. Since each id is a position, inserting an entry shifts every later id,
	 * while filling a null slot or adding at the end moves none.
	 */
	public static final CharArrayReference[] NAMES = {
		null,                          // 0
		name("xs:anyType"),            // 1
		name("xs:anySimpleType"),      // 2
		name("xdt:anyAtomicType"),     // 3
		name("xdt:untypedAtomic"),     // 4
		name("xdt:untyped"),           // 5
		null,                          // 6
		null,                          // 7
		null,                          // 8
		null,                          // 9
		name("xs:anyURI"),             // 10
		name("xs:base64Binary"),       // 11
		name("xs:boolean"),            // 12
		name("xs:byte"),               // 13
		name("xs:date"),               // 14
		name("xs:dateTime"),           // 15
		name("xs:dayTimeDuration"),    // 16
		name("xs:decimal"),            // 17
		name("xs:double"),             // 18
		name("xs:duration"),           // 19
		name("xs:ENTITIES"),           // 20
		name("xs:ENTITY"),             // 21
		name("xs:float"),              // 22
		name("xs:gDay"),               // 23
		name("xs:gMonth"),             // 24
		name("xs:gMonthDay"),          // 25
		name("xs:gYear"),              // 26
		name("xs:gYearMonth"),         // 27
		name("xs:hexBinary"),          // 28
		name("xs:ID"),                 // 29
		name("xs:IDREF"),              // 30
		name("xs:IDREFS"),             // 31
		name("xs:int"),                // 32
		name("xs:integer"),            // 33
		name("xs:language"),           // 34
		name("xs:long"),               // 35
		name("xs:Name"),               // 36
		name("xs:NCName"),             // 37
		name("xs:negativeInteger"),    // 38
		name("xs:NMTOKEN"),            // 39
		name("xs:NMTOKENS"),           // 40
		name("xs:nonNegativeInteger"), // 41
		name("xs:nonPositiveInteger"), // 42
		name("xs:normalizedString"),   // 43
		name("xs:NOTATION"),           // 44
		name("xs:positiveInteger"),    // 45
		name("xs:QName"),              // 46
		name("xs:short"),              // 47
		name("xs:string"),             // 48
		name("xs:time"),               // 49
		name("xs:token"),              // 50
		name("xs:unsignedByte"),       // 51
		name("xs:unsignedInt"),        // 52
		name("xs:unsignedLong"),       // 53
		name("xs:unsignedShort"),      // 54
		name("xs:yearMonthDuration"),  // 55
		name("xs:void"),               // 56
		name("xs:restrictedXPath"),    // 57
		name("xs:XPath")               // 58
	};

	/**
	 * The prefix, "xs:" or "xdt:", stays part of the text, and String.toCharArray gives each name
	 * an array of its own.
	 */
	private static CharArrayReference name(String name)
	{
		return new CharString(name);
	}
}
