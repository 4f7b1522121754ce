package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.SimpleIntParser;
import com.drabenix.util.Strings;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.jni.NativeInteger;
import com.drabenix.util.jni.NativeShort;
import com.drabenix.util.nio.NativeBuffer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Getters bring the form they need up to date first, through ensureParsed, ensureParsedComponents
 * or ensureComparable, so a value may be built from text, from a timestamp or from fields.
 */
public class XSDateTime extends AbstractParsedType {
    /**
     * Largest zone offset in seconds, 14 hours (14 × 3600 = 50400).
     */
    public static final int MAX_TIME_ZONE_DURATION_IN_SECONDS = 50400;
    /**
     * Indexes into m_offsets: each field has its start at an even index and its length at the next
     * odd one; the year, month and day pairs use DateHelper's indexes. A missing fraction or zone
     * has a start of -1.
     */
    static final int HOUR_OFFSET = 6;
    static final int HOUR_LENGTH = 7;
    static final int MINUTE_OFFSET = 8;
    static final int MINUTE_LENGTH = 9;
    static final int SECOND_OFFSET = 10;
    static final int SECOND_LENGTH = 11;
    static final int MILLISECOND_OFFSET = 12;
    static final int MILLISECOND_LENGTH = 13;
    public static final int TZ_OFFSET = 14;
    public static final int TZ_LENGTH = 15;
    /**
     * The number of entries in the offset table, from getOffsetsLength() and getOffsets() to the
     * copies in castFrom and copy.
     */
    static final int OFFSETS_LENGTH = 16;
    /**
     * Appended to a date's text when casting from a date, so the result reads as 00:00:00 on that
     * day.
     */
    private static final char[] TIME_ZERO = "T00:00:00".toCharArray();
    /**
     * Signed year; the code steps from -1 straight to 1, skipping year 0.
     */
    private int m_year;
    /**
     * Month as a number; parseComponents takes DateHelper.getMonthAdjustmentValue() off the digits
     * and serialize adds it back before writing.
     */
    private int m_month;
    private int m_day;
    /**
     * Hour of day; a 24:00 text leaves 24 here, which serialize writes out as 00 without moving
     * the day.
     */
    private int m_hour;
    private int m_minute;
    private int m_second;
    /**
     * Milliseconds, taken from at most the first three fraction digits.
     */
    private int m_millis;
    /**
     * Zone offset in minutes, positive for a '+' zone; m_hasTimeZone, not a zero here, says
     * whether a zone was given.
     */
    private int m_timeZone;
    private boolean m_hasTimeZone;
    /**
     * Milliseconds of the local wall-clock time, without the zone; getDateTime() subtracts the
     * zone to give UTC. A 0 here is read as not yet computed.
     */
    protected long m_dateTime;
    /**
     * Set when the seconds carry a fraction; getSeconds() then throws OverflowException.
     */
    protected boolean m_isSecondsFraction;
    /**
     * True once the int fields match the text or timestamp; cleared by makeDirty and
     * attachTimestamp.
     */
    private boolean m_areComponentsCalculated;
    /**
     * Scratch value reused across getCalendar calls to fetch the context's current zone.
     */
    private XSDayTimeDuration m_dayTimeDuration;
    /**
     * 14 hours in milliseconds, the widest zone offset, used by the timestamp test in
     * compareMixedTimeZones.
     */
    private static final long _14_HOURS = 50400000;

    public XSDateTime() {
    }

    /**
     * Takes the fields and the raw zone offset from the calendar.
     */
    public XSDateTime(Calendar value) {
        this.attach(value);
    }

    public XSDateTime(char[] value, int offset, int length) {
        super(value, offset, length);
    }

    public XSDateTime(CharArrayReference newValue) {
        super(newValue);
    }

    /**
     * Used by copyValue; the copy flag is handed to the superclass unchanged.
     */
    protected XSDateTime(XSDateTime value, boolean copy) {
        super(value, copy);
    }

    public XSDateTime(String value) {
        this.attach(value);
    }

    protected final int getOffsetsLength() {
        return OFFSETS_LENGTH;
    }

    /**
     * Fills the int fields once, from the timestamp when m_comparable is set and otherwise from
     * the text through the offset table; later calls return at once until makeDirty or
     * attachTimestamp clears the flag.
     */
    protected final void parseComponents() {
        if (!this.m_areComponentsCalculated) {
            if (this.m_comparable) {
                this.parseComponentsFromTimestamp();
            } else {
                this.ensureParsed();
                int start = this.m_offsets[DateHelper.YEAR_OFFSET];
                // A leading '-' is skipped and the remaining digits negated, so "-0045" gives -45.
                this.m_year = this.m_source[this.m_offsets[DateHelper.YEAR_OFFSET]] == '-' ? -SimpleIntParser.parseInt(this.m_source, start + 1, this.m_offsets[DateHelper.YEAR_LENGTH] - 1) : SimpleIntParser.parseInt(this.m_source, start, this.m_offsets[DateHelper.YEAR_LENGTH]);
                this.m_month = SimpleIntParser.parseInt(this.m_source, this.m_offsets[DateHelper.MONTH_OFFSET], this.m_offsets[DateHelper.MONTH_LENGTH]) - DateHelper.getMonthAdjustmentValue();
                this.m_day = SimpleIntParser.parseInt(this.m_source, this.m_offsets[DateHelper.DAY_OFFSET], this.m_offsets[DateHelper.DAY_LENGTH]);
                this.m_hour = SimpleIntParser.parseInt(this.m_source, this.m_offsets[HOUR_OFFSET], this.m_offsets[HOUR_LENGTH]);
                this.m_minute = SimpleIntParser.parseInt(this.m_source, this.m_offsets[MINUTE_OFFSET], this.m_offsets[MINUTE_LENGTH]);
                this.m_second = SimpleIntParser.parseInt(this.m_source, this.m_offsets[SECOND_OFFSET], this.m_offsets[SECOND_LENGTH]);
                if (this.m_offsets[MILLISECOND_OFFSET] != -1) {
                    // At most three fraction digits are read, then scaled to milliseconds: ".5"
                    // reads 5 and becomes 500, ".25" becomes 250; four or more digits keep only
                    // the first three, so ".1234" gives 123.
                    this.m_millis = SimpleIntParser.parseInt(this.m_source, this.m_offsets[MILLISECOND_OFFSET], Math.min(3, this.m_offsets[MILLISECOND_LENGTH]));
                    switch (this.m_offsets[MILLISECOND_LENGTH]) {
                        case 0: 
                        case 3: {
                            break;
                        }
                        case 1: {
                            this.m_millis *= 100;
                            break;
                        }
                        case 2: {
                            this.m_millis *= 10;
                            break;
                        }
                    }
                }
                // A fraction of a second sends arithmetic to the BigDecimal path.
                this.m_isSecondsFraction = this.m_offsets[MILLISECOND_OFFSET] != -1;
                this.m_hasTimeZone = this.m_offsets[TZ_OFFSET] != -1;
                this.m_timeZone = DateHelper.getTimezoneOffset(this.m_source, this.m_offsets[TZ_OFFSET]);
                // The timestamp is rebuilt from the new fields, since ensureComparable() marks it
                // current.
                this.m_dateTime = DateHelper.inMilliseconds(this.m_year, this.m_month, this.m_day, this.m_hour, this.m_minute, this.m_second, this.m_millis);
            }
            this.m_areComponentsCalculated = true;
        }
    }

    /**
     * Copies the fields, zone, zone flag and timestamp of another dateTime; the offset table and
     * m_comparable are set by the callers, castFrom and copy.
     */
    protected final void duplicateComponents(AbstractParsedType value) {
        assert (value instanceof XSDateTime) : "XSDateTime::duplicateComponents(): value is not a dateTime";
        XSDateTime dateTime = (XSDateTime)value;
        this.m_year = dateTime.m_year;
        this.m_month = dateTime.m_month;
        this.m_day = dateTime.m_day;
        this.m_hour = dateTime.m_hour;
        this.m_minute = dateTime.m_minute;
        this.m_second = dateTime.m_second;
        this.m_millis = dateTime.m_millis;
        this.m_timeZone = dateTime.m_timeZone;
        this.m_hasTimeZone = dateTime.m_hasTimeZone;
        this.m_dateTime = dateTime.m_dateTime;
        this.m_areComponentsCalculated = dateTime.m_areComponentsCalculated;
    }

    /**
     * Returns a new XSDateTime built by the protected copy constructor.
     */
    public TypedValue copyValue(boolean copy) {
        return new XSDateTime(this, copy);
    }

    /**
     * Turns a value of another type into this dateTime: a date gets a midnight time, a time gets
     * the context's current date, the listed text ids are attached as they stand, and another
     * dateTime is copied with its parsed state. Any other id goes to illegalCast. The offset table
     * is reset before any branch writes to it.
     */
    public void castFrom(TypeContext context, TypedValue value) throws TLException {
        this.resetOffsets();
        switch (value.getTypeId()) {
            // Type id 14, read as an XSDate: its text followed by 'T00:00:00'.
            case 14: {
                XSDate date = (XSDate)value;
                // Parsing trims the date first.
                if (date.m_isDirty) {
                    date.parse();
                    date.m_isDirty = false;
                }
                // Room for the date plus the nine characters of TIME_ZERO; a 10-character date
                // yields 19.
                this.allocate(date.m_length + TIME_ZERO.length);
                this.m_offset = 0;
                this.m_length = this.m_source.length;
                if (date.hasExplicitTimeZone()) {
                    // The time goes in at the position that entry 6 of the date's offsets marks,
                    // taken relative to its start; entry 7 says how many characters from there are
                    // copied after the time.
                    int separatorOffset = date.get(6) - date.getOffset();
                    System.arraycopy(date.m_source, date.m_offset, this.m_source, 0, separatorOffset);
                    System.arraycopy(TIME_ZERO, 0, this.m_source, separatorOffset, TIME_ZERO.length);
                    System.arraycopy(date.m_source, date.m_offset + separatorOffset, this.m_source, separatorOffset + TIME_ZERO.length, date.get(7));
                    break;
                }
                // Without a zone the time simply follows the whole date text.
                System.arraycopy(date.m_source, date.m_offset, this.m_source, 0, date.m_length);
                System.arraycopy(TIME_ZERO, 0, this.m_source, date.m_length, TIME_ZERO.length);
                break;
            }
            // Type id 49, read as an XSTime: the current date from the context
            // (Context.getContext() when none is passed), a 'T', then the time's text.
            case 49: {
                XSDate date = new XSDate();
                if (context == null) {
                    context = Context.getContext();
                }
                context.getCurrentDate(date);
                if (date.m_isDirty) {
                    date.parse();
                    date.m_isDirty = false;
                }
                // dlen runs from the start of the current date to the end of its day digits, which
                // leaves out any time zone on the current date. The 'T' goes between the date and
                // the time text.
                int dlen = date.m_offsets[DateHelper.DAY_OFFSET] + date.m_offsets[DateHelper.DAY_LENGTH] - date.m_offset;
                // Parsing trims the time.
                if (((XSTime) value).m_isDirty) {
                    ((XSTime) value).parse();
                }
                // Date part, one 'T' and the time: a 10-character date part and an 8-character
                // time give 19 characters.
                this.allocate(dlen + 1 + value.getLength());
                System.arraycopy(date.getArray(), date.getOffset(), this.m_source, this.m_offset, dlen);
                this.m_source[this.m_offset + dlen] = DateHelper.TIME_CHAR;
                System.arraycopy(value.getArray(), value.getOffset(), this.m_source, this.m_offset + dlen + 1, value.getLength());
                break;
            }
            // Ids whose text is attached as it stands; setting m_isDirty makes the check after the
            // switch validate it as a dateTime.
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
            case 58: {
                this.m_isDirty = true;
                this.attach(value.getArray(), value.getOffset(), value.getLength());
                break;
            }
            // Type id 15, the id initialize() gives this class: a copy that keeps the parsed
            // fields and, when the source has them, its offsets.
            case 15: {
                XSDateTime dateTime = (XSDateTime)value;
                // A serialized value takes the other's text through castAttach; otherwise only the
                // fields are copied and the value is marked as not serialized.
                if (this.isSerialized()) {
                    this.castAttach(dateTime, false);
                } else {
                    this.markAsNotSerialized();
                }
                this.duplicateComponents(dateTime);
                // Offsets are copied only when the source has been parsed into them, shown by a
                // year start other than -1.
                if (dateTime.m_offsets != null && dateTime.m_offsets[DateHelper.YEAR_OFFSET] != -1) {
                    this.resetOffsets();
                    System.arraycopy(dateTime.m_offsets, 0, this.m_offsets, 0, OFFSETS_LENGTH);
                    int offset = dateTime.getOffset();
                    // When the text lives in a different array than the source's, every start is
                    // taken back by the source's offset, so a year start of 5 with offset 5
                    // becomes 0; a missing fraction or zone keeps its -1.
                    if (this.m_source != dateTime.m_source && offset > 0) {
                        this.m_offsets[DateHelper.YEAR_OFFSET] -= offset;
                        this.m_offsets[DateHelper.MONTH_OFFSET] -= offset;
                        this.m_offsets[DateHelper.DAY_OFFSET] -= offset;
                        this.m_offsets[HOUR_OFFSET] -= offset;
                        this.m_offsets[MINUTE_OFFSET] -= offset;
                        this.m_offsets[SECOND_OFFSET] -= offset;
                        if (this.m_offsets[MILLISECOND_OFFSET] != -1) {
                            this.m_offsets[MILLISECOND_OFFSET] -= offset;
                        }
                        if (this.hasExplicitTimeZone()) {
                            this.m_offsets[TZ_OFFSET] -= offset;
                        }
                    }
                }
                // Set last because duplicateComponents does not copy it.
                this.m_comparable = dateTime.m_comparable;
                break;
            }
            default: {
                this.illegalCast(value);
            }
        }
        // Empty results skip both checks; text still marked dirty goes through validate(), and a
        // failure goes to invalidCast.
        if (!this.isEmpty()) {
            if (this.m_isDirty && !this.validate()) {
                this.invalidCast(value);
            }
            this.validateExtended();
        }
    }

