/*
 * Represents a time of day as text in the inherited character buffer: hh:mm:ss, then an optional
 * fraction, then an optional zone that is either 'Z' or ±hh:mm. The hour, minute, second,
 * milliseconds and zone offset are cached in fields, and the start and length of each part are
 * kept in m_offsets. Text attached as is leaves the value dirty, and most readers call parse()
 * first, which reads the parts from fixed positions; validate() checks the text through
 * DateHelper, and castFrom() runs it on converted text. The attach() overloads build text, offsets
 * and fields together from a Calendar or from numbers, so nothing needs parsing afterwards.
 * compare() and safeCompare() order two values, adjustToTimezone() rewrites the clock and zone for
 * a new zone, and inCanonicalForm() produces text with no trailing fraction zeros, a 'Z' zone and
 * no 24 hour.
 */
package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.SimpleIntParser;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.jni.NativeInteger;
import com.drabenix.util.nio.NativeBuffer;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class XSTime extends XSAnyAtomicType
{
    /**
     * Offset and length pairs for the fixed hh:mm:ss layout that parse() copies. The hour starts
     * at 0, the minute at 3 and the second at 6, each two characters long, counted from the
     * trimmed start. The fraction pair is -1, -1 until a '.' is found. The zone entries are not
     * copied from this table.
     */
    private final static int[] OFFSETS_TIME = { 0, 2, 3, 2, 6, 2, -1, -1, -1, 0 };
    
    /**
     * Indexes into m_offsets. Each even constant selects where a part starts in m_source, and the
     * odd one after it selects how many characters that part has. An absent fraction or zone has a
     * start of -1. Its length is -1, or 0 after parse() or validate() on a value with no zone, so
     * code tests absence on the start entry.
     */
    public static final int HOUR_OFFSET = 0;
    public static final int HOUR_LENGTH = 1;
    public static final int MINUTE_OFFSET = 2;
    public static final int MINUTE_LENGTH = 3;
    public static final int SECOND_OFFSET = 4;
    public static final int SECOND_LENGTH = 5;
    public static final int MILLISECOND_OFFSET = 6;
    public static final int MILLISECOND_LENGTH = 7;
    public static final int TZ_OFFSET = 8;
    public static final int TZ_LENGTH = 9;

    /**
     * Five parts, each with a start and a length.
     */
    private final static int OFFSETS_LENGTH = 10;
    
    /**
     * Starts are absolute indexes into m_source, not counts from m_offset. The array is created
     * lazily by ensureOffsets(), parse(), validate() or castFrom().
     */
    protected int[] m_offsets;
    protected int m_hour;
    protected int m_minute;
    protected int m_second;
    protected int m_millis;
    /**
     * Zone offset in minutes, positive for a '+' zone, so '-05:30' is -330. It is 0 for both 'Z'
     * and no zone, which is why hasExplicitTimeZone() also looks at the zone start entry.
     */
    protected int m_timeZone;
    /**
     * Cached time of day from getTime(boolean), before the zone shift. A value of 0 means not yet
     * computed, so a midnight value is recomputed on every call. validate() and makeDirty() reset
     * it to 0.
     */
    protected long m_time;
   
    // 14 hours, in seconds
    private final static int MAXIMUM_TIMEZONE_OFFSET = (24 - 10) * 60 * 60;
    /**
     * Scale used by getMilliseconds(), indexed by the number of fraction digits read: one digit
     * counts in hundreds and two in tens, so '.5' gives 500 and '.25' gives 250. Index 0 is not
     * used, because a count of zero skips the multiply.
     */
    private final static int[] MULTIPLIER = { 0, 100, 10 };
    
    public XSTime()
    {
        super();
    }
    
    public XSTime(char[] buf, int offset, int length)
    {
        super(buf, offset, length);
    }

    public XSTime(CharArrayReference ref)
    {
        super(ref);
    }
    
    /**
     * The text and fields are built from the calendar at once, so the value starts out parsed.
     */
    public XSTime(Calendar c)
    {
        attach(c);
    }
    
    protected XSTime(String string)
    {
        attach(string.toCharArray(), 0, string.length());
    }
    
    /**
     * The offsets array is copied, so each value can later move its own offsets without affecting
     * the other. The cached fields are taken over as they are, without parsing.
     */
    protected XSTime(XSTime value, boolean copy)
    {
        super(value, copy);
        if (value.m_offsets != null)
        {
            m_offsets = new int[value.m_offsets.length];
            System.arraycopy(value.m_offsets, 0, m_offsets, 0, m_offsets.length);
        }
        m_hour = value.m_hour;
        m_minute = value.m_minute;
        m_second = value.m_second;
        m_millis = value.m_millis;
        m_timeZone = value.m_timeZone;
        m_time = value.m_time;
    }

    /**
     * A zone counts when its text was found or when the zone offset is non-zero. A value given a
     * non-zero offset but no zone text, as attach(int...) allows with useTimezone false, therefore
     * also counts.
     */
    public final boolean hasExplicitTimeZone()
    {
        if (m_isDirty)
            parse();
        return m_offsets[TZ_OFFSET] != -1 || m_timeZone != 0;
    }
    
    public TypedValue copyValue(boolean copy)
    {
        return new XSTime(this, copy);
    }

    /** @see TypedValue#compare(TypedValue) */
    public int compare(TypedValue typedValue) throws TLException
    {
        // There are four orderings. Equal zone state and offset compares the fields directly. Two
        // zoned values with different offsets compare as UTC seconds. When exactly one side has a
        // zone, the other could be any UTC time within 14 hours of its clock, so an exception is
        // thrown whenever the result can't be decided.
        assert typedValue != null : "XSTime::compare(): typedValue is null.";
        assert typedValue instanceof XSTime : "XSTime::compare(): typedValue is not a date";

        XSTime t1 = this;
        XSTime t2 = (XSTime)typedValue;

        // Parse the type values out if they are dirty.
        t1.ensureComparable();
        t2.ensureComparable();

        // Two values without a zone, or two with the same zone, take the same-zone path. A value
        // without a zone and one with "Z" both hold 0, so the zone's presence is checked too.
        boolean zone1 = t1.hasExplicitTimeZone();
        boolean zone2 = t2.hasExplicitTimeZone();
        boolean sameTimeZone = zone1 == zone2 && t1.m_timeZone == t2.m_timeZone;
        
        // 24:00:00 is the same time as 00:00:00.
        int hour1 = t1.m_hour % 24;
        int minute1 = t1.m_minute;
        int hour2 = t2.m_hour % 24;
        int minute2 = t2.m_minute;

        // If both dates are within the same time zone, then we can
        // directly compare them.
        if (sameTimeZone)
        {
            // The adjustment is applied to both sides with the same offset, so it cannot change
            // their order; it only normalises the hour and minute pair, without wrapping the hour.
            if (t1.m_timeZone != 0)
            {
                int totalMinutes = hour1 * 60 + t1.m_minute - t1.m_timeZone;
                hour1 = totalMinutes / 60;
    
                minute1 = totalMinutes % 60;
            }
    
            if (t2.m_timeZone != 0)
            {
                int totalMinutes = hour2 * 60 + t2.m_minute - t2.m_timeZone;
                hour2 = totalMinutes / 60;
    
                minute2 = totalMinutes % 60;
            }
        }

        // 1st component
        if (sameTimeZone)
        {
            // Hours come first, then minutes and seconds, and last the fraction digits, which
            // DateHelper.compareMilliseconds reads straight from each value's text.
            if (hour1 < hour2)
                return -1;
            else if (hour1 > hour2)
                return 1;

            // 2nd Component
            if (minute1 < minute2)
                return -1;
            else if (minute1 > minute2)
                return 1;

            // 3rd Component
            if (t1.m_second < t2.m_second)
                return -1;
            else if (t1.m_second > t2.m_second)
                return 1;

            // 4th Component
            int comparison = DateHelper.compareMilliseconds(t1.m_source, t1.m_offsets[MILLISECOND_OFFSET], 
                                                   t1.m_offsets[MILLISECOND_LENGTH], t2.m_source,
                                                   t2.m_offsets[MILLISECOND_OFFSET], 
                                                   t2.m_offsets[MILLISECOND_LENGTH]);

            return comparison;

        }
        
        // Only one of the values has a time zone.
        
        else if (zone1 && !zone2)
        {
            // Despite the names, both values are seconds since midnight. t1 is moved to UTC by its
            // zone (minutes × 60), while t2 gets a range of ±50400 seconds. Example: t1
            // '10:00:00Z' is 36000 and t2 '23:00:00' is 82800, giving a range of 32400 to 133200.
            // 36000 lies inside, so an exception is thrown; t1 '00:00:00Z' (0) would be below the
            // range and give -1.
            int t1Minutes = hour1 * 60 * 60 + minute1 * 60 + t1.m_second - t1.m_timeZone * 60;
            int t2Minutes = hour2 * 60 * 60 + minute2 * 60 + t2.m_second;

            int t2RangeMin = t2Minutes - MAXIMUM_TIMEZONE_OFFSET;
            int t2RangeMax = t2Minutes + MAXIMUM_TIMEZONE_OFFSET;

            // Only a value that sits exactly on a bound of the range goes on to the fraction
            // digits.
            if (t1Minutes < t2RangeMin)
                return -1;
            else if (t1Minutes > t2RangeMax)
                return 1;
            else if (t1Minutes != t2RangeMin && t1Minutes != t2RangeMax)
                throw TypeException.nonDeterministicComparison(t1.toString(), t2.toString());

            // On a bound, the fraction decides. Digits are compared from the left, with a missing
            // digit counting as '0', so '.5' and '.50' tie. A smaller fraction at the upper bound,
            // or a larger one at the lower bound, falls inside the range and throws. Otherwise the
            // side past the bound decides, and equal fractions give 0.
            boolean fraction1Over = (t1.m_offsets[MILLISECOND_OFFSET]) != -1;
            boolean fraction2Over = (t2.m_offsets[MILLISECOND_OFFSET]) != -1;
            int fraction1Offset = t1.m_offsets[MILLISECOND_OFFSET];
            int fraction1Length = (fraction1Over) ? (t1.m_offsets[MILLISECOND_LENGTH]) : -1;
            int fraction2Offset = t2.m_offsets[MILLISECOND_OFFSET];
            int fraction2Length = (fraction2Over) ? (t2.m_offsets[MILLISECOND_LENGTH]) : -1;

            int maxDigits = fraction1Length > fraction2Length ? fraction1Length : fraction2Length;

            for (int index = 0; index < maxDigits; index++)
            {
                char firstFractionDigit = (index < fraction1Length) ? 
                                (t1.m_source[index + fraction1Offset]) : '0';
                char secondFractionDigit = (index < fraction2Length) ? 
                                (t2.m_source[index + fraction2Offset]) : '0';

                if (firstFractionDigit < secondFractionDigit)
                {
                    if (t1Minutes == t2RangeMax)
                        throw TypeException.nonDeterministicComparison(t1.toString(), t2.toString());
                    return -1;
                }
                else if (firstFractionDigit > secondFractionDigit)
                {
                    if (t1Minutes == t2RangeMin)
                        throw TypeException.nonDeterministicComparison(t1.toString(), t2.toString());
                    return 1;
                }
            }

            return 0;
        }
        else if (!zone1 && zone2)
        {
            // This branch mirrors the one above with the roles swapped: t2 is moved to UTC, and
            // the ±50400-second range is put around the zone-less t1.
            int t1Minutes = hour1 * 60 * 60 + minute1 * 60 + t1.m_second;
            int t2Minutes = hour2 * 60 * 60 + minute2 * 60 + t2.m_second - t2.m_timeZone * 60;

            int t1RangeMin = t1Minutes - MAXIMUM_TIMEZONE_OFFSET;
            int t1RangeMax = t1Minutes + MAXIMUM_TIMEZONE_OFFSET;

            if (t1RangeMax < t2Minutes)
                return -1;
            else if (t1RangeMin > t2Minutes)
                return 1;
            else if (t1RangeMin != t2Minutes && t1RangeMax != t2Minutes)
                throw TypeException.nonDeterministicComparison(t1.toString(), t2.toString());

            // The fraction lengths are read as stored here. A negative length, which parse()
            // leaves for an absent fraction, makes every digit on that side count as '0'.
            int fraction1Offset = t1.m_offsets[MILLISECOND_OFFSET];
            int fraction1Length = t1.m_offsets[MILLISECOND_LENGTH];
            int fraction2Offset = t2.m_offsets[MILLISECOND_OFFSET];
            int fraction2Length = t2.m_offsets[MILLISECOND_LENGTH];

            int maxDigits = fraction1Length > fraction2Length ? fraction1Length : fraction2Length;

            for (int index = 0; index < maxDigits; index++)
            {
                char firstFractionDigit = (index < fraction1Length) ? 
                                (t1.m_source[index + fraction1Offset]) : '0';
                char secondFractionDigit = (index < fraction2Length) ? 
                                (t2.m_source[index + fraction2Offset]) : '0';

                if (firstFractionDigit < secondFractionDigit)
                {
                    if (t1RangeMax == t2Minutes)
                        throw TypeException.nonDeterministicComparison(t1.toString(), t2.toString());
                    return -1;
                }
                else if (firstFractionDigit > secondFractionDigit)
                {
                    if (t1RangeMin == t2Minutes)
                        throw TypeException.nonDeterministicComparison(t1.toString(), t2.toString());
                    return 1;
                }
            }

            return 0;
        }
        else
        {
            // Both have timezones.
            int minutes1 = hour1 * 60 * 60 + minute1 * 60 + t1.m_second - t1.m_timeZone * 60;
            int minutes2 = hour2 * 60 * 60 + minute2 * 60 + t2.m_second - t2.m_timeZone * 60;
            // Both sides are UTC seconds since midnight. For example, '10:00:00+02:00' gives 36000
            // - 7200 = 28800 and '09:00:00+01:00' gives 32400 - 3600 = 28800, so the two tie here
            // and the fraction settles the order.
            if (minutes1 < minutes2)
                return -1;
            else if (minutes1 > minutes2)
                return 1;
            
            // 4th Component
            int result = DateHelper.compareMilliseconds(t1.m_source, t1.m_offsets[MILLISECOND_OFFSET], 
							t1.m_offsets[MILLISECOND_LENGTH], t2.m_source, 
							t2.m_offsets[MILLISECOND_OFFSET], 
							t2.m_offsets[MILLISECOND_LENGTH]);
            return result;
        }
    }
    
    /**
     * A '24' hour is rewritten as '00', both in the text itself and in m_hour, and this value is
     * returned for chaining. isMidnight() runs before parsing and reads the hour text at whatever
     * offset is stored.
     */
    public final XSTime correctForMidnight()
    {
        if (isMidnight())
        {
            ensureParsed();
            m_source[m_offsets[HOUR_OFFSET]] = '0';
            m_source[m_offsets[HOUR_OFFSET] + 1] = '0';
            m_hour = 0;
        }
        return this;
    }

    public void adjustToTimezone(XSDayTimeDuration timeZone)
    {
        // An empty duration strips the zone without moving the clock. Otherwise the text is copied
        // into a new array with room for a six-character zone. If the value had an explicit zone,
        // the clock is shifted by the difference between the new and old offsets; the zone is then
        // written as 'Z' or ±hh:mm. Example: '10:30:00+02:00' adjusted to -05:00 is a shift of
        // -300 - 120 = -420 minutes, which is -7 hours and 0 minutes, giving '03:30:00-05:00'.
        assert timeZone != null;
        // These run first so that the offsets, zone and m_time are current before they are
        // shifted.
        ensureComparable();
        getTimeSafe();
        if (timeZone.isEmpty())
        {
            m_timeZone = 0;
            if (m_offsets[TZ_OFFSET] != -1)
            {
                // Only the length shrinks; the zone characters stay in the array past the new end.
                m_length -= m_offsets[TZ_LENGTH];
                m_offsets[TZ_OFFSET] = -1;
                m_offsets[TZ_LENGTH] = -1;
            }
        }
        else
        {
            // The zone length entry is -1 or 0 when there is no zone, so it is clamped at 0. The
            // new array holds the text without its old zone, plus seven characters, which is
            // enough for '+hh:mm'.
            int skip = Math.max(0, m_offsets[TZ_LENGTH]);
            char[] characters = new char[m_length +1 + 6 - skip];

            System.arraycopy(m_source, m_offset, characters, 0, m_length);
            // The copy starts at index 0, so the offsets are rebased onto 0 before m_source is
            // replaced.
            release(false);
            moveBaseOffset(0);
            m_source = characters;
            int newTimezone = 0;
            try
            {
                newTimezone = (int)timeZone.getTotalSeconds()/60;
            }
            catch (OverflowException e)
            {
                assert false : "The caller is expected to first validate timeZone as a valid timezone.";
            }

            // The difference is positive when the clock must move forward. A value with no
            // explicit zone gets the new zone attached with its clock unchanged, because the shift
            // below runs only for an explicit zone.
            int minutes = newTimezone - m_timeZone;

            if (minutes != 0 && hasExplicitTimeZone())
            {
                // A negative result is moved forward by one day.
                m_time += minutes * 60000L;
                if (m_time < 0)
                    m_time = DateHelper.ONE_DAY + m_time;
                
                int hours = 0;
                // Example: a shift of -75 minutes becomes -1 hour and -15 minutes. Starting from
                // minute 10, that gives -5, which borrows to minute 55 and one more hour back, for
                // -2 hours in all.
                if (Math.abs(minutes) >= 60)
                {
                    // Split the minute difference into hours and minutes.
                    hours = minutes / 60;
                    minutes %= 60;
                }
                m_minute += minutes;
                if (m_minute < 0)
                {
                    m_minute += 60;
                    hours--;
                }
                else if (m_minute >= 60)
                {
                    m_minute -= 60;
                    hours++;
                }
                m_source[m_offsets[MINUTE_OFFSET]] = (char)(m_minute / 10 + '0');
                m_source[m_offsets[MINUTE_OFFSET] + 1] = (char)(m_minute % 10 + '0');
                
                // A shift of up to 28 hours can wrap the hour more than once.
                m_hour = Math.floorMod(m_hour + hours, 24);
                
                m_source[m_offsets[HOUR_OFFSET]] = (char)(m_hour / 10 + '0');
                m_source[m_offsets[HOUR_OFFSET] + 1] = (char)(m_hour % 10 + '0');
            }
                
            m_timeZone = newTimezone;
            // The new zone text replaces the old zone in place, or is appended at the end when
            // there was none. m_length is first cut back so it excludes the old zone.
            if (m_offsets[TZ_OFFSET] != -1)
                m_length -= m_offsets[TZ_LENGTH];
            int offset;
            if (m_offsets[TZ_OFFSET] != -1)
                offset = m_offsets[TZ_OFFSET];
            else
            {
                offset = m_length;
                m_offsets[TZ_OFFSET] = offset;
            }
            
            if (m_timeZone == 0)
            {
                m_offsets[TZ_LENGTH] = 1;
                m_source[offset] = 'Z';
                m_length++;
            }
            else
            {
                // The sign is written separately, so the hours and minutes are taken as absolute
                // values.
                int hours = Math.abs(newTimezone / 60);
                // Example: -330 minutes gives 5 hours and 30 minutes, written after a '-' as
                // '-05:30'.
                int offsetMinutes = Math.abs(newTimezone % 60);
    
                m_source[offset] = (m_timeZone > 0) ? '+' : '-';
                m_source[++offset] = (char)((hours / 10) + '0');
                m_source[++offset] = (char)((hours % 10) + '0');
                m_source[++offset] = ':';
                m_source[++offset] = (char)((offsetMinutes / 10) + '0');
                m_source[++offset] = (char)((offsetMinutes % 10) + '0');
                m_offsets[TZ_LENGTH] = 6;                
                m_length += 6;
            }
        }
        markAsCanonical();
    }
    
    /**
     * Reads the two hour characters at the stored hour offset without parsing first;
     * ensureOffsets() only makes sure the array exists.
     */
    public final boolean isMidnight()
    {
        ensureOffsets();
        int offset = m_offsets[HOUR_OFFSET];
        return m_source[offset] == '2' && m_source[offset+1] == '4'; 
    }
    
    /**
     * The other value's text is copied into this value's own buffer. Offsets and cached fields are
     * taken over only when the other value is parsed. Otherwise this value stays dirty and parses
     * its own copy later.
     */
    public void duplicate(XSTime other)
    {
        allocate(other.m_length);
        System.arraycopy(other.m_source, other.m_offset, m_source, m_offset, other.m_length);
        m_isDirty = other.m_isDirty;
        if (!m_isDirty)
        {
            ensureOffsets();
            System.arraycopy(other.m_offsets, 0, m_offsets, 0, m_offsets.length);
            m_hour = other.m_hour;
            m_minute = other.m_minute;
            m_second = other.m_second;
            m_millis = other.m_millis;
            m_timeZone = other.m_timeZone;
            m_time = other.m_time;
        }
    }
    
    /**
     * Returns a raw m_offsets entry, either a start index or a length, selected by one of the
     * index constants. It is not a clock value.
     */
    public final int get(int field)
    {
        ensureComparable();
        assert field >=0 && field < m_offsets.length: "XSTime::get(): component unknown " + field;
        return m_offsets[field];
    }    
    
    /**
     * The result is in minutes, and is 0 for both 'Z' and no zone.
     */
    public final int getTimeZoneOffset()
    {
        ensureComparable();
        return m_timeZone;
    }
    
    /**
     * Uses the raw offset of the calendar's zone, converted to minutes, so daylight saving is left
     * out. A zone is written only when that offset is non-zero, so a UTC calendar yields text with
     * no zone. The hour is HOUR plus 12 for PM, which gives 0 to 23.
     */
    public final void attach(Calendar c)
    {
        if (c == null)
        {
            makeEmpty();
        }
        else
        {
            // time zone offset of the calendar, in minutes
            int timeZoneOffset = c.getTimeZone().getRawOffset() / 60000;
    
            boolean useTimezone = (timeZoneOffset != 0);
            
            int length = 8 + (useTimezone ? 6 : 0);
    
            int fraction1 = -1;
            int fraction2 = -1;
            int fraction3 = -1;
            
            // The fraction is written up to its last non-zero digit, after a '.'; a digit that is
            // not written stays -1.
            m_millis = c.get(Calendar.MILLISECOND);
            if (m_millis != 0)
            {
                fraction1 = (m_millis % 10);
                fraction2 = (m_millis / 10) % 10;
                fraction3 = (m_millis / 100);
                if (fraction1 == 0)
                {
                    fraction1 = -1;
                    if (fraction2 == 0)
                        fraction2 = -1;
                }
                // The length grows by the '.' and the first digit, plus one for each later digit
                // that is kept: 120 ms is '.12' (3 more), 5 ms is '.005' (4 more) and 500 ms is
                // '.5' (2 more).
                length += 2 + ((fraction1 >= 0) ? 2 : ((fraction2 >= 0) ? 1 : 0));
            }
    
            allocate(length);
            m_hour = c.get(Calendar.HOUR) + (c.get(Calendar.AM_PM) == Calendar.PM ? 12 : 0);
            m_minute = c.get(Calendar.MINUTE);
            m_second = c.get(Calendar.SECOND);
            m_timeZone = timeZoneOffset;
            m_isDirty = false;
            
            // Text is written from the buffer's base offset, and each part's start is recorded
            // before its digits.
            int next = getOffset();
            
            ensureOffsets();
            m_offsets[HOUR_OFFSET] = next;
            m_offsets[HOUR_LENGTH] = 2;
            m_source[next++] = (char)((m_hour / 10) + '0');
            m_source[next++] = (char)((m_hour % 10) + '0');
            m_source[next++] = ':';
    
            m_offsets[MINUTE_OFFSET] = next;
            m_offsets[MINUTE_LENGTH] = 2;
            m_source[next++] = (char)((m_minute / 10) + '0');
            m_source[next++] = (char)((m_minute % 10) + '0');
            m_source[next++] = ':';
    
            m_offsets[SECOND_OFFSET] = next;
            m_offsets[SECOND_LENGTH] = 2;
            m_source[next++] = (char)((m_second / 10) + '0');
            m_source[next++] = (char)((m_second % 10) + '0');
    
            if (m_millis != 0)
            {
                m_source[next++] = '.';
                m_offsets[MILLISECOND_OFFSET] = next;
                m_source[next++] = (char)(fraction3 + '0');
                if (fraction2 >= 0)
                    m_source[next++] = (char)(fraction2 + '0');
                if (fraction1 >= 0)
                    m_source[next++] = (char)(fraction1 + '0');
                m_offsets[MILLISECOND_LENGTH] = next - m_offsets[MILLISECOND_OFFSET];
            }
            else
            {
                m_offsets[MILLISECOND_OFFSET] = -1;
                m_offsets[MILLISECOND_LENGTH] = -1;
            }
    
            if (useTimezone)
            {
                m_offsets[TZ_OFFSET] = next;
                if (timeZoneOffset == 0)
                {
                    m_offsets[TZ_LENGTH] = 1;
                    // UTC time format.
                    m_source[next] = 'Z';
                    markAsCanonical();
                }
                else
                {
                    m_offsets[TZ_LENGTH] = 6;
                    // The sign is written first and the offset is made positive, so -330 becomes
                    // '-' followed by '05:30'.
                    if (timeZoneOffset < 0)
                    {
                        timeZoneOffset = -timeZoneOffset;
                        m_source[next++] = '-';
                    }
                    else
                        m_source[next++] = '+';
                    
                    int hour = timeZoneOffset / 60;
                    int minute = timeZoneOffset % 60;
                    
                    m_source[next++] = (char)((hour / 10) + '0');
                    m_source[next++] = (char)((hour % 10) + '0');
                    m_source[next++] = ':';
                    m_source[next++] = (char)((minute / 10) + '0');
                    m_source[next] = (char)((minute % 10) + '0');
                }
            }
            else
            {
                m_offsets[TZ_OFFSET] = -1;
                m_offsets[TZ_LENGTH] = -1;
                markAsCanonical();
            }
        }
        m_isDirty = false;
    }

    /**
     * Unlike attach(Calendar), timezoneOffset here is in milliseconds and is divided by 60000 into
     * minutes, so -18000000 gives -300 and the text '-05:00'. m_timeZone takes that value even
     * when useTimezone is false, in which case no zone text is written.
     */
    public final void attach(int hour, int minute, int second, int millisecond, boolean useTimezone, int timezoneOffset)
    {
        assert millisecond < 1000 : "XSDateTime::attach(): milliseconds not normalized.";

        int length = 8;
        int fraction1 = -1;
        int fraction2 = -1;
        int fraction3 = -1;
        

        if (millisecond != 0)
        {
            fraction1 = (millisecond % 10);
            fraction2 = (millisecond / 10) % 10;
            fraction3 = (millisecond / 100);
            // Adds the '.' plus three, two or one digits, depending on the lowest non-zero digit:
            // 250 ms becomes '.25', three characters more.
            length += 1 + ((fraction1 != 0) ? 3 : ((fraction2 != 0) ? 2 : 1));
            // The fraction is written up to its last non-zero digit; a digit that is not written
            // stays -1.
            if (fraction1 == 0)
            {
                fraction1 = -1;
                if (fraction2 == 0)
                    fraction2 = -1;
            }
        }
        
        if (useTimezone)
            length += (timezoneOffset == 0 ? 1 : 6); // 'Z' or '+hh:mm'

        allocate(length);

        ensureOffsets();
        m_hour = hour;
        m_minute = minute;
        m_second = second;
        m_millis = millisecond;
        m_timeZone = timezoneOffset / 60000;
        
        // Writing starts at m_offset, and each part's start is recorded before its digits are
        // written.
        int next = m_offset;

        m_offsets[HOUR_OFFSET] = next;
        m_offsets[HOUR_LENGTH] = 2;
        m_source[next++] = (char)((hour / 10) + '0');
        m_source[next++] = (char)((hour % 10) + '0');
        m_source[next++] = ':';

        m_offsets[MINUTE_OFFSET] = next;
        m_offsets[MINUTE_LENGTH] = 2;
        m_source[next++] = (char)((minute / 10) + '0');
        m_source[next++] = (char)((minute % 10) + '0');
        m_source[next++] = ':';

        m_offsets[SECOND_OFFSET] = next;
        m_offsets[SECOND_LENGTH] = 2;
        m_source[next++] = (char)((second / 10) + '0');
        m_source[next++] = (char)((second % 10) + '0');

        if (millisecond != 0)
        {
            m_source[next++] = '.';
            m_offsets[MILLISECOND_OFFSET] = next;
            m_source[next++] = (char)(fraction3 + '0');
            if (fraction2 >= 0)
                m_source[next++] = (char)(fraction2 + '0');
            if (fraction1 >= 0)
                m_source[next++] = (char)(fraction1 + '0');
            m_offsets[MILLISECOND_LENGTH] = next - m_offsets[MILLISECOND_OFFSET];
        } 
        else
        {
            m_offsets[MILLISECOND_OFFSET] = -1;
            m_offsets[MILLISECOND_LENGTH] = -1;
        }

        if (useTimezone)
        {
            m_offsets[TZ_OFFSET] = next;
            if (timezoneOffset == 0)
            {
                m_offsets[TZ_LENGTH] = 1;
                // UTC time format.
                m_source[next] = 'Z';
                markAsCanonical();
            }
            else
            {
                m_offsets[TZ_LENGTH] = 6;
                if (timezoneOffset < 0)
                {
                    timezoneOffset = -timezoneOffset;
                    m_source[next++] = '-';
                }
                else
                    m_source[next++] = '+';
                
                // The millisecond offset is converted back to minutes, then split into hours and
                // minutes for the text.
                int minutes = timezoneOffset / 60000;
                int hours = minutes / 60;
                minutes %= 60;
                
                m_source[next++] = (char)((hours / 10) + '0');
                m_source[next++] = (char)((hours % 10) + '0');
                m_source[next++] = ':';
                m_source[next++] = (char)((minutes / 10) + '0');
                m_source[next] = (char)((minutes % 10) + '0');
            }
        }
        else
        {
            m_offsets[TZ_OFFSET] = -1;
            m_offsets[TZ_LENGTH] = -1;
            markAsCanonical();
        }
        m_isDirty = false;
    }
    
    /**
     * Returns the hour as written, so it can be 24.
     */
    public final int getHour()
    {
        if (m_isDirty)
            parse();
        return m_hour;
    }
    
    public final int getMinutes()
    {
        if (m_isDirty)
            parse();
        return m_minute;
    }
    
    /**
     * Returns the second component as an integer; if there is any fractional
     * second component, throws OverflowException
     */
    public final int getSeconds() throws OverflowException
    {
        if (m_isDirty)
            parse();
        // Any fraction, even '.0', makes the seconds count as not whole.
        if (m_offsets[MILLISECOND_OFFSET] != -1)
            throw new OverflowException();
        return m_second;
    }
    
    public final BigDecimal getSecondsDecimal()
    {
        if (m_isDirty)
            parse();

        int fractionOffset = 0;

        if (m_offsets[MILLISECOND_OFFSET] != -1)
        {
            // When a fraction exists, the '.' and its digits are taken along, so '30.250' is read
            // as 30.250 with its zeros kept.
            fractionOffset = m_offsets[MILLISECOND_LENGTH] + m_offsets[SECOND_LENGTH] + 1;
        } 
        else
        {
            fractionOffset = m_offsets[SECOND_LENGTH];
        }
        
        return new BigDecimal(new String(m_source, m_offsets[SECOND_OFFSET], fractionOffset));
    }
    
    /**
     * getTime(false) never checks for overflow, so the catch is not expected to run; 0 is returned
     * only on that path.
     */
    public final long getTimeSafe()
    {
        try
        {
            return getTime(false);
        }
        catch (OverflowException e)
        {
            assert false : "By passing false to checkForOverflow this exception should never be thrown.";
        }
        return 0;
    }

    /**
     * m_time is recomputed when the value is dirty or m_time is 0, with a 24 hour read as 0. It is
     * then returned shifted by the zone minutes times 60000, so a +01:00 zone subtracts 3600000.
     * The result can fall below 0 or past one day, which callers fold with floorMod. When overflow
     * is true, a fraction longer than three digits throws, because only milliseconds are held.
     */
    public final long getTime(boolean overflow) throws OverflowException
    {
        if (m_isDirty || m_time == 0)
        {
            ensureComparable();
            if (m_hour > 23)
            {
                m_time = DateHelper.getTimeInMilliseconds(0, m_minute, m_second, m_millis, 0);
            }
            else
            {
                m_time = DateHelper.getTimeInMilliseconds(m_hour, m_minute, m_second, m_millis, 0);
            }
        }
        if (overflow && m_offsets[MILLISECOND_LENGTH] > 3)
            throw new OverflowException();
        return m_time - m_timeZone * 60000L;
    }

    public final BigDecimal getTime()
    {
        ensureComparable();

        // A 24 hour adds no hours, so it counts as 0.
        long time = m_minute * 60L + m_second;
        if (m_hour <= 23)
            time += m_hour * 3600L;

        time = time - m_timeZone * 60L;   // reduce to UTC

        BigDecimal result = new BigDecimal(time);
        int start = m_offsets[SECOND_OFFSET] + m_offsets[SECOND_LENGTH];
        // The scan runs back from the end of the fraction, so a zone after it is left out.
        int end = (m_offsets[MILLISECOND_OFFSET] == -1) ? start
            : m_offsets[MILLISECOND_OFFSET] + m_offsets[MILLISECOND_LENGTH];

        // eliminate trailing 0s
        while (--end >= start && m_source[end] == '0');
        end++;

        // The scan stops at the '.', so start + 1 < end means a significant digit remains; that
        // text, such as '.25', is then added. Example: '10:00:30.250+01:00' gives 36030 - 3600 =
        // 32430, plus .25, for 32430.25.
        if (start + 1 < end)
            result = result.add(new BigDecimal(new String(m_source, start, end - start)));
        return result;
    }

    /**
     * Reads at most the first three fraction digits and drops the rest without rounding, unlike
     * parse(), which rounds on the fourth digit. It does not parse first, so it reads whatever
     * offsets are stored.
     */
    public final int getMilliseconds()
    {
        int offset = m_offsets[MILLISECOND_OFFSET];
        if (offset == -1)
            return 0;

        int digits = Math.min(3, m_offsets[MILLISECOND_LENGTH]);
        int result = (digits == 0) ? 0 : SimpleIntParser.parseInt(m_source, offset, digits);
        if (digits != 0 && digits < 3)
            result *= MULTIPLIER[digits];
        return result;
    }

    /**
     * These component getters attach the target to a slice of this value's text rather than
     * converting to a number.
     */
    public void getHour(XSInteger u)
    {
        if (isEmpty())
            u.makeEmpty();
        else
        {
            if (m_isDirty)
                parse();
            u.attach(m_source, m_offsets[HOUR_OFFSET], m_offsets[HOUR_LENGTH]);
        }
    }
    
    public void getMinute(XSInteger u)
    {
        if (isEmpty())
            u.makeEmpty();
        else
        {
            if (m_isDirty)
                parse();
            u.attach(m_source, m_offsets[MINUTE_OFFSET], m_offsets[MINUTE_LENGTH]);
        }
    }
    
    public final void getSecond(XSDecimal u)
    {
        if (isEmpty())
            u.makeEmpty();
        else
        {
            if (m_isDirty)
                parse();
            // The slice takes in the '.' and the fraction, so '30.5' is 2 + 1 + 1 = 4 characters.
            int millisLength = 0;
            if (m_offsets[MILLISECOND_OFFSET] != -1)
                millisLength = m_offsets[MILLISECOND_LENGTH] + 1;
            u.attach(m_source, m_offsets[SECOND_OFFSET], m_offsets[SECOND_LENGTH] + millisLength); 
        }
    }
    
    public void getSecond(XSInteger u)
    {
        if (isEmpty())
            u.makeEmpty();
        else
        {
            if (m_isDirty)
                parse();
            u.attach(m_source, m_offsets[SECOND_OFFSET], m_offsets[SECOND_LENGTH]);
        }
    }
    
    public void getMillisecond(XSInteger u)
    {
        if (isEmpty())
            u.makeEmpty();
        else
        {
            if (m_isDirty)
                parse();
            u.attach(m_source, m_offsets[MILLISECOND_OFFSET], m_offsets[MILLISECOND_LENGTH]);
        }
    }
    
    public void getTimezone(XSDayTimeDuration u)
    {
        if (isEmpty())
        {
            u.makeEmpty();
            return;
        }
        // A zone of 'Z' or ±hh:mm is handed to DateHelper.attachTimezone by its start in the text;
        // no zone leaves the target empty.
        if (hasExplicitTimeZone())
            DateHelper.attachTimezone(u, m_source, m_offsets[TZ_OFFSET]);
        else
            u.makeEmpty();
    }

    /**
     * Reads the parts from the fixed layout without checking the characters, so it expects text of
     * the shape validate() accepts. The fraction and zone are found by scanning after the seconds,
     * and the dirty flag is cleared at the end.
     */
    void parse()
    {
        int start = leftTrim();
        int end = rightTrim() + 1;
        // The blanks around the text are trimmed off the value itself.
        m_offset = start;
        m_length = end - start;

        if (m_offsets == null)
            m_offsets = new int[OFFSETS_LENGTH];

        // The index advances twice per pass, once in the body, so each pass fills one start and
        // its length. For '13:45:30' trimmed from 0, the starts are 0, 3 and 6.
        for (int index = 0; index < 6; index++)
        {
            m_offsets[index] = OFFSETS_TIME[index++] + start;
            m_offsets[index] = OFFSETS_TIME[index];
        }
        // The fraction entries start at -1, -1 and are replaced only if a '.' follows the seconds.
        for (int index = 6; index < 8; index++)
        {
            m_offsets[index] = OFFSETS_TIME[index++];
            m_offsets[index] = OFFSETS_TIME[index];
        }

        m_hour = (m_source[m_offsets[HOUR_OFFSET]] - '0') * 10 + (m_source[m_offsets[HOUR_OFFSET]+1] - '0');
        m_minute = (m_source[m_offsets[MINUTE_OFFSET]] - '0') * 10 + (m_source[m_offsets[MINUTE_OFFSET]+1] - '0');
        m_second = (m_source[m_offsets[SECOND_OFFSET]] - '0') * 10 + (m_source[m_offsets[SECOND_OFFSET]+1] - '0');

        int offset = m_offsets[SECOND_OFFSET] + m_offsets[SECOND_LENGTH];
        int multiplier;
        
        // The first three fraction digits are weighted 100, 10 and 1. At the third, a following
        // digit above '4' rounds up by one, and later digits only count toward the length.
        // Example: '.1236' gives 100 + 20 + 3 = 123, rounded to 124, and '.12' gives 120.
        m_millis = 0;
        if (offset < end && m_source[offset] == '.')
        {
            offset++;
            m_offsets[MILLISECOND_OFFSET] = offset;
            multiplier = 100;
            while (offset < end && CharacterClasses.isDigit(m_source[offset]))
            {
                if (multiplier > 0)
                {
                    m_millis += (m_source[offset] - '0') * multiplier;
                    if (multiplier == 1 && end - offset > 1)
                    {
                        if (CharacterClasses.isDigit(m_source[offset +1]) && m_source[offset +1] > '4')
                            m_millis++;
                        multiplier = 0;
                    }
                    else
                        multiplier /= 10;
                }
                offset++;
            }
            m_offsets[MILLISECOND_LENGTH] = offset - m_offsets[MILLISECOND_OFFSET];
        }

        // Whatever follows the fraction is the zone. 'Z' is 0, and ±hh:mm becomes signed minutes
        // from the digits at positions 1, 2, 4 and 5, skipping the ':', so '-05:30' gives -330.
        if (offset < end)
        {
            m_offsets[TZ_OFFSET] = offset;
            m_offsets[TZ_LENGTH] = end - offset;
            if (m_source[offset] == 'Z')
                m_timeZone = 0;
            else
            {
                m_timeZone = ((m_source[offset] != '-') ? 1 : -1)
    		   * ((m_source[offset + 1] - '0') * 600
    		      + (m_source[offset + 2] - '0') * 60
    		      + (m_source[offset + 4] - '0') * 10 + (m_source[offset + 5] - '0'));
            }
        }
        else
        {
            // A missing zone gets length 0 here, not -1.
            m_offsets[TZ_OFFSET] = -1;
            m_offsets[TZ_LENGTH] = 0;
            m_timeZone = 0;
        }
        m_isDirty = false;
    }

    /**
     * Trims the text, then lets DateHelper.validateTime fill the clock and fraction offsets and
     * DateHelper.validateTimeZone fill the zone offsets. It succeeds only when these consume all
     * of the trimmed text, and blank text (leftTrim() of -1) fails at once. m_time is reset, but
     * the cached fields and the dirty flag are left alone.
     */
    public boolean validate(TypeContext context)
    {
        int end;
        int offset;
        boolean result = true;

        m_time = 0;
        if (m_offsets == null)
            m_offsets = new int[OFFSETS_LENGTH];

        offset = leftTrim();
        if (offset == -1)
            return false;
        end = rightTrim() +1;
        // The blanks around the text are trimmed off the value itself.
        m_offset = offset;
        m_length = end - offset;
        
        result = DateHelper.validateTime(m_source, offset, end - offset, m_offsets, HOUR_OFFSET);
        if (result)
        {
            // The zone starts after the fraction when there is one, and otherwise right after the
            // seconds.
            offset = (m_offsets[MILLISECOND_OFFSET] == -1) ? 
                    m_offsets[SECOND_OFFSET] + m_offsets[SECOND_LENGTH] :
                    m_offsets[MILLISECOND_OFFSET] + m_offsets[MILLISECOND_LENGTH];

            if (offset < end)
            {
                result = DateHelper.validateTimeZone(m_source, offset, end - offset, m_offsets, TZ_OFFSET);
                offset += m_offsets[TZ_LENGTH];
            }
            else
            {
                m_offsets[TZ_OFFSET] = -1;
                m_offsets[TZ_LENGTH] = 0;
            }
        }
        return result && offset >= end;
    }
    
    /**
     * Every stored offset is shifted; the -1 markers of parts that are absent stay -1.
     */
    protected void moveBaseOffset(int newBaseOffset)
    {
        if (m_offsets != null)
        {
            // Example: text rebased from 5 to 0 moves the hour start from 5 to 0, while lengths
            // are left alone. The difference is taken from m_offset before the superclass call.
            int difference = m_offset - newBaseOffset;
            m_offsets[HOUR_OFFSET] -= difference;
            m_offsets[MINUTE_OFFSET] -= difference;
            m_offsets[SECOND_OFFSET] -= difference;
            m_offsets[MILLISECOND_OFFSET] = check(m_offsets[MILLISECOND_OFFSET], -difference);
            m_offsets[TZ_OFFSET] = check(m_offsets[TZ_OFFSET], -difference);
        }
        super.moveBaseOffset(newBaseOffset);
    }

    protected void initialize()
    {
        // This is the same id that castFrom() accepts as another XSTime.
        m_typeId = 49;
    }
    
    /**
     * Ids in the first group are attached as they are and marked dirty, so the check at the end
     * validates them. Id 15 goes through castFromDateTime(), 49 copies another XSTime, and any
     * other id goes to illegalCast(). A non-empty result that is still dirty must pass validate(),
     * and every non-empty result then goes through validateExtended().
     */
    public void castFrom(TypeContext context, TypedValue value) throws TLException
    {
        if (m_offsets == null)
            m_offsets = new int[OFFSETS_LENGTH];

        switch (value.getTypeId())
        {
            case 1:
            case 2:
            case 4:
            case 20:
            case 21:
            case 29:
            case 30:
            case 31:
            case 34:
            case 36:
            case 37:
            case 39:
            case 40:
            case 43:
            case 48:
            case 50:
            case 57:
            case 58:
            {
                if (value.isEmpty())
                    makeEmpty();
                else
                {
                    makeDirty(); // ensure parse on attach from where-ever validate() is called
                    attach(value);
                }
                break;
            }
            case 15:
            {
                castFromDateTime((XSDateTime)value);
                break;
            }
            case 49:
            {
                if (value.isEmpty())
                    makeEmpty();
                else
                {
                    // The other value is parsed first so that its offsets and cached fields are
                    // current before they are copied.
                    XSTime other = (XSTime)value;
                    if (other.m_isDirty)
                        other.parse();
                    castAttach(other, false);
                    ensureOffsets();
                    System.arraycopy(other.m_offsets, 0, m_offsets, 0, OFFSETS_LENGTH);
                    // When castAttach has left this value on a different array, the copied starts
                    // are shifted down by the other's base offset, and the -1 markers of absent
                    // parts stay unchanged.
                    if (m_source != other.m_source)
                    {
                        int offset = other.getOffset();
                        m_offsets[HOUR_OFFSET] -= offset;
                        m_offsets[MINUTE_OFFSET] -= offset;
                        m_offsets[SECOND_OFFSET] -= offset;
                        if (m_offsets[MILLISECOND_OFFSET] != -1)
                            m_offsets[MILLISECOND_OFFSET] -= offset;
                        if (hasExplicitTimeZone())
                            m_offsets[TZ_OFFSET] -= offset;
                    }
                    // Cached fields are taken over only if castAttach left this value parsed; a
                    // dirty one is validated at the end.
                    if (!m_isDirty)
                    {
                        m_hour = other.m_hour;
                        m_minute = other.m_minute;
                        m_second = other.m_second;
                        m_millis = other.m_millis;
                        m_timeZone = other.m_timeZone;
                    }
                }
                break;
            }
            default:
                illegalCast(value);
        }
        if (!isEmpty())
        {
            if (m_isDirty && !validate())
                invalidCast(value);
            validateExtended();
        }
    }

    /**
     * Canonical text drops the trailing zeros of the fraction, and the '.' too when nothing else
     * remains. An offset zone becomes 'Z' by moving the clock to UTC, and a 24 hour is written as
     * 00. The target first receives a copy of this value and is rewritten only when one of these
     * changes applies. On the zone or midnight path, an XSTime target also gets matching fields
     * and offsets.
     */
    public void inCanonicalForm(TypedValue targetValue)
    {
        ensureParsed();
        ensureOffsets();
        XSTime targetTime = null;

        // Attach a copy of ourselves to the target.
        if (targetValue != this)
        {
            targetValue.attach(this);
            if (targetValue.getTypeId() == getTypeId())
            {
                targetTime = (XSTime)targetValue;
                targetTime.m_hour = m_hour;
                targetTime.m_minute = m_minute;
                targetTime.m_second = m_second;
                targetTime.m_millis = m_millis;
                targetTime.m_time = m_time;
                targetTime.m_timeZone = m_timeZone;
            }
        }
        else
            targetTime = this;

        // The count includes the '.' when every fraction digit is zero, so '.2500' gives 2 and
        // '.000' gives 4.
        int zeroes = countTrailingZeroes();
        int timeZoneLength = m_offsets[TZ_LENGTH];
        boolean isMidnight = isMidnight();

        // Only whittle down the target value when there are extraneous characters.
        // These will be extra 0's, a timezone of longer than 1 (Z only) or a 24:xx hour.
        if (zeroes > 0 || timeZoneLength > 1 || isMidnight)
        {
            // Explicit TimeZone.  Need to convert the source value to 'Z' and
            // then adjust the minutes and hour according to the tz.
            if (timeZoneLength > 1 || isMidnight)
            {
                int minutes = getMinutes();
                int hour = getHour() % 24;
                // The time of day in UTC, within one day.
                long time = Math.floorMod(getTimeSafe(), DateHelper.ONE_DAY);

                // Example: '10:15:00+05:30' has adjustTo -330. The minutes take -330 % 60 = -30,
                // so 15 becomes -15, which borrows to 45 with hour 9; the hours then take -330 /
                // 60 = -5, giving '04:45:00Z'. A value with 'Z' or no zone reaches this path only
                // with a 24 hour.
                int adjustTo = -getTimeZoneOffset() + (isMidnight() ? DateHelper.MINUTES_PER_DAY : 0);

                minutes = minutes + (adjustTo % 60);
                int hourAdjustment = (adjustTo/60);

                if (minutes >= 60)
                {
                    minutes = minutes - 60;
                    hour++;
                }
                else if (minutes < 0)
                {
                    minutes = 60 + minutes;
                    hour--;
                }

                hour = hour + (hourAdjustment % 60);
                // A single wrap brings the hour back into 0 to 23.
                if (hour >= 24 || hour < 0)
                {
                    hour = (hour < 0) ? (24 + hour) : (hour - 24);
                }

                UnsyncStringBuffer buffer = new UnsyncStringBuffer();

                buffer.append ( (char)((hour/10) + '0'));
                buffer.append ( (char)((hour%10) + '0'));
                buffer.append( ':');
                buffer.append ( (char)((minutes/10) + '0'));
                buffer.append ( (char)((minutes%10) + '0'));
                buffer.append( ':');
                buffer.append( m_source, m_offsets[SECOND_OFFSET], m_offsets[SECOND_LENGTH]);

                int millisecondsLength = 0;
                // Example: '.2500' with 2 zeros copies 4 + 1 - 2 = 3 characters starting at the
                // '.', giving '.25'. When the zeros cover every digit and the '.', nothing is
                // copied.
                if (m_offsets[MILLISECOND_OFFSET] != -1 && m_offsets[MILLISECOND_LENGTH] > zeroes)
                {
                    // add 1 to also capture the '.'
                    millisecondsLength = m_offsets[MILLISECOND_LENGTH] + 1 - zeroes;
                    buffer.append( m_source, m_offsets[MILLISECOND_OFFSET] -1 , millisecondsLength );
                }

                // Only a value with an explicit zone gets 'Z', so a zone-less 24 hour stays
                // zone-less.
                if (hasExplicitTimeZone())
                    buffer.append( 'Z');

                targetValue.attach(buffer);

                if (targetTime != null)
                {
                    // Now that a value has been attached to the new target value, we need to
                    // adjust our targetTime value and update its local cached value.
                    targetTime.m_isDirty = false;
                    targetTime.m_hour = hour;
                    targetTime.m_minute = minutes;
                    targetTime.m_second = m_second;
                    targetTime.m_millis = m_millis;
                    targetTime.m_time = time;
                    targetTime.m_timeZone = 0;
                    targetTime.ensureOffsets();
                    int[] offsets = targetTime.m_offsets;
                    boolean hasMillis = millisecondsLength > 0;
                    // The starts are laid out for hh:mm:ss from index 0: the minute at 3, the
                    // second at 6 and the fraction digits at 9, after the '.' at 8.
                    offsets[HOUR_OFFSET] = 0;
                    offsets[HOUR_LENGTH] = 2;
                    offsets[MINUTE_OFFSET] = 3;
                    offsets[MINUTE_LENGTH] = 2;
                    offsets[SECOND_OFFSET] = 6;
                    offsets[SECOND_LENGTH] = 2;
                    // millisecondsLength counts the '.' before the digits.
                    offsets[MILLISECOND_OFFSET] = hasMillis ? 9 : -1;
                    offsets[MILLISECOND_LENGTH] = hasMillis ? millisecondsLength - 1 : -1;
                    // The 'Z' is the last character, when one was appended.
                    boolean hasZone = hasExplicitTimeZone();
                    offsets[TZ_OFFSET] = hasZone ? buffer.length() - 1 : -1;
                    offsets[TZ_LENGTH] = hasZone ? 1 : -1;
                    targetTime.markAsCanonical();
                }
            }
            // There are more than an acceptable number of 0's in our representation. The target
            // gets a fresh copy of the text up to the last significant fraction digit, followed by
            // any zone, so the source array is left as it is.
            else
            {
                // zeroes > 0 here means a fraction exists, because countTrailingZeroes() returns 0
                // without one. Example: '10:00:00.500Z' keeps 9 + 3 - 2 = 10 characters,
                // '10:00:00.5', followed by the one-character 'Z'; with '.000', the 4 zeros leave
                // 8 characters, so the '.' goes too.
                char[] source = m_source;
                int start = m_offsets[HOUR_OFFSET];
                int length = (m_offsets[MILLISECOND_OFFSET] - start) + m_offsets[MILLISECOND_LENGTH]  - zeroes;
                int zone = m_offsets[TZ_OFFSET];
                int zoneLength = hasExplicitTimeZone() ? m_offsets[TZ_LENGTH] : 0;
                targetValue.allocate(length + zoneLength);
                char[] buffer =  targetValue.getArray();
                int offset = targetValue.getOffset();
                System.arraycopy(source, start, buffer, offset, length);
                if (zoneLength > 0)
                    System.arraycopy(source, zone, buffer, offset + length, zoneLength);
            }
        }
    }

    /** @see XSAnyAtomicType#makeDirty() */
    protected void makeDirty()
    {
        super.makeDirty();
        // parse() does not touch m_time, and getTime() recomputes it only when the value is dirty
        // or m_time is 0. Clearing m_time here keeps an old time from outliving a reparse.
        m_timeZone = 0;
        m_time = 0;
    }


    private void ensureComparable()
    {
        if (m_isDirty)
            parse();
    }

    /**
     * Compares two time values without throwing an exception; values with
     * different time zones are compared as instants.
     */
    public final int safeCompare(XSTime typedValue)
    {
        XSTime t1 = this;
        XSTime t2 = typedValue;

        // Parse the type values out if they are dirty.
        t1.ensureComparable();
        t2.ensureComparable();

        // Unlike compare(), this test looks only at m_timeZone, so a zone-less value and one with
        // 'Z' count as the same zone. A zone-less value against a zoned one is treated as UTC:
        // '12:00:00' against '13:00:00+01:00' gives 43200 and 46800 - 3600 = 43200, a tie that the
        // fraction settles.
        boolean sameTimeZone = t1.m_timeZone == t2.m_timeZone;
        
        int hour1 = t1.m_hour % 24;
        int minute1 = t1.m_minute;
        int hour2 = t2.m_hour % 24;
        int minute2 = t2.m_minute;

        // If both dates are within the same time zone, then we can
        // directly compare them.
        if (sameTimeZone)
        {
            if (t1.m_timeZone != 0)
            {
                int totalMinutes = hour1 * 60 + t1.m_minute - t1.m_timeZone;
                hour1 = totalMinutes / 60;
    
                minute1 = totalMinutes % 60;
            }
    
            if (t2.m_timeZone != 0)
            {
                int totalMinutes = hour2 * 60 + t2.m_minute - t2.m_timeZone;
                hour2 = totalMinutes / 60;
    
                minute2 = totalMinutes % 60;
            }
        }

        // 1st component
        if (sameTimeZone)
        {
            if (hour1 < hour2)
                return -1;
            else if (hour1 > hour2)
                return 1;

            // 2nd Component
            if (minute1 < minute2)
                return -1;
            else if (minute1 > minute2)
                return 1;

            // 3rd Component
            if (t1.m_second < t2.m_second)
                return -1;
            else if (t1.m_second > t2.m_second)
                return 1;

            // 4th Component
            int comparison = DateHelper.compareMilliseconds(t1.m_source, t1.m_offsets[MILLISECOND_OFFSET], 
                                                   t1.m_offsets[MILLISECOND_LENGTH], t2.m_source,
                                                   t2.m_offsets[MILLISECOND_OFFSET], 
                                                   t2.m_offsets[MILLISECOND_LENGTH]);

            return comparison;

        }
        else
        {
            int minutes1 = hour1 * 60 * 60 + minute1 * 60 + t1.m_second - t1.m_timeZone * 60;
            int minutes2 = hour2 * 60 * 60 + minute2 * 60 + t2.m_second - t2.m_timeZone * 60;
            if (minutes1 < minutes2)
                return -1;
            else if (minutes1 > minutes2)
                return 1;
            
            // 4th Component
            int result = DateHelper.compareMilliseconds(t1.m_source, t1.m_offsets[MILLISECOND_OFFSET],
                                                    t1.m_offsets[MILLISECOND_LENGTH], t2.m_source,
                                                    t2.m_offsets[MILLISECOND_OFFSET],
                                                    t2.m_offsets[MILLISECOND_LENGTH]);
            return result;

        }
    }

    /**
     * Both native forms write the same integer. A time that falls before UTC midnight, such as
     * '01:00:00+02:00', folds to one hour before the end of the day.
     */
    public byte[] toNativeBytes()
    {
        try
        {
            ensureComparable();
            // Writes the time as UTC milliseconds since midnight, within one day. Passing false
            // means no overflow check, so the catch below is not expected to be reached.
            return new NativeInteger((int)Math.floorMod(getTime(false), DateHelper.ONE_DAY))
                .getCanonicalForm();
        }
        catch (OverflowException e)
        {
            assert false;
        }
        return null;
    }	
    
    public void writeNativeFormat(NativeBuffer buffer)
    {
        try
        {
            ensureComparable();
            buffer.appendInt((int)Math.floorMod(getTime(false), DateHelper.ONE_DAY));
        }
        catch (OverflowException e)
        {
            assert false;
        }
    }
    
    /**
     * Only the length shrinks, and the zone characters stay in the array beyond it.
     * hasExplicitTimeZone() parses a dirty value first, so the offsets read here are current.
     */
    public final void removeExplicitTimeZone()
    {
        if (hasExplicitTimeZone())
        {
            m_offsets[TZ_OFFSET] = -1;
            m_length -= m_offsets[TZ_LENGTH];
            m_offsets[TZ_LENGTH] = -1;
            m_timeZone = 0;
        }
    }
    
    public GregorianCalendar getCalendar()
    {
        ensureComparable();
        // -1 stands for no zone; a real offset is a multiple of 60000 ms and can't equal it. The
        // clock fields are then set on the calendar that XSGDay.getMidnight returns.
        int timezoneOffset = -1;
        if (m_offsets[TZ_OFFSET] != -1)
            timezoneOffset = 60000 * m_timeZone;
        GregorianCalendar gCal = XSGDay.getMidnight(timezoneOffset);
        gCal.set(Calendar.HOUR_OF_DAY, m_hour);
        gCal.set(Calendar.MINUTE, m_minute);
        gCal.set(Calendar.SECOND, m_second);
        gCal.set(Calendar.MILLISECOND, m_millis);
        return gCal;
    }

    /**
     * The time part runs from the dateTime's hour to the end of its last present part: the zone,
     * else the fraction, else the seconds. Nine offset entries are copied from the dateTime's hour
     * start, which is every entry except the zone length. The value is left dirty, so castFrom()
     * validates it and later readers parse it.
     */
    private void castFromDateTime(XSDateTime value)
    {
        if (value.m_isDirty)
            value.parse();

        int end;
        if (value.m_offsets[XSDateTime.TZ_OFFSET] != -1)
            end = value.m_offsets[XSDateTime.TZ_OFFSET] + value.m_offsets[XSDateTime.TZ_LENGTH];
        else if (value.m_offsets[XSDateTime.MILLISECOND_OFFSET] != -1)
            end = value.m_offsets[XSDateTime.MILLISECOND_OFFSET] + value.m_offsets[XSDateTime.MILLISECOND_LENGTH];
        else
            end = value.m_offsets[XSDateTime.SECOND_OFFSET] + value.m_offsets[XSDateTime.SECOND_LENGTH];

        attach(value.m_source, value.m_offsets[XSDateTime.HOUR_OFFSET], 
               end - value.m_offsets[XSDateTime.HOUR_OFFSET]);

        // Copy the offsets.
        System.arraycopy(value.m_offsets, XSDateTime.HOUR_OFFSET, m_offsets, HOUR_OFFSET, 9);
        m_isDirty = true;
    }
    
    protected void ensureOffsets()
    {
        if (m_offsets == null)
            m_offsets = new int[OFFSETS_LENGTH];
    }

    protected void ensureParsed()
    {
        if (m_isDirty)
            parse();
    }

    /**
     * Scans back from the last fraction digit to the '.', counting each '0' and the '.' itself,
     * and stops at the first other digit. It returns 0 when there is no fraction.
     */
    private int countTrailingZeroes()
    {
        int result = 0;
        int end = m_offsets[MILLISECOND_OFFSET];
        if (end == -1)
            return result;

        end--;
        int start = end + m_offsets[MILLISECOND_LENGTH];
        for (int index = start; index >= end; index--)
        {
            char code = m_source[index];
            if (code != '.' && code != '0')
                break;
            result++;
        }
        return result;
    }
}
