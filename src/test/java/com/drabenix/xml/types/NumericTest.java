/*
 * Checks numeric and boolean values: parsing, canonical text, comparison, casts, conversion to
 * Java numbers, increments and native byte forms. Values are built from text by numeric type id
 * with the value and cast helpers, or directly through constructors. The strict getters and
 * getLongValue must throw OverflowException rather than wrap or truncate. Native forms are checked
 * in two ways, toNativeBytes and writeNativeFormat, against one expected byte array.
 */
package com.drabenix.xml.types;

import static com.drabenix.xml.types.DateTimeTest.cast;
import static com.drabenix.xml.types.DateTimeTest.value;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.drabenix.util.nio.NativeBuffer;

import java.nio.ByteBuffer;

import org.junit.Test;

public class NumericTest
{
    @Test
    public void validatesAndCanonicalizes()
    {
        // Canonical forms drop whitespace and extra zeros: "01.500" becomes 1.5, "007" becomes 7,
        // and negative zero loses its sign while id 17 keeps ".0". For id 18, 1200 becomes 1.2E3;
        // for id 22, "-inf" is accepted and written -INF; for id 12, "1" becomes true.
        assertEquals("1.5", value(17, "  01.500 ").asString());
        assertEquals("0.05", value(17, "000.050").asString());
        assertEquals("7", value(33, "007").asString());
        assertEquals("0.0", value(17, "-0.00").asString());
        assertEquals("0", value(33, "-0").asString());
        assertEquals("1.2E3", value(18, "1200").asString());
        assertEquals("-INF", value(22, "-inf").asString());
        assertEquals("true", value(12, "1").asString());

        // Id 32 accepts Integer.MIN_VALUE but rejects a value one past Integer.MAX_VALUE.
        assertTrue(value(32, "-2147483648").validate());
        assertFalse(value(32, "2147483648").validate());
        // Rejected: a lone sign, a signed NaN, two dots, a fraction for id 33, and "yes" for id
        // 12.
        assertFalse(value(17, "-").validate());
        assertFalse(value(18, "+").validate());
        assertFalse(value(18, "-NaN").validate());
        assertFalse(value(17, "1.2.3").validate());
        assertFalse(value(33, "1.5").validate());
        assertFalse(value(12, "yes").validate());
    }

    @Test
    public void compares() throws Exception
    {
        // Comparison ignores leading zeros, spaces and trailing zeros: 1.25 is greater than 1.24,
        // and 1.50 equals 1.5.
        assertEquals(1, value(17, "01.25").compare(value(17, "1.24")));
        assertEquals(1, value(17, "  1.5").compare(value(17, "1.25")));
        assertEquals(0, value(17, "1.50").compare(value(17, "001.5")));
        assertEquals(1, value(17, ".5").compare(value(17, "0.4")));
        assertEquals(0, value(17, "-0").compare(value(17, "0")));
        // Types can be mixed: 151 is greater than 1.5E2, which is 150. With negatives, -12 is less
        // than -3 because the sign flips the order of magnitudes.
        assertEquals(1, value(17, "151").compare(value(18, "1.5E2")));
        assertEquals(-1, value(17, "-3").compare(value(17, "2")));
        assertEquals(-1, value(33, "-12").compare(value(33, "-3")));
        assertEquals(1, value(18, "INF").compare(value(18, "1E300")));
        // Comparing NaN must throw TypeException for ids 18 and 22; reaching fail means nothing
        // was thrown.
        for (int type : new int[] { 18, 22 })
        {
            try
            {
                value(type, "NaN").compare(value(type, "1"));
                fail("NaN compared for type " + type);
            }
            catch (TypeException expected)
            {
            }
        }
    }

