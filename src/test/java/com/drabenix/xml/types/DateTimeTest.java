/*
 * Exercises the date and time value types from text: validation, canonical forms, comparisons
 * (including the non-deterministic case when only one side has a zone), instants and fields, zone
 * adjustment and removal, duration arithmetic, casts, calendar attachment and native byte layouts.
 * Most values come from TypedValueFactory by numeric type id, so each test depends on the
 * factory's mapping of ids to classes. Tests that change the JVM default TimeZone restore it in a
 * finally block so later tests see the original zone.
 */
package com.drabenix.xml.types;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.drabenix.util.CharString;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class DateTimeTest
{
    /**
     * Builds a value of the given type id over the text; the value is not validated here, so each
     * test calls validate() or relies on the methods it uses.
     */
    static TypedValue value(int typeId, String text)
    {
        return TypedValueFactory.typedValueFor(typeId, new CharString(text));
    }

    static TypedValue cast(int typeId, TypedValue source) throws Exception
    {
        // The target starts empty and castFrom fills it, so any cast error surfaces as the
        // exception this helper declares.
        TypedValue result = TypedValueFactory.typedValueFor(typeId);
        result.castFrom(source);
        return result;
    }

    static void assertNonDeterministic(TypedValue left, TypedValue right)
    {
        try
        {
            left.compare(right);
            // fail throws AssertionError, which is an Error rather than an Exception, so the catch
            // below does not swallow a comparison that wrongly succeeds.
            fail("compared " + left + " with " + right);
        }
        catch (Exception e)
        {
            // Only the message text identifies the non-deterministic case; any other exception
            // whose message lacks that phrase fails here.
            assertTrue(e.getMessage(), e.getMessage().contains("non-deterministic"));
        }
    }

    private static XSDateTime dateTime(String text)
    {
        return (XSDateTime) value(15, text);
    }

    private static long integer(XSInteger value) throws Exception
    {
        return value.getLongValue();
    }

    private static Calendar calendar(String zone, int year, int month, int day, int hour, int minute, int second, int millis)
    {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(zone));
        // clear() drops the current time's fields, so unset fields such as milliseconds start at
        // zero; Calendar months are zero-based, hence month - 1.
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, millis);
        return calendar;
    }

    @Test
    public void validatesAndCanonicalizes() throws Exception
    {
        // 10:00 at +05:00 is 05:00 UTC, so asString gives the Z form.
        XSDateTime value = dateTime("2000-01-01T10:00:00+05:00");
        assertEquals("2000-01-01T05:00:00Z", value.asString());
        // Hour 24 rolls over to 00:00 of the next day, crossing the year here.
        assertEquals("2000-01-01T00:00:00Z", value(15, "1999-12-31T24:00:00Z").asString());
        assertEquals("2000-01-01T10:00:00.5", value(15, "2000-01-01T10:00:00.500").asString());
        assertFalse(value(15, "2000-02-30T00:00:00").validate());
        // Only uppercase Z is accepted as a zone.
        assertFalse(value(15, "2000-01-01T10:00:00z").validate());
        assertFalse(value(15, "2000-01-01T24:00:01").validate());
        assertFalse(value(15, "2001-01-01T00:00:00Zjunk").validate());
        assertFalse(value(49, "10:00:00.+01:00").validate());
        assertFalse(value(49, "2").validate());
        // 23:00 at -01:00 is 00:00 UTC the next day, so the year moves from 0099 to 0100 and stays
        // padded to four digits.
        assertEquals("0100-01-01T00:00:00Z", value(15, "0099-12-31T23:00:00-01:00").asString());
        // Year -1 counts as a leap year, matching isLeapViaPopeGregory(-1) below.
        assertTrue(value(14, "-0001-02-29").validate());

        assertEquals("05:00:00Z", value(49, "10:30:00+05:30").asString());
        // 23:30 at -01:00 wraps past midnight to 00:30, and the trailing zero of the fraction is
        // dropped.
        assertEquals("00:30:00.25Z", value(49, "23:30:00.250-01:00").asString());
        assertEquals("13:45:00", value(49, " 13:45:00 ").asString());
        // A positive zone moves the start back one unit, 2005+05:00 giving 2004Z.
        assertEquals("2004Z", value(26, "2005+05:00").asString());
        // Stepping back from March 1 gives February 28, not 29, even though --02-29 validates on
        // its own.
        assertEquals("--02-28Z", value(25, "--03-01+01:00").asString());
        assertTrue(value(25, "--02-29").validate());
        assertFalse(value(25, "--04-31").validate());

        char[] shared = "2000-01-01T10:00:00.500Z".toCharArray();
        XSDateTime target = new XSDateTime();
        // Writing the canonical form into a separate target must leave the shared source array
        // unchanged, which the last assertion checks.
        new XSDateTime(shared, 0, shared.length).inCanonicalForm(target);
        assertEquals("2000-01-01T10:00:00.5Z", target.toString());
        assertEquals("2000-01-01T10:00:00.500Z", new String(shared));
    }

    @Test
    public void comparesWithTimeZoneRules() throws Exception
    {
        // 20:00 at -05:00 is 01:00 UTC on the 2nd, half an hour after the right side.
        assertEquals(1, value(15, "2000-01-01T20:00:00-05:00").compare(value(15, "2000-01-02T00:30:00Z")));
        assertEquals(0, value(15, "2000-01-01T12:00:00+01:00").compare(value(15, "2000-01-01T11:00:00Z")));
        assertEquals(0, value(15, "1999-12-31T24:00:00Z").compare(value(15, "2000-01-01T00:00:00Z")));
        // One side is unzoned, but the instants are fifteen hours apart, beyond the fourteen-hour
        // window, so the order is still determined.
        assertEquals(1, value(15, "2000-01-01T20:00:00-05:00").compare(value(15, "2000-01-01T10:00:00")));
        assertEquals(-1, value(49, "00:00:00+02:00").compare(value(49, "01:00:00+02:00")));
        assertEquals(0, value(49, "12:00:00+01:00").compare(value(49, "11:00:00Z")));
        // 05:00+10:00 is 19:00 UTC of the previous day and 20:00+10:00 is 10:00 UTC, so times
        // compare as instants on a common date rather than as wrapped UTC clock values.
        assertEquals(-1, value(49, "05:00:00+10:00").compare(value(49, "20:00:00+10:00")));
        assertEquals(0, value(49, "24:00:00").compare(value(49, "00:00:00")));
        assertNonDeterministic(value(49, "12:00:00"), value(49, "12:00:00+01:00"));
        assertNonDeterministic(value(49, "12:00:00+01:00"), value(49, "12:00:00"));
        TypedValue left = value(24, "--05+05:00");
        TypedValue right = value(24, "--05Z");
        assertTrue(left.validate() && right.validate());
        // Both sides are the same day, but the +05:00 one starts five hours earlier.
        assertEquals(-1, left.compare(right));
        assertEquals(-1, value(25, "--02-28").compare(value(25, "--03-01")));
        // Four days apart is well outside fourteen hours, so the zoned and unzoned values still
        // order.
        assertEquals(1, value(25, "--03-05Z").compare(value(25, "--03-01")));
        assertEquals(1, value(25, "--01-15Z").compare(value(25, "--01-01")));
        assertNonDeterministic(value(25, "--01-01"), value(25, "--01-01Z"));
        // The days either side of 1582 compare in plain order; helpsWithCalendars checks they are
        // one day apart.
        assertEquals(-1, value(14, "1581-12-31").compare(value(14, "1582-01-01")));
    }

    @Test
    public void givesFieldsAndInstants() throws Exception
    {
        // One day after the epoch is 86400000 milliseconds.
        assertEquals(86400000L, dateTime("1970-01-02T00:00:00Z").getDateTime());
        XSDateTime zoned = dateTime("2000-01-01T00:00:00-05:00");
        zoned.getTimeZoneOffset();
        // Midnight at -05:00 is 946684800000 for 2000-01-01Z plus 18000000 for five hours; the
        // preceding getTimeZoneOffset call must not disturb the instant.
        assertEquals(946702800000L, zoned.getDateTime());
        XSDateTime decoded = new XSDateTime();
        decoded.attach(DateHelper.inMilliseconds(-1, 2, 29));
        assertEquals("-0001-02-29T00:00:00", decoded.toString());
        XSInteger day = new XSInteger();
        dateTime("2000-01-01T00:00:00Z").getDayOfWeek(day);
        long saturday = integer(day);
        dateTime("1969-12-31T00:00:00Z").getDayOfWeek(day);
        // 1969-12-31 is epoch day -1 and 2000-01-01 is epoch day 10957, 10958 days apart, which is
        // 3 modulo 7, so its weekday is Saturday's minus three, written as plus four.
        assertEquals((saturday + 4) % 7, integer(day));
        assertEquals(new BigDecimal("18000.25"), ((XSTime) value(49, "10:00:00.250+05:00")).getTime());
        XSTime fraction = (XSTime) value(49, "10:00:00.250");
        fraction.getCalendar();
        // The copy made after getCalendar must keep the 250 milliseconds of the fraction.
        assertEquals(250, ((XSTime) fraction.copyValue(true)).getCalendar().get(Calendar.MILLISECOND));
        XSDayTimeDuration zone = new XSDayTimeDuration();
        dateTime("2000-01-01T00:00:00-05:30").getTimezone(zone);
        assertEquals("-PT5H30M", zone.toString());
        Calendar calendar = dateTime("2000-03-15T10:20:30Z").getCalendar();
        // 951868800000 for 2000-03-01Z plus fourteen days and 10:20:30 gives 953115630000.
        assertEquals(953115630000L, calendar.getTimeInMillis());
    }

    @Test
    public void adjustsAndRemovesTimeZones() throws Exception
    {
        XSDayTimeDuration minusFive = (XSDayTimeDuration) value(16, "-PT5H");
        // Blanks around the text must not shift the positions that adjustToTimezone rewrites.
        XSDateTime value = dateTime(" 2000-01-01T10:00:00+05:00 ");
        value.adjustToTimezone(minusFive);
        assertEquals("2000-01-01T00:00:00-05:00", value.toString());
        // The value starts two characters into its array, so adjusting must work from the value's
        // own offset.
        XSDateTime atOffset = new XSDateTime(new CharString("xx2000-01-01T10:00:00+05:00".toCharArray(), 2, 25));
        atOffset.adjustToTimezone(minusFive);
        assertEquals("2000-01-01T00:00:00-05:00", atOffset.toString());
        XSTime time = new XSTime(new CharString("xx10:00:00.5+05:00".toCharArray(), 2, 16));
        time.adjustToTimezone(minusFive);
        assertEquals("00:00:00.5-05:00", time.toString());
        XSDateTime yearOne = dateTime("0001-01-01T01:00:00Z");
        yearOne.adjustToTimezone(minusFive);
        // One hour into year 1 minus five hours lands in year -1, since there is no year zero.
        assertEquals("-0001-12-31T20:00:00-05:00", yearOne.toString());
        XSDateTime farWest = dateTime("2000-01-01T22:00:00-14:00");
        farWest.adjustToTimezone((XSDayTimeDuration) value(16, "PT14H"));
        // 22:00-14:00 is 12:00 UTC on the 2nd, which at +14:00 is 02:00 on the 3rd.
        assertEquals("2000-01-03T02:00:00+14:00", farWest.toString());
        XSTime halfHour = (XSTime) value(49, "10:00:00Z");
        halfHour.adjustToTimezone((XSDayTimeDuration) value(16, "-PT11H30M"));
        assertEquals("22:30:00-11:30", halfHour.toString());
        XSTime unzoned = (XSTime) value(49, "10:00:00+05:00");
        // With its zone removed, adjusting only attaches -05:00 and leaves the clock at 10:00.
        unzoned.removeExplicitTimeZone();
        unzoned.adjustToTimezone(minusFive);
        assertEquals("10:00:00-05:00", unzoned.toString());

        XSDateTime removed = dateTime("2000-01-01T10:00:00+05:00");
        // Reading the instant first caches it; the final assertion checks that removing the zone
        // replaces that cached value.
        removed.getDateTime();
        removed.removeExplicitTimeZone();
        assertEquals("2000-01-01T10:00:00", removed.toString());
        assertEquals(dateTime("2000-01-01T10:00:00").getDateTime(), removed.getDateTime());
    }

    @Test
    public void addsDurations()
    {
        XSDateTime result = new XSDateTime();
        // Adding one month to January 31 clamps to February 29 in the leap year 2000.
        XSDateTime.add(result, dateTime("2000-01-31T00:00:00Z"), (XSDuration) value(19, "P1M"));
        assertEquals("2000-02-29T00:00:00Z", result.asString());
        XSDateTime.add(result, dateTime("2000-01-01T00:00:00.5Z"), (XSDuration) value(19, "PT1S"));
        assertEquals("2000-01-01T00:00:01.5Z", result.asString());
        XSDateTime.add(result, dateTime("1999-12-31T23:00:00"), (XSDuration) value(19, "PT1H"));
        assertEquals("2000-01-01T00:00:00", result.asString());
        // Subtracting a year from year 1 skips year zero and gives year -1.
        XSDateTime.add(result, dateTime("0001-06-15T00:00:00"), (XSDuration) value(19, "-P1Y"));
        assertEquals("-0001-06-15T00:00:00", result.asString());
        XSDateTime.add(result, dateTime("0001-01-01T00:00:00.5"), (XSDuration) value(19, "-P1D"));
        // The day steps back across the year boundary into year -1 and the half-second fraction is
        // kept.
        assertEquals("-0001-12-31T00:00:00.5", result.asString());
    }

    @Test
    public void castsAmongDateTypes() throws Exception
    {
        assertEquals("2004+02:00", cast(26, value(15, "2004-03-15T10:00:00+02:00")).toString());
        // The month and day are found after a five-digit year as well.
        assertEquals("--03-15+02:00", cast(25, value(15, "12004-03-15T10:00:00+02:00")).toString());
        assertEquals("2004-03", cast(27, value(14, "2004-03-15")).toString());
        assertEquals("--03Z", cast(24, value(14, "2004-03-15Z")).toString());
        assertEquals("10:00:00+02:00", cast(49, value(15, "2004-03-15T10:00:00+02:00")).toString());
        // Casting to type 48 yields the dateTime's canonical UTC text.
        assertEquals("2004-03-15T08:00:00Z", cast(48, value(15, "2004-03-15T10:00:00+02:00")).toString());
        assertFalse(TypedValueFactory.typedValueFor(26).castableFrom(value(49, "10:00:00")));
        // Hour 24 is resolved to the next day before the date part is copied out.
        assertEquals("2000-01-01Z", cast(14, value(15, "1999-12-31T24:00:00Z")).toString());
        assertEquals("2000Z", cast(26, value(15, "1999-12-31T24:00:00Z")).toString());
    }

    @Test
    public void attachesCalendarsAndTheCurrentContext() throws Exception
    {
        XSTime time = new XSTime();
        // The calendar's +02:00 zone is kept in the text and 500 milliseconds become .5.
        time.attach(calendar("GMT+02:00", 2004, 3, 15, 12, 30, 45, 500));
        assertEquals("12:30:45.5+02:00", time.toString());
        assertTrue(time.validate());
        time.attach(13, 45, 30, 500, false, 0);
        assertEquals("13:45:30.5", time.toString());
        XSGYear year = new XSGYear();
        year.attach(calendar("GMT", 800, 3, 15, 0, 0, 0, 0));
        // Year 800 is padded to four digits and the zero offset is written as Z.
        assertEquals("0800Z", year.toString());
        assertTrue(year.validate());
        XSGYearMonth yearMonth = new XSGYearMonth();
        yearMonth.attach(calendar("GMT-05:00", 2004, 3, 15, 0, 0, 0, 0));
        assertEquals("2004-03-05:00", yearMonth.toString());
        // 2004-03 at -05:00 starts five hours after 2004-03Z.
        assertEquals(1, yearMonth.compare(value(27, "2004-03Z")));

        LocalTypeContext context = LocalTypeContext.getInstance();
        assertTrue(context.getCurrentTime(new XSTime()).validate());
        assertTrue(context.getCurrentDateTime(new XSDateTime()).validate());
        TimeZone saved = TimeZone.getDefault();
        try
        {
            for (String zone : new String[] { "Europe/Paris", "Australia/Sydney" })
            {
                TimeZone.setDefault(TimeZone.getTimeZone(zone));
                // Paris is expected at one hour and Sydney at ten whatever the season, so the
                // current timezone is taken from the zone's raw offset without daylight saving.
                assertEquals(3600L * 1000 * (zone.startsWith("E") ? 1 : 10),
                    context.getCurrentTimezone(new XSDayTimeDuration()).getTotalMilliseconds());
            }
        }
        finally
        {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void writesNativeForms()
    {
        // 2000-01-01 is epoch day 10957, so the 15th is 10971, followed by an int and a short of
        // zero for the midnight UTC value.
        byte[] expected = ByteBuffer.allocate(10).putInt(10971).putInt(0).putShort((short) 0).array();
        assertArrayEquals(expected, dateTime("2000-01-15T00:00:00Z").toNativeBytes());
        // Hour 24 on the 1st writes the same bytes as midnight on the 2nd.
        assertArrayEquals(dateTime("2000-01-02T00:00:00Z").toNativeBytes(), dateTime("2000-01-01T24:00:00Z").toNativeBytes());
        // 23:00Z and 01:00+02:00 are the same instant, so their native bytes are equal.
        assertArrayEquals(((XSTime) value(49, "23:00:00Z")).toNativeBytes(), ((XSTime) value(49, "01:00:00+02:00")).toNativeBytes());
    }

    @Test
    public void helpsWithCalendars()
    {
        assertTrue(DateHelper.isLeapViaPopeGregory(2000));
        assertFalse(DateHelper.isLeapViaPopeGregory(1900));
        assertTrue(DateHelper.isLeapViaPopeGregory(-1));
        assertEquals(29, DateHelper.daysInMonth(2000, 2));
        assertEquals(28, DateHelper.daysInMonth(2001, 2));
        assertEquals(31, DateHelper.daysInMonth(2001, 12));
        assertEquals(951868800000L, DateHelper.inMilliseconds(2000, 3, 1));
        assertEquals(86400000L, DateHelper.inMilliseconds(1582, 1, 1) - DateHelper.inMilliseconds(1581, 12, 31));
        assertEquals(86400000L, DateHelper.inMilliseconds(-1, 3, 1) - DateHelper.inMilliseconds(-1, 2, 29));
        assertEquals(0, DateHelper.inEpochDays(1970, 1, 1));
        assertEquals(-1, DateHelper.inEpochDays(1969, 12, 31));
        // A five-digit year takes five characters.
        assertEquals(5, DateHelper.countCharactersForYear(10000));
    }

    @Test
    public void dateValidatesCanonicalizesAndCompares() throws Exception
    {
        assertTrue(value(14, " -0044-03-15 ").validate());
        assertTrue(value(14, "2000-02-29Z").validate());
        assertFalse(value(14, "2001-02-29").validate());
        // A date with a time part is rejected, since text after the day must be a timezone.
        assertFalse(value(14, "2002-10-10T00:00:00").validate());
        assertFalse(value(14, "02-10-10").validate());

        // A positive zone moves the date back one day; a negative one keeps it, as the next line
        // shows.
        assertEquals("2002-10-09Z", value(14, "2002-10-10+13:00").asString());
        assertEquals("2002-10-10Z", value(14, "2002-10-10-11:00").asString());
        // Stepping back from January 1 crosses both month and year.
        assertEquals("2000-12-31Z", value(14, "2001-01-01+01:00").asString());
        assertEquals("2002-10-10", value(14, " 2002-10-10 ").asString());

        assertEquals(-1, value(14, "2002-10-09").compare(value(14, "2002-10-10")));
        // Both start at 2002-10-09T23:00 UTC: midnight at +01:00 and midnight at -23:00 the day
        // before.
        assertEquals(0, value(14, "2002-10-10+01:00").compare(value(14, "2002-10-09-23:00")));
        // Two days apart exceeds the fourteen-hour window, so the one-sided zone does not prevent
        // ordering.
        assertEquals(1, value(14, "2002-10-12Z").compare(value(14, "2002-10-10")));
        assertNonDeterministic(value(14, "2002-10-10Z"), value(14, "2002-10-10"));
    }

    @Test
    public void dateCastsFromAndToDateTime() throws Exception
    {
        assertEquals("2004-03-15-05:00", cast(14, value(15, "2004-03-15T10:00:00-05:00")).toString());
        assertEquals("2004-03-15", cast(14, value(48, "2004-03-15")).toString());
        // The blanks are trimmed, midnight is added and the Z zone is carried over.
        assertEquals("2004-03-15T00:00:00Z", cast(15, value(14, " 2004-03-15Z ")).toString());
        assertEquals("2004-03-15T00:00:00", cast(15, value(14, "2004-03-15")).toString());
        // Only the time part is checked, since the date part is not fixed by the source.
        assertTrue(cast(15, value(49, " 10:00:00 ")).toString().endsWith("T10:00:00"));
        // Day 32 fails validation, so the cast is reported as not possible.
        assertFalse(TypedValueFactory.typedValueFor(14).castableFrom(value(48, "2004-03-32")));
        assertFalse(TypedValueFactory.typedValueFor(14).castableFrom(value(32, "1")));
    }

    @Test
    public void gDayValidatesCanonicalizesComparesAndCasts() throws Exception
    {
        assertTrue(value(23, "---31").validate());
        assertTrue(value(23, "---01-05:00").validate());
        assertFalse(value(23, "---32").validate());
        assertFalse(value(23, "--01").validate());
        assertFalse(value(23, "---1").validate());

        // A positive zone steps the day back, and the 1st wraps to 31 because a gDay has no month.
        assertEquals("---31Z", value(23, "---01+02:00").asString());
        assertEquals("---15Z", value(23, "---15-02:00").asString());

        assertEquals(-1, value(23, "---02").compare(value(23, "---03")));
        // In minutes, 2 * 1440 - 720 = 2160 and 1 * 1440 + 780 = 2220, so the first starts earlier
        // despite its larger day.
        assertEquals(-1, value(23, "---02+12:00").compare(value(23, "---01-13:00")));
        assertNonDeterministic(value(23, "---02Z"), value(23, "---02"));

        // The day and the dateTime's zone are copied; the other fields are dropped.
        assertEquals("---15-05:00", cast(23, value(15, "2004-03-15T10:00:00-05:00")).toString());
        assertEquals("---15", cast(23, value(14, "2004-03-15")).toString());
    }

    @Test
    public void currentDateCarriesTheLocalZone()
    {
        TimeZone saved = TimeZone.getDefault();
        try
        {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            XSDate date = LocalTypeContext.getInstance().getCurrentDate(new XSDate());
            assertTrue(date.validate());
            assertTrue(date.hasExplicitTimeZone());
            // %tF formats today's date as yyyy-MM-dd, so the expected text is today's date
            // followed by the +05:30 zone.
            assertEquals(String.format("%tF+05:30", Calendar.getInstance()), date.toString());
        }
        finally
        {
            TimeZone.setDefault(saved);
        }
    }
}
