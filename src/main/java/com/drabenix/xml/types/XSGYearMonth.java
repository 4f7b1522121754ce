/*
 * Holds an XML Schema gYearMonth value as characters in a source array and locates its year, month
 * and time zone through a six-slot array of start and length pairs. Text attached from outside
 * stays dirty until parse scans it or validate checks it, while attach(Calendar), castFrom and
 * castAttach fill the offsets themselves and mark the value clean. Comparison, hashing, native
 * output and calendar conversion first call ensureComparable, which parses if needed and caches
 * the numeric year, month and zone minutes. Casts accept text, another gYearMonth, or a date or
 * dateTime whose year-month prefix and zone are copied over.
 */
package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.SimpleIntParser;
import com.drabenix.util.jni.NativeInteger;
import com.drabenix.util.jni.NativeShort;
import com.drabenix.util.nio.NativeBuffer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class XSGYearMonth extends XSAnyAtomicType
{
    /**
     * Slot indexes into m_offsets: each OFFSET slot holds an absolute index into the source array
     * and the next LENGTH slot its character count; TZ_OFFSET is -1 when the text carries no zone.
     */
    static final int YEAR_OFFSET = 0;
    static final int YEAR_LENGTH = 1;
    static final int MONTH_OFFSET = 2;
    static final int MONTH_LENGTH = 3;
    static final int TZ_OFFSET = 4;
    static final int TZ_LENGTH = 5;
    static final int OFFSETS_LENGTH = 6;
    private int[] m_offsets;
    private int m_year;
    private int m_month;
    /**
     * Zone offset in minutes, positive for zones written with '+'; hasExplicitTimeZone also reads
     * it, so it must be zero whenever no zone applies.
     */
    private int m_timeZone;
    /**
     * True once ensureComparable has filled m_year, m_month and m_timeZone from the current text;
     * parse, validate and the cast helpers reset it so the numbers get recomputed.
     */
    private boolean m_comparable;

    public XSGYearMonth()
    {
    }

    public XSGYearMonth(Calendar calendar)
    {
        attach(calendar);
    }

    public XSGYearMonth(char[] source, int offset, int length)
    {
        super(source, offset, length);
    }

    public XSGYearMonth(CharArrayReference reference)
    {
        super(reference);
    }

    protected XSGYearMonth(XSGYearMonth rhs, boolean copy)
    {
        super(rhs, copy);
    }

    protected void makeDirty()
    {
        super.makeDirty();
        // hasExplicitTimeZone treats a nonzero m_timeZone as a zone, so the old value is cleared
        // here before the text changes.
        this.m_timeZone = 0;
    }

    public void inCanonicalForm(TypedValue result)
    {
        ensureSerialized();
        ensureComparable();
        // Only a zone written as more than one character is rewritten here; a 'Z' zone or no zone
        // goes to the superclass as it stands.
        if ((hasExplicitTimeZone()) && (this.m_offsets[TZ_LENGTH] > 1))
        {
            int timezoneOffset = DateHelper.getTimezoneOffset(getArray(), this.m_offsets[TZ_OFFSET]);
            int year = getYear();
            int month = getMonth();
            result.allocate(length() - this.m_offsets[TZ_LENGTH] + 2);
            int offset = result.getOffset();
            char[] array = result.getArray();
            // For a positive offset the month steps back one and wraps into December of the year
            // before, with year zero skipped to -1; for "2005-01+05:00" month 1 becomes 0, then
            // 12, year becomes 2004, and the output is "2004-12Z".
            if (timezoneOffset > 0)
            {
                month--;
                if (month == 0)
                {
                    month = 12;
                    year--;
                    if (year == 0)
                        year = -1;
                }
            }
            int countCharactersForYear = DateHelper.countCharactersForYear(year);
            if (year < 0)
            {
                array[offset] = '-';
                year = -year;
            }
            // countCharactersForYear gives the field width; digits are written from its last slot
            // leftwards, so the lowest digit always lands at the end of the field.
            offset += countCharactersForYear - 1;
            int tmpValue = year;
            while (tmpValue > 0)
            {
                array[offset--] = (char)(tmpValue % 10 + '0');
                tmpValue /= 10;
            }
            // Years below 1000 are padded with '0' to four digits in the slots left of the last
            // written digit; for year 5 the '5' is written first, then three '0's fill leftwards.
            if (year < 10)
            {
                array[offset--] = '0';
                array[offset--] = '0';
                array[offset--] = '0';
            }
            else if (year < 100)
            {
                array[offset--] = '0';
                array[offset--] = '0';
            }
            else if (year < 1000)
            {
                array[offset--] = '0';
            }
            // The month is always written as two digits after the year field and is followed by
            // 'Z', so the zone text of the input is replaced by that one letter.
            offset = result.getOffset() + countCharactersForYear;
            array[offset++] = '-';
            array[offset++] = (char)(month / 10 + '0');
            array[offset++] = (char)(month % 10 + '0');
            array[offset++] = 'Z';
            result.attach(result.getArray(), result.getOffset(), offset - result.getOffset());
        }
        else
        {
            super.inCanonicalForm(result);
        }
    }

    /**
     * Orders by year, then month, then zone; unlike compare it does not reject a pair where only
     * one side has an explicit zone.
     */
    public final int safeCompare(XSGYearMonth rhs)
    {
        ensureComparable();
        rhs.ensureComparable();
        int year = rhs.m_year;
        int month = rhs.m_month;
        if (this.m_year < year)
            return -1;
        if (this.m_year > year)
            return 1;
        if (this.m_month < month)
            return -1;
        if (this.m_month > month)
            return 1;
        int timezone = rhs.m_timeZone;
        // The sign is reversed for zones: with equal year and month, the value with the larger
        // offset east of UTC starts at an earlier instant, so it compares as smaller.
        if (this.m_timeZone < timezone)
            return 1;
        if (this.m_timeZone > timezone)
            return -1;
        return 0;
    }

    public final void attach(Calendar date)
    {
        if (date == null)
        {
            makeEmpty();
        }
        else
        {
            this.m_year = date.get(Calendar.YEAR);
            // Calendar months count from zero, so one is added to get the 1 to 12 range used in
            // the text.
            this.m_month = (date.get(Calendar.MONTH) + 1);
            // Year width is the larger of four and the digit count, so years are padded to four.
            int yearLength = 4;
            int yearDigits = Arithmetic.countDigits(this.m_year);
            yearLength = Math.max(yearLength, yearDigits);
            // getRawOffset excludes daylight saving, and dividing the milliseconds by 60000 gives
            // whole minutes; for example 19800000 gives 330.
            int minutes = date.getTimeZone().getRawOffset() / 60000;
            // Three characters hold the '-' separator and two month digits, plus 1 for 'Z' or 6
            // for a "+hh:mm" zone.
            int restLength = 3 + (minutes == 0 ? 1 : 6);
            allocate(yearLength + restLength, false);
            this.m_timeZone = minutes;
            // The offsets are written below, so the value is marked clean here and parse is never
            // run over this text.
            this.m_isDirty = false;
            ensureOffsets();
            char[] buffer = getArray();
            int i = getOffset();
            int remainder;
            int len;
            this.m_offsets[YEAR_OFFSET] = i;
            this.m_offsets[YEAR_LENGTH] = yearLength;
            this.m_offsets[YEAR_OFFSET] = i;
            if (this.m_year < 0L)
            {
                buffer[i++] = '-';
            }
            remainder = this.m_year;
            // digits are written right to left, stopping after any sign
            for (len = this.m_offsets[YEAR_OFFSET] + this.m_offsets[YEAR_LENGTH] - 1; len >= i; len--)
            {
                buffer[len] = (char)(remainder % 10 + '0');
                remainder /= 10;
            }
            // i now points at the last year character; each pre-increment below writes the next
            // character after it.
            i = this.m_offsets[YEAR_OFFSET] + this.m_offsets[YEAR_LENGTH] - 1;
            buffer[++i] = '-';
            buffer[++i] = (char)(this.m_month / 10 + '0');
            // The month offset is taken after the first month digit is written, so it points at
            // that digit and not at the '-' before it.
            this.m_offsets[MONTH_OFFSET] = i;
            this.m_offsets[MONTH_LENGTH] = 2;
            buffer[++i] = (char)(this.m_month % 10 + '0');
            boolean negative;
            int hours;
            int minutesOfHour;
            // The zone starts right after the second month digit.
            this.m_offsets[TZ_OFFSET] = i + 1;
            this.m_offsets[TZ_LENGTH] = (this.m_timeZone == 0) ? 1 : 6;
            if (this.m_timeZone == 0)
            {
                buffer[++i] = 'Z';
            }
            else
            {
                // The sign is written first and the magnitude split into hours and minutes; -330
                // minutes becomes "-05:30".
                negative = this.m_timeZone < 0;
                remainder = this.m_timeZone;
                if (negative)
                    remainder = -remainder;
                buffer[++i] = (negative ? '-' : '+');
                hours = remainder / 60;
                minutesOfHour = remainder % 60;
                this.m_source[++i] = (char)(hours / 10 + '0');
                this.m_source[++i] = (char)(hours % 10 + '0');
                this.m_source[++i] = ':';
                this.m_source[++i] = (char)(minutesOfHour / 10 + '0');
                this.m_source[++i] = (char)(minutesOfHour % 10 + '0');
            }
        }
    }

    /**
     * Output is the year as an int followed by month and zone minutes as shorts, each in the
     * canonical byte form of its native wrapper, in the same order writeNativeFormat uses.
     */
    public byte[] toNativeBytes()
    {
        try
        {
            ensureComparable();
            NativeInteger nativeInt = new NativeInteger(this.m_year);
            NativeShort nativeMonth = new NativeShort((short)this.m_month);
            NativeShort nativeTimezone = new NativeShort((short)this.m_timeZone);
            ByteArrayOutputStream entireResult = new ByteArrayOutputStream();
            entireResult.write(nativeInt.getCanonicalForm());
            entireResult.write(nativeMonth.getCanonicalForm());
            entireResult.write(nativeTimezone.getCanonicalForm());
            entireResult.flush();
            return entireResult.toByteArray();
        }
        catch (IOException ioe)
        {
            // write(byte[]) is declared by OutputStream to throw IOException; if the catch is
            // reached with assertions disabled, the method returns null.
            assert (false) : "XSGYearMonth::toNativeBytes- Internal Error - Overflowed.";
        }
        return null;
    }

    public void writeNativeFormat(NativeBuffer nativeBuffer)
    {
        ensureComparable();
        nativeBuffer.appendInt(this.m_year);
        nativeBuffer.appendShort((short)this.m_month);
        nativeBuffer.appendShort((short)this.m_timeZone);
    }

    public final boolean hasExplicitTimeZone()
    {
        if (this.m_isDirty)
            parse();
        // A zone counts as explicit when zone text was found or when a nonzero offset is cached,
        // as after attach(Calendar).
        return (this.m_offsets[TZ_OFFSET] != -1) || (this.m_timeZone != 0);
    }

    public final int getYear()
    {
        if (this.m_isDirty)
            parse();
        int i = this.m_offsets[YEAR_OFFSET];
        int l = this.m_offsets[YEAR_LENGTH];
        // A leading '-' is dropped before parsing and the result is negated, so "-0044" gives -44.
        if (this.m_source[i] == '-')
            return -SimpleIntParser.parseInt(this.m_source, i + 1, l - 1);
        return SimpleIntParser.parseInt(this.m_source, i, l);
    }

    public final int getMonth()
    {
        if (this.m_isDirty)
            parse();
        return SimpleIntParser.parseInt(this.m_source, this.m_offsets[MONTH_OFFSET], this.m_offsets[MONTH_LENGTH]);
    }

    public final void getYear(XSInteger result)
    {
        if (this.m_isDirty)
            parse();
        // The result is attached to the year characters in this value's source array, including
        // any leading '-'.
        result.attach(this.m_source, this.m_offsets[YEAR_OFFSET], this.m_offsets[YEAR_LENGTH]);
    }

    public final void getMonth(XSInteger result)
    {
        if (this.m_isDirty)
            parse();
        result.attach(this.m_source, this.m_offsets[MONTH_OFFSET], this.m_offsets[MONTH_LENGTH]);
    }

    public final void getTimezone(XSDayTimeDuration result)
    {
        if (isEmpty())
            result.makeEmpty();
        else if (hasExplicitTimeZone())
            DateHelper.attachTimezone(result, this.m_source, this.m_offsets[TZ_OFFSET]);
        else
            result.makeEmpty();
    }

    /**
     * Assumes text already accepted by validate: no bounds checks are made, the separator is
     * skipped blindly, and the month is taken as exactly two characters.
     */
    protected void parse()
    {
        ensureOffsets();
        int i = leftTrim();
        int last = rightTrim() + 1;
        this.m_offsets[YEAR_OFFSET] = i;
        if (this.m_source[i] == '-')
            i++;
        while (CharacterClasses.isDigit(this.m_source[i]))
            i++;
        this.m_offsets[YEAR_LENGTH] = (i - this.m_offsets[YEAR_OFFSET]);
        this.m_offsets[MONTH_OFFSET] = ++i;
        i += 2;
        this.m_offsets[MONTH_LENGTH] = 2;
        // Whatever remains after the month, up to the trimmed end, is taken as the zone text.
        if (i < last)
        {
            this.m_offsets[TZ_OFFSET] = i;
            this.m_offsets[TZ_LENGTH] = (last - i);
        }
        else
        {
            this.m_offsets[TZ_OFFSET] = -1;
            this.m_offsets[TZ_LENGTH] = 0;
        }
        this.m_isDirty = false;
        // The cached numbers belong to the old text, so they are marked stale until
        // ensureComparable recomputes them.
        this.m_comparable = false;
    }

    /**
     * Checks the trimmed text piece by piece and records offsets along the way; "2004-05+05:00"
     * gives year 0 length 4, month 5 length 2, zone 7 length 6, and ends with i equal to last at
     * 13.
     */
    public boolean validate(TypeContext context)
    {
        this.m_isDirty = false;
        this.m_comparable = false;
        int i = leftTrim();
        // leftTrim returns -1 for text with no content, which is rejected.
        if (i == -1)
            return false;
        int last = rightTrim() + 1;
        ensureOffsets();
        this.m_offsets[YEAR_OFFSET] = i;
        boolean negative = this.m_source[i] == '-';
        if (negative)
            i++;
        while ((i < last) && (CharacterClasses.isDigit(this.m_source[i])))
            i++;
        this.m_offsets[YEAR_LENGTH] = (i - this.m_offsets[YEAR_OFFSET]);
        if (!DateHelper.validateYear(this.m_source, this.m_offsets[YEAR_OFFSET], this.m_offsets[YEAR_LENGTH], negative))
            return false;
        // A '-' must separate year and month; its absence, including at the end of the text, fails
        // the check.
        if ((i < last) && (this.m_source[i] == '-'))
            i++;
        else
            return false;
        this.m_offsets[MONTH_OFFSET] = i;
        while ((i < last) && (CharacterClasses.isDigit(this.m_source[i])))
            i++;
        this.m_offsets[MONTH_LENGTH] = (i - this.m_offsets[MONTH_OFFSET]);
        if (!DateHelper.validateMonth(this.m_source, this.m_offsets[MONTH_OFFSET], this.m_offsets[MONTH_LENGTH]))
            return false;
        if (i < last)
        {
            // validateTimeZone fills m_offsets[TZ_OFFSET] and [TZ_LENGTH] from the given base index.
            if (!DateHelper.validateTimeZone(this.m_source, i, last - i, this.m_offsets, TZ_OFFSET))
                return false;
            i += this.m_offsets[TZ_LENGTH];
        }
        else
        {
            this.m_offsets[TZ_OFFSET] = -1;
            this.m_offsets[TZ_LENGTH] = 0;
        }
        // Any characters left after the zone make the text invalid.
        return (i == last);
    }

    private void castWithoutTimezone(char[] source, int[] offsets)
    {
        // Attaches only the range from the year start to the month end of the given source, and
        // takes the year and month offsets over unchanged from the source offsets, whose first
        // four slots follow this class's layout.
        attach(source, offsets[YEAR_OFFSET], offsets[MONTH_OFFSET] + offsets[MONTH_LENGTH] - offsets[YEAR_OFFSET]);
        System.arraycopy(offsets, 0, this.m_offsets, 0, 4);
        this.m_offsets[TZ_OFFSET] = -1;
        this.m_offsets[TZ_LENGTH] = 0;
        this.m_isDirty = false;
        this.m_comparable = false;
    }

    /**
     * Builds a new buffer holding the year-month prefix followed directly by the zone;
     * "2004-05-17+02:00" gives 7 prefix characters and 6 zone characters, so "2004-05+02:00" with
     * 13 characters.
     */
    private void castWithTimezone(char[] source, int[] offsets, int tz)
    {
        int i = offsets[YEAR_OFFSET];
        int j = offsets[MONTH_LENGTH];
        int monthEnd = offsets[MONTH_OFFSET] + j;
        int monthLength = monthEnd - i;
        // tz is the index of the source's zone offset slot, and the slot after it holds the zone
        // length.
        int tzLength = offsets[(tz + 1)];
        allocate(monthLength + tzLength);
        System.arraycopy(source, i, this.m_source, this.m_offset, monthLength);
        this.m_offsets[YEAR_OFFSET] = this.m_offset;
        this.m_offsets[YEAR_LENGTH] = offsets[YEAR_LENGTH];
        // Offsets are rebased from the source array onto this value's buffer by keeping each one's
        // distance from the year start.
        this.m_offsets[MONTH_OFFSET] = (this.m_offset + (offsets[MONTH_OFFSET] - offsets[YEAR_OFFSET]));
        this.m_offsets[MONTH_LENGTH] = offsets[MONTH_LENGTH];
        monthEnd = this.m_offset + monthLength;
        System.arraycopy(source, offsets[tz], this.m_source, monthEnd, tzLength);
        this.m_offsets[TZ_OFFSET] = monthEnd;
        this.m_offsets[TZ_LENGTH] = tzLength;
        this.m_isDirty = false;
        this.m_comparable = false;
    }

    protected void initialize()
    {
        // This id is the one castFrom matches for a source of this same type.
        this.m_typeId = 27;
    }

    protected void castAttach(AbstractTypedValue source, boolean copy)
    {
        super.castAttach(source, copy);
        if ((!this.m_isDirty) && (!isEmpty()))
        {
            XSGYearMonth rhs = (XSGYearMonth)source;
            ensureOffsets();
            // The superclass may place this value at a different start than the source; shifting
            // every offset by the gap between the two starts keeps it on the same characters.
            int chunkOffset = this.m_offset - rhs.m_offset;
            this.m_offsets[YEAR_OFFSET] = (rhs.m_offsets[YEAR_OFFSET] + chunkOffset);
            this.m_offsets[YEAR_LENGTH] = rhs.m_offsets[YEAR_LENGTH];
            this.m_offsets[MONTH_OFFSET] = (rhs.m_offsets[MONTH_OFFSET] + chunkOffset);
            this.m_offsets[MONTH_LENGTH] = rhs.m_offsets[MONTH_LENGTH];
            this.m_offsets[TZ_OFFSET] = check(rhs.m_offsets[TZ_OFFSET], chunkOffset);
            this.m_offsets[TZ_LENGTH] = rhs.m_offsets[TZ_LENGTH];
            // The cached numbers are copied along with their validity flag, so no reparse is
            // needed.
            this.m_comparable = rhs.m_comparable;
            this.m_year = rhs.m_year;
            this.m_month = rhs.m_month;
            this.m_timeZone = rhs.m_timeZone;
        }
    }

    public void castFrom(TypeContext context, TypedValue source)
            throws TLException
    {
        ensureOffsets();
        XSGYearMonth that;
        // The first group of ids takes the source's characters as text, to be checked below; ids
        // 27, 14 and 15 reuse already parsed offsets, and any other id is an illegal cast.
        switch (source.getTypeId())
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
                attach(source.getArray(), source.getOffset(), source.getLength());
                break;
            case 27:
                that = (XSGYearMonth)source;
                if (that.m_isDirty)
                    that.parse();
                castAttach(that, false);
                break;
            case 14:
                XSDate date = (XSDate)source;
                if (date.m_isDirty)
                    date.parse();
                // Slot 6 of a date's offsets holds its zone offset, -1 when the date has no zone.
                if (date.m_offsets[6] == -1)
                    castWithoutTimezone(date.m_source, date.m_offsets);
                else
                    castWithTimezone(date.m_source, date.m_offsets, 6);
                break;
            case 15:
                XSDateTime datetime = ((XSDateTime)source).withoutMidnight();
                if (datetime.m_isDirty)
                    datetime.parse();
                if (datetime.m_offsets[XSDateTime.TZ_OFFSET] == -1)
                    castWithoutTimezone(datetime.m_source, datetime.m_offsets);
                else
                    castWithTimezone(datetime.m_source, datetime.m_offsets, XSDateTime.TZ_OFFSET);
                break;

            default:
                illegalCast(source);
        }
        // Only text still dirty after the switch goes through validate; the cast helpers mark the
        // value clean, so their results skip it, while validateExtended runs for every non-empty
        // result.
        if (!isEmpty())
        {
            if (this.m_isDirty)
            {
                if (!validate())
                    invalidCast(source);
            }
            validateExtended();
        }
    }

    public TypedValue copyValue(boolean copy)
    {
        return new XSGYearMonth(this, copy);
    }

    public int compare(TypedValue typedValue)
            throws TLException
    {
        assert (typedValue != null) : "XSGYearMonth::compare(): typedValue is null.";
        assert ((typedValue instanceof XSGYearMonth)) : "XSGYearMonth::compare(): typedValue not gYearMonth.";
        XSGYearMonth that = (XSGYearMonth)typedValue;
        ensureComparable();
        that.ensureComparable();
        int year = that.m_year;
        int month = that.m_month;
        if (this.m_year < year)
            return -1;
        if (this.m_year > year)
            return 1;
        if (this.m_month < month)
            return -1;
        if (this.m_month > month)
            return 1;
        // Once year and month tie, a value with a zone and one without cannot be ordered, so an
        // exception is thrown instead of a result.
        if (hasExplicitTimeZone() != that.hasExplicitTimeZone())
            throw TypeException.nonDeterministicComparison(toString(),
                    typedValue.toString());
        int timezone = that.m_timeZone;
        if (this.m_timeZone < timezone)
            return 1;
        if (this.m_timeZone > timezone)
            return -1;
        return 0;
    }

    public final int hashCode()
    {
        // Depends only on year and month, so values differing only in zone share a hash; 2004-05
        // gives 2004 * 12 + 5 = 24053.
        return getYear() * 12 + getMonth();
    }

    public final GregorianCalendar getCalendar()
    {
        ensureComparable();
        int timezone = -1;
        // The zone is converted from minutes to milliseconds; without zone text, -1 is passed on
        // instead.
        if (this.m_offsets[TZ_OFFSET] != -1)
            timezone = this.m_timeZone * 60000;
        GregorianCalendar yearMonth = XSGDay.getMidnight(timezone);
        yearMonth.set(Calendar.MONTH, this.m_month - 1);
        // A negative year maps to era BC with the year made positive.
        if (this.m_year < 0)
        {
            // Negative years map to era BC with a positive year.
            yearMonth.set(Calendar.ERA, GregorianCalendar.BC);
            yearMonth.set(Calendar.YEAR, -this.m_year);
        }
        else
        {
            yearMonth.set(Calendar.YEAR, this.m_year);
        }
        yearMonth.set(Calendar.DAY_OF_MONTH, 1);
        if (this.m_offsets[TZ_OFFSET] != -1)
            yearMonth.set(Calendar.ZONE_OFFSET, this.m_timeZone * 60000);
        return yearMonth;
    }

    private void ensureComparable()
    {
        if (this.m_isDirty)
            parse();
        if (!this.m_comparable)
        {
            int i = this.m_offsets[YEAR_OFFSET];
            if (this.m_source[i] == '-')
                this.m_year = (-SimpleIntParser.parseInt(this.m_source, i + 1, this.m_offsets[YEAR_LENGTH] - 1));
            else
                this.m_year = SimpleIntParser.parseInt(this.m_source, i, this.m_offsets[YEAR_LENGTH]);
            i = this.m_offsets[MONTH_OFFSET];
            // The two month digits are read directly as a number; this relies on the month length
            // of two that parse and validate accept.
            this.m_month = ((this.m_source[i] - '0') * 10 + (this.m_source[(i + 1)] - '0'));
            this.m_timeZone = DateHelper.getTimezoneOffset(this.m_source, this.m_offsets[TZ_OFFSET]);
            this.m_comparable = true;
        }
    }

    protected void ensureOffsets()
    {
        // Six slots, three start and length pairs, created lazily and reused across reparses.
        if (this.m_offsets == null)
            this.m_offsets = new int[6];
    }
}