    @Test
    public void casts() throws Exception
    {
        // Casting to id 48 writes the source in a plain form: .05 becomes 0.05, 2.50 becomes 2.5,
        // 1E7 becomes 1.0E7, and negative zero for id 22 keeps its sign as -0.
        assertEquals("0.05", cast(48, value(17, ".05")).asString());
        assertEquals("1.05", cast(48, value(17, "01.05")).asString());
        assertEquals("2.5", cast(48, value(18, "2.50")).asString());
        assertEquals("1.0E7", cast(48, value(18, "1E7")).asString());
        assertEquals("-3", cast(48, value(18, "-3")).asString());
        assertEquals("-0", cast(48, value(22, "-0")).asString());
        // Casting to an integer type cuts off the fraction toward zero: -12.7 gives -12, 7.5 gives
        // 7, and both .5 and -.5 give 0 with no sign.
        assertEquals("-12", cast(33, value(17, "-12.7")).asString());
        assertEquals("7", cast(33, value(17, "  7.5")).asString());
        assertEquals("7", cast(33, value(33, "007")).asString());
        assertEquals("0", cast(33, value(17, ".5")).asString());
        assertEquals("0", cast(32, value(18, "-.5")).asString());
        assertEquals(0.0, ((XSDouble) cast(18, value(48, "0"))).getDoubleValue(), 0.0);
        // .1E39 is 1.0E38, which lies within float range.
        assertEquals("1.0E38", cast(22, value(48, ".1E39")).asString());
        // The nonzero 5 casts to true, and true casts to 1.
        assertEquals("true", cast(12, value(41, "5")).asString());
        assertEquals("1", cast(32, value(12, "true")).asString());
        assertFalse(TypedValueFactory.typedValueFor(12).castableFrom(value(14, "2000-01-01")));
        // 300 is outside the byte range, so both the cast and attachInteger throw with the same
        // bracketed message.
        try
        {
            cast(13, value(48, "300"));
            fail();
        }
        catch (TypeException e)
        {
            assertEquals("[300] is not a legal form of [xs:byte].", e.getMessage());
        }
        try
        {
            new XSByte().attachInteger(300);
            fail();
        }
        catch (TypeException e)
        {
            assertEquals("[300] is not a legal form of [xs:byte].", e.getMessage());
        }
    }

    @Test
    public void convertsToAndFromJavaNumbers() throws Exception
    {
        assertEquals(-42L, new XSInteger(-42).getLongValue());
        assertEquals(Long.MIN_VALUE, new XSLong(Long.MIN_VALUE).getLongValue());
        // Twenty nines of input are read into a double close to 1e19, within 1e4.
        assertEquals(1e19, new XSDouble("9999999999999999999").getDoubleValue(), 1e4);
        // 2.5 rounds up to 3.
        assertEquals(3, new XSDouble(2.5).getRoundedValue());
        assertEquals(1234567890123L, ((XSNumeric) value(33, "1234567890123")).getLongStrict());
        assertEquals(-128, ((XSNumeric) value(33, "-128")).getByteStrict());
        assertEquals(Integer.MIN_VALUE, ((XSNumeric) value(33, "-2147483648")).getIntStrict());
        // 1.25E2 is exactly 125, so the strict long getter accepts it.
        assertEquals(125, ((XSNumeric) value(18, "1.25E2")).getLongStrict());
        // getIntStrict throws OverflowException when the value does not fit an int (past 2^31) or
        // has a fraction (1.5); INF fails the same way.
        for (String tooBig : new String[] { "99999999999999999999", "2147483648", "9999999999", "1.5" })
        {
            try
            {
                ((XSNumeric) value(17, tooBig)).getIntStrict();
                fail(tooBig);
            }
            catch (OverflowException expected)
            {
            }
        }
        try
        {
            ((XSNumeric) value(18, "INF")).getIntStrict();
            fail("INF");
        }
        catch (OverflowException expected)
        {
        }
        // 9223372036854775808 is Long.MAX_VALUE + 1, so getLongValue must throw for both ids.
        for (int type : new int[] { 17, 33 })
        {
            try
            {
                ((XSDecimal) value(type, "9223372036854775808")).getLongValue();
                fail("past Long.MAX_VALUE for type " + type);
            }
            catch (OverflowException expected)
            {
            }
        }
        XSDecimal plain = new XSDecimal();
        // Attached from java.math.BigDecimal 1E+3, the value is written as 1000.0.
        plain.attach(new java.math.BigDecimal("1E+3"));
        assertEquals("1000.0", plain.asString());
        // The declared bounds are checked with compareTo: XSInt's maximum is 2147483647 and
        // XSPositiveInteger's minimum is 1.
        assertEquals(0, new com.drabenix.util.BigDecimal("2147483647").compareTo(
            (com.drabenix.util.BigDecimal) new XSInt().getMaxInclusiveValue()));
        assertEquals(0, new com.drabenix.util.BigDecimal("1").compareTo(
            (com.drabenix.util.BigDecimal) new XSPositiveInteger().getMinInclusiveValue()));

        // increment carries 199 to 200, turns -010 into -9, and takes -0 to 1.
        for (String[] row : new String[][] { { "199", "200" }, { "-010", "-9" }, { "-0", "1" } })
        {
            XSInteger integer = new XSInteger(row[0]);
            integer.increment();
            assertEquals(row[1], integer.asString());
        }
        // Incrementing one value must not change another value created or cast later, so no
        // mutable instance is shared.
        XSInteger zero = new XSInteger(0);
        zero.increment();
        assertEquals("0", new XSInteger(0).asString());
        XSInteger one = (XSInteger) cast(33, value(12, "true"));
        one.increment();
        assertEquals("1", cast(33, value(12, "true")).asString());
    }

