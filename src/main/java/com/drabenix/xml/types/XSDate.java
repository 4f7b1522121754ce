package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.SimpleIntParser;
import com.drabenix.util.nio.NativeBuffer;

import java.util.Calendar;

/**
 * Lexical xs:date value ("YYYY-MM-DD" with optional sign and timezone). m_offsets holds absolute
 * start/length pairs into the source array for the year (with its sign), month, day and timezone;
 * the timezone start is -1 when absent.
 */
public class XSDate extends AbstractParsedType
{
    /**
     * Four start/length pairs; the timezone pair is read at the literal indices 6 and 7
     * throughout.
     */
    static final int OFFSETS_LENGTH = 8;
    private int m_year;
    private int m_month;
    private int m_day;
    /**
     * Time zone offset in minutes east of UTC; 0 both for "Z" and when there is no zone.
     */
    private int m_timeZone;

    public XSDate()
    {
    }

    public XSDate(CharArrayReference reference)
    {
        super(reference);
    }

    protected XSDate(XSDate value, boolean copy)
    {
        super(value, copy);
    }

    protected void initialize()
    {
        // 14 is the id castFrom accepts for another date and the tests build dates with.
        this.m_typeId = 14;
    }

    protected final int getOffsetsLength()
    {
        return OFFSETS_LENGTH;
    }

    protected final void parseComponents()
    {
        this.ensureParsed();
        // The year length covers its sign, which SimpleIntParser reads.
        this.m_year = SimpleIntParser.parseInt(this.m_source, this.m_offsets[DateHelper.YEAR_OFFSET], this.m_offsets[DateHelper.YEAR_LENGTH]);
        this.m_month = SimpleIntParser.parseInt(this.m_source, this.m_offsets[DateHelper.MONTH_OFFSET], this.m_offsets[DateHelper.MONTH_LENGTH]);
        this.m_day = SimpleIntParser.parseInt(this.m_source, this.m_offsets[DateHelper.DAY_OFFSET], this.m_offsets[DateHelper.DAY_LENGTH]);
        // Only the zone start is passed; it is -1 with no zone, which leaves m_timeZone at 0.
        this.m_timeZone = DateHelper.getTimezoneOffset(this.m_source, this.m_offsets[6]);
    }

    protected final void duplicateComponents(AbstractParsedType value)
    {
        XSDate date = (XSDate)value;
        this.m_year = date.m_year;
        this.m_month = date.m_month;
        this.m_day = date.m_day;
        this.m_timeZone = date.m_timeZone;
    }

    public TypedValue copyValue(boolean copy)
    {
        return new XSDate(this, copy);
    }

    /**
     * Fills the offsets from text already known to be valid: two month and two day digits after
     * the year, and everything after the day taken as the timezone.
     */
    protected void parse()
    {
        // The reset must leave the zone start at -1, since the branch without a zone never writes
        // it.
        this.resetOffsets();
        int i = this.leftTrim();
        int last = this.rightTrim() + 1;
        // The blanks around the text are trimmed off the value itself.
        this.m_offset = i;
        this.m_length = last - i;
        this.m_offsets[DateHelper.YEAR_OFFSET] = i;
        // A leading minus belongs to the year's start and length.
        if (this.m_source[i] == '-')
            i++;
        while (CharacterClasses.isDigit(this.m_source[i]))
            i++;
        this.m_offsets[DateHelper.YEAR_LENGTH] = i - this.m_offsets[DateHelper.YEAR_OFFSET];
        // Skips the '-' after the year; for "2002-10-10" the month starts at 5 and the day at 8.
        this.m_offsets[DateHelper.MONTH_OFFSET] = ++i;
        this.m_offsets[DateHelper.MONTH_LENGTH] = 2;
        // Two month digits and the '-' before the day.
        i += 3;
        this.m_offsets[DateHelper.DAY_OFFSET] = i;
        this.m_offsets[DateHelper.DAY_LENGTH] = 2;
        i += 2;
        if (i < last)
        {
            this.m_offsets[6] = i;
            this.m_offsets[7] = last - i;
        }
        else
        {
            this.m_offsets[7] = 0;
        }
        this.m_isDirty = false;
        this.m_comparable = false;
    }

