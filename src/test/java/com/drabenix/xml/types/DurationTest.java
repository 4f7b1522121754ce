/*
 * Checks how duration values are parsed, validated, written in canonical form, split into parts,
 * compared, cast and added to date-times. Values are built from text by numeric type id through
 * the shared value and cast helpers, so each check runs the full path from lexical text to typed
 * value. Some checks reuse one object through attach or add, which shows that later calls
 * overwrite earlier state on the same instance.
 */
package com.drabenix.xml.types;

import static com.drabenix.xml.types.DateTimeTest.assertNonDeterministic;
import static com.drabenix.xml.types.DateTimeTest.cast;
import static com.drabenix.xml.types.DateTimeTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drabenix.util.CharString;

import org.junit.Test;

public class DurationTest
{
    /**
     * Builds a value of type id 19 and casts it to XSDuration, so a factory that returned another
     * class would fail here with ClassCastException.
     */
    private static XSDuration duration(String text)
    {
        return (XSDuration) value(19, text);
    }

    @Test
    public void validatesAndCanonicalizes()
    {
        // Canonical forms fold smaller units into larger ones: 90 minutes becomes 1 hour 30
        // minutes, 14 months becomes 1 year 2 months, and for id 16, 36 hours becomes 1 day 12
        // hours.
        assertEquals("PT1H30M", duration("PT90M").asString());
        assertEquals("P1Y2M", duration("P14M").asString());
        assertEquals("P1DT12H", value(16, "PT36H").asString());
        assertEquals("-PT0.5S", duration("-PT0.5S").asString());
        // Trailing zeros of the seconds are dropped and a bare leading dot gets a zero; an
        // all-zero duration is written as PT0S, or as P0M for id 55.
        assertEquals("PT1.5S", duration("PT1.50S").asString());
        assertEquals("PT0.5S", duration("PT.5S").asString());
        assertEquals("PT0S", duration("PT0H").asString());
        assertEquals("P0M", value(55, "P0Y").asString());
        // Leading zeros and surrounding whitespace are removed.
        assertEquals("P1Y", duration("P01Y").asString());
        assertEquals("PT1H", duration(" PT1H ").asString());
        // 3000000000 is larger than Integer.MAX_VALUE, so the year count must survive beyond the
        // int range without wrapping.
        assertEquals("P3000000000YT0.5S", duration("P3000000000YT0.5S").asString());
        // Rejected forms: units out of order, an hour without T, a T with nothing after it,
        // fractional years, and a dot with no digits after it.
        assertFalse(duration("P1M2Y").validate());
        assertFalse(duration("P1T2H").validate());
        assertFalse(duration("P1YT").validate());
        assertFalse(duration("P1.5Y").validate());
        assertFalse(duration("PT5.S").validate());
        // Id 16 refuses a year part and id 55 refuses a day part.
        assertFalse(value(16, "P1Y").validate());
        assertFalse(value(55, "P1D").validate());
    }

    @Test
    public void givesComponentsAndTotals() throws Exception
    {
        // The sign covers the whole value: -(12 + 3) gives -15 months.
        assertEquals(-15, duration("-P1Y3M").getTotalMonths());
        assertEquals(1250, duration("PT1.25S").getMilliseconds());
        // -(86400 + 3600 + 60 + 1) seconds times 1000 gives -90061000, and the leading space is
        // tolerated.
        assertEquals(-90061000L, ((XSDayTimeDuration) value(16, " -P1DT1H1M1S")).getTotalMilliseconds());
        // The CharString window starts at offset 2 with length 5, so only "P1Y2M" is parsed and
        // the "xx" before it is ignored.
        assertEquals("2", new XSDuration(new CharString("xxP1Y2M".toCharArray(), 2, 5)).getMonthsComponent().toString());
        // -14 hours is accepted as a timezone offset but 14 hours 30 minutes is not.
        assertTrue(((XSDayTimeDuration) value(16, "-PT14H")).isLegalTimeZone());
        assertFalse(((XSDayTimeDuration) value(16, "PT14H30M")).isLegalTimeZone());
    }