    @Test
    public void writesDoublesAndFloatsCanonically()
    {
        // Doubles and floats are always written as a mantissa and an exponent: 0.1 becomes 1.0E-1,
        // and this also holds for subnormal values and for Float.MAX_VALUE.
        assertEquals("1.0E-1", new XSDouble(0.1).toString());
        assertEquals("1.0E-2", new XSFloat(0.01f).toString());
        assertEquals("4.9E-324", new XSDouble(Double.MIN_VALUE).toString());
        assertEquals("-1.5E300", new XSDouble(-1.5e300).toString());
        assertEquals("3.4028235E38", new XSFloat(Float.MAX_VALUE).toString());
        assertEquals("1.0E9", new XSDouble(1.0E9).toString());
        assertEquals("-1.0E-321", new XSDouble(-1.0E-321).toString());
        assertEquals("1.0E-5", new XSFloat(1.0E-5f).toString());
        assertEquals("2.0E-31", new XSFloat(2.0E-31f).toString());
    }

    @Test
    public void combinesBooleans()
    {
        // The operators return the shared TRUE and FALSE instances, and whitespace-only text reads
        // as false.
        assertSame(XSBoolean.FALSE, XSBoolean.TRUE.and(XSBoolean.FALSE));
        assertSame(XSBoolean.TRUE, XSBoolean.TRUE.or(XSBoolean.FALSE));
        assertSame(XSBoolean.FALSE, XSBoolean.TRUE.xor(XSBoolean.TRUE));
        assertEquals("true", XSBoolean.TRUE.asString());
        assertFalse(((XSBoolean) value(12, "  ")).getBooleanValue());
    }

    @Test
    public void writesNativeForms()
    {
        // ByteBuffer writes big-endian by default. 18446744073709551615 is 2^64 - 1, whose 8 bytes
        // are all ones, the same as -1L. -P30D is expected as the two ints -30 and 0, and -P1Y as
        // -12.
        assertNative(ByteBuffer.allocate(4).putInt(42), value(32, "42"));
        assertNative(ByteBuffer.allocate(8).putLong(-1L), value(53, "18446744073709551615"));
        assertNative(ByteBuffer.allocate(8).putInt(-30).putInt(0), value(16, "-P30D"));
        assertNative(ByteBuffer.allocate(4).putInt(-12), value(55, "-P1Y"));
    }

    /**
     * array() returns the whole backing array, so each expected buffer must be filled exactly to
     * its capacity.
     */
    private static void assertNative(ByteBuffer expected, TypedValue value)
    {
        XSAnyType typed = (XSAnyType) value;
        assertArrayEquals(value.toString(), expected.array(), typed.toNativeBytes());
        NativeBuffer buffer = new NativeBuffer();
        typed.writeNativeFormat(buffer);
        assertArrayEquals(value.toString(), expected.array(), buffer.toByteArray());
    }
}