    /**
     * Checks the date, then an optional timezone, recording offsets as it goes. Blank text, or
     * anything left after the timezone, is invalid.
     */
    public boolean validate(TypeContext context)
    {
        this.m_isDirty = false;
        this.m_comparable = false;
        int i = this.leftTrim();
        if (i == -1)
            return false;
        int last = this.rightTrim() + 1;
        // The blanks around the text are trimmed off the value itself.
        this.m_offset = i;
        this.m_length = last - i;
        // validateDate records into the offsets, so they are reset first.
        this.resetOffsets();
        if (!DateHelper.validateDate(this.m_source, i, last - i, this.m_offsets))
            return false;
        // Anything after the last day digit must be a timezone.
        i = this.m_offsets[DateHelper.DAY_OFFSET] + this.m_offsets[DateHelper.DAY_LENGTH];
        if (i < last)
        {
            if (!DateHelper.validateTimeZone(this.m_source, i, last - i, this.m_offsets, 6))
                return false;
            i += this.m_offsets[7];
        }
        else
        {
            this.m_offsets[7] = 0;
        }
        return i == last;
    }

    public final boolean hasExplicitTimeZone()
    {
        this.ensureParsed();
        return this.m_offsets[6] != -1;
    }

    /**
     * Builds the text from the calendar's year, month, day and raw zone offset, ignoring daylight
     * saving. A zero offset is written as 'Z', any other as +hh:mm or -hh:mm.
     */
    public final void attach(Calendar calendar)
    {
        if (calendar == null)
        {
            this.makeEmpty();
        }
        else
        {
            // Raw offset in milliseconds to minutes, so daylight saving is dropped: +05:30 gives
            // 330.
            int minutes = calendar.getTimeZone().getRawOffset() / 60000;
            // Calendar months run from 0. The zone takes one character for 'Z' or six for +hh:mm.
            int zone = writeDate(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH), minutes == 0 ? 1 : 6);
            if (minutes == 0)
                this.m_source[zone] = 'Z';
            else
                DateHelper.storeTimezoneOffset(this.m_source, zone, minutes);
            this.parse();
        }
    }

    /**
     * A timezone other than 'Z' is moved to UTC: the date is the start of the day, so a positive
     * offset moves the day back one (2002-10-10+13:00 gives 2002-10-09Z) and a negative one keeps
     * it. Otherwise the trimmed text is already canonical.
     */
    public void inCanonicalForm(TypedValue result)
    {
        this.ensureComparable();
        // A lone "Z" has length 1 and is already canonical.
        if (this.hasExplicitTimeZone() && this.m_offsets[7] > 1)
        {
            int year = this.m_year;
            int month = this.m_month;
            int day = this.m_day;
            if (this.m_timeZone > 0 && --day == 0)
            {
                if (--month == 0)
                {
                    month = 12;
                    // There is no year zero: stepping back from year 1 goes to -1.
                    if (--year == 0)
                        year = -1;
                }
                // Stepping back from the 1st lands on the last day of the previous month:
                // 2001-01-01+01:00 gives 2000-12-31Z.
                day = DateHelper.daysInMonth(year, month);
            }
            int zone = writeDate(result, year, month, day, 1);
            result.getArray()[zone] = 'Z';
        }
        else
        {
            super.inCanonicalForm(result);
        }
    }

    /**
     * Allocates the result for the date and zoneLength more characters, writes the date with the
     * year padded to four digits, and returns the index where the zone goes.
     */
    private static int writeDate(TypedValue result, int year, int month, int day, int zoneLength)
    {
        int yearLength = DateHelper.yearLength(year);
        // The extra 6 is "-MM-DD"; 2002 with 'Z' takes 4 + 6 + 1 = 11 characters.
        result.allocate(yearLength + 6 + zoneLength);
        char[] array = result.getArray();
        int offset = result.getOffset();
        int remainder = Math.abs(year);
        // Digits are written right to left; the positions left over become padding zeros.
        for (int i = offset + yearLength - 1; i >= offset; i--)
        {
            array[i] = (char)(remainder % 10 + '0');
            remainder /= 10;
        }
        // The sign overwrites the leftmost padding digit, so for a negative year yearLength has to
        // count it to keep four digits, as in -0001.
        if (year < 0)
            array[offset] = '-';
        offset += yearLength;
        array[offset++] = '-';
        array[offset++] = (char)(month / 10 + '0');
        array[offset++] = (char)(month % 10 + '0');
        array[offset++] = '-';
        array[offset++] = (char)(day / 10 + '0');
        array[offset++] = (char)(day % 10 + '0');
        // Index just past the day, where the caller writes the zone.
        return offset;
    }

    /**
     * Casts text of the string-like types, another date, or the date and zone of a dateTime; any
     * other type is an illegal cast. Non-empty results are validated.
     */
    public void castFrom(TypeContext context, TypedValue source) throws TLException
    {
        switch (source.getTypeId())
        {
            case 1:
            case 2:
            case 3:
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
            case 14:
                // Attached as text, which stays dirty and is validated below.
                this.attach(source.getArray(), source.getOffset(), source.getLength());
                break;
            case 15:
            {
                // The date part, from the year to the day, followed by any zone of the dateTime.
                XSDateTime dateTime = ((XSDateTime)source).withoutMidnight();
                // The date is taken after withoutMidnight: 1999-12-31T24:00:00Z casts to
                // 2000-01-01Z.
                dateTime.ensureParsed();
                int[] offsets = dateTime.m_offsets;
                int dateLength = offsets[DateHelper.DAY_OFFSET] + offsets[DateHelper.DAY_LENGTH] - offsets[DateHelper.YEAR_OFFSET];
                // A dateTime without a zone contributes no zone characters.
                int zoneLength = (offsets[XSDateTime.TZ_OFFSET] == -1) ? 0 : offsets[XSDateTime.TZ_LENGTH];
                this.allocate(dateLength + zoneLength);
                System.arraycopy(dateTime.m_source, offsets[DateHelper.YEAR_OFFSET], this.m_source, this.m_offset, dateLength);
                if (zoneLength > 0)
                    System.arraycopy(dateTime.m_source, offsets[XSDateTime.TZ_OFFSET], this.m_source, this.m_offset + dateLength, zoneLength);
                break;
            }
            default:
                this.illegalCast(source);
        }
        if (!this.isEmpty())
        {
            if (this.m_isDirty && !this.validate())
                this.invalidCast(source);
            this.validateExtended();
        }
    }

    /**
     * Orders by the instant each date starts at. When only one side has a zone, the other may lie
     * anywhere within 14 hours of UTC, so dates that close cannot be ordered and throw.
     */
    public int compare(TypedValue typedValue) throws TLException
    {
        assert (typedValue instanceof XSDate) : "XSDate::compare(): typedValue is not a date.";
        XSDate that = (XSDate)typedValue;
        long difference = this.getStart() - that.getStart();
        // 14 hours is the widest zone either way. "2002-10-10Z" against "2002-10-10" differs by 0
        // and throws; "2002-10-12Z" against "2002-10-10" is two days apart and orders.
        if (this.hasExplicitTimeZone() != that.hasExplicitTimeZone()
                && Math.abs(difference) <= XSDateTime.MAX_TIME_ZONE_DURATION_IN_SECONDS * 1000L)
            throw TypeException.nonDeterministicComparison(this.toString(), typedValue.toString());
        return Long.signum(difference);
    }

    /**
     * Milliseconds from the epoch to the start of the day in UTC, taking the zone as 0 when absent.
     */
    private long getStart()
    {
        this.ensureComparable();
        // A positive zone starts the day earlier: 2002-10-10+01:00 and 2002-10-09-23:00 both start
        // at 2002-10-09T23:00Z.
        return DateHelper.inMilliseconds(this.m_year, this.m_month, this.m_day) - this.m_timeZone * 60000L;
    }

    /**
     * Layout is the epoch day as an int, as XSDateTime writes it, then the zone in minutes as a
     * short.
     */
    public byte[] toNativeBytes()
    {
        NativeBuffer buffer = new NativeBuffer();
        this.writeNativeFormat(buffer);
        return buffer.toByteArray();
    }

    public void writeNativeFormat(NativeBuffer buffer)
    {
        this.ensureComparable();
        buffer.appendInt((int)DateHelper.inEpochDays(this.m_year, this.m_month, this.m_day));
        // Minutes fit a short; 'Z' and no zone both write 0, so the bytes do not tell them apart.
        buffer.appendShort(this.m_timeZone);
    }
}