    /**
     * Writes the canonical text into target, which may be this value: trailing zeros of the
     * fraction are dropped, any zone other than the one-character UTC zone is shifted to UTC, and
     * 24:00 becomes 00:00 of the next day. When nothing needs changing, the target keeps the text
     * attach gave it.
     */
    public void inCanonicalForm(TypedValue target) {
        this.ensureParsed();
        XSDateTime targetXSD = null;
        // A separate target first gets this value's text; its fields are copied, and later set,
        // only when it is also a dateTime.
        if (target != this) {
            target.attach(this);
            if (target.getTypeId() == this.getTypeId()) {
                targetXSD = (XSDateTime)target;
                targetXSD.duplicateComponents(this);
            }
        } else {
            targetXSD = this;
        }
        // For ".500" this is 2; for ".000" it is 4, taking in the '.' as well.
        int zeroesLength = this.countTrailingZeroes();
        // 1 for a 'Z' zone, 6 for '+hh:mm', and -1 or 0 when there is no zone.
        int tmLength = this.m_offsets[TZ_LENGTH];
        boolean needsCanonicalizing = this.isMidnight();
        if (zeroesLength > 0 || tmLength > 1 || needsCanonicalizing) {
            // Fast path: only trailing zeros are dropped. The target gets a fresh copy of
            // everything up to the last significant fraction digit, followed by any zone
            // characters, so the source array is left as it is.
            if (tmLength <= 1 && !needsCanonicalizing) {
                char[] source = this.m_source;
                int start = this.m_offsets[DateHelper.YEAR_OFFSET];
                // Reaching here needs zeroesLength > 0, so a fraction exists and its offsets are
                // set; len runs from the year through the last kept character, and with ".000" it
                // stops right after the seconds, dropping the '.' too.
                int len = this.m_offsets[MILLISECOND_OFFSET] - start + this.m_offsets[MILLISECOND_LENGTH] - zeroesLength;
                int zone = this.m_offsets[TZ_OFFSET];
                // Only a one-character zone, or none, can follow on this path.
                int zoneLength = this.hasExplicitTimeZone() ? this.m_offsets[TZ_LENGTH] : 0;
                target.allocate(len + zoneLength);
                char[] targetArray = target.getArray();
                int offSet = target.getOffset();
                System.arraycopy(source, start, targetArray, offSet, len);
                if (zoneLength > 0) {
                    System.arraycopy(source, zone, targetArray, offSet + len, zoneLength);
                }
            } else {
                // The date and time fields are rebuilt as numbers; only the year without carry,
                // the seconds and the fraction are copied as text.
                this.ensureParsedComponents();
                int minute = this.getMinutes();
                // % 24 turns a 24:00 hour into 0; the day then moves on through the minutes added
                // below.
                int hour = this.getHours() % 24;
                int day = this.getDays();
                int month = this.getMonths();
                long dateTime = this.getDateTime();
                int years = this.m_year;
                int yearCarry = 0;
                // shift to UTC, a midnight written as 24:00 moves on to the next day
                int timeZoneMinutes = -this.getTimeZoneOffset() + (this.isMidnight() ? DateHelper.MINUTES_PER_DAY : 0);
                // Java's % keeps the sign, so the minute can leave 0..59 and is brought back with
                // one carry. Worked: 10:30+05:45 gives timeZoneMinutes -345, minute 30 + (-45) =
                // -15, so 45 and hour 9; hoursCarry -5 takes the hour to 4, giving 04:45Z.
                minute += timeZoneMinutes % 60;
                int hoursCarry = timeZoneMinutes / 60;
                if (minute >= 60) {
                    minute -= 60;
                    ++hour;
                } else if (minute < 0) {
                    minute += 60;
                    --hour;
                }
                hour += hoursCarry % 60;
                // Only one day of carry is applied, in either direction; the month lengths come
                // from this value's own leap year.
                if (hour >= 24 || hour < 0) {
                    day += hour < 0 ? -1 : 1;
                    hour = hour < 0 ? hour + 24 : hour - 24;
                    boolean leap = this.isLeapYear();
                    // A day past the month's end becomes the 1st of the next month, and day 0 the
                    // last day of the previous one; months 13 and 0 wrap with a carry into the
                    // year.
                    if (DateHelper.daysInMonth(month, leap) < day) {
                        if (++month == 13) {
                            month = 1;
                            ++yearCarry;
                        }
                        day = 1;
                    } else if (day == 0) {
                        if (--month == 0) {
                            month = 12;
                            --yearCarry;
                        }
                        day = DateHelper.daysInMonth(month, leap);
                    }
                }
                UnsyncStringBuffer sb = new UnsyncStringBuffer();
                // A changed year is written afresh; getYears() throws for a year text over ten
                // characters, and the year is then moved by one in BigDecimal instead.
                if (yearCarry != 0) {
                    try {
                        years = this.getYears() + yearCarry;
                        if (years == 0) {
                            years = yearCarry < 0 ? -1 : 1;
                        }
                        // At least four digits, after the sign: "0100", "-0045".
                        sb.append(String.format(years < 0 ? "%05d" : "%04d", years));
                    }
                    catch (OverflowException aoe) {
                        BigDecimal yearsDecimal = this.getYearsDecimal();
                        sb.append(yearCarry < 0 ? yearsDecimal.subtract(Arithmetic._1_) : yearsDecimal.add(Arithmetic._1_));
                    }
                } else {
                    // No carry: the year's text is copied as it stands, sign included.
                    sb.append(this.m_source, this.m_offsets[DateHelper.YEAR_OFFSET], this.m_offsets[DateHelper.YEAR_LENGTH]);
                }
                // Length of the year text; every later start is fixed from it: month at +1, day
                // +4, hour +7, minute +10, second +13 and fraction +16, with a separator before
                // each.
                int offToMonth = sb.length();
                sb.append('-');
                sb.append((char)(month / 10 + '0'));
                sb.append((char)(month % 10 + '0'));
                sb.append('-');
                sb.append((char)(day / 10 + '0'));
                sb.append((char)(day % 10 + '0'));
                sb.append('T');
                sb.append((char)(hour / 10 + '0'));
                sb.append((char)(hour % 10 + '0'));
                sb.append(':');
                sb.append((char)(minute / 10 + '0'));
                sb.append((char)(minute % 10 + '0'));
                sb.append(':');
                // Seconds copied as text; the fraction follows with its '.' and without trailing
                // zeros.
                sb.append(this.m_source, this.m_offsets[SECOND_OFFSET], this.m_offsets[SECOND_LENGTH]);
                int secondFraction_length = 0;
                // ".250" has length 3 and one trailing zero, so the three characters ".25" are
                // copied; ".000" counts 4 and copies nothing.
                if (this.m_offsets[MILLISECOND_OFFSET] != -1 && this.m_offsets[MILLISECOND_LENGTH] > zeroesLength) {
                    sb.append(this.m_source, this.m_offsets[MILLISECOND_OFFSET] - 1, secondFraction_length = 1 + this.m_offsets[MILLISECOND_LENGTH] - zeroesLength);
                }
                if (this.hasExplicitTimeZone()) {
                    sb.append('Z');
                }
                target.attach(sb);
                // A dateTime target gets its fields and offsets set directly, so it needs no parse
                // of the new text.
                if (targetXSD != null) {
                    targetXSD.m_isDirty = false;
                    targetXSD.m_year = years;
                    targetXSD.m_month = month;
                    targetXSD.m_day = day;
                    targetXSD.m_hour = hour;
                    targetXSD.m_minute = minute;
                    targetXSD.m_second = this.m_second;
                    targetXSD.m_millis = this.m_millis;
                    // The UTC instant from getDateTime() stands as the local timestamp here, which
                    // fits the zero zone set next.
                    targetXSD.m_dateTime = dateTime;
                    targetXSD.m_timeZone = 0;
                    targetXSD.m_hasTimeZone = true;
                    targetXSD.m_areComponentsCalculated = true;
                    targetXSD.m_isSecondsFraction = this.m_isSecondsFraction;
                    int[] offsets = targetXSD.getOffsets();
                    offsets[DateHelper.YEAR_OFFSET] = 0;
                    offsets[DateHelper.YEAR_LENGTH] = offToMonth;
                    offsets[DateHelper.MONTH_OFFSET] = offToMonth + 1;
                    offsets[DateHelper.MONTH_LENGTH] = 2;
                    offsets[DateHelper.DAY_OFFSET] = offToMonth + 4;
                    offsets[DateHelper.DAY_LENGTH] = 2;
                    offsets[HOUR_OFFSET] = offToMonth + 7;
                    offsets[HOUR_LENGTH] = 2;
                    offsets[MINUTE_OFFSET] = offToMonth + 10;
                    offsets[MINUTE_LENGTH] = 2;
                    offsets[SECOND_OFFSET] = offToMonth + 13;
                    offsets[SECOND_LENGTH] = 2;
                    // secondFraction_length counts the '.' before the digits.
                    offsets[MILLISECOND_OFFSET] = secondFraction_length > 0 ? offToMonth + 16 : -1;
                    offsets[MILLISECOND_LENGTH] = secondFraction_length > 0 ? secondFraction_length - 1 : -1;
                    // The zone is the last character of the new text.
                    offsets[TZ_OFFSET] = sb.length() - 1;
                    offsets[TZ_LENGTH] = 1;
                    targetXSD.markAsCanonical();
                }
            }
        }
    }

    /**
     * Brings both the timestamp and the int fields up to date, so later reads need no further
     * parsing.
     */
    public void resolveFully() {
        this.getDateTime();
        this.ensureParsedComponents();
    }

    /**
     * Orders two dateTimes. Values that both have or both lack a zone go to compareNoTimeZones
     * when their offsets match and to compareWithTimeZones otherwise; one zoned and one unzoned
     * goes to compareMixedTimeZones with the zoned one first, the result negated when the
     * arguments were swapped, and that path throws when the order cannot be decided.
     */
    public int compare(TypedValue right) throws TLException {
        assert (right != null);
        assert (right instanceof XSDateTime);
        XSDateTime rightXSD = (XSDateTime)right;
        // Makes m_timeZone current on both sides before the offsets are compared.
        this.ensureTimeZoneAccurate();
        rightXSD.ensureTimeZoneAccurate();
        boolean hasTimeZone = this.hasExplicitTimeZone();
        if (hasTimeZone == rightXSD.hasExplicitTimeZone()) {
            if (this.m_timeZone == rightXSD.m_timeZone) {
                return this.compareNoTimeZones(rightXSD);
            }
            return this.compareWithTimeZones(rightXSD);
        }
        if (hasTimeZone) {
            return XSDateTime.compareMixedTimeZones(this, rightXSD);
        }
        return -XSDateTime.compareMixedTimeZones(rightXSD, this);
    }