    @Test
    public void isBuiltFromParts() throws Exception
    {
        // With negative false, the 1 in the first slot and the 2 in the fourth give P1YT2H.
        assertEquals("P1YT2H", new XSDuration().attach(false, 1, 0, 0, 2, 0, 0).toString());
        // Milliseconds are read first and the value is then re-attached with 5 seconds, so the
        // earlier 1.5 seconds must not leak into the total.
        XSDuration reused = duration("PT1.5S");
        reused.getMilliseconds();
        assertEquals(5, reused.attach(false, 0, 0, 0, 0, 0, 5).getTotalSeconds());
        XSDayTimeDuration d = new XSDayTimeDuration();
        // attachLong takes seconds: 90061 is 86400 + 3600 + 60 + 1.
        d.attachLong(90061);
        assertEquals("P1DT1H1M1S", d.toString());
        // Exactly 86400 seconds is one day, and the zero time parts are left out.
        d.attachLong(86400);
        assertEquals("P1D", d.toString());
        assertTrue(d.validate());
        // A negative count puts the sign in front: -60 seconds gives -PT1M.
        d.attachLong(-60);
        assertEquals("-PT1M", d.toString());
    }

    @Test
    public void compares() throws Exception
    {
        // 1 year 6 months and 18 months are the same 18 months, so they compare equal.
        assertEquals(0, duration("P1Y6M").compare(duration("P18M")));
        assertNonDeterministic(duration("P1M"), duration("P30D"));
        // -1 day is greater than -2 days, and negative zero equals zero.
        assertEquals(1, duration("-P1D").compare(duration("-P2D")));
        assertEquals(0, duration("-PT0S").compare(duration("PT0S")));
        // 30000 days against 1 second, and 200000000 years (2.4 billion months, past the int
        // range) against zero, must both still order as greater.
        assertEquals(1, value(16, "P30000D").compare(value(16, "PT1S")));
        assertEquals(1, value(55, "P200000000Y").compare(value(55, "P0M")));
    }

    @Test
    public void casts() throws Exception
    {
        // Casting to id 16 keeps only the day-time part; casting to id 55 keeps only the
        // year-month part and the sign, and -P3D has none of that part, so it gives P0M.
        assertEquals("P2D", cast(16, duration("P1Y2D")).toString());
        assertEquals("P2DT3H", cast(16, duration("P1Y2DT3H")).toString());
        assertEquals("P0M", cast(55, duration("-P3D")).toString());
        assertEquals("P1Y2M", cast(55, duration("P1Y2M3D")).toString());
        assertEquals("-P1Y2M", cast(55, duration("-P1Y2M3D")).toString());
        // A plain cast to id 48 gives the canonical P1Y, while castFromNov2003 keeps the text
        // P12M.
        assertEquals("P1Y", cast(48, duration("P12M")).toString());
        TypedValue nov2003 = TypedValueFactory.typedValueFor(48);
        nov2003.castFromNov2003(duration("P12M"));
        assertEquals("P12M", nov2003.toString());
        assertFalse(TypedValueFactory.typedValueFor(19).castableFrom(value(32, "1")));
    }

    @Test
    public void addsToDateTimesWithItsSign()
    {
        // One result object receives all three sums; each add overwrites it.
        XSDateTime result = new XSDateTime();
        XSDateTime.add(result, new XSDateTime("2000-01-10T00:00:00Z"), duration("-P1D"));
        assertEquals("2000-01-09T00:00:00Z", result.asString());
        // Subtracting one second from midnight on the first of January moves back across the year
        // boundary.
        XSDateTime.add(result, new XSDateTime("2000-01-01T00:00:00Z"), duration("-PT1S"));
        assertEquals("1999-12-31T23:59:59Z", result.asString());
        // The half second is kept while the whole second is borrowed.
        XSDateTime.add(result, new XSDateTime("2000-01-01T00:00:00.5Z"), duration("-PT1S"));
        assertEquals("1999-12-31T23:59:59.5Z", result.asString());
    }
}
