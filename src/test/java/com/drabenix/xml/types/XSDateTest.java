package com.drabenix.xml.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.drabenix.util.CharString;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class XSDateTest
{
    static TypedValue value(int typeId, String text)
    {
        return TypedValueFactory.typedValueFor(typeId, new CharString(text));
    }

    static TypedValue cast(int typeId, TypedValue source) throws Exception
    {
        TypedValue result = TypedValueFactory.typedValueFor(typeId);
        result.castFrom(source);
        return result;
    }

    static void assertNonDeterministic(TypedValue left, TypedValue right)
    {
        try
        {
            left.compare(right);
            fail("compared " + left + " with " + right);
        }
        catch (Exception e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("non-deterministic"));
        }
    }

    @Test
    public void dateValidatesCanonicalizesAndCompares() throws Exception
    {
        assertTrue(value(14, " -0044-03-15 ").validate());
        assertTrue(value(14, "2000-02-29Z").validate());
        assertFalse(value(14, "2001-02-29").validate());
        assertFalse(value(14, "2002-10-10T00:00:00").validate());
        assertFalse(value(14, "02-10-10").validate());

        assertEquals("2002-10-09Z", value(14, "2002-10-10+13:00").asString());
        assertEquals("2002-10-10Z", value(14, "2002-10-10-11:00").asString());
        assertEquals("2000-12-31Z", value(14, "2001-01-01+01:00").asString());
        assertEquals("2002-10-10", value(14, " 2002-10-10 ").asString());

        assertEquals(-1, value(14, "2002-10-09").compare(value(14, "2002-10-10")));
        assertEquals(0, value(14, "2002-10-10+01:00").compare(value(14, "2002-10-09-23:00")));
        assertEquals(1, value(14, "2002-10-12Z").compare(value(14, "2002-10-10")));
        assertNonDeterministic(value(14, "2002-10-10Z"), value(14, "2002-10-10"));
    }

    @Test
    public void dateCastsFromAndToDateTime() throws Exception
    {
        assertEquals("2004-03-15-05:00", cast(14, value(15, "2004-03-15T10:00:00-05:00")).toString());
        assertEquals("2004-03-15", cast(14, value(48, "2004-03-15")).toString());
        assertEquals("2004-03-15T00:00:00Z", cast(15, value(14, "2004-03-15Z")).toString());
        assertEquals("2004-03-15T00:00:00", cast(15, value(14, "2004-03-15")).toString());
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

        assertEquals("---31Z", value(23, "---01+02:00").asString());
        assertEquals("---15Z", value(23, "---15-02:00").asString());

        assertEquals(-1, value(23, "---02").compare(value(23, "---03")));
        assertEquals(-1, value(23, "---02+05:00").compare(value(23, "---02Z")));
        assertEquals(-1, value(23, "---02+12:00").compare(value(23, "---01-13:00")));
        assertNonDeterministic(value(23, "---02Z"), value(23, "---02"));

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
            assertEquals(String.format("%tF+05:30", Calendar.getInstance()), date.toString());
        }
        finally
        {
            TimeZone.setDefault(saved);
        }
    }
}