    /**
     * Uses the int year, or the BigDecimal one when the year text is too long for getYears().
     */
    public final boolean isLeapYear() {
        boolean leap;
        try {
            leap = DateHelper.isLeapViaPopeGregory(this.getYears());
        }
        catch (OverflowException aoe) {
            leap = DateHelper.isLeapViaPopeGregory(this.getYearsDecimal());
        }
        return leap;
    }

    /**
     * Sets dayOfWeek to a number from 0 to 6 taken from the UTC instant, or empty for an empty
     * value; epoch day 0 gives floorMod(-2, 7) = 5, and day -1 gives 4.
     */
    public void getDayOfWeek(XSInteger dayOfWeek) {
        if (this.isEmpty()) {
            dayOfWeek.makeEmpty();
        } else {
            try {
                // Derived from whole days since the epoch, offset by 2 before taking the remainder
                // by 7; both round down, so days before 1970 count the same way.
                dayOfWeek.attachLong(Math.floorMod(Math.floorDiv(this.getDateTime(), DateHelper.ONE_DAY) - 2, 7L));
            }
            catch (TLException e) {
                assert (false) : "Never thrown -- long fits in XSInteger.";
            }
        }
    }

    /**
     * Reads the flag when the timestamp or the fields are current; otherwise parses and reads the
     * offset table, also treating a non-zero m_timeZone as a zone.
     */
    public boolean hasExplicitTimeZone() {
        if (this.m_comparable || this.m_areComponentsCalculated) {
            return this.m_hasTimeZone;
        }
        this.ensureParsed();
        return this.m_offsets[TZ_OFFSET] != -1 || this.m_timeZone != 0;
    }

    /**
     * Chooses between the same two paths as compare() by zone offset alone, without the mixed-zone
     * check; only this value's fields are parsed here, and value2's m_timeZone is read as it
     * stands.
     */
    public final int safeCompare(XSDateTime value2) {
        this.ensureParsedComponents();
        if (this.m_timeZone == value2.m_timeZone) {
            return this.compareNoTimeZones(value2);
        }
        return this.compareWithTimeZones(value2);
    }

    /**
     * Native layout: epoch day as int, milliseconds of the day as int, then the zone in minutes as
     * short. writeNativeFormat emits the same order. 24:00 is written as 00:00 of the next day.
     */
    public byte[] toNativeBytes() {
        try {
            XSDateTime value = this.withoutMidnight();
            value.ensureParsedComponents();
            // Epoch days and milliseconds of the day are cast to int; the zone comes from this
            // value, whose offset withoutMidnight's copy shares.
            NativeInteger date = new NativeInteger((int)DateHelper.inEpochDays(value.m_year, value.m_month, value.m_day));
            NativeInteger time = new NativeInteger((int)DateHelper.getTimeInMilliseconds(value.m_hour, value.m_minute, value.m_second, value.m_millis));
            NativeShort timezone = new NativeShort((short)this.m_timeZone);
            ByteArrayOutputStream nativeOutputStream = new ByteArrayOutputStream();
            nativeOutputStream.write(date.getCanonicalForm());
            nativeOutputStream.write(time.getCanonicalForm());
            nativeOutputStream.write(timezone.getCanonicalForm());
            nativeOutputStream.flush();
            return nativeOutputStream.toByteArray();
        }
        catch (IOException ioe) {
            assert (false) : "XSDateTime::toNativeBytes- Internal Error - Overflowed.";
            return null;
        }
    }

    /**
     * Appends the same three parts as toNativeBytes, in the same order, to nbuffer.
     */
    public void writeNativeFormat(NativeBuffer nbuffer) {
        XSDateTime value = this.withoutMidnight();
        value.ensureParsedComponents();
        nbuffer.appendInt((int)DateHelper.inEpochDays(value.m_year, value.m_month, value.m_day));
        nbuffer.appendInt((int)DateHelper.getTimeInMilliseconds(value.m_hour, value.m_minute, value.m_second, value.m_millis));
        nbuffer.appendShort(this.m_timeZone);
    }

    /**
     * A null calendar empties this value; otherwise the zone is always marked present.
     */
    public final void attach(Calendar value) {
        if (value == null) {
            this.makeEmpty();
        } else {
            // The month is zero-based in a Calendar, and HOUR is on a 12-hour clock. Only the raw
            // zone offset is taken, so daylight saving is not applied.
            this.attach(value.get(Calendar.YEAR), value.get(Calendar.MONTH) + 1, value.get(Calendar.DAY_OF_MONTH), value.get(Calendar.HOUR) + (value.get(Calendar.AM_PM) == Calendar.PM ? 12 : 0), value.get(Calendar.MINUTE), value.get(Calendar.SECOND), value.get(Calendar.MILLISECOND), true, value.getTimeZone().getRawOffset());
        }
    }

    /**
     * Adds duration d to dateTime and stores the sum in result, which is returned. The int path
     * runs first, and any OverflowException from the getters sends the whole sum to the BigDecimal
     * path. Seconds, minutes and hours carry upwards with floor division, then the day, clamped to
     * the month's end, is walked month by month into range.
     */
    public static XSDateTime add(XSDateTime result, XSDateTime dateTime, XSDuration d) {
        assert (result != null) : "XSDateTime::add(): result is null.";
        assert (dateTime != null) : "XSDateTime::add(): dateTime is null.";
        assert (d != null) : "XSDateTime::add(): duration is null.";
        try {
            // getYears() throws for a year text over ten characters and getSeconds() for a
            // fractional second.
            int iyear = dateTime.getYears();
            int imonth = dateTime.getMonths();
            int iday = dateTime.getDays();
            int ihour = dateTime.getHours();
            int iminute = dateTime.getMinutes();
            int isecond = dateTime.getSeconds();
            // The duration's parts are magnitudes; its sign applies to all of them.
            long sign = d.isNegative() ? -1L : 1L;
            long addyears = sign * d.getYears();
            long addmonths = sign * d.getMonths();
            long adddays = sign * d.getDays();
            long addhours = sign * d.getHours();
            long addminutes = sign * d.getMinutes();
            long addseconds = sign * d.getSeconds();
            // Months are made zero-based so that floorMod 12 and floorDiv 12 split the total
            // cleanly, negative totals included. For example, month 11 + 3 gives total 13, so
            // month 2 and one year of carry.
            long monthTotal = imonth + addmonths - 1L;
            int month = (int)(Math.floorMod(monthTotal, 12L) + 1L);
            // Year 0 does not exist: the years are added as if it did (-1 becoming 0), then
            // shifted back, so -0001 is followed by 0001.
            long year = (iyear < 0 ? iyear + 1L : iyear) + addyears + Math.floorDiv(monthTotal, 12L);
            // Worked: year 1 minus one year gives 0, which becomes -1.
            if (year <= 0L) --year;
            // floorMod and floorDiv keep negative totals right: second 10 minus 70 seconds gives
            // -60, so second 0 and a carry of -1 minute.
            long secondTotal = isecond + addseconds;
            int second = (int)Math.floorMod(secondTotal, 60L);
            long minuteTotal = iminute + addminutes + Math.floorDiv(secondTotal, 60L);
            int minute = (int)Math.floorMod(minuteTotal, 60L);
            long hourTotal = ihour + addhours + Math.floorDiv(minuteTotal, 60L);
            int hour = (int)Math.floorMod(hourTotal, 24L);
            long dayCarry = Math.floorDiv(hourTotal, 24L);
            // Days in the target month, in the year after the year and month carries.
            long maxDays = DateHelper.daysInMonth((int)year, month);
            // A day past the end of the target month is clamped to it first: day 31 plus one month
            // into a 30-day month starts from 30.
            long day = (iday > maxDays ? maxDays : iday) + adddays + dayCarry;
            // Each pass moves the day by one month's length until it fits: day 35 in a 31-day
            // month becomes day 4 of the next month; day 0 becomes the last day of the previous
            // month.
            while (true) {
                long monthCarry;
                if (day < 1L) {
                    day += (long)DateHelper.daysInMonth((int)year, month - 1);
                    monthCarry = -1L;
                } else {
                    if (day <= maxDays) {
                        // Milliseconds are 0 on this path, since getSeconds() throws for any
                        // fraction; the zone, held in minutes, is turned back into milliseconds
                        // because this attach divides by 60000.
                        result.attach((int)year, month, (int)day, hour, minute, second, 0, dateTime.hasExplicitTimeZone(), dateTime.m_timeZone * 60000);
                        return result;
                    }
                    day -= (long)DateHelper.daysInMonth((int)year, month);
                    monthCarry = 1L;
                }
                long shiftedMonth = month + monthCarry - 1L;
                month = (int)(Math.floorMod(shiftedMonth, 12L) + 1L);
                year += Math.floorDiv(shiftedMonth, 12L);
                // A carry into year 0 goes on to -1 or 1, the way it went.
                if (year == 0L) year = monthCarry;
                maxDays = DateHelper.daysInMonth((int)year, month);
            }
        }
        catch (OverflowException aoe) {
            // Same steps in BigDecimal; the seconds keep their fraction through to the result.
            BigDecimal iyear = dateTime.getYearsDecimal();
            BigDecimal isecond = dateTime.getSecondsDecimal();
            BigDecimal imonth = dateTime.getMonthsDecimal();
            BigDecimal iday = dateTime.getDaysDecimal();
            BigDecimal ihour = dateTime.getHoursDecimal();
            BigDecimal iminute = dateTime.getMinutesDecimal();
            BigDecimal sign = d.isNegative() ? Arithmetic._NEG_1_ : Arithmetic._1_;
            BigDecimal addyears = d.getYearsDecimal().multiply(sign);
            BigDecimal addmonths = d.getMonthsDecimal().multiply(sign);
            BigDecimal adddays = d.getDaysDecimal().multiply(sign);
            BigDecimal addhours = d.getHoursDecimal().multiply(sign);
            BigDecimal addminutes = d.getMinutesDecimal().multiply(sign);
            BigDecimal addseconds = d.getSecondsDecimal().multiply(sign);
            BigDecimal monthTotal = addmonths.add(imonth).subtract(Arithmetic._1_);
            // Divides toward a whole number using the library's rounding mode 3 (round toward
            // negative infinity). moduloInt takes the quotient so that the remainder matches it.
            BigDecimal yearCarry = monthTotal.divide(Arithmetic._12_, 0, 3);
            int month = Arithmetic.moduloInt(monthTotal, Arithmetic._12_, yearCarry) + 1;
            BigDecimal year = (iyear.signum() < 0 ? iyear.add(Arithmetic._1_) : iyear).add(addyears).add(yearCarry);
            if (year.signum() <= 0) year = year.subtract(Arithmetic._1_);
            BigDecimal secondTotal = isecond.add(addseconds);
            BigDecimal minuteCarry = secondTotal.divide(Arithmetic._60_, 0, 3);
            // Seconds stay a BigDecimal so the fraction survives; the other fields fit in int once
            // reduced by their carries.
            BigDecimal second = Arithmetic.modulo(secondTotal, Arithmetic._60_, minuteCarry);
            BigDecimal minuteTotal = iminute.add(addminutes.add(minuteCarry));
            BigDecimal hourCarry = minuteTotal.divide(Arithmetic._60_, 0, 3);
            int minute = Arithmetic.moduloInt(minuteTotal, Arithmetic._60_, hourCarry);
            BigDecimal hourTotal = ihour.add(addhours).add(hourCarry);
            BigDecimal dayCarry = hourTotal.divide(Arithmetic._24_, 0, 3);
            int hour = Arithmetic.moduloInt(hourTotal, Arithmetic._24_, dayCarry);
            BigDecimal maxDays = new BigDecimal(DateHelper.daysInMonth(year.intValue(), month));
            BigDecimal day = (iday.compareTo(maxDays) > 0 ? maxDays : iday).add(adddays).add(dayCarry);
            while (true) {
                BigDecimal monthCarry;
                if (day.compareTo(Arithmetic._1_) < 0) {
                    day = day.add(new BigDecimal(DateHelper.daysInMonth(year.intValue(), month - 1)));
                    monthCarry = Arithmetic._NEG_1_;
                } else {
                    if (day.compareTo(maxDays) <= 0) {
                        // This attach overload takes the zone in minutes, so m_timeZone passes
                        // unchanged.
                        result.attach(year, month, day.intValue(), hour, minute, second, dateTime.hasExplicitTimeZone(), dateTime.m_timeZone);
                        return result;
                    }
                    day = day.subtract(new BigDecimal(DateHelper.daysInMonth(year.intValue(), month)));
                    monthCarry = Arithmetic._1_;
                }
                BigDecimal shiftedMonth = new BigDecimal(month).add(monthCarry).subtract(Arithmetic._1_);
                BigDecimal shiftedYears = shiftedMonth.divide(Arithmetic._12_, 0, 3);
                month = Arithmetic.moduloInt(shiftedMonth, Arithmetic._12_, shiftedYears) + 1;
                year = year.add(shiftedYears);
                // As in the int path, a carry into year 0 goes on to -1 or 1, the way it went.
                if (year.signum() == 0) year = monthCarry;
                maxDays = new BigDecimal(DateHelper.daysInMonth(year.intValue(), month));
            }
        }
    }

