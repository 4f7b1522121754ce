package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharArraySequence;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.UnsyncStringBuffer;

import java.math.BigDecimal;

/**
 * Common duration functionality.
 */

public class XSDuration
    extends XSAnyAtomicType
{
    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.YEARS_OFFSET</div><div class="DESCRIPTION">
     * The offset corresponding to the years component index.
     * <div></div>
     */
    protected static final int YEARS_OFFSET   = 0;
    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.YEARS_LENGTH</div><div class="DESCRIPTION">
     * The offset corresponding to the years length index.
     * <div></div>
     */
    protected static final int YEARS_LENGTH   = 1;
    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.MONTHS_OFFSET</div><div class="DESCRIPTION">
     * The offset corresponding to the months component index.
     * <div></div>
     */
    protected static final int MONTHS_OFFSET  = 2;
    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.MONTHS_LENGTH</div><div class="DESCRIPTION">
     * The offset corresponding to the months length index.
     * <div></div>
     */
    protected static final int MONTHS_LENGTH  = 3;
    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.DAYS_OFFSET</div><div class="DESCRIPTION">
     * The offset corresponding to the days component index.
     * <div></div>
     */
    protected static final int DAYS_OFFSET    = 4;
    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.DAYS_LENGTH</div><div class="DESCRIPTION">
     * The offset corresponding to the days length index.
     * <div></div>
     */
    protected static final int DAYS_LENGTH    = 5;
    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.HOURS_OFFSET</div><div class="DESCRIPTION">
     * The offset corresponding to the hours component index.
     * <div></div>
     */
    protected static final int HOURS_OFFSET   = 6;
    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.HOURS_LENGTH</div><div class="DESCRIPTION">
     * The offset corresponding to the hours length index.
     * <div></div>
     */
    protected static final int HOURS_LENGTH   = 7;
    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.MINUTES_OFFSET</div><div class="DESCRIPTION">
     * The offset corresponding to the minutes component index.
     * <div></div>
     */
    protected static final int MINUTES_OFFSET = 8;
    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.MINUTES_LENGTH</div><div class="DESCRIPTION">
     * The offset corresponding to the minutes length index.
     * <div></div>
     */
    protected static final int MINUTES_LENGTH = 9;
    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.SECONDS_OFFSET</div><div class="DESCRIPTION">
     * The offset corresponding to the seconds component index.
     * <div></div>
     */
    protected static final int SECONDS_OFFSET = 10;
    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.SECONDS_LENGTH</div><div class="DESCRIPTION">
     * The offset corresponding to the seconds length index.
     * <div></div>
     */
    protected static final int SECONDS_LENGTH = 11;
    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.OFFSETS_LENGTH</div><div class="DESCRIPTION">
     * The length of the offset array for the components/length components.
     * <div></div>
     */
    protected static final int OFFSETS_LENGTH = 12;
    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.ZERO</div><div class="DESCRIPTION">
     * Array constant representing zero (as a digit in a decimal).
     * <div></div>
     */
    protected static final char[] ZERO                      = {'0'};
    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.DURATION_CHAR</div><div class="DESCRIPTION">
     * The duration start character.
     * <div></div>
     */
    public static final char      DURATION_CHAR             = 'P';
    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.YEARS_CHAR</div><div class="DESCRIPTION">
     * The years designator character.
     * <div></div>
     */
    public static final char      YEARS_CHAR                = 'Y';
    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.MONTHS_CHAR</div><div class="DESCRIPTION">
     * The months designator character.
     * <div></div>
     */
    public static final char      MONTHS_CHAR               = 'M';
    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.DAYS_CHAR</div><div class="DESCRIPTION">
     * The days designator character.
     * <div></div>
     */
    public static final char      DAYS_CHAR                 = 'D';
    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.TIME_CHAR</div><div class="DESCRIPTION">
     * The time delimiter.
     * <div></div>
     */
    public static final char      TIME_CHAR                 = 'T';
    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.HOURS_CHAR</div><div class="DESCRIPTION">
     * The hours designator character.
     * <div></div>
     */
    public static final char      HOURS_CHAR                = 'H';
    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.MINUTES_CHAR</div><div class="DESCRIPTION">
     * The minutes designator character.
     * <div></div>
     */
    public static final char      MINUTES_CHAR              = 'M';
    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.SECONDS_CHAR</div><div class="DESCRIPTION">
     * The seconds designator character.
     * <div></div>
     */
    public static final char      SECONDS_CHAR              = 'S';
    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.ZULU_DAY_TIME_DURATION</div><div class="DESCRIPTION">
     * Serialized string representation of the canonical zero day time duration
     * <div></div>
     */
    public static final char[] ZULU_DAY_TIME_DURATION = "PT0S".toCharArray();
    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.ZERO_DURATION_TIME</div><div class="DESCRIPTION">
     * Serialized string representation of the zero dayTimeDuration.
     * <div></div>
     */
    public static final char[] ZERO_DURATION_TIME     = "PT0S".toCharArray();
    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.m_offsets</div><div class="DESCRIPTION">
     * The offsets/length array of value component characters against the source.
     * <div></div>
     */
    protected int[] m_offsets;
    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.m_start</div><div class="DESCRIPTION">
     * The starting offset to begin parsing from < m_offset + m_length.
     * <div></div>
     */
    protected int m_start;
    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.m_negative</div><div class="DESCRIPTION">
     * True if this duration was parsed as negative.
     * <div></div>
     */
    protected boolean m_negative;
    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.m_isSecondsFraction</div><div class="DESCRIPTION">
     * True if this duration contains a fractional seconds component.
     * <div></div>
     */
    protected boolean m_isSecondsFraction;
    /**
     * Cached hash code.
     */
    private int m_hashCode;
    // Dates used to detect non-deterministic comparison of durations, since the number of days in a month varies.
    // Both durations are added to each date and the results must agree.
    protected static final XSDateTime[] COMPARISON_DATE_TIMES =
    {
        new XSDateTime("1696-09-01T00:00:00Z"),
        new XSDateTime("1697-02-01T00:00:00Z"),
        new XSDateTime("1903-03-01T00:00:00Z"),
        new XSDateTime("1903-07-01T00:00:00Z")
    };

    /**
     * Construct an empty instance.
     */
    public XSDuration()
    {
        // Do nothing.
    }

    /**
     * Construct an instance by associating the argument with this one's
     * buffer.  No copying of the argument is done.  However, the contents
     * of the argument can be replaced without disturbing the content of
     * this object.
     *
     * @param start The array containing the value to be bound.
     * @param offset The start of the lexical form within the array.
     * @param length The length of the value.
     */
    public XSDuration(char[] start, int offset, int length)
    {
        super(start, offset, length);
    }

    /**
     * Construct an instance.  A new buffer is allocated and reference is
     * copied into it.
     *
     * @param reference The duration to copy.
     */
    public XSDuration(CharArrayReference reference)
    {
        super(reference);
    }

    /**
     * Construct an instance.  A new buffer is allocated and reference is
     * copied into it.
     *
     * @param dateTime The string representation.
     */
    public XSDuration(String dateTime)
    {
        super(dateTime);
    }

    /**
     * Subclass hook for copy construction.
     *
     * @param source Implementation object to be copied.
     * @param copyBuffer Flag indicating whether or not buffer contents should be copied.
     */
    protected XSDuration(XSDuration source,
                         boolean copyBuffer)
    {
        super(source,
              copyBuffer);
        // The offset table is duplicated rather than shared, so re-parsing one value leaves the
        // other's offsets intact.
        if (source.m_offsets != null)
        {
            m_offsets = new int[source.m_offsets.length];
            System.arraycopy(source.m_offsets,
                             0,
                             m_offsets,
                             0,
                             m_offsets.length);
        }
        m_start = source.m_start;
        m_negative = source.m_negative;
        m_isSecondsFraction = source.m_isSecondsFraction;
    }

    /**
     * Return the hash code for this value.
     *
     * @return The hash code.
     * @see Object#hashCode()
     * @see Object#equals(Object)
     * @see #equals(Object)
     */
    @Override
    public int hashCode()
    {
        // Zero doubles as "not computed", so a value whose hash really is 0 is recomputed on every
        // call. makeDirty() resets the cache when the text changes.
        if (m_hashCode == 0)
        {
            // Year/month and day/time parts are folded separately into total months and total
            // seconds. This makes equal amounts written differently hash the same: P1Y and P12M
            // both give 12, and PT1M and PT60S both give 60.
            int secondsAdjustment = 0,
                monthsHashCode = 0;
            if (hasYears())
            {
                try
                {
                    monthsHashCode = 12 * (int)getYears();
                }
                catch (OverflowException e)
                {
                }
            }
            if (hasMonths())
            {
                try
                {
                    monthsHashCode += (int)getMonths();
                }
                catch (OverflowException e)
                {
                }
            }
            if (hasSeconds())
            {
                try
                {
                    secondsAdjustment = (int)getSeconds();
                }
                catch (OverflowException e)
                {
                }
            }
            if (hasMinutes())
            {
                try
                {
                    secondsAdjustment += 60 * (int)getMinutes();
                }
                catch (OverflowException e)
                {
                }
            }
            if (hasHours())
            {
                try
                {
                    secondsAdjustment += 3600 * (int)getHours();
                }
                catch (OverflowException e)
                {
                }
            }
            if (hasDays())
            {
                try
                {
                    secondsAdjustment += DateHelper.SECONDS_PER_DAY * (int)getDays();
                }
                catch (OverflowException e)
                {
                }
            }
            // The sign is not included, so a negative duration hashes the same as its positive
            // counterpart.
            m_hashCode = secondsAdjustment ^ monthsHashCode;
        }
        return m_hashCode;
    }

    /**
     * Mark this value dirty and clear the cached hash code.
     */
    @Override
    public void makeDirty()
    {
        super.makeDirty();
        // Clearing the cache here keeps hashCode() consistent with the new text after any change.
        m_hashCode = 0;
    }

    /**
     * Write the canonical form of this value into the passed value.
     *
     * @param value Value to receive the canonical form.
     */
    @Override
    public void inCanonicalForm(TypedValue value)
    {
        // The text and the offset table must both be current before the canonical check reads
        // positions from them.
        ensureSerialized();
        ensureParsed();
        assert value != null :
            "XSYearMonthDuration::inCanonicalForm(): value is null.";
        // Already canonical: only the blanks around it are dropped.
        if (checkCanonical())
        {
            super.inCanonicalForm(value);
        }
        else
        {
            // Normalizes by carrying overflow upward: seconds into minutes, minutes into hours,
            // hours into days, days into years, and months into years. For example, PT90M becomes
            // PT1H30M, and P14M becomes P1Y2M.
            UnsyncStringBuffer buffer =
                new UnsyncStringBuffer(length());
            try
            {
                long seconds = getSeconds(),
                     minutes = getMinutes(),
                     hours = getHours(),
                     days = getDays(),
                     months = getMonths(),
                     years = getYears(),
                     daysUpBound;
                if (seconds >= 60L)
                {
                    minutes += (seconds / 60L);
                    seconds %= 60L;
                }
                if (minutes >= 60L)
                {
                    hours += (minutes / 60L);
                    minutes %= 60L;
                }
                if (hours >= 24L)
                {
                    days += (hours / 24L);
                    hours %= 24L;
                }
                // Days carry into years using getDaysUpperBound(). With the default of 365, P400D
                // becomes P1Y35D. A negative bound disables this carry.
                if ((daysUpBound = getDaysUpperBound()) >= 0L &&
                     days >= daysUpBound)
                {
                    years += (days / daysUpBound);
                    days %= daysUpBound;
                }
                if (months >= 12L)
                {
                    years += (months / 12L);
                    months %= 12L;
                }
                // When every part is zero, the zero form from getZero() is written, and no sign is
                // written.
                boolean dateNonZero =
                    ((years + months + days) > 0L),
                    timeNonZero =
                    ((hours + minutes + seconds) > 0L);
                if (dateNonZero || timeNonZero)
                {
                    if (isNegative())
                    {
                        buffer.append('-');
                    }
                    buffer.append(DURATION_CHAR);
                    if (years > 0L)
                    {
                        buffer.append(years);
                        buffer.append(YEARS_CHAR);
                    }
                    if (months > 0L)
                    {
                        buffer.append(months);
                        buffer.append(MONTHS_CHAR);
                    }
                    if (days > 0L)
                    {
                        buffer.append(days);
                        buffer.append(DAYS_CHAR);
                    }
                    // 'T' is written only when some time part is non-zero, so a date-only value
                    // like "P1Y" has no trailing 'T'.
                    if (timeNonZero)
                    {
                        buffer.append(TIME_CHAR);
                    }
                    if (hours > 0L)
                    {
                        buffer.append(hours);
                        buffer.append(HOURS_CHAR);
                    }
                    if (minutes > 0L)
                    {
                        buffer.append(minutes);
                        buffer.append(MINUTES_CHAR);
                    }
                    if (seconds > 0L)
                    {
                        buffer.append(seconds);
                        buffer.append(SECONDS_CHAR);
                    }
                }
                else
                {
                    buffer.append(getZero());
                }
            }
            catch (OverflowException e)
            {
                BigDecimal seconds = getSecondsDecimal(),
                    minutes = getMinutesDecimal(),
                    hours = getHoursDecimal(),
                    days = getDaysDecimal(),
                    months = getMonthsDecimal(),
                    years = getYearsDecimal(),
                    daysUpBound;
                if (seconds.compareTo(Arithmetic._60_) >= 0L)
                {
                    BigDecimal[] result =
                        seconds.divideAndRemainder(Arithmetic._60_);
                    minutes = minutes.add(result[0]);
                    seconds = result[1];
                }
                if (minutes.compareTo(Arithmetic._60_) >= 0L)
                {
                    BigDecimal[] result =
                        minutes.divideAndRemainder(Arithmetic._60_);
                    hours = hours.add(result[0]);
                    minutes = result[1];
                }
                if (hours.compareTo(Arithmetic._24_) >= 0L)
                {
                    BigDecimal[] result =
                        hours.divideAndRemainder(Arithmetic._24_);
                    days = days.add(result[0]);
                    hours = result[1];
                }
                if ((daysUpBound = getDaysUpperBoundDecimal()) != null &&
                     days.compareTo(daysUpBound) >= 0L)
                {
                    BigDecimal[] result =
                        days.divideAndRemainder(getDaysUpperBoundDecimal());
                    years = years.add(result[0]);
                    days = result[1];
                }
                if (months.compareTo(Arithmetic._12_) >= 0L)
                {
                    BigDecimal[] result =
                        months.divideAndRemainder(Arithmetic._12_);
                    years = years.add(result[0]);
                    months = result[1];
                }
                // Signs, not int values, so that a fraction of a second counts as non-zero.
                boolean dateNonZero =
                    ((years.signum() + months.signum() + days.signum()) >
                      0L),
                    timeNonZero =
                    ((hours.signum() + minutes.signum() + seconds.signum()) >
                      0L);
                if (dateNonZero || timeNonZero)
                {
                    if (isNegative())
                    {
                        buffer.append('-');
                    }
                    buffer.append(DURATION_CHAR);
                    if (years.signum() > 0)
                    {
                        buffer.append(years.toPlainString());
                        buffer.append(YEARS_CHAR);
                    }
                    if (months.intValue() > 0L)
                    {
                        buffer.append(months.intValue());
                        buffer.append(MONTHS_CHAR);
                    }
                    if (days.signum() > 0)
                    {
                        buffer.append(days.toPlainString());
                        buffer.append(DAYS_CHAR);
                    }
                    if (timeNonZero)
                    {
                        buffer.append(TIME_CHAR);
                    }
                    if (hours.intValue() > 0L)
                    {
                        buffer.append(hours.intValue());
                        buffer.append(HOURS_CHAR);
                    }
                    if (minutes.intValue() > 0L)
                    {
                        buffer.append(minutes.intValue());
                        buffer.append(MINUTES_CHAR);
                    }
                    // Seconds are written with toPlainString() so that a fraction such as 1.5 keeps
                    // its digits instead of being truncated to an int, without trailing zeros.
                    if (seconds.compareTo(Arithmetic._0_) != 0)
                    {
                        buffer.append(seconds.stripTrailingZeros().toPlainString());
                        buffer.append(SECONDS_CHAR);
                    }
                }
                else
                {
                    buffer.append(getZero());
                }
            }
            // The new canonical text replaces the target's content, whether that target is this
            // value or another one.
            value.attach(buffer);
        }
    }

    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.compare</div><div class="DESCRIPTION">
     * Compare this value to another value of its type.
     * </div></div>
     *
     * @param typedValue Object to compare to.
     * @throws TLException If there's a comparison error.
     */
    @Override
    public int compare(TypedValue typedValue)
        throws TLException
    {
        assert typedValue != null :
            "XSDuration::compare(): typedValue is null.";
        assert typedValue instanceof XSDuration :
            "XSDuration::compare(): typedValue not duration.";
        XSDuration other = (XSDuration)typedValue;
        ensureParsed();
        other.ensureParsed();
        // If this duration is negative and the other duration is not negative,
        // then this duration must be less than the other duration, and vice
        // versa.
        boolean thisNegative =
            isNegative() && !isZero(), otherNegative =
            other.isNegative() && !other.isZero();
        if (thisNegative && !otherNegative)
        {
            return -1;
        }
        if (!thisNegative && otherNegative)
        {
            return 1;
        }
        int firstResult = 0,
            secondResult = 0,
            thirdResult = 0,
            fourthResult = 0;
        // Each duration is added to the same reference date and the sums are compared. This is
        // repeated for all four dates in COMPARISON_DATE_TIMES.
        XSDateTime addInto = new XSDateTime();
        XSDateTime addTo = new XSDateTime();
        XSDateTime.add(addInto,
                       COMPARISON_DATE_TIMES[0],
                       this);
        XSDateTime.add(addTo,
                       COMPARISON_DATE_TIMES[0],
                       other);
        firstResult = addInto.compare(addTo);
        XSDateTime.add(addInto,
                       COMPARISON_DATE_TIMES[1],
                       this);
        XSDateTime.add(addTo,
                       COMPARISON_DATE_TIMES[1],
                       other);
        secondResult = addInto.compare(addTo);
        XSDateTime.add(addInto,
                       COMPARISON_DATE_TIMES[2],
                       this);
        XSDateTime.add(addTo,
                       COMPARISON_DATE_TIMES[2],
                       other);
        thirdResult = addInto.compare(addTo);
        XSDateTime.add(addInto,
                       COMPARISON_DATE_TIMES[3],
                       this);
        XSDateTime.add(addTo,
                       COMPARISON_DATE_TIMES[3],
                       other);
        fourthResult = addInto.compare(addTo);
        // Month lengths differ between the reference dates, so pairs like P1M and P30D give
        // differing results. They are reported as a non-deterministic comparison instead of an
        // arbitrary order.
        if (firstResult == secondResult &&
            secondResult == thirdResult &&
            thirdResult == fourthResult)
        {
            return firstResult;
        }
        throw TypeException.
            nonDeterministicComparison(toString(),
                                       other.toString());
    }

    /**
     * Set the value to zero.
     *
     * @return This atomic type.
     */
    public final XSDuration makeZero()
    {
        attach(getZero());
        return this;
    }

    /**
     * Construct and append a duration from the list of elements.
     *
     * @param negative TRUE if negative duration.
     * @param years The years component.
     * @param months The months component.
     * @param days The days component.
     * @param hours The hours component.
     * @param minutes The minutes component.
     * @param seconds The seconds component.
     * @return This object.
     */
    public XSDuration attach(boolean negative,
                             int years,
                             int months,
                             int days,
                             int hours,
                             int minutes,
                             int seconds)
    {
        // Offsets are written directly while the text is built, so every slot is set explicitly
        // below rather than cleared first.
        initializeOffsets(false);
        UnsyncStringBuffer buffer = new UnsyncStringBuffer();
        boolean emitDate;
        if (negative)
        {
            buffer.append('-');
        }
        buffer.append(DURATION_CHAR);
        m_negative = negative;
        // Records whether any date part is present, which decides whether 'T' and a zero seconds
        // component are needed.
        emitDate =
            ((years != 0) || (months != 0) || (days != 0));
        if (years != 0)
        {
            // Offsets are recorded before each number and lengths exclude the designator. For
            // attach(false, 1, 0, 0, 2, 0, 0) giving "P1YT2H", years is at offset 1 with length 1,
            // and hours is at offset 4 with length 1.
            m_offsets[YEARS_OFFSET] = buffer.length();
            buffer.append(years);
            m_offsets[YEARS_LENGTH] =
                (buffer.length() - m_offsets[YEARS_OFFSET]);
            buffer.append(YEARS_CHAR);
        }
        else
        {
            m_offsets[YEARS_OFFSET] = -1;
            m_offsets[YEARS_LENGTH] = -1;
        }
        if (months != 0)
        {
            m_offsets[MONTHS_OFFSET] = buffer.length();
            buffer.append(months);
            m_offsets[MONTHS_LENGTH] =
                (buffer.length() - m_offsets[MONTHS_OFFSET]);
            buffer.append(MONTHS_CHAR);
        }
        else
        {
            m_offsets[MONTHS_OFFSET] = -1;
            m_offsets[MONTHS_LENGTH] = -1;
        }
        if (days != 0)
        {
            m_offsets[DAYS_OFFSET] = buffer.length();
            buffer.append(days);
            m_offsets[DAYS_LENGTH] =
                (buffer.length() - m_offsets[DAYS_OFFSET]);
            buffer.append(DAYS_CHAR);
        }
        else
        {
            m_offsets[DAYS_OFFSET] = -1;
            m_offsets[DAYS_LENGTH] = -1;
        }
        // 'T' is also written when everything is zero, so the all-zero result is "PT0S".
        if (!emitDate || (hours != 0) || (minutes != 0) ||
            (seconds != 0))
        {
            buffer.append(TIME_CHAR);
        }
        if (hours != 0)
        {
            m_offsets[HOURS_OFFSET] = buffer.length();
            buffer.append(hours);
            m_offsets[HOURS_LENGTH] =
                (buffer.length() - m_offsets[HOURS_OFFSET]);
            buffer.append(HOURS_CHAR);
        }
        else
        {
            m_offsets[HOURS_OFFSET] = -1;
            m_offsets[HOURS_LENGTH] = -1;
        }
        if (minutes != 0)
        {
            m_offsets[MINUTES_OFFSET] = buffer.length();
            buffer.append(minutes);
            m_offsets[MINUTES_LENGTH] =
                (buffer.length() - m_offsets[MINUTES_OFFSET]);
            buffer.append(MINUTES_CHAR);
        }
        else
        {
            m_offsets[MINUTES_OFFSET] = -1;
            m_offsets[MINUTES_LENGTH] = -1;
        }
        // Seconds are written when non-zero, or as "0S" when every component is zero.
        if ((seconds != 0) || (!emitDate && (hours == 0) &&
            (minutes == 0)))
        {
            m_offsets[SECONDS_OFFSET] = buffer.length();
            buffer.append(seconds);
            m_offsets[SECONDS_LENGTH] =
                (buffer.length() - m_offsets[SECONDS_OFFSET]);
            buffer.append(SECONDS_CHAR);
        }
        else
        {
            m_offsets[SECONDS_OFFSET] = -1;
            m_offsets[SECONDS_LENGTH] = -1;
        }
        // Set the source.
        attach(buffer);
        // The offsets above already match the new text, so the value is marked clean to skip a
        // redundant parse; what a parse of the replaced text left is reset to match.
        m_isDirty = false;
        m_start = 0;
        m_isSecondsFraction = false;
        return this;
    }

    /**
     * Return the seconds component.
     *
     * @return The seconds component.
     * @throws OverflowException If the seconds have a fraction or more than 19 digits.
     */
    public final long getSeconds()
        throws OverflowException
    {
        // Like every accessor here, this re-parses lazily when the text has changed since offsets
        // were last built.
        if (m_isDirty)
        {
            parse();
        }
        // A fractional seconds value cannot be returned as a whole long. Callers fall back to
        // getSecondsDecimal() or getMilliseconds().
        if (m_isSecondsFraction)
        {
            throw new OverflowException();
        }
        int offset = m_offsets[SECONDS_OFFSET],
            length = m_offsets[SECONDS_LENGTH],
            index = offset + length - 1;
        // Drops any fractional tail so that only the whole seconds are parsed.
        for (; index >= offset; index--)
        {
            if (m_source[index] == '.')
            {
                length = index - offset;
                break;
            }
        }
        return parseLong(offset, length);
    }

    /**
     * Return the milliseconds component if the seconds have a seconds fraction.
     * Otherwise, return the entire value * 1000.
     *
     * @return The milliseconds component.
     * @throws OverflowException If the fraction has non-zero digits beyond milliseconds or a component is too large.
     */
    public final long getMilliseconds()
        throws OverflowException
    {
        if (m_isDirty)
        {
            parse();
        }
        // Parse the entire field if no seconds decimal exists.
        if (m_isSecondsFraction)
        {
            long milliseconds;
            int offset = m_offsets[SECONDS_OFFSET],
                length = offset + m_offsets[SECONDS_LENGTH],
                index = offset;
            // Stops at the decimal point, or at the end when there is no fraction.
            for (; index < length && m_source[index] != '.'; index++); // Note the embedded semicolon.
            milliseconds = parseLong(offset, index - offset) * 1000L;
            // Steps past the '.' and skips the fraction when nothing follows it.
            if (++index < length)
            {
                // Digits beyond the third are allowed only if they are all zero. "1.2340" gives
                // 1234 ms, while "1.2341" throws.
                if ((length - index) > 3)
                {
                    int limit = index + 3;
                    for (int zeroIndex = length - 1; zeroIndex >= limit; zeroIndex--)
                    {
                        if (m_source[zeroIndex] != '0')
                        {
                            throw new OverflowException();
                        }
                    }
                }
                // Scale fractions shorter than three digits up to milliseconds.
                int digits = Math.min(3, length - index);
                long fraction = parseLong(index, digits);
                // Pads short fractions with zeros. For example, "1.5" gives 1000 + 500 = 1500 ms,
                // and "1.25" gives 1250 ms.
                for (; digits < 3; digits++)
                {
                    fraction *= 10L;
                }
                milliseconds += fraction;
            }
            return milliseconds;
        }
        return getSeconds() * 1000L;
    }

    /**
     * Return the minutes component.
     *
     * @return The minutes component.
     * @throws OverflowException If the component has more than 19 digits.
     */
    public final long getMinutes()
        throws OverflowException
    {
        if (m_isDirty)
        {
            parse();
        }
        return parseLong(m_offsets[MINUTES_OFFSET],
                         m_offsets[MINUTES_LENGTH]);
    }

    /**
     * Return the hours component.
     *
     * @return The hours component.
     * @throws OverflowException If the component has more than 19 digits.
     */
    public final long getHours()
        throws OverflowException
    {
        if (m_isDirty)
        {
            parse();
        }
        return parseLong(m_offsets[HOURS_OFFSET],
                         m_offsets[HOURS_LENGTH]);
    }

    /**
     * Return the days component.
     *
     * @return The days component.
     * @throws OverflowException If the component has more than 19 digits.
     */
    public final long getDays()
        throws OverflowException
    {
        if (m_isDirty)
        {
            parse();
        }
        return parseLong(m_offsets[DAYS_OFFSET],
                         m_offsets[DAYS_LENGTH]);
    }

    /**
     * Return the months component.
     *
     * @return The months component.
     * @throws OverflowException If the component has more than 19 digits.
     */
    public final long getMonths()
        throws OverflowException
    {
        if (m_isDirty)
        {
            parse();
        }
        return parseLong(m_offsets[MONTHS_OFFSET],
                         m_offsets[MONTHS_LENGTH]);
    }

    /**
     * Return the years component.
     *
     * @return The years component.
     * @throws OverflowException If the component has more than 19 digits.
     */
    public final long getYears()
        throws OverflowException
    {
        if (m_isDirty)
        {
            parse();
        }
        return parseLong(m_offsets[YEARS_OFFSET],
                         m_offsets[YEARS_LENGTH]);
    }

    /**
     * Return the seconds component.
     *
     * @return The seconds component.
     */
    public final BigDecimal getSecondsDecimal()
    {
        if (m_isDirty)
        {
            parse();
        }
        return((m_offsets[SECONDS_OFFSET] != -1) ?
                new BigDecimal(new String(m_source,
                                          m_offsets[SECONDS_OFFSET],
                                          m_offsets[SECONDS_LENGTH])) :
                Arithmetic._0_);
    }

    /**
     * Return the minutes component.
     *
     * @return The minutes component.
     */
    public final BigDecimal getMinutesDecimal()
    {
        if (m_isDirty)
        {
            parse();
        }
        return((m_offsets[MINUTES_OFFSET] != -1) ?
                new BigDecimal(new String(m_source,
                                          m_offsets[MINUTES_OFFSET],
                                          m_offsets[MINUTES_LENGTH])) :
                Arithmetic._0_);
    }

    /**
     * Return the hours component.
     *
     * @return The hours component.
     */
    public final BigDecimal getHoursDecimal()
    {
        if (m_isDirty)
        {
            parse();
        }
        return((m_offsets[HOURS_OFFSET] != -1) ?
                new BigDecimal(new String(m_source,
                                          m_offsets[HOURS_OFFSET],
                                          m_offsets[HOURS_LENGTH])) :
                Arithmetic._0_);
    }

    /**
     * Return the days component.
     *
     * @return The days component.
     */
    public final BigDecimal getDaysDecimal()
    {
        if (m_isDirty)
        {
            parse();
        }
        return((m_offsets[DAYS_OFFSET] != -1) ?
                new BigDecimal(new String(m_source,
                                          m_offsets[DAYS_OFFSET],
                                          m_offsets[DAYS_LENGTH])) :
                Arithmetic._0_);
    }

    /**
     * Return the months component.
     *
     * @return The months component.
     */
    public final BigDecimal getMonthsDecimal()
    {
        if (m_isDirty)
        {
            parse();
        }
        return((m_offsets[MONTHS_OFFSET] != -1) ?
                new BigDecimal(new String(m_source,
                                          m_offsets[MONTHS_OFFSET],
                                          m_offsets[MONTHS_LENGTH])) :
                Arithmetic._0_);
    }

    /**
     * Return the years component.
     *
     * @return The years component.
     */
    public final BigDecimal getYearsDecimal()
    {
        if (m_isDirty)
        {
            parse();
        }
        return((m_offsets[YEARS_OFFSET] != -1) ?
                new BigDecimal(new String(m_source,
                                          m_offsets[YEARS_OFFSET],
                                          m_offsets[YEARS_LENGTH])) :
                Arithmetic._0_);
    }

    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.isNegative</div><div class="DESCRIPTION">
     * Returns true if this object was constructed using a negative duration specification.
     * </div></div>
     *
     * @return If a negative prefix was detected.
     */
    public final boolean isNegative()
    {
        if (m_isDirty)
        {
            parse();
        }
        return m_negative;
    }

    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.initializeOffsets</div><div class="DESCRIPTION">
     * Initialize the offsets array.
     * </div></div>
     *
     * @param clear TRUE if offsets array should be cleared.
     */
    private void initializeOffsets(boolean clear)
    {
        if (m_offsets == null)
        {
            m_offsets = new int[OFFSETS_LENGTH];
        }
        if (clear)
        {
            for (int index = 0; index < OFFSETS_LENGTH; index++)
            {
                m_offsets[index] = -1;
            }
        }
    }

    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.getDurationComponent</div><div class="DESCRIPTION">
     * Return the desired duration component.
     * </div></div>
     *
     * @param integer The decimal to be modified for return.
     * @param ofs The offset index.
     * @param len The length index.
     */
    private void getDurationComponent(XSDecimal integer,
                                      int ofs,
                                      int len)
    {
        // An empty value yields an empty result rather than zero.
        assert integer != null :
            "XSDuration::getDurationComponent(): integer is null.";
        if (!isEmpty())
        {
            if (m_isDirty)
            {
                parse();
            }
            // Canonicalizing first means the returned component is normalized. For example, the
            // hours of PT90M come back as 1, not as an absent component.
            if (!m_inCanonicalForm)
            {
                inCanonicalForm(this);
            }
            ensureParsed();
            // Offset 0 can never hold a component because the 'P' is always first, so any value of
            // 0 or below is treated as absent and reported as zero.
            if (m_offsets[ofs] <= 0)
            {
                integer.assumeZero();
            }
            else
            {
                // Components are stored unsigned, so the duration's sign is applied to each
                // extracted component.
                if (m_negative)
                {
                    negativeCopy(integer,
                                 m_offsets[ofs],
                                 m_offsets[len]);
                }
                else
                {
                    integer.attach(m_source,
                                   m_offsets[ofs],
                                   m_offsets[len]);
                }
            }
        }
        else
        {
            integer.makeEmpty();
        }
    }

    /**
     * Creates a negative copy of the included string.
     *
     * @param integer The casting integer value.
     * @param start The starting offset.
     * @param length The length of the string.
     */
    private void negativeCopy(XSDecimal integer,
                              int start,
                              int length)
    {
        // One extra character is allocated for the leading '-'.
        integer.allocate(length + 1);
        char[] newSource = integer.getArray();
        int newIndex = integer.getOffset();
        newSource[newIndex] = '-';
        System.arraycopy(m_source, start, newSource, ++newIndex, length);
    }

    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.getOffsetType</div><div class="DESCRIPTION">
     * Return the integer char offset type corresponding to the input parameters.
     * </div></div>
     *
     * @param isTime TRUE if time component encountered.
     * @param marker The offset marking character.
     * @return The offset type.
     */
    private static int getOffsetType(boolean isTime,
                                     char marker)
    {
        // -1 means the marker is not a designator in the current date or time section. validate()
        // relies on this value to reject out-of-section letters such as 'H' before 'T'.
        int offsetType = -1;
        if (isTime)
        {
            // The same 'M' maps to minutes here and to months below, so callers must track whether
            // 'T' has been seen.
            switch (marker)
            {
                case HOURS_CHAR:
                    offsetType = HOURS_OFFSET;
                    break;
                case MINUTES_CHAR:
                    offsetType = MINUTES_OFFSET;
                    break;
                case SECONDS_CHAR:
                    offsetType = SECONDS_OFFSET;
                    break;
                default:
                    break;
            }
        }
        else
        {
            switch (marker)
            {
                case DAYS_CHAR:
                    offsetType = DAYS_OFFSET;
                    break;
                case MONTHS_CHAR:
                    offsetType = MONTHS_OFFSET;
                    break;
                case YEARS_CHAR:
                    offsetType = YEARS_OFFSET;
                    break;
                default:
                    break;
            }
        }
        return offsetType;
    }

    /**
     * Return the years component.
     *
     * @param integer The integer to reuse to return this value.
     */
    public final void getYears(XSInteger integer)
    {
        getDurationComponent(integer,
                             YEARS_OFFSET,
                             YEARS_LENGTH);
    }

    /**
     * Return the months component.
     *
     * @param integer The integer to reuse to return this value.
     */
    public final void getMonths(XSInteger integer)
    {
        getDurationComponent(integer,
                             MONTHS_OFFSET,
                             MONTHS_LENGTH);
    }

    /**
     * Return the days component.
     *
     * @param integer The integer to reuse to return this value.
     */
    public final void getDays(XSInteger integer)
    {
        getDurationComponent(integer,
                             DAYS_OFFSET,
                             DAYS_LENGTH);
    }

    /**
     * Return the hours component.
     *
     * @param integer The integer to reuse to return this value.
     */
    public final void getHours(XSInteger integer)
    {
        getDurationComponent(integer,
                             HOURS_OFFSET,
                             HOURS_LENGTH);
    }

    /**
     * Return the minutes component.
     *
     * @param integer The integer to reuse to return this value.
     */
    public final void getMinutes(XSInteger integer)
    {
        getDurationComponent(integer,
                             MINUTES_OFFSET,
                             MINUTES_LENGTH);
    }

    /**
     * Return the seconds component.
     *
     * @param decimal The decimal to reuse to return this value.
     */
    public final void getSeconds(XSDecimal decimal)
    {
        getDurationComponent(decimal,
                             SECONDS_OFFSET,
                             SECONDS_LENGTH);
    }

    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.parse</div><div class="DESCRIPTION">
     * Parses this duration.  Only called after validation has been run, so it is assumed that this source
     * string is valid.
     * </div></div>
     */
    protected void parse()
    {
        // Re-parsing always starts from a cleared offset table, so a component missing from the
        // new text reads as -1 (absent) and never keeps a stale position.
        ensureSerialized();
        initializeOffsets(true);
        int end,
            offsetType,
            componentStart,
            index;
        boolean isTime;
        m_isSecondsFraction = false;
        // leftTrim() can return -1 for blank text, which is why the sign test below checks the
        // index before reading the character.
        m_start = leftTrim();
        index = m_start;
        end = rightTrim() + 1;
        isTime = false;
        m_negative = ((index >= 0) && (m_source[index] == '-'));
        if (m_negative)
        {
            index++;
        }
        // Steps over the 'P' designator that follows the optional sign.
        index++;
        while (index < end)
        {
            componentStart = index;
            // A component is a run of digits, optionally followed by a fraction, and is closed by
            // its designator letter. Parsing assumes validate() has already accepted the text.
            while (CharacterClasses.isDecimalDigit(m_source[index]))
            {
                index++;
            }
            // The only decimal number here will be first seconds component, or an error (tested outside this method).
            if (m_source[index] == '.')
            {
                m_isSecondsFraction = true;
                index++;
                while ((index < end) && CharacterClasses.isDecimalDigit(m_source[index]))
                {
                    index++;
                }
            }
            if (index < end)
            {
                // Offsets are recorded as positions in m_source, and lengths cover only the
                // digits. For example, "P12Y3M" gives years offset 1 and length 2, and months
                // offset 4 and length 1.
                switch (m_source[index])
                {
                    // 'T' only switches the meaning of later designators: 'M' before it is months
                    // and after it is minutes.
                    case TIME_CHAR:
                         isTime = true;
                         break;
                    default:
                        offsetType = getOffsetType(isTime,
                                                   m_source[index]);
                        // The length slot for each component is always the one right after its
                        // offset slot, so offsetType + 1 addresses it.
                        m_offsets[offsetType] = componentStart;
                        m_offsets[offsetType + 1] = (index - componentStart);
                        break;
                }
                index++;
            }
        }
    }

    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.validate</div><div class="DESCRIPTION">
     * Overrides <code>XSAnyAtomicType.validate</code> to validate the lexical space of this duration.
     * </div></div>
     *
     * @param typeContext The type context.
     * @return TRUE if the lexical form is valid.
     */
    @Override
    public boolean validate(TypeContext typeContext)
    {
        int end,
            start,
            lastOffset;
        // Offsets are reset so that components absent from this text stay -1 after validation.
        initializeOffsets(true);
        start = leftTrim();
        m_start = start;
        // -1 from leftTrim() means the value is empty or all whitespace, which is never a valid
        // duration.
        if (start == -1)
        {
            return false;
        }
        end = rightTrim() + 1;
        if (m_negative = (m_source[start] == '-'))
        {
            start++;
        }
        if ((start < end) && (m_source[start++] == DURATION_CHAR))
        {
            // A bare "P" (or "-P") with no component is rejected.
            if (start >= end)
            {
                return false;
            }
            lastOffset = -1;
            boolean isTime = false;
            boolean isFraction;
            for (; start < end; start++)
            {
                int offset = start;
                while ((start < end)  && CharacterClasses.isDecimalDigit(m_source[start]))
                {
                    start++;
                }
                isFraction = ((start < end) && (m_source[start] == '.'));
                if (isFraction)
                {
                    start++;
                    while ((start < end) && CharacterClasses.isDecimalDigit(m_source[start]))
                    {
                        start++;
                    }
                    // A point needs a digit after it: "PT5.S" is refused.
                    if (m_source[start - 1] == '.')
                    {
                        return false;
                    }
                }
                // Running out of text after digits means the designator letter is missing, as in
                // "P12".
                if (start >= end)
                {
                    return false;
                }
                if (!isTime && (m_source[start] == TIME_CHAR))
                {
                    // Nothing may stand between the previous component and 'T': digits directly
                    // before it have no designator.
                    if ((start - offset) > 0)
                    {
                        return false;
                    }
                    isTime = true;
                }
                else
                {
                    int offsetType = getOffsetType(isTime,
                                                   m_source[start]);
                    // Only seconds may carry a fraction. For example, "P1.5Y" is rejected.
                    if (isFraction && (offsetType != SECONDS_OFFSET))
                    {
                        return false;
                    }
                    // Slot indices rise from years to seconds, so this rejects both out-of-order
                    // components ("P1M2Y") and repeats ("P1Y2Y").
                    if (offsetType <= lastOffset)
                    {
                        return false;
                    }
                    // A designator with no digits before it, as in "PY", is rejected.
                    if (offset == start)
                    {
                        return false;
                    }
                    lastOffset = offsetType;
                    m_offsets[offsetType] = offset;
                    m_offsets[offsetType + 1] = (start - offset);
                }
            }
            // A time delimiter must be followed by at least one time component.
            return(!isTime || (m_offsets[HOURS_LENGTH] > 0) || (m_offsets[MINUTES_LENGTH] > 0) || (m_offsets[SECONDS_LENGTH] > 0));
        }
        return false;
    }

    /**
     * Cast another duration to a year/month duration by keeping its year and month components.
     *
     * @param source The source duration to cast from.
     */
    private void castToYMDuration(XSDuration source)
    {
        int start;
        // The prefix kept runs from the start of the source text up to and including the last
        // year/month designator. For example, "P1Y2M3D" keeps "P1Y2M".
        m_start = source.m_start;
        if (source.m_offsets[MONTHS_OFFSET] > 0)
        {
            start = source.m_offsets[MONTHS_OFFSET] + source.m_offsets[MONTHS_LENGTH];
        }
        else
        {
            if (source.m_offsets[YEARS_OFFSET] > 0)
            {
                start = source.m_offsets[YEARS_OFFSET] + source.m_offsets[YEARS_LENGTH];
            }
            else
            {
                start = -1;
            }
        }
        // A start of -1, no year and no month, selects the year/month canonical zero instead of
        // copying source text.
        if (start == -1)
        {
            attach(XSYearMonthDuration.CANONICAL_ZERO,
                   0,
                   XSYearMonthDuration.CANONICAL_ZERO.length);
        }
        else
        {
            attach(source.m_source,
                   source.m_start,
                   start - m_start + 1);
        }
    }

    /**
     * Cast another duration to a day/time duration by keeping its day and time components.
     *
     * @param source The source duration to cast from.
     */
    private void castToDTDuration(XSDuration source)
    {
        if (source.m_offsets[YEARS_OFFSET] > 0 || source.m_offsets[MONTHS_OFFSET] > 0)
        {
            // Two characters cover 'P' and 'T', and only 'P' without a time component. Each
            // present day/time component then adds its digits plus one designator. For example,
            // "P1Y2DT3H" needs 2 + 2 + 2 = 6 characters for "P2DT3H", and "P1Y2D" 1 + 2 for "P2D".
            int length = (source.m_offsets[HOURS_OFFSET] > 0 || source.m_offsets[MINUTES_OFFSET] > 0
                || source.m_offsets[SECONDS_OFFSET] > 0) ? 2 : 1;
            // Add length of all present day/time components.
            for (int index = DAYS_OFFSET; index < SECONDS_OFFSET + 1; index++)
            {
                // The loop steps two slots at a time: the post-increment here moves to the length
                // slot, and the for-update moves to the next offset slot.
                if (source.m_offsets[index++] > 0)
                {
                    length = length + 1 + source.m_offsets[index];
                }
            }
            // Add space for '-' character if necessary.
            if (m_negative)
            {
                length++;
            }
            allocate(length);
            int index;
            index = m_offset;
            if (m_negative)
            {
                m_source[index++] = '-';
            }
            m_source[index++] = 'P';
            int copyStart;
            // Copying starts at the days digits, or one character earlier at the 'T' when there
            // are no days, so the time section is carried over intact.
            if (source.m_offsets[DAYS_OFFSET] > 0)
            {
                copyStart = source.m_offsets[DAYS_OFFSET];
            }
            else
            {
                copyStart = source.m_offsets[HOURS_OFFSET] - 1;
                if (copyStart < 0)
                {
                    copyStart = source.m_offsets[MINUTES_OFFSET] - 1;
                    if (copyStart < 0)
                    {
                        copyStart = source.m_offsets[SECONDS_OFFSET] - 1;
                        if (copyStart < 0)
                        {
                            attach(ZERO_DURATION_TIME,
                                   0,
                                   ZERO_DURATION_TIME.length);
                        }
                    }
                }
            }
            if (copyStart > 0)
            {
                System.arraycopy(source.m_source,
                                 copyStart,
                                 m_source,
                                 index,
                                 (length - (index - m_offset)));
            }
        }
        else
        {
            // Without years or months, the source text is already a day/time duration and is
            // reused as is.
            attach(source.m_source,
                   source.m_offset,
                   source.m_length);
        }
    }

    /**
     * Initialize the type ID.
     */
    @Override
    protected void initialize()
    {
        // 19 is the type id that castFrom() treats as the general duration, which accepts every
        // duration subtype.
        m_typeId = 19;
    }


    /**
     * Returns a copy of this value.  All constants are copied, only buffers are left as is.
     *
     * @param copy Flag indicating whether or not the source buffer contents should be copied
     *       during copy construction.
     * @return The copy.
     * @see TypedValue#copyValue
     */
    @Override
    public TypedValue copyValue(boolean copy)
    {
        return new XSDuration(this, copy);
    }

    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.castFromNov2003</div><div class="DESCRIPTION">
     * Set this value from the supplied source value.  Casts between type ids 16 and 55 are illegal.
     * </div></div>
     *
     * @param typeContext The type context under which the cast is invoked.
     * @param source The source to cast from.
     * @throws TLException to indicate a cast error.
     * @see #castFrom
     */
    @Override
    public void castFromNov2003(TypeContext typeContext, TypedValue source)
        throws TLException
    {
        // Casts between type ids 16 and 55, in either direction, are refused under these rules.
        // All other casts are delegated to castFrom().
        if ((getTypeId() == 16 && source.getTypeId() == 55) ||
            (getTypeId() == 55 && source.getTypeId() == 16))
        {
            illegalCast(source);
        }
        else
        {
            castFrom(source);
        }
    }

    /**
     * Set this type from the supplied source value.
     *
     * @param typeContext The type context under which the cast is invoked.
     * @param source The source to cast from.
     * @throws TLException to indicate a cast error.
     */
    @Override
    public void castFrom(TypeContext typeContext,
                         TypedValue source)
        throws TLException
    {
        int assignedType = source.getTypeId();
        switch (assignedType)
        {
            // Types whose lexical form is reparsed as a duration.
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
                // These source types are taken as text and checked by validate() below.
                attach(source.getArray(),
                       source.getOffset(),
                       source.getLength());
                break;
            // Duration types.
            case 16:
            case 19:
            case 55:
            {
                if (source.isEmpty())
                {
                    makeEmpty();
                }
                else if ((getTypeId() == source.getTypeId()) ||
                            (getTypeId() == 19) ||
                            (source.getTypeId() == 19))
                {
                    XSDuration other = (XSDuration)source;
                    if (other.m_isDirty)
                    {
                        other.parse();
                    }
                    // The sign is taken from the parsed source before the text is reattached.
                    m_negative = other.m_negative;
                    // Assign the entire subtype.
                    if (m_typeId == 19 || m_typeId == assignedType)
                    {
                        castAttach(other, false);
                        if (m_offsets == null)
                        {
                            m_offsets = new int[OFFSETS_LENGTH];
                        }
                        m_start = other.m_start;
                        System.arraycopy(other.m_offsets,
                                         0,
                                         m_offsets,
                                         0,
                                         OFFSETS_LENGTH);
                        // Adjust if we are not sharing the same buffer.
                        int offsetDifferential = other.getOffset();
                        updateOffset(YEARS_OFFSET,
                                     offsetDifferential);
                        updateOffset(MONTHS_OFFSET,
                                     offsetDifferential);
                        updateOffset(DAYS_OFFSET,
                                     offsetDifferential);
                        updateOffset(HOURS_OFFSET,
                                     offsetDifferential);
                        updateOffset(MINUTES_OFFSET,
                                     offsetDifferential);
                        updateOffset(SECONDS_OFFSET,
                                     offsetDifferential);
                    }
                    else
                    {
                        if (m_typeId == 55)
                        {
                            castToYMDuration(other);
                        }
                        else if (m_typeId == 16)
                        {
                            castToDTDuration(other);
                        }
                        // The cut-down text must be re-parsed, which also sends it through
                        // validate() below.
                        m_isDirty = true;
                    }
                }
                else
                {
                    attach(getZero());
                }
            }
            break;
            default:
                illegalCast(source);
                break;
        }
        // Every successful non-empty cast ends validated and in canonical form.
        if (!isEmpty())
        {
            if (m_isDirty && !validate())
            {
                invalidCast(source);
            }
            validateExtended();
            inCanonicalForm(this);
        }
    }

    /**
     * Determine whether all fields are zero.  Falls back to decimals to handle arbitrary length fields.
     *
     * @return TRUE if all fields are zero.
     */
    public final boolean isZero()
    {
        try
        {
            // The long path is tried first because it is cheaper. Any component too large for a
            // long, or a fractional seconds value, switches to the BigDecimal comparison.
            return(getYears() == 0L && getMonths() == 0L && getDays() == 0L &&
                    getHours() == 0L && getMinutes() == 0L && getSeconds() == 0L);
        }
        catch (OverflowException e)
        {
            return(getYearsDecimal().compareTo(Arithmetic._0_) == 0 &&
                    getMonthsDecimal().compareTo(Arithmetic._0_) == 0 &&
                    getDaysDecimal().compareTo(Arithmetic._0_) == 0 &&
                    getHoursDecimal().compareTo(Arithmetic._0_) == 0 &&
                    getMinutesDecimal().compareTo(Arithmetic._0_) == 0 &&
                    getSecondsDecimal().compareTo(Arithmetic._0_) == 0);
        }
    }

    /**
     * Return the total months in the duration.
     *
     * @return The total number of months as a long.
     * @throws OverflowException If a component has more than 19 digits.
     */
    public final long getTotalMonths()
        throws OverflowException
    {
        // Days and time parts are ignored. The sign is applied once to the total, because the
        // components themselves are unsigned.
        long months = getYears() * 12L + getMonths();
        return isNegative() ? -months : months;
    }

    /**
     * Return the total months in the duration.
     *
     * @return The total number of months as a BigDecimal.
     */
    public final BigDecimal getTotalMonthsDecimal()
    {
        BigDecimal months = getYearsDecimal().multiply(Arithmetic._12_).add(getMonthsDecimal());
        return isNegative() ? months.negate() : months;
    }

    /**
     * Return the total seconds in the duration.
     *
     * @return The total number of seconds as a BigDecimal.
     */
    public final BigDecimal getTotalSecondsDecimal()
    {
        // Years and months are ignored because they have no fixed length in seconds.
        BigDecimal seconds = getSecondsDecimal().add(getMinutesDecimal().multiply(Arithmetic._60_)).
                                    add(getHoursDecimal().multiply(Arithmetic._60_x_60_)).
                                    add(getDaysDecimal().multiply(Arithmetic._60_x_60_x_24_));
        return isNegative() ? seconds.negate() : seconds;
    }

    /**
     * Return the total seconds in the duration.
     *
     * @return The total number of seconds as a long.
     * @throws OverflowException If the seconds have a fraction or the total overflows.
     */
    public final long getTotalSeconds()
        throws OverflowException
    {
        // The fraction of the seconds is not supported here. getSeconds() throws for it, so
        // callers needing it use getTotalSecondsDecimal().
        long seconds = getSeconds(),
             total = seconds + (((getDays() * 24L) + getHours()) * 60L + getMinutes()) * 60L;
        // Check for overflow.
        if (total < seconds)
        {
            throw new OverflowException();
        }
        return isNegative() ? -total : total;
    }

    /**
     * Return the lexical form of this duration.
     *
     * @return The duration as a string.
     */
    public String getDuration()
    {
        return toString();
    }

    /**
     * Indicates whether this duration contains a years component.
     *
     * @return True if this value contains x years.
     */
    public boolean hasYears()
    {
        ensureParsed();
        return m_offsets[YEARS_OFFSET] != -1;
    }

    /**
     * Indicates whether this duration contains a months component.
     *
     * @return True if this value contains x months.
     */
    public boolean hasMonths()
    {
        ensureParsed();
        return m_offsets[MONTHS_OFFSET] != -1;
    }

    /**
     * Indicates whether this duration contains a days component.
     *
     * @return True if this value contains x days.
     */
    public boolean hasDays()
    {
        ensureParsed();
        return m_offsets[DAYS_OFFSET] != -1;
    }

    /**
     * Indicates whether this duration contains a hours component.
     *
     * @return True if this value contains x hours.
     */
    public boolean hasHours()
    {
        ensureParsed();
        return m_offsets[HOURS_OFFSET] != -1;
    }

    /**
     * Indicates whether this duration contains a minutes component.
     *
     * @return True if this value contains x minutes.
     */
    public boolean hasMinutes()
    {
        ensureParsed();
        return m_offsets[MINUTES_OFFSET] != -1;
    }

    /**
     * Indicates whether this duration contains a seconds component.
     *
     * @return True if this value contains x seconds.
     */
    public boolean hasSeconds()
    {
        ensureParsed();
        return m_offsets[SECONDS_OFFSET] != -1;
    }

    /**
     * Get the years component of this value.  If no years is present, then the null reference is returned.  The Y is not
     * returned by this function.
     *
     * @return CharArrayReference representing the number of years.
     */
    public final CharArrayReference getYearsComponent()
    {
        return getComponent(YEARS_OFFSET);
    }

    /**
     * Get the months component of this value.  If no months is present, then the null reference is returned.  The M is not
     * returned by this function.
     *
     * @return CharArrayReference representing the number of months.
     */
    public final CharArrayReference getMonthsComponent()
    {
        return getComponent(MONTHS_OFFSET);
    }

    /**
     * Get the days component of this value.  If no days is present, then the null reference is returned.  The D is not
     * returned by this function.
     *
     * @return CharArrayReference representing the number of days.
     */
    public final CharArrayReference getDaysComponent()
    {
        return getComponent(DAYS_OFFSET);
    }

    /**
     * Get the hours component of this value.  If no hours is present, then the null reference is returned.  The H is not
     * returned by this function.
     *
     * @return CharArrayReference representing the number of hours.
     */
    public final CharArrayReference getHoursComponent()
    {
        return getComponent(HOURS_OFFSET);
    }

    /**
     * Get the minutes component of this value.  If no minutes is present, then the null reference is returned.  The M is
     * not returned by this function.
     *
     * @return CharArrayReference representing the number of minutes.
     */
    public final CharArrayReference getMinutesComponent()
    {
        return getComponent(MINUTES_OFFSET);
    }

    /**
     * Get the seconds component of this value.  If no seconds is present, then the null reference is returned.  The S is not
     * returned by this function.
     *
     * @return CharArrayReference representing the number of seconds.
     */
    public final CharArrayReference getSecondsComponent()
    {
        return getComponent(SECONDS_OFFSET);
    }

    /**
     * Get the requested component from the offsets array.
     *
     * @param offsetIndex Beginning of array component.
     * @return A char array reference covering the requested component.
     */
    private CharArrayReference getComponent(int offsetIndex)
    {
        ensureParsed();
        int offset = m_offsets[offsetIndex];
        if (offset != -1)
        {
            // Offsets are absolute indexes into the array.
            return new CharArraySequence(getArray(),
                                         offset,
                                         m_offsets[offsetIndex + 1]);
        }
        // An absent component returns the shared null reference rather than an empty sequence.
        return CharArrayReference.NULL_REFERENCE;
    }

    /**
     * Parse the buffer if necessary.
     */
    private void ensureParsed()
    {
        if (m_isDirty)
        {
            parse();
        }
    }

    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.parseLong</div><div class="DESCRIPTION">
     * Return the long value between the given parameters.
     * </div></div>
     *
     * @param offset The starting offset.
     * @param length The token length.
     * @return The token value or 0 if the offset or length is -1.
     * @throws OverflowException If the token has more than 19 digits.
     */
    protected final long parseLong(int offset,
                                   int length)
        throws OverflowException
    {
        // -1 is the absent-component marker, and an absent component counts as zero.
        if ((offset == -1) || (length == -1))
        {
            return 0L;
        }
        // Nineteen digits is the most a positive long can represent, so longer tokens are rejected
        // up front.
        if (length > 19)
        {
            throw new OverflowException();
        }
        long result = 0L, multiple = 1L;
        // Accumulates digits from right to left. For "345": 5*1 + 4*10 + 3*100 = 345.
        for (int offsetEnd = offset + length - 1; offsetEnd >= offset; offsetEnd--)
        {
            result += (m_source[offsetEnd] - '0') * multiple;
            multiple *= 10L;
        }
        return result;
    }

    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.updateOffset</div><div class="DESCRIPTION">
     * Update the given offset index for buffer and constant comparison.
     * </div></div>
     *
     * @param index The index to be updated.
     * @param adjustment The adjustment to be made to the given index.
     */
    private void updateOffset(int index,
                              int adjustment)
    {
        if (m_offsets[index] != -1)
        {
            // The shift is applied only to present components, keeping -1 as the absent marker.
            m_offsets[index] -= adjustment;
        }
    }

    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.checkCanonical</div><div class="DESCRIPTION">
     * Check to see if the assigned duration fields are in canonical form.
     * </div></div>
     *
     * @return TRUE if assigned duration fields are in canonical form.
     */
    protected final boolean checkCanonical()
    {
        boolean inForm = true,
                isZero = true;
        // A leading '0' is canonical only when that component is the sole one present, as in
        // "PT0S". "P01Y" and "P0YT1H" are not canonical.
        if (hasYears())
        {
            inForm = (getArray()[m_offsets[YEARS_OFFSET]] != '0');
            if (inForm)
            {
                isZero = false;
            }
            else
            {
                inForm = (!hasMonths() && !hasDays() && !hasHours() && !hasMinutes() && !hasSeconds());
            }
        }
        if (inForm && hasMonths())
        {
            inForm = (getArray()[m_offsets[MONTHS_OFFSET]] != '0');
            if (inForm)
            {
                isZero = false;
            }
            else
            {
                inForm = (!hasYears() && !hasDays() && !hasHours() && !hasMinutes() && !hasSeconds());
            }
            if (inForm)
            {
                // The upper limits mirror the carries in inCanonicalForm(): months up to 11, days
                // up to getDaysUpperBound(), hours up to 23, minutes and seconds up to 59.
                inForm = checkOverflow(MONTHS_OFFSET,
                                       11L);
            }
        }
        if (inForm && hasDays())
        {
            inForm = (getArray()[m_offsets[DAYS_OFFSET]] != '0');
            if (inForm)
            {
                isZero = false;
            }
            else
            {
                inForm = (!hasYears() && !hasMonths() && !hasHours() && !hasMinutes() && !hasSeconds());
            }
            if (inForm)
            {
                inForm = checkOverflow(DAYS_OFFSET,
                                       getDaysUpperBound());
            }
        }
        if (inForm && hasHours())
        {
            inForm = (getArray()[m_offsets[HOURS_OFFSET]] != '0');
            if (inForm)
            {
                isZero = false;
            }
            else
            {
                inForm = (!hasYears() && !hasMonths() && !hasDays() && !hasMinutes() && !hasSeconds());
            }
            if (inForm)
            {
                inForm = checkOverflow(HOURS_OFFSET,
                                       23L);
            }
        }
        if (inForm && hasMinutes())
        {
            inForm = (getArray()[m_offsets[MINUTES_OFFSET]] != '0');
            if (inForm)
            {
                isZero = false;
            }
            else
            {
                inForm = (!hasYears() && !hasMonths() && !hasDays() && !hasHours() && !hasSeconds());
            }
            if (inForm)
            {
                inForm = checkOverflow(MINUTES_OFFSET,
                                       59L);
            }
        }
        if (inForm && hasSeconds())
        {
            // Seconds begin with a digit, so ".5" is written "0.5".
            inForm = (getArray()[m_offsets[SECONDS_OFFSET]] != '0') && (getArray()[m_offsets[SECONDS_OFFSET]] != '.');
            if (inForm)
            {
                isZero = false;
            }
            else
            {
                inForm = (!hasYears() && !hasMonths() && !hasDays() && !hasHours() && !hasMinutes());
            }
            if (inForm)
            {
                inForm = checkOverflow(SECONDS_OFFSET,
                                       59L);
            }
        }
        // Check for seconds fraction of zero or negative/zero duration.
        if (inForm && m_isSecondsFraction)
        {
            inForm = (getArray()[m_offsets[SECONDS_OFFSET] + m_offsets[SECONDS_LENGTH] - 1] != '0');
        }
        // A negative zero is not canonical, so "-PT0S" is rewritten without the sign.
        if (inForm && isNegative())
        {
            inForm = !isZero;
        }
        // A leading '0' is canonical only in the zero form, so "PT0H" and "P01Y" are rewritten.
        if (inForm && isZero)
        {
            inForm = toString().trim().equals(getZero());
        }
        return inForm;
    }

    /**
     * <div class="UNCHECKED"><div class="NAME">XSDuration.checkOverflow</div><div class="DESCRIPTION">
     * Determine whether the given duration field is within its upper bound. Use of long and explicit
     * upper bounds is faster than using the decimal path.
     * </div></div>
     *
     * @param durationField Duration field to test.
     * @param maxUnits The maximum allowable number of fields.
     * @return TRUE if in correct form.
     */
    private boolean checkOverflow(int durationField,
                                  long maxUnits)
    {
        // Fractional seconds, or fields with more than 19 digits, are compared as BigDecimal
        // instead of long.
        if ((durationField != SECONDS_OFFSET) || !m_isSecondsFraction)
        {
            try
            {
                return parseLong(m_offsets[durationField],
                                 m_offsets[durationField + 1]) <=
                       maxUnits;
            }
            catch (OverflowException e)
            {
                // Fall back to the decimal comparison.
            }
        }
        return (new BigDecimal(m_source,
                               m_offsets[durationField],
                               m_offsets[durationField + 1]).compareTo(new BigDecimal(maxUnits)) <=
                0L);
    }

    /**
     * Return the zero duration.
     *
     * @return The lexical form of the zero duration.
     */
    protected String getZero()
    {
        // Subclasses override this to supply their own zero form.
        return "PT0S";
    }

    /**
     * Return the upper bound on the number of days.
     *
     * @return The days upper bound.
     */
    protected long getDaysUpperBound()
    {
        // This is the number of days at which inCanonicalForm() carries days into years.
        // Subclasses may override it, and a negative value disables the carry.
        return 365L;
    }

    /**
     * Return the upper bound on the number of days.
     *
     * @return The days upper bound as a BigDecimal.
     */
    protected BigDecimal getDaysUpperBoundDecimal()
    {
        return Arithmetic._365_;
    }
}