    /**
     * Throws OverflowException whenever m_isSecondsFraction is set, even though the whole seconds
     * would fit in an int.
     */
    public final int getSeconds() throws OverflowException {
        this.ensureParsedComponents();
        if (this.m_isSecondsFraction) {
            throw new OverflowException();
        }
        return this.m_second;
    }

    public final int getMinutes() {
        this.ensureParsedComponents();
        return this.m_minute;
    }

    public final int getHours() {
        this.ensureParsedComponents();
        return this.m_hour;
    }

    public final int getDays() {
        this.ensureParsedComponents();
        return this.m_day;
    }

    public final int getMonths() {
        this.ensureParsedComponents();
        return this.m_month;
    }

    /**
     * Throws OverflowException when the year text is over ten characters, sign included; a value
     * whose text is the placeholder returns the stored year without that check.
     */
    public final int getYears() throws OverflowException {
        this.ensureParsedComponents();
        if (this.m_source != SERIAL_PLACEHOLDER) {
            this.ensureParsed();
            assert (this.m_offsets != null);
            if (this.m_offsets[DateHelper.YEAR_LENGTH] > 10) {
                throw new OverflowException();
            }
        }
        return this.m_year;
    }

    /**
     * Reads the seconds and any fraction straight from the text: "05.250" gives 5.250. Gives 0
     * when the seconds start is -1.
     */
    public final BigDecimal getSecondsDecimal() {
        this.ensureParsed();
        // The fraction, when present, follows the seconds digits after its '.'.
        int length = this.m_offsets[MILLISECOND_OFFSET] != -1 ? this.m_offsets[MILLISECOND_OFFSET] + this.m_offsets[MILLISECOND_LENGTH] - this.m_offsets[SECOND_OFFSET] : this.m_offsets[SECOND_LENGTH];
        return this.m_offsets[SECOND_OFFSET] != -1 ? new BigDecimal(new String(this.m_source, this.m_offsets[SECOND_OFFSET], length)) : Arithmetic._0_;
    }

    /**
     * Like the other decimal getters, parses the field's own text and gives 0 when its start is
     * -1.
     */
    public final BigDecimal getMinutesDecimal() {
        this.ensureParsed();
        return this.m_offsets[MINUTE_OFFSET] != -1 ? new BigDecimal(new String(this.m_source, this.m_offsets[MINUTE_OFFSET], this.m_offsets[MINUTE_LENGTH])) : Arithmetic._0_;
    }

    public final BigDecimal getHoursDecimal() {
        this.ensureParsed();
        return this.m_offsets[HOUR_OFFSET] != -1 ? new BigDecimal(new String(this.m_source, this.m_offsets[HOUR_OFFSET], this.m_offsets[HOUR_LENGTH])) : Arithmetic._0_;
    }

    public final BigDecimal getDaysDecimal() {
        this.ensureParsed();
        return this.m_offsets[DateHelper.DAY_OFFSET] != -1 ? new BigDecimal(new String(this.m_source, this.m_offsets[DateHelper.DAY_OFFSET], this.m_offsets[DateHelper.DAY_LENGTH])) : Arithmetic._0_;
    }

    public final BigDecimal getMonthsDecimal() {
        this.ensureParsed();
        return this.m_offsets[DateHelper.MONTH_OFFSET] != -1 ? new BigDecimal(new String(this.m_source, this.m_offsets[DateHelper.MONTH_OFFSET], this.m_offsets[DateHelper.MONTH_LENGTH])) : Arithmetic._0_;
    }

    public final BigDecimal getYearsDecimal() {
        this.ensureParsed();
        return this.m_offsets[DateHelper.YEAR_OFFSET] != -1 ? new BigDecimal(new String(this.m_source, this.m_offsets[DateHelper.YEAR_OFFSET], this.m_offsets[DateHelper.YEAR_LENGTH])) : Arithmetic._0_;
    }

    /**
     * Returns UTC milliseconds: the local timestamp less the zone, so 10:00 at +02:00 (120
     * minutes) loses 7,200,000 ms and reads as 08:00. An uncomputed timestamp (0) is built from
     * the fields and up to three fraction digits.
     */
    public final long getDateTime() {
        if (!this.m_comparable) {
            this.ensureParsed();
            this.ensureComparable();
            if (this.m_dateTime == 0) {
                assert (this.m_offsets != null);
                int msecs = 0;
                // Fraction digits are scaled as in parseComponents: one digit × 100, two × 10,
                // three or more read as the first three; a length of -1 adds nothing.
                int secondFraction = this.m_offsets[MILLISECOND_LENGTH];
                if (secondFraction > 0) {
                    int secondOffset = this.m_offsets[MILLISECOND_OFFSET];
                    switch (secondFraction) {
                        case 1: {
                            msecs = secondFraction = SimpleIntParser.parseInt(this.m_source, secondOffset, 1) * 100;
                            break;
                        }
                        case 2: {
                            msecs = secondFraction = SimpleIntParser.parseInt(this.m_source, secondOffset, 2) * 10;
                            break;
                        }
                        default: {
                            msecs = secondFraction = SimpleIntParser.parseInt(this.m_source, secondOffset, 3);
                        }
                    }
                }
                this.m_dateTime = DateHelper.inMilliseconds(this.m_year, this.m_month, this.m_day, this.m_hour, this.m_minute, this.m_second, msecs);
            }
        }
        return this.m_dateTime - this.m_timeZone * 60000;
    }

    /**
     * The field getters attach a view of the field's own text, unchanged, or make the target empty
     * for an empty value.
     */
    public final void getYear(XSInteger year) {
        if (this.isEmpty()) {
            year.makeEmpty();
        } else {
            this.ensureParsed();
            year.attach(this.m_source, this.m_offsets[DateHelper.YEAR_OFFSET], this.m_offsets[DateHelper.YEAR_LENGTH]);
        }
    }

    public final void getMonth(XSInteger month) {
        if (this.isEmpty()) {
            month.makeEmpty();
        } else {
            this.ensureParsed();
            month.attach(this.m_source, this.m_offsets[DateHelper.MONTH_OFFSET], this.m_offsets[DateHelper.MONTH_LENGTH]);
        }
    }

    public final void getDay(XSInteger day) {
        if (this.isEmpty()) {
            day.makeEmpty();
        } else {
            this.ensureParsed();
            day.attach(this.m_source, this.m_offsets[DateHelper.DAY_OFFSET], this.m_offsets[DateHelper.DAY_LENGTH]);
        }
    }

    public final void getHour(XSInteger hour) {
        if (this.isEmpty()) {
            hour.makeEmpty();
        } else {
            this.ensureParsed();
            hour.attach(this.m_source, this.m_offsets[HOUR_OFFSET], this.m_offsets[HOUR_LENGTH]);
        }
    }

    public final void getMinute(XSInteger minute) {
        if (this.isEmpty()) {
            minute.makeEmpty();
        } else {
            this.ensureParsed();
            minute.attach(this.m_source, this.m_offsets[MINUTE_OFFSET], this.m_offsets[MINUTE_LENGTH]);
        }
    }

    /**
     * Takes the seconds and, when present, the '.' and fraction: "05.25" is 2 + 2 + 1 = 5
     * characters.
     */
    public final void getSecond(XSDecimal secondVal) {
        if (this.isEmpty()) {
            secondVal.makeEmpty();
        } else {
            this.ensureParsed();
            int secondFractionOffset = this.m_offsets[MILLISECOND_OFFSET] == -1 ? 0 : this.m_offsets[MILLISECOND_LENGTH] + 1;
            secondVal.attach(this.m_source, this.m_offsets[SECOND_OFFSET], this.m_offsets[SECOND_LENGTH] + secondFractionOffset);
        }
    }

    public final void getSecond(XSInteger second) {
        if (this.isEmpty()) {
            second.makeEmpty();
        } else {
            this.ensureParsed();
            second.attach(this.m_source, this.m_offsets[SECOND_OFFSET], this.m_offsets[SECOND_LENGTH]);
        }
    }

    /**
     * UTC milliseconds of the instant, as getDateTime() gives them.
     */
    public final void getAsMilliseconds(XSInteger seconds) throws TLException {
        if (this.isEmpty()) {
            seconds.makeEmpty();
        } else {
            seconds.attachLong(this.getDateTime());
        }
    }

    /**
     * The fraction's digits as written, not scaled: ".5" gives 5.
     */
    public final void getMillisecond(XSInteger millisecond) {
        if (this.isEmpty()) {
            millisecond.makeEmpty();
        } else {
            this.ensureParsed();
            if (this.m_offsets[MILLISECOND_OFFSET] == -1) {
                millisecond.makeEmpty();
            } else {
                millisecond.attach(this.m_source, this.m_offsets[MILLISECOND_OFFSET], this.m_offsets[MILLISECOND_LENGTH]);
            }
        }
    }

    /**
     * Attaches the zone text as a duration, or empty when there is no zone.
     */
    public final void getTimezone(XSDayTimeDuration timeZone) {
        if (this.isEmpty()) {
            timeZone.makeEmpty();
        } else {
            this.ensureParsed();
            if (this.hasExplicitTimeZone()) {
                DateHelper.attachTimezone(timeZone, this.m_source, this.m_offsets[TZ_OFFSET]);
            } else {
                timeZone.makeEmpty();
            }
        }
    }

    /**
     * Zone in minutes, positive for '+'.
     */
    public final int getTimeZoneOffset() {
        this.ensureComparable();
        return this.m_timeZone;
    }

    /**
     * Locates fields by position: a template table from DateHelper, chosen by a leading '-', gives
     * the first six pairs, and the fraction and zone are found by scanning. Only the '-' before
     * the month and the '.' are checked, so the text must be one that validate() has accepted.
     */
    protected final void parse() {
        int off;
        this.resetOffsets();
        int start = this.leftTrim();
        int end = this.rightTrim() + 1;
        // The blanks around the text are trimmed off the value itself.
        this.m_offset = start;
        this.m_length = end - start;
        int[] lengths = this.m_source[start] != '-' ? DateHelper.OFFSETS_DATETIME : DateHelper.OFFSETS_NEGATIVE_DATETIME;
        // Six pairs, indexes 0 to 11: the template's starts moved to the trimmed start, its
        // lengths as they are.
        for (off = 0; off < 12; off += 2) {
            this.m_offsets[off] = lengths[off] + start;
            this.m_offsets[off + 1] = lengths[off + 1];
        }
        // A year longer than the template pushes the '-' onto or past the template's month start;
        // diff is how many characters longer it is, 1 when that '-' sits right at the template's
        // month start.
        if (this.m_source[this.m_offsets[DateHelper.MONTH_OFFSET] - 1] != '-') {
            off = this.m_offsets[DateHelper.MONTH_OFFSET];
            int diff = Strings.indexOf(this.m_source, '-', off) - off + 1;
            // Only the year length grows; the later starts move by diff and their lengths stay.
            this.m_offsets[DateHelper.YEAR_LENGTH] += diff;
            this.m_offsets[DateHelper.MONTH_OFFSET] += diff;
            this.m_offsets[DateHelper.DAY_OFFSET] += diff;
            this.m_offsets[HOUR_OFFSET] += diff;
            this.m_offsets[MINUTE_OFFSET] += diff;
            this.m_offsets[SECOND_OFFSET] += diff;
        }
        // The fraction, if any, starts after a '.' and runs over the digits that follow it.
        off = this.m_offsets[SECOND_OFFSET] + this.m_offsets[SECOND_LENGTH];
        if (off < end && this.m_source[off] == '.') {
            this.m_offsets[MILLISECOND_OFFSET] = ++off;
            while (off < end && CharacterClasses.isDigit(this.m_source[off])) {
                ++off;
            }
            this.m_offsets[MILLISECOND_LENGTH] = off - this.m_offsets[MILLISECOND_OFFSET];
        } else {
            this.m_offsets[MILLISECOND_OFFSET] = -1;
            this.m_offsets[MILLISECOND_LENGTH] = -1;
        }
        // Whatever remains after the seconds and fraction is taken as the zone.
        this.m_hasTimeZone = off < end;
        if (this.m_hasTimeZone) {
            this.m_offsets[TZ_OFFSET] = off;
            this.m_offsets[TZ_LENGTH] = end - off;
        } else {
            this.m_offsets[TZ_OFFSET] = -1;
            this.m_offsets[TZ_LENGTH] = -1;
        }
        this.m_isDirty = false;
        this.m_comparable = false;
    }

    /**
     * Checks the text and fills the offset table in the same pass, clearing the timestamp and the
     * comparable flag; blank text is invalid. The date must be followed by 'T' and a valid time,
     * and any zone must be valid.
     */
    public final boolean validate(TypeContext context) {
        this.m_isDirty = false;
        this.m_comparable = false;
        this.m_dateTime = 0;
        int start = this.leftTrim();
        if (start == -1) {
            return false;
        }
        this.resetOffsets();
        int end = this.rightTrim() + 1;
        // The blanks around the text are trimmed off the value itself.
        this.m_offset = start;
        this.m_length = end - start;
        boolean valid = DateHelper.validateDate(this.m_source, start, end - start, this.m_offsets);
        if (valid) {
            int timeStart = this.m_offsets[DateHelper.DAY_OFFSET] + this.m_offsets[DateHelper.DAY_LENGTH];
            // The time must start right after the day digits, with a 'T'.
            if (timeStart < end && this.m_source[timeStart] == 'T') {
                valid = DateHelper.validateTime(this.m_source, ++timeStart, end - timeStart, this.m_offsets, HOUR_OFFSET);
                if (valid) {
                    // The zone, if any, starts after the fraction, or after the seconds when there
                    // is none.
                    timeStart = this.m_offsets[MILLISECOND_OFFSET] == -1 ? this.m_offsets[SECOND_OFFSET] + this.m_offsets[SECOND_LENGTH] : this.m_offsets[MILLISECOND_OFFSET] + this.m_offsets[MILLISECOND_LENGTH];
                    this.m_hasTimeZone = timeStart < end;
                    if (this.m_hasTimeZone) {
                        // The zone must end the text.
                        valid = DateHelper.validateTimeZone(this.m_source, timeStart, end - timeStart, this.m_offsets, TZ_OFFSET) && this.m_offsets[TZ_OFFSET] + this.m_offsets[TZ_LENGTH] == end;
                    } else {
                        // With no zone the length here is 0, not the -1 that parse() stores.
                        this.m_offsets[TZ_OFFSET] = -1;
                        this.m_offsets[TZ_LENGTH] = 0;
                    }
                }
            } else {
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Sets a timestamp with a zone given in milliseconds: 3,600,000 becomes 60 minutes.
     */
    public void attach(long newDateTime, int timeZone) {
        this.attachTimestamp(newDateTime, true);
        this.m_timeZone = timeZone / 60000;
    }

    /**
     * Sets a timestamp without a zone; the fields are worked out from it later.
     */
    public final void attach(long newDateTime) {
        this.attachTimestamp(newDateTime, false);
    }

    /**
     * Stores fields directly: m_source becomes the placeholder, the timestamp 0 so getDateTime()
     * builds it from these fields, and the zone goes from milliseconds to minutes, so 7,200,000
     * gives 120.
     */
    public final void attach(int year, int month, int day, int hour, int minute, int second, int millisecond, boolean hasTimeZoneNew, int timeZone) {
        assert (millisecond < 1000) : "XSDateTime::attach(): milliseconds not normalized.";
        this.m_isDirty = false;
        this.m_source = SERIAL_PLACEHOLDER;
        this.m_areComponentsCalculated = true;
        this.m_comparable = false;
        this.m_year = year;
        this.m_month = month;
        this.m_day = day;
        this.m_hour = hour;
        this.m_minute = minute;
        this.m_second = second;
        this.m_millis = millisecond;
        this.m_timeZone = timeZone / 60000;
        this.m_hasTimeZone = hasTimeZoneNew;
        this.m_dateTime = 0;
    }

    /**
     * Like the int overload but with the year and seconds in BigDecimal; the zone here is already
     * in minutes and is stored as given.
     */
    public final void attach(BigDecimal year, int month, int day, int hour, int minute, BigDecimal second, boolean hasTimeZoneNew, int timeZone) {
        assert (year != null) : "XSDateTime::attach(): year is null.";
        assert (second != null) : "XSDateTime::attach(): seconds is null.";
        this.m_isDirty = false;
        this.m_source = SERIAL_PLACEHOLDER;
        this.m_areComponentsCalculated = true;
        this.m_comparable = false;
        this.m_year = year.intValue();
        this.m_month = month;
        this.m_day = day;
        this.m_hour = hour;
        this.m_minute = minute;
        this.m_second = second.intValue();
        // Milliseconds rounded from the fraction: 5.25 seconds gives m_second 5 and 0.25 × 1000 +
        // 0.5 = 250.5, cast to 250.
        this.m_millis = (int)((second.floatValue() - (float)this.m_second) * 1000.0f + 0.5);
        // Set even for whole seconds, so getSeconds() on this value always throws
        // OverflowException.
        this.m_isSecondsFraction = true;
        this.m_timeZone = timeZone;
        this.m_hasTimeZone = hasTimeZoneNew;
        this.m_dateTime = 0;
    }

    /**
     * Moves this value to the given zone. An empty zone strips the zone and keeps the local time.
     * Otherwise the text goes into a new array with room for a six-character zone; a value that
     * had a zone is shifted to stay the same instant, its hour, minute, day, month and maybe year
     * rewritten in the text, while a value without one just gets the zone beside its local time.
     */
    public void adjustToTimezone(XSDayTimeDuration timeZone) {
        assert (timeZone != null);
        this.ensureParsed();
        this.ensureComparable();
        if (timeZone.isEmpty()) {
            this.m_timeZone = 0;
            this.m_hasTimeZone = false;
            if (this.m_offsets[TZ_OFFSET] != -1) {
                this.m_length -= this.m_offsets[TZ_LENGTH];
                this.m_offsets[TZ_OFFSET] = -1;
                this.m_offsets[TZ_LENGTH] = -1;
            }
        } else {
            int oldTzLength = Math.max(0, this.m_offsets[TZ_LENGTH]);
            // The old length less the old zone, plus seven places: six for '+hh:mm' and one more.
            char[] newSource = new char[this.m_length + 1 + 6 - oldTzLength];
            System.arraycopy(this.m_source, this.m_offset, newSource, 0, this.m_length);
            this.release(false);
            // The offsets are moved to base 0 before the new array, whose text starts at 0, takes
            // over.
            this.moveBaseOffset(0);
            this.m_source = newSource;
            int totalMinutes = 0;
            try {
                totalMinutes = (int)timeZone.getTotalSeconds() / 60;
            }
            catch (OverflowException e) {
                assert (false) : "The caller is expected to first validate timeZone as a valid timezone.";
            }
            // Minutes to move the clock: from +01:00 to +03:00 is 120, so 10:00 becomes 12:00.
            int shift = totalMinutes - this.m_timeZone;
            if (shift != 0) {
                int hoursAdjust;
                int minutesAdjust;
                if (this.m_hasTimeZone) {
                    this.m_dateTime += (long)shift * 60000;
                }
                // Java's / and % keep the sign: a shift of -90 gives -1 hour and -30 minutes.
                // Worked: 10:10+02:00 to +00:30 is shift -90; minute 10 - 30 = -20 becomes 40 with
                // one more hour back, so the hour is 10 - 2 = 8 and the time 08:40.
                if (Math.abs(shift) >= 60) {
                    hoursAdjust = shift / 60;
                    minutesAdjust = shift % 60;
                } else {
                    minutesAdjust = shift;
                    hoursAdjust = 0;
                }
                if (this.m_hasTimeZone) {
                    this.m_minute += minutesAdjust;
                    if (this.m_minute < 0) {
                        this.m_minute += 60;
                        --hoursAdjust;
                    } else if (this.m_minute >= 60) {
                        this.m_minute -= 60;
                        ++hoursAdjust;
                    }
                    int minuteOffset = this.m_offsets[MINUTE_OFFSET];
                    this.m_source[minuteOffset] = (char)(this.m_minute / 10 + '0');
                    this.m_source[minuteOffset + 1] = (char)(this.m_minute % 10 + '0');
                    this.m_hour += hoursAdjust;
                    // The hour is wrapped in whole days, each wrap moving the day by one.
                    while (this.m_hour < 0) {
                        this.m_hour += 24;
                        --this.m_day;
                    }
                    while (this.m_hour >= 24) {
                        this.m_hour -= 24;
                        ++this.m_day;
                    }
                    int hourOffset = this.m_offsets[HOUR_OFFSET];
                    this.m_source[hourOffset] = (char)(this.m_hour / 10 + '0');
                    this.m_source[hourOffset + 1] = (char)(this.m_hour % 10 + '0');
                    boolean yearChanged = false;
                    // A shift of at most 28 hours moves the day by up to two and the month by at
                    // most one. Year 0 is skipped, going straight to -1 or 1.
                    if (this.m_day <= 0) {
                        if (--this.m_month <= 0) {
                            this.m_month = 12;
                            if (--this.m_year == 0) {
                                this.m_year = -1;
                            }
                            yearChanged = true;
                        }
                        this.m_day += DateHelper.daysInMonth(this.m_year, this.m_month);
                    } else if (this.m_day > DateHelper.daysInMonth(this.m_year, this.m_month)) {
                        this.m_day -= DateHelper.daysInMonth(this.m_year, this.m_month);
                        if (++this.m_month > 12) {
                            this.m_month = 1;
                            yearChanged = true;
                            if (++this.m_year == 0) {
                                this.m_year = 1;
                            }
                        }
                    }
                    // Day and month are written back as two digits each.
                    int dayOffset = this.m_offsets[DateHelper.DAY_OFFSET];
                    int monthOffset = this.m_offsets[DateHelper.MONTH_OFFSET];
                    this.m_source[dayOffset] = (char)(this.m_day / 10 + '0');
                    this.m_source[dayOffset + 1] = (char)(this.m_day % 10 + '0');
                    this.m_source[monthOffset] = (char)(this.m_month / 10 + '0');
                    this.m_source[monthOffset + 1] = (char)(this.m_month % 10 + '0');
                    if (yearChanged) {
                        int newYearLen = DateHelper.countCharactersForYear(this.m_year);
                        // A year of another length, for example from 9999 to 10000 or from 0001
                        // to -0001, moves the later text and every later field start with it.
                        int growth = newYearLen - this.m_offsets[DateHelper.YEAR_LENGTH];
                        if (growth != 0) {
                            // The text after the year moves so it starts at the new year length;
                            // the year starts at 0 after the earlier move to base 0.
                            System.arraycopy(this.m_source, this.m_offsets[DateHelper.YEAR_LENGTH], this.m_source, newYearLen, this.m_length - this.m_offsets[DateHelper.YEAR_LENGTH]);
                            this.m_length += growth;
                            // Each start from index 2 on moves by growth; check() leaves the -1 of
                            // a missing field as it is, as in moveBaseOffset.
                            for (int i = 2; i < this.m_offsets.length; i += 2) {
                                this.m_offsets[i] = check(this.m_offsets[i], growth);
                            }
                        }
                        int yearsAdjust = this.m_year;
                        if (yearsAdjust < 0) {
                            // The first place takes the sign of a negative year.
                            this.m_source[0] = 45;
                            yearsAdjust = -yearsAdjust;
                        }
                        // Every digit place is written, so a shorter number is padded with zeros.
                        for (int idx = newYearLen - 1; idx >= (this.m_year < 0 ? 1 : 0); --idx) {
                            this.m_source[idx] = (char)(yearsAdjust % 10 + '0');
                            yearsAdjust /= 10;
                        }
                        this.m_offsets[DateHelper.YEAR_OFFSET] = 0;
                        this.m_offsets[DateHelper.YEAR_LENGTH] = newYearLen;
                    }
                }
            }
            // The old zone text, if any, comes off the length; the new one goes where it was, or
            // at the end of the text.
            this.m_hasTimeZone = true;
            this.m_timeZone = totalMinutes;
            if (this.m_offsets[TZ_LENGTH] != -1) {
                this.m_length -= this.m_offsets[TZ_LENGTH];
            }
            int tzOffset = this.m_offsets[TZ_OFFSET] != -1 ? this.m_offsets[TZ_OFFSET] : this.m_length;
            this.m_offsets[TZ_OFFSET] = tzOffset;
            // A zero zone is written as the same one-character zone inCanonicalForm appends; any
            // other as sign, two hour digits, ':' and two minute digits, so -330 minutes reads
            // -05:30.
            if (this.m_timeZone == 0) {
                this.m_offsets[TZ_LENGTH] = 1;
                this.m_source[tzOffset] = 90;
                ++this.m_length;
            } else {
                // abs() after / and %: -330 gives 5 hours and 30 minutes; the sign comes from
                // m_timeZone.
                int tzHours = Math.abs(totalMinutes / 60);
                int tzMinutes = Math.abs(totalMinutes % 60);
                this.m_offsets[TZ_OFFSET] = tzOffset;
                this.m_source[tzOffset++] = this.m_timeZone > 0 ? '+' : '-';
                this.m_source[tzOffset++] = (char)(tzHours / 10 + '0');
                this.m_source[tzOffset++] = (char)(tzHours % 10 + '0');
                this.m_source[tzOffset++] = ':';
                this.m_source[tzOffset++] = (char)(tzMinutes / 10 + '0');
                this.m_source[tzOffset++] = (char)(tzMinutes % 10 + '0');
                this.m_offsets[TZ_LENGTH] = 6;
                this.m_length += 6;
            }
        }
        this.markAsCanonical();
    }

    protected final void initialize() {
        // 15 is the id that castFrom's own-type branch matches.
        this.m_typeId = 15;
    }

    /**
     * Writes the text from the int fields, working them out from the timestamp first when needed,
     * and rebuilds the offset table to match. Room is taken for the year, 15 characters of
     * '-MM-DDThh:mm:ss', four more for a fraction, and 1 or 6 for the zone.
     */
    protected final void serialize() {
        assert (this.m_comparable || this.m_areComponentsCalculated);
        if (this.m_comparable && !this.m_areComponentsCalculated) {
            this.parseComponentsFromTimestamp();
        }
        int len = this.m_millis != 0 ? 19 : 15;
        // The year's character count includes a '-' for a negative year, so YEAR_LENGTH covers the
        // sign.
        int yearLen = DateHelper.countCharactersForYear(this.m_year);
        int tz = this.m_hasTimeZone ? (this.m_timeZone == 0 ? 1 : 6) : 0;
        this.allocate(len + yearLen + tz, false);
        this.resetOffsets();
        this.m_offsets[DateHelper.YEAR_LENGTH] = yearLen;
        int off = this.m_offset;
        if (this.m_year < 0) {
            this.m_source[off] = 45;
            ++off;
            --yearLen;
        }
        this.m_offsets[DateHelper.YEAR_OFFSET] = this.m_offset;
        int year = Math.abs(this.m_year);
        for (int i = off + yearLen - 1; i >= off; --i) {
            this.m_source[i] = (char)(year % 10 + '0');
            year /= 10;
        }
        off += yearLen;
        this.m_source[off++] = 45;
        this.m_offsets[DateHelper.MONTH_OFFSET] = off;
        this.m_offsets[DateHelper.MONTH_LENGTH] = 2;
        this.m_source[off++] = (char)((this.m_month + DateHelper.getMonthAdjustmentValue()) / 10 + '0');
        this.m_source[off++] = (char)((this.m_month + DateHelper.getMonthAdjustmentValue()) % 10 + '0');
        this.m_source[off++] = 45;
        this.m_offsets[DateHelper.DAY_OFFSET] = off;
        this.m_offsets[DateHelper.DAY_LENGTH] = 2;
        this.m_source[off++] = (char)(this.m_day / 10 + '0');
        this.m_source[off++] = (char)(this.m_day % 10 + '0');
        this.m_source[off++] = 84;
        this.m_offsets[HOUR_OFFSET] = off;
        this.m_offsets[HOUR_LENGTH] = 2;
        // An hour of 24 is written as 00; the day is not moved here.
        if (this.m_hour != 24) {
            this.m_source[off++] = (char)(this.m_hour / 10 + '0');
            this.m_source[off++] = (char)(this.m_hour % 10 + '0');
        } else {
            this.m_source[off++] = 48;
            this.m_source[off++] = 48;
        }
        this.m_source[off++] = 58;
        this.m_offsets[MINUTE_OFFSET] = off;
        this.m_offsets[MINUTE_LENGTH] = 2;
        this.m_source[off++] = (char)(this.m_minute / 10 + '0');
        this.m_source[off++] = (char)(this.m_minute % 10 + '0');
        this.m_source[off++] = 58;
        this.m_offsets[SECOND_OFFSET] = off;
        this.m_offsets[SECOND_LENGTH] = 2;
        this.m_source[off++] = (char)(this.m_second / 10 + '0');
        this.m_source[off++] = (char)(this.m_second % 10 + '0');
        // Trailing zeros are dropped and the length trimmed to match: 250 ms gives ".25", 500
        // gives ".5" and 7 gives ".007".
        if (this.m_millis != 0) {
            int c0 = this.m_millis / 100 % 10;
            int c1 = this.m_millis / 10 % 10;
            int c2 = this.m_millis % 10;
            this.m_source[off++] = 46;
            this.m_offsets[MILLISECOND_OFFSET] = off;
            this.m_source[off++] = (char)(c0 + '0');
            if (c2 != 0) {
                this.m_source[off++] = (char)(c1 + '0');
                this.m_source[off++] = (char)(c2 + '0');
                this.m_offsets[MILLISECOND_LENGTH] = 3;
            } else if (c1 != 0) {
                this.m_source[off++] = (char)(c1 + '0');
                this.m_offsets[MILLISECOND_LENGTH] = 2;
                --this.m_length;
            } else {
                this.m_offsets[MILLISECOND_LENGTH] = 1;
                this.m_length -= 2;
            }
        }
        if (this.m_hasTimeZone) {
            this.m_offsets[TZ_OFFSET] = off;
            this.m_offsets[TZ_LENGTH] = tz;
            // A zero zone, like a value with no zone, leaves the text marked canonical.
            if (this.m_timeZone == 0) {
                this.m_source[off] = 90;
                this.m_inCanonicalForm = true;
            } else {
                // A negative offset of 90 minutes is written -01:30.
                int totalMinutes = Math.abs(this.m_timeZone);
                int minutes = totalMinutes % 60;
                int hours = totalMinutes / 60;
                this.m_source[off++] = this.m_timeZone < 0 ? '-' : '+';
                this.m_source[off++] = (char)(hours / 10 + '0');
                this.m_source[off++] = (char)(hours % 10 + '0');
                this.m_source[off++] = 58;
                this.m_source[off++] = (char)(minutes / 10 + '0');
                this.m_source[off] = (char)(minutes % 10 + '0');
            }
        } else {
            this.m_inCanonicalForm = true;
        }
    }

    /**
     * Moves every field start by the change of base: going from base 10 to 0, a year at 10 moves
     * to 0.
     */
    protected void moveBaseOffset(int newBase) {
        if (this.m_offsets != null) {
            int diff = this.m_offset - newBase;
            this.m_offsets[DateHelper.YEAR_OFFSET] -= diff;
            this.m_offsets[DateHelper.MONTH_OFFSET] -= diff;
            this.m_offsets[DateHelper.DAY_OFFSET] -= diff;
            this.m_offsets[HOUR_OFFSET] -= diff;
            this.m_offsets[MINUTE_OFFSET] -= diff;
            this.m_offsets[SECOND_OFFSET] -= diff;
            // An absent fraction or zone keeps its -1.
            this.m_offsets[MILLISECOND_OFFSET] = check(this.m_offsets[MILLISECOND_OFFSET], -diff);
            this.m_offsets[TZ_OFFSET] = check(this.m_offsets[TZ_OFFSET], -diff);
        }
        super.moveBaseOffset(newBase);
    }

    /**
     * Folds the 64-bit UTC milliseconds into an int, so values at the same instant hash alike
     * whatever their zones.
     */
    public final int hashCode() {
        long dateTime = this.getDateTime();
        return (int)dateTime ^ (int)(dateTime >> 32);
    }

    /**
     * Drops the zone from the length, the table and the fields; the local time stays as written.
     */
    public final void removeExplicitTimeZone() {
        if (this.hasExplicitTimeZone()) {
            this.m_offsets[TZ_OFFSET] = -1;
            this.m_length -= this.m_offsets[TZ_LENGTH];
            this.m_offsets[TZ_LENGTH] = -1;
            this.m_timeZone = 0;
            this.m_hasTimeZone = false;
        }
    }

    /**
     * Copies value into this the way castFrom copies a dateTime, without castFrom's first
     * resetOffsets or its final validation.
     */
    public final void copy(XSDateTime value) {
        if (this.isSerialized()) {
            this.castAttach(value, false);
        } else {
            this.markAsNotSerialized();
        }
        this.duplicateComponents(value);
        if (value.m_offsets != null && value.m_offsets[DateHelper.YEAR_OFFSET] != -1) {
            this.resetOffsets();
            System.arraycopy(value.m_offsets, 0, this.m_offsets, 0, OFFSETS_LENGTH);
            int offset = value.getOffset();
            if (this.m_source != value.m_source && offset > 0) {
                this.m_offsets[DateHelper.YEAR_OFFSET] -= offset;
                this.m_offsets[DateHelper.MONTH_OFFSET] -= offset;
                this.m_offsets[DateHelper.DAY_OFFSET] -= offset;
                this.m_offsets[HOUR_OFFSET] -= offset;
                this.m_offsets[MINUTE_OFFSET] -= offset;
                this.m_offsets[SECOND_OFFSET] -= offset;
                if (this.m_offsets[MILLISECOND_OFFSET] != -1) {
                    this.m_offsets[MILLISECOND_OFFSET] -= offset;
                }
                if (this.hasExplicitTimeZone()) {
                    this.m_offsets[TZ_OFFSET] -= offset;
                }
            }
        }
        this.m_comparable = value.m_comparable;
    }

    /**
     * Orders a zoned value against an unzoned one, which may stand for any zone from -14:00 to
     * +14:00. Returns -1 or 1 only when the zoned value in UTC lies more than 14 hours before or
     * after the other's local time; otherwise it throws.
     */
    private static int compareMixedTimeZones(XSDateTime withTimeZone, XSDateTime withoutTimeZone) throws TLException {
        assert (withTimeZone != null) : "XSDateTime::compareMixedTimeZones(): withTimeZone is null.";
        assert (withoutTimeZone != null) : "XSDateTime::compareMixedTimeZones(): withoutTimeZone is null.";
        assert (!withTimeZone.m_isDirty) : "XSDateTime::compareMixedTimeZones(): withTimeZone is not parsed.";
        assert (!withoutTimeZone.m_isDirty) : "XSDateTime::compareMixedTimeZones(): withoutTimeZone is not parsed.";
        // With both timestamps accurate the test uses milliseconds; inside the window the code
        // falls through to the exception, not to the field path.
        if (withTimeZone.isTimestampAccurate() && withoutTimeZone.isTimestampAccurate()) {
            // Timestamp path: the zoned value in UTC must be more than 14 hours from the other.
            if (withTimeZone.getDateTime() < withoutTimeZone.m_dateTime - _14_HOURS) {
                return -1;
            }
            if (withTimeZone.getDateTime() > withoutTimeZone.m_dateTime + _14_HOURS) {
                return 1;
            }
        } else {
            // Field path: the other value gets a low bound 14 hours earlier and a high bound 14
            // hours later, each with at most one carry of day, month and year.
            withTimeZone.ensureParsedComponents();
            withoutTimeZone.ensureParsedComponents();
            int y = withTimeZone.m_year;
            int mo = withTimeZone.m_month;
            int d = withTimeZone.m_day;
            int h = withTimeZone.m_hour;
            int mi = withTimeZone.m_minute;
            int s = withTimeZone.m_second;
            // Brings the zoned value to UTC by subtracting its offset, with one carry or borrow of
            // hour or day.
            int miTZ = withTimeZone.m_timeZone % 60;
            int hTZ = withTimeZone.m_timeZone / 60;
            int minute = mi - miTZ;
            if (minute < 0) {
                minute += 60;
                --h;
            } else if (minute >= 60) {
                minute -= 60;
                ++h;
            }
            int hour = h - hTZ;
            if (hour < 0) {
                hour += 24;
                --d;
                if (d == 0) {
                    --mo;
                    if (mo == 0) {
                        mo = 12;
                        --y;
                    }
                    d = DateHelper.daysInMonth(y, mo);
                }
            } else if (hour >= 24) {
                hour -= 24;
                if (++d > DateHelper.daysInMonth(y, mo)) {
                    d = 1;
                    if (++mo == 13) {
                        mo = 1;
                        ++y;
                    }
                }
            }
            // earliest instant the value without a time zone can stand for (+14:00)
            int yLow = withoutTimeZone.m_year;
            int moLow = withoutTimeZone.m_month;
            int dLow = withoutTimeZone.m_day;
            int hourLow = withoutTimeZone.m_hour;
            int miLow = withoutTimeZone.m_minute;
            // Worked: 10:00 without a zone gives a low bound of 20:00 on the day before and a high
            // bound of 00:00 on the day after.
            hourLow -= 14;
            if (hourLow < 0) {
                hourLow += 24;
                --dLow;
                if (dLow == 0) {
                    --moLow;
                    if (moLow == 0) {
                        moLow = 12;
                        --yLow;
                    }
                    dLow = DateHelper.daysInMonth(yLow, moLow);
                }
            }
            int s2 = withoutTimeZone.m_second;
            // latest instant the value without a time zone can stand for (-14:00)
            int yHigh = withoutTimeZone.m_year;
            int moHigh = withoutTimeZone.m_month;
            int dHigh = withoutTimeZone.m_day;
            int hourHigh = withoutTimeZone.m_hour;
            int miHigh = withoutTimeZone.m_minute;
            if ((hourHigh += 14) > 23) {
                hourHigh -= 24;
                ++dHigh;
                if (dHigh > DateHelper.daysInMonth(yHigh, moHigh)) {
                    ++moHigh;
                    if (moHigh == 13) {
                        moHigh = 1;
                        ++yHigh;
                    }
                    dHigh = 1;
                }
            }
            // The zoned value is below only if it sorts before the low bound and above only if it
            // sorts after the high bound, down to seconds and then the fraction text.
            if (y < yLow) {
                return -1;
            }
            if (y > yHigh) {
                return 1;
            }
            if (y == yLow) {
                if (mo < moLow) {
                    return -1;
                }
                if (mo == moLow) {
                    if (d < dLow) {
                        return -1;
                    }
                    if (d == dLow) {
                        if (hour < hourLow) {
                            return -1;
                        }
                        if (hour == hourLow) {
                            if (minute < miLow) {
                                return -1;
                            }
                            if (minute == miLow && (s < s2 || s == s2 && XSDateTime.compareMilliseconds(withTimeZone, withoutTimeZone) < 0)) {
                                return -1;
                            }
                        }
                    }
                }
            }
            if (y == yHigh) {
                if (mo > moHigh) {
                    return 1;
                }
                if (mo == moHigh) {
                    if (d > dHigh) {
                        return 1;
                    }
                    if (d == dHigh) {
                        if (hour > hourHigh) {
                            return 1;
                        }
                        if (hour == hourHigh) {
                            if (minute > miHigh) {
                                return 1;
                            }
                            if (minute == miHigh && (s > s2 || s == s2 && XSDateTime.compareMilliseconds(withTimeZone, withoutTimeZone) > 0)) {
                                return 1;
                            }
                        }
                    }
                }
            }
        }
        // Reached when the order depends on the zone the unzoned value stands for.
        throw TypeException.nonDeterministicComparison(withTimeZone.toString(), withoutTimeZone.toString());
    }

    /**
     * Orders two values that both have zones, with different offsets. Accurate timestamps settle
     * it at once; otherwise both are moved to UTC through their fields and compared field by
     * field, ending with the seconds and the fraction text.
     */
    private int compareWithTimeZones(XSDateTime xsDateTime) {
        assert (xsDateTime != null) : "XSDateTime::compareWithTimeZones(): xsDateTime is null.";
        assert (!this.m_isDirty) : "XSDateTime::compareWithTimeZones(): this is not parsed.";
        if (this.m_comparable && xsDateTime.m_comparable) {
            long cmp = this.getDateTime() - xsDateTime.getDateTime();
            if (cmp < 0) {
                return -1;
            }
            if (cmp > 0) {
                return 1;
            }
            // Equal milliseconds mean equal instants only when neither fraction has more than
            // three digits.
            if (this.isTimestampAccurate() && xsDateTime.isTimestampAccurate()) {
                return 0;
            }
        }
        this.ensureParsedComponents();
        xsDateTime.ensureParsedComponents();
        int cmpYear = this.m_year;
        int xsDateTimeYear = xsDateTime.m_year;
        int cmpMonth = this.m_month;
        int xsDateTimeMonth = xsDateTime.m_month;
        int cmpDay = this.m_day;
        int xsDateTimeDay = xsDateTime.m_day;
        int yearDiff = cmpYear - xsDateTimeYear;
        int monthDiff = cmpMonth - xsDateTimeMonth;
        // Values more than a month apart, counting December to January of the next year as one
        // month, cannot be reordered by a zone shift of less than a day, so year and month decide.
        if (yearDiff > 1 || yearDiff < -1 || yearDiff == 1 && (cmpMonth != 1 || xsDateTimeMonth != 12) || yearDiff == -1 && (cmpMonth != 12 || xsDateTimeMonth != 1) || yearDiff == 0 && (monthDiff > 1 || monthDiff < -1)) {
            if (cmpYear > xsDateTimeYear) {
                return 1;
            }
            if (cmpYear < xsDateTimeYear) {
                return -1;
            }
            if (cmpMonth > xsDateTimeMonth) {
                return 1;
            }
            // Years are equal and months differ here, so this value has the smaller month.
            return -1;
        }
        int cmpHour = this.m_hour;
        int xsDateTimeHour = xsDateTime.m_hour;
        int cmpMinute = this.m_minute;
        int xsDateTimeMinute = xsDateTime.m_minute;
        // Shifted to UTC by subtracting the offset, with one carry at each level, as for the other
        // value below.
        int miTZ = this.m_timeZone % 60;
        int hTZ = this.m_timeZone / 60;
        int cmpMinTZ = cmpMinute - miTZ;
        if (cmpMinTZ < 0) {
            cmpMinTZ += 60;
            --cmpHour;
        } else if (cmpMinTZ >= 60) {
            cmpMinTZ -= 60;
            ++cmpHour;
        }
        int cmpHourTZ = cmpHour - hTZ;
        if (cmpHourTZ < 0) {
            cmpHourTZ += 24;
            --cmpDay;
            if (cmpDay == 0) {
                --cmpMonth;
                if (cmpMonth == 0) {
                    cmpMonth = 12;
                    --cmpYear;
                }
                cmpDay = DateHelper.daysInMonth(cmpYear, cmpMonth);
            }
        } else if (cmpHourTZ >= 24) {
            // A zone west of UTC can carry into the next day, month and year.
            cmpHourTZ -= 24;
            if (++cmpDay > DateHelper.daysInMonth(cmpYear, cmpMonth)) {
                cmpDay = 1;
                if (++cmpMonth == 13) {
                    cmpMonth = 1;
                    ++cmpYear;
                }
            }
        }
        miTZ = xsDateTime.m_timeZone % 60;
        hTZ = xsDateTime.m_timeZone / 60;
        int xsDateTimeMinuteTZ = xsDateTimeMinute - miTZ;
        if (xsDateTimeMinuteTZ < 0) {
            xsDateTimeMinuteTZ += 60;
            --xsDateTimeHour;
        } else if (xsDateTimeMinuteTZ >= 60) {
            xsDateTimeMinuteTZ -= 60;
            ++xsDateTimeHour;
        }
        int xsDateTimeHourTZ = xsDateTimeHour - hTZ;
        if (xsDateTimeHourTZ < 0) {
            xsDateTimeHourTZ += 24;
            --xsDateTimeDay;
            if (xsDateTimeDay == 0) {
                --xsDateTimeMonth;
                if (xsDateTimeMonth == 0) {
                    xsDateTimeMonth = 12;
                    --xsDateTimeYear;
                }
                xsDateTimeDay = DateHelper.daysInMonth(xsDateTimeYear, xsDateTimeMonth);
            }
        } else if (xsDateTimeHourTZ >= 24) {
            // A zone west of UTC can carry into the next day, month and year.
            xsDateTimeHourTZ -= 24;
            if (++xsDateTimeDay > DateHelper.daysInMonth(xsDateTimeYear, xsDateTimeMonth)) {
                xsDateTimeDay = 1;
                if (++xsDateTimeMonth == 13) {
                    xsDateTimeMonth = 1;
                    ++xsDateTimeYear;
                }
            }
        }
        if (cmpYear > xsDateTimeYear) {
            return 1;
        }
        if (cmpYear < xsDateTimeYear) {
            return -1;
        }
        if (cmpMonth > xsDateTimeMonth) {
            return 1;
        }
        if (cmpMonth < xsDateTimeMonth) {
            return -1;
        }
        if (cmpDay > xsDateTimeDay) {
            return 1;
        }
        if (cmpDay < xsDateTimeDay) {
            return -1;
        }
        if (cmpHourTZ > xsDateTimeHourTZ) {
            return 1;
        }
        if (cmpHourTZ < xsDateTimeHourTZ) {
            return -1;
        }
        if (cmpMinTZ > xsDateTimeMinuteTZ) {
            return 1;
        }
        if (cmpMinTZ < xsDateTimeMinuteTZ) {
            return -1;
        }
        if (this.m_second > xsDateTime.m_second) {
            return 1;
        }
        if (this.m_second < xsDateTime.m_second) {
            return -1;
        }
        // Equal down to the second: the fraction texts decide.
        return DateHelper.compareMilliseconds(this.m_source, this.m_offsets[MILLISECOND_OFFSET], this.m_offsets[MILLISECOND_LENGTH], xsDateTime.m_source, xsDateTime.m_offsets[MILLISECOND_OFFSET], xsDateTime.m_offsets[MILLISECOND_LENGTH]);
    }

    /**
     * Orders two values whose offsets match, so their local fields can be compared as they stand.
     */
    private int compareNoTimeZones(XSDateTime xsDateTime) {
        // The instants decide first, so that 24:00 equals 00:00 of the next day.
        long cmp = this.getDateTime() - xsDateTime.getDateTime();
        if (cmp < 0) {
            return -1;
        }
        if (cmp > 0) {
            return 1;
        }
        // When either timestamp may have lost fraction digits, the fields and then the fraction
        // text decide instead.
        if (this.isTimestampAccurate() && xsDateTime.isTimestampAccurate()) {
            return 0;
        }
        this.ensureParsedComponents();
        xsDateTime.ensureParsedComponents();
        if (this.m_year > xsDateTime.m_year) {
            return 1;
        }
        if (this.m_year < xsDateTime.m_year) {
            return -1;
        }
        if (this.m_month > xsDateTime.m_month) {
            return 1;
        }
        if (this.m_month < xsDateTime.m_month) {
            return -1;
        }
        if (this.m_day > xsDateTime.m_day) {
            return 1;
        }
        if (this.m_day < xsDateTime.m_day) {
            return -1;
        }
        if (this.m_hour > xsDateTime.m_hour) {
            return 1;
        }
        if (this.m_hour < xsDateTime.m_hour) {
            return -1;
        }
        if (this.m_minute > xsDateTime.m_minute) {
            return 1;
        }
        if (this.m_minute < xsDateTime.m_minute) {
            return -1;
        }
        if (this.m_second > xsDateTime.m_second) {
            return 1;
        }
        if (this.m_second < xsDateTime.m_second) {
            return -1;
        }
        this.ensureParsed();
        xsDateTime.ensureParsed();
        return DateHelper.compareMilliseconds(this.m_source, this.m_offsets[MILLISECOND_OFFSET], this.m_offsets[MILLISECOND_LENGTH], xsDateTime.m_source, xsDateTime.m_offsets[MILLISECOND_OFFSET], xsDateTime.m_offsets[MILLISECOND_LENGTH]);
    }

    /**
     * Compares the fraction texts of two values, parsing each first.
     */
    public static int compareMilliseconds(XSDateTime dateTime1, XSDateTime dateTime2) {
        dateTime1.ensureParsed();
        dateTime2.ensureParsed();
        return DateHelper.compareMilliseconds(dateTime1.m_source, dateTime1.m_offsets[MILLISECOND_OFFSET], dateTime1.m_offsets[MILLISECOND_LENGTH], dateTime2.m_source, dateTime2.m_offsets[MILLISECOND_OFFSET], dateTime2.m_offsets[MILLISECOND_LENGTH]);
    }

    /**
     * Clears everything derived from the text, so the next read parses afresh.
     */
    protected void makeDirty() {
        super.makeDirty();
        this.m_timeZone = 0;
        this.m_hasTimeZone = false;
        this.m_dateTime = 0;
        this.m_isSecondsFraction = false;
        this.m_areComponentsCalculated = false;
    }

    /**
     * Stores a timestamp only; the fields are worked out later by parseComponentsFromTimestamp.
     */
    protected void attachTimestamp(long dateTime, boolean hasTimeZoneNew) {
        this.m_dateTime = dateTime;
        this.m_hasTimeZone = hasTimeZoneNew;
        this.m_isDirty = false;
        this.m_comparable = true;
        this.m_source = SERIAL_PLACEHOLDER;
        this.m_areComponentsCalculated = false;
    }

    /**
     * A calendar without a context: the zone comes only from the text.
     */
    public GregorianCalendar getCalendar() {
        return this.getCalendar(null);
    }

    /**
     * Builds a calendar from the fields. The zone in milliseconds comes from the text, or from the
     * context's current zone when the text has none; -1 goes to XSGDay.getMidnight when neither
     * gives one.
     */
    public GregorianCalendar getCalendar(TypeContext context) {
        this.ensureComparable();
        int timeZone = -1;
        if (this.m_offsets[TZ_OFFSET] != -1) {
            timeZone = this.m_timeZone * 60000;
        } else if (context != null) {
            if (this.m_dayTimeDuration == null) {
                this.m_dayTimeDuration = new XSDayTimeDuration();
            } else {
                this.m_dayTimeDuration.makeEmpty();
            }
            context.getCurrentTimezone(this.m_dayTimeDuration);
            if (!this.m_dayTimeDuration.isEmpty()) {
                try {
                    timeZone = (int)this.m_dayTimeDuration.getTotalMilliseconds();
                }
                catch (OverflowException aoe) {
                    assert (false) : "The timezone returned should never overflow.";
                }
            }
        }
        // The date and time fields, millisecond included, are then set on the calendar it returns.
        GregorianCalendar calendar = XSGDay.getMidnight(timeZone);
        // Calendar months count from 0, hence m_month - 1.
        calendar.set(this.m_year, this.m_month - 1, this.m_day, this.m_hour, this.m_minute, this.m_second);
        // A negative year is expressed as a BC era year.
        if (this.m_year < 0) {
            // Year -1 becomes 1 BC, since neither side has a year 0.
            calendar.set(Calendar.ERA, GregorianCalendar.BC);
            calendar.set(Calendar.YEAR, -this.m_year);
        }
        calendar.set(Calendar.MILLISECOND, this.m_millis);
        return calendar;
    }

    /**
     * True when the hour text reads 24.
     */
    public final boolean isMidnight() {
        this.ensureParsed();
        int hourOff = this.m_offsets[HOUR_OFFSET];
        return this.m_source[hourOff] == '2' && this.m_source[hourOff + 1] == '4';
    }

    /**
     * This value, or at 24:00 the same instant written as 00:00 of the next day, parsed: the casts
     * to the date types read their fields from it.
     */
    final XSDateTime withoutMidnight() {
        if (!this.isMidnight()) {
            return this;
        }
        XSDateTime next = new XSDateTime();
        // getDateTime() makes m_dateTime current; it holds the local time, already on the next day.
        next.attach(this.getDateTime() + this.m_timeZone * 60000L);
        // attach(long) gives no zone, so the zone flag and offset are copied over by hand.
        next.m_hasTimeZone = this.hasExplicitTimeZone();
        next.m_timeZone = this.m_timeZone;
        next.ensureParsed();
        return next;
    }

    /**
     * Works the fields out of m_dateTime: whole days give the date through the Gregorian 400, 100,
     * 4 and 1-year cycles (146097, 36524, 1461 and 365 days) or the Julian four-year rule, and the
     * rest of the day gives the time.
     */
    private void parseComponentsFromTimestamp() {
        assert (this.m_comparable);
        boolean leap;
        // Gregorian calendar from the 1582 cutover on, Julian before it
        if (this.m_dateTime >= DateHelper.GREGORIAN_CUTOVER) {
            long jDn = DateHelper.EPOCH_JULIAN_DAY + Arithmetic.floorDivide(this.m_dateTime, DateHelper.ONE_DAY) - DateHelper.JAN_1_1_JULIAN_DAY;
            int y400;
            int y100;
            int y4;
            int y1;
            // Positive day counts divide directly; others go through Arithmetic.floorDivide,
            // carrying the remainder from one cycle to the next.
            if (jDn > 0L) {
                y400 = (int)(jDn / 146097L);
                this.m_day = (int)(jDn % 146097L);
                y100 = this.m_day / 36524;
                this.m_day %= 36524;
                y4 = this.m_day / 1461;
                this.m_day %= 1461;
                y1 = this.m_day / 365;
                this.m_day %= 365;
            } else {
                int[] remainder = new int[1];
                y400 = Arithmetic.floorDivide(jDn, 146097, remainder);
                y100 = Arithmetic.floorDivide(remainder[0], 36524, remainder);
                y4 = Arithmetic.floorDivide(remainder[0], 1461, remainder);
                y1 = Arithmetic.floorDivide(remainder[0], 365, remainder);
                this.m_day = remainder[0];
            }
            this.m_year = 400 * y400 + 100 * y100 + (y4 << 2) + y1;
            // A quotient of 4 marks the last day of a leap cycle: the day is then day 365 of the
            // year already counted, and the year is not moved on.
            if (y100 == 4 || y1 == 4) {
                this.m_day = 365;
            } else {
                ++this.m_year;
            }
            // Gregorian rule: every fourth year, except centuries not divisible by 400.
            leap = (this.m_year & 3) == 0 && (this.m_year % 100 != 0 || this.m_year % 400 == 0);
        } else {
            long jDn = DateHelper.EPOCH_JULIAN_DAY + Arithmetic.floorDivide(this.m_dateTime, DateHelper.ONE_DAY) - DateHelper.JAN_1_1_JULIAN_DAY + 2L;
            // Worked: jDn 0 gives (0 + 1464) / 1461 = 1 and a day of 0 - 0 = 0, the first day of
            // year 1.
            this.m_year = (int)Arithmetic.floorDivide((jDn << 2) + 1464L, 1461L);
            this.m_day = (int)(jDn - (365L * (this.m_year - 1) + Arithmetic.floorDivide(this.m_year - 1, 4)));
            // Under the Julian calendar every fourth year is a leap year, counted before the
            // years from 0 down are moved past the missing year 0.
            leap = (this.m_year & 3) == 0;
            if (this.m_year <= 0) {
                --this.m_year;
            }
        }
        // From March on, 1 (leap) or 2 is added so the month formula can treat February as 30
        // days. Worked: day 58 of a common year gives 702 / 367 = 1, month 2; day 59 gets 2 added,
        // 738 / 367 = 2, month 3.
        int correction = 0;
        int marchStart = leap ? 60 : 59;
        if (this.m_day >= marchStart) {
            correction = leap ? 1 : 2;
        }
        this.m_month = (12 * (this.m_day + correction) + 6) / 367 + 1;
        // The day of the month from the zero-based day of the year, using DateHelper's per-month
        // tables for the year kind.
        this.m_day = this.m_day - (leap ? DateHelper.LEAP_NUM_DAYS[this.m_month - 1] : DateHelper.NUM_DAYS[this.m_month - 1]) + 1;
        // The rest of the day in milliseconds, then split into milliseconds, seconds, minutes and
        // hours.
        long timeOfDay = this.m_dateTime - Arithmetic.floorDivide(this.m_dateTime, DateHelper.ONE_DAY) * DateHelper.ONE_DAY;
        if (timeOfDay < 0L) {
            timeOfDay += DateHelper.ONE_DAY;
        }
        this.m_millis = (int)(timeOfDay % 1000L);
        timeOfDay /= 1000L;
        this.m_second = (int)(timeOfDay % 60L);
        timeOfDay /= 60L;
        this.m_minute = (int)(timeOfDay % 60L);
        this.m_hour = (int)(timeOfDay / 60L % 24L);
        this.m_areComponentsCalculated = true;
    }

    private void ensureParsedComponents() {
        if (!this.m_areComponentsCalculated) {
            this.parseComponents();
        }
    }

    /**
     * A timestamp holds at most three fraction digits, so it is exact only with m_comparable set
     * and a fraction of three digits or fewer, or with no offset table at all.
     */
    private boolean isTimestampAccurate() {
        return this.m_comparable && (this.m_offsets == null || this.m_offsets[MILLISECOND_LENGTH] < 4);
    }

    /**
     * Parses the fields, which sets m_timeZone, when neither the timestamp nor the fields are
     * current.
     */
    private void ensureTimeZoneAccurate() {
        if (!this.m_comparable && !this.m_areComponentsCalculated) {
            this.ensureParsedComponents();
        }
    }

    /**
     * Counts from the fraction's last digit back to its '.', stopping at the first digit other
     * than 0; the '.' is counted only when every digit is 0.
     */
    private int countTrailingZeroes() {
        int zeroesLength = 0;
        int secondFraction_offset = this.m_offsets[MILLISECOND_OFFSET];
        if (secondFraction_offset != -1) {
            int offset = --secondFraction_offset + this.m_offsets[MILLISECOND_LENGTH];
            while (offset >= secondFraction_offset) {
                char c = this.m_source[offset];
                if (c == '.' || c == '0') {
                    ++zeroesLength;
                } else {
                    return zeroesLength;
                }
                --offset;
            }
        }
        return zeroesLength;
    }

    /**
     * Allocates the sixteen-entry table on first use.
     */
    protected final int[] getOffsets() {
        if (this.m_offsets == null) {
            this.m_offsets = new int[OFFSETS_LENGTH];
        }
        return this.m_offsets;
    }
}
