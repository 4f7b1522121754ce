package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.SimpleIntParser;
import com.drabenix.util.jni.NativeShort;
import com.drabenix.util.nio.NativeBuffer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class XSGMonthDay extends XSAnyAtomicType {
	/**
	 ** Offset to the two-digit month in <code>m_offsets</code>.
	 **/
	static final int	MONTH_OFFSET	= 0;

	/**
	 ** Length of the month within <code>m_source</code>.
	 **/
	static final int	MONTH_LENGTH	= 1;

	/**
	 ** Offset to the two-digit day in <code>m_offsets</code>.
	 **/
	static final int	DAY_OFFSET		= 2;

	/**
	 ** Length of the day within <code>m_source</code>.
	 **/
	static final int	DAY_LENGTH		= 3;

	/**
	 ** Offset to the timezone in <code>m_offsets</code>. If there is no
	 ** timezone, this offset will be -1.
	 **/
	static final int	TZ_OFFSET		= 4;

	/**
	 ** Length of the timezone within <code>m_source</code>. If there is
	 ** no timezone, this length will be 0.
	 **/
	static final int	TZ_LENGTH		= 5;

	/**
	 ** Length of the offsets array.
	 **/
	static final int	OFFSETS_LENGTH	= 6;

	/**
	 ** Offsets of important data in the <code>char []</code> value.
	 ** Initialized by <code>ensureOffsets()</code> to the length
	 ** <code>OFFSETS_LENGTH</code>.
	 **/
	private int[]	m_offsets;

	/**
	 ** <code>True</code> if the comparable fields have been set.
	 **/
	private boolean	m_comparable;

	/**
	 ** Comparable month 1-12.
	 **/
	private int		m_month;

	/**
	 ** Comparable day 1-31.
	 **/
	private int		m_day;

	/**
	 ** Comparable timezone offset in number of minutes.
	 **/
	private int		m_timeZone;

	/**
	 * Minimum number of characters required in this data type is 7
	 * (--MM-dd) when there is no time zone.
	 */
	private static final int MINIMUM_LENGTH = 7;

	public XSGMonthDay() {}

	public XSGMonthDay(Calendar calendar) {
		attach(calendar);
	}

	public XSGMonthDay(char[] array, int offset, int length) {
		super(array, offset, length);
	}

	public XSGMonthDay(CharArrayReference source) {
		super(source);
	}

	protected XSGMonthDay(XSGMonthDay value, boolean copy) {
		super(value, copy);
	}

	protected void makeDirty() {
		super.makeDirty();
		m_timeZone = 0;
	}

	public void inCanonicalForm(TypedValue result) {
		ensureSerialized();
		ensureComparable();

		// A bare "Z" has length 1 and is already canonical, so it goes to the superclass path.
		// Only numeric offsets such as "+05:00" are rewritten here as a zulu value.
		if(hasExplicitTimeZone() && m_offsets[TZ_LENGTH] > 1)
		{
			// A positive timezone moves the value back by one day
			// when it is normalized to zulu.

			int	tzOffset		= DateHelper.getTimezoneOffset(
												getArray(), 
												m_offsets[TZ_OFFSET]
												);
			int	month	= getMonth();
			int	day		= getDay();

			// The timezone text is replaced by 'Z', and 2 is added back. For "--12-25+05:00" (13
			// chars) this gives 13 - 6 + 2 = 9 slots, of which 8 are written.
			result.allocate(length() - m_offsets[TZ_LENGTH] + 2);

			int		offset		= result.getOffset();
			char[]	array		= result.getArray();

			if(tzOffset > 0)
			{
				// Backing up from day 1 wraps to the last day of the previous month. January wraps
				// to December, and February uses non-leap length, so --03-01+01:00 becomes
				// --02-28Z.
				if(--day==0)
				{
					if(--month==0)
						month = 12;
					day	= DateHelper.daysInMonth(month, false);
				}
			}
			
			array[offset++]		    = '-';
			array[offset++]			= '-';
			array[offset++]			= (char) (month/10+'0');
			array[offset++]			= (char) (month%10+'0');
			array[offset++]			= '-';
			array[offset++]			= (char) (day/10+'0');
			array[offset++]			= (char) (day%10+'0');
			array[offset]			= 'Z';

			// Here offset indexes the 'Z', so the length runs from the buffer start to offset+1.
			result.attach(
					result.getArray(), 
					result.getOffset(), 
					offset+1-result.getOffset());
		}
		else
			super.inCanonicalForm(result);
	}

	public byte[] toNativeBytes() {
		try {
			ensureComparable();

			// write month, day and then time zone
			NativeShort 	month 		= new NativeShort((short) m_month);
			NativeShort 	day 		= new NativeShort((short) m_day);
			NativeShort 	timezone 	= new NativeShort((short) m_timeZone);
			ByteArrayOutputStream	baos 		= new ByteArrayOutputStream();

			baos.write(month.getCanonicalForm());
			baos.write(day.getCanonicalForm());
			baos.write(timezone.getCanonicalForm());
			baos.flush();

			return (baos.toByteArray());
		} catch (IOException e) {
			assert false: "XSGMonthDay::toNativeBytes- Internal Error - "+
					"Overflowed.";
		}

		// This is reached only when the assert is disabled and the stream throws.
		return (null);	// Dummy return.
	}

	public void writeNativeFormat(NativeBuffer writer) {
		ensureComparable();
		writer.appendShort((short) m_month);
		writer.appendShort((short) m_day);
		writer.appendShort((short) m_timeZone);
	}

	public final boolean hasExplicitTimeZone() {
		// A zero m_timeZone together with TZ_OFFSET -1 means no timezone. A "Z" suffix still
		// counts, because its offset is not -1.
		if(m_isDirty)
			parse();

		return(m_offsets[TZ_OFFSET] != -1 || m_timeZone != 0);		
	}
	
	public TypedValue copyValue(boolean copy) {
		return new XSGMonthDay(this, copy);
	}

	/**
	 * Performs comparison of XSGMonthDay values. If both values have timezone
	 * information, both are normalized and compared by month, day and
	 * timezone. If neither value has timezone information, month and day
	 * are compared directly. If only one value has timezone information,
	 * the other value is compared as a range of possible days; when the
	 * values fall in the same range the comparison is indeterminate.
	 *
	 * @param	value	XSGMonthDay value to compare to
	 * @exception	TLException thrown if the comparison is indeterminate
	 * @return	<ul>
	 *			<li><code>0</code> if this value equals the argument</li>
	 *			<li><code>-1</code> if this value is less than the argument</li>
	 *			<li><code>+1</code> if this value is greater than the argument</li>
	 *			</ul>
	 */
	public int compare(TypedValue value) throws TLException {
		assert value != null: "XSGMonthDay::compare(): typedValue is null.";
		assert value instanceof XSGMonthDay: "XSGMonthDay::compare(): typedValue "+
				"not gMonthDay.";

		XSGMonthDay date = (XSGMonthDay) value;

		ensureComparable();
		date.ensureComparable();

		// Both calls come after ensureComparable, so the offsets and the parsed fields are
		// current.
		boolean tz = hasExplicitTimeZone();
		boolean dateTZ = date.hasExplicitTimeZone();

		// If both values have timezone information include it in the comparison.
		if(tz && dateTZ)
		{
			int	month = m_month;
			int	day = m_day;

			// Maps the offset so that any positive zone sorts after every non-positive one: +01:00
			// (60) gives 1380, -05:00 (-300) gives 300 and Z gives 0. Ties on month and day are
			// then broken by this key.
			int	myTimezone	= m_timeZone > 0 ? DateHelper.MINUTES_PER_DAY-m_timeZone : -m_timeZone;
			
			// A positive offset means the UTC instant falls on the previous day. So the month and
			// day are stepped back before comparing. For example, --03-01+02:00 compares as
			// --02-29, because daysInMonth(month, true) supplies the month's maximum.
			if(m_timeZone > 0)
			{
				// We have to back up one day.
		
				if(--day==0)
				{
					// The value of month is used only to get the right max-days.
		
					if(--month==0)
						month = 12;
		
					day = DateHelper.daysInMonth(month, true);
				}				
			}

			int	dateMonth = date.m_month;
			int	dateDay = date.m_day;

			// Uses the same key mapping as myTimezone, so both sides are ordered on one scale.
			int	dateTimezone = date.m_timeZone > 0 ? DateHelper.MINUTES_PER_DAY-date.m_timeZone:-date.m_timeZone;
			
			if(date.m_timeZone > 0)
			{
				// We have to back up one day.
		
				if(--dateDay==0)
				{
					// The value of month is used only to get the right max-days.
		
					if(--dateMonth==0)
						dateMonth = 12;
		
					dateDay = DateHelper.daysInMonth(dateMonth, true);
				}
			}

			if(month < dateMonth)
				return(-1);

			if(month > dateMonth)
				return(1);

			if(day < dateDay)
				return(-1);

			if(day > dateDay)
				return(1);

			if(myTimezone < dateTimezone)
				return(-1);

			if(myTimezone > dateTimezone)
				return(1);

			return(0);
		}

		// If only one value has a timezone, the other value may lie on its
		// own day or on the previous day.

		if(tz)	{
			// Despite the "date" prefix, these hold this value's month and day, shifted for its
			// own timezone.
			int	dateMonth = m_month;
			int	dateDay = m_day;

			if(m_timeZone > 0)
			{
				// We have to back up one day.
				if(--dateDay==0)
				{
					// The value of month is used only to get the right max-days.
		
					if(--dateMonth==0)
						dateMonth = 12;
		
					dateDay = DateHelper.daysInMonth(dateMonth, true);
				}				
			}

			// Earliest possible day of the value without timezone.
			int	minMonth = date.m_month;
			// A value without a timezone may equal its own day or the day before. Here the range
			// runs from minMonth/minDay up to date.m_month/date.m_day. For example, --03-01 gives
			// a range starting at --02-29.
			int	minDay = date.m_day - 1;

			if(minDay == 0)
			{
				// The value of month is used only to get the right max-days.
	
				if(--minMonth==0)
					minMonth = 12;
	
				minDay = DateHelper.daysInMonth(minMonth, true);
			}

			// The checks test the lower bound against minMonth/minDay and the upper bound against
			// the argument's own month and day, as (month, day) pairs. An exception is thrown only
			// when the shifted value falls inside that range. For --01-01 the range wraps from
			// --12-31, so nothing lies below it and only --12-31 lies in it above --01-01.
			boolean wraps = minMonth > date.m_month;

			if(!wraps && (dateMonth < minMonth || dateMonth == minMonth && dateDay < minDay))
				return(-1);

			if((dateMonth > date.m_month || dateMonth == date.m_month && dateDay > date.m_day)
					&& !(wraps && dateMonth == minMonth && dateDay >= minDay))
				return(1);

			// The value falls within the possible range of the other value,
			// so the comparison is indeterminate.
			throw TypeException.nonDeterministicComparison(toString(), ((Object) value).toString());
		}
		else if(dateTZ)
		{
			int dateMonth = date.m_month;
			int dateDay = date.m_day;

			if (date.m_timeZone > 0) {
				// We have to back up one day.
				if (--dateDay == 0) {
					// The value of month is used only to get the right max-days.

					if (--dateMonth == 0)
						dateMonth = 12;

					dateDay = DateHelper.daysInMonth(dateMonth, true);
				}
			}

			// Earliest possible day of this value, which has no timezone.
			int maxMonth = this.m_month;
			// This is the lower end of this value's possible range, despite the "max" names. For
			// --01-01 the month wraps to 12 and the day becomes 31.
			int maxDay = this.m_day - 1;

			if(maxDay == 0)
			{
				// The value of month is used only to get the right max-days.
	
				if(--maxMonth==0)
					maxMonth = 12;
	
				maxDay = DateHelper.daysInMonth(maxMonth, true);
			}

			// The argument is on the left side here, so the results are inverted. A range that
			// wraps from --12-31 is handled as in the branch above.
			boolean wraps = maxMonth > this.m_month;

			if(!wraps && (dateMonth < maxMonth || dateMonth == maxMonth && dateDay < maxDay))
				return(1);

			if((dateMonth > this.m_month || dateMonth == this.m_month && dateDay > this.m_day)
					&& !(wraps && dateMonth == maxMonth && dateDay >= maxDay))
				return(-1);

			// The argument falls within the possible range of this value,
			// so the comparison is indeterminate.
			throw TypeException.nonDeterministicComparison(toString(), ((Object) value).toString());
		}

		// Neither value has a timezone.
		int	dateMonth = date.m_month;
		int	dateDay = date.m_day;

		if(m_month < dateMonth) return(-1);
		if(m_month > dateMonth) return(1);
		if(m_day < dateDay) return(-1);
		if(m_day > dateDay) return(1);
		return(0);
	}

	/**
	 ** Sets this value from a <code>Calendar</code>. The timezone is
	 ** written as zulu if the calendar's raw offset is 0, or as a
	 ** numeric offset otherwise.
	 **
	 ** @param	calendar
	 **			The <code>Calendar</code> from which to fill this
	 **			value. If null, results in an empty assignment.
	 **/
	public final void attach(Calendar calendar) {
		if(calendar == null)
			makeEmpty();
		else
		{
			// Raw offset in minutes.
			int tzOffset		= calendar.getTimeZone().getRawOffset() / (60000);

			// The buffer holds 7 chars for "--MM-DD", plus 1 for 'Z' or 6 for "+HH:MM".
			allocate(MINIMUM_LENGTH+(
					tzOffset == 0 ? 1 : 5 + 1));

			m_day	= calendar.get(Calendar.DAY_OF_MONTH);
			m_month	= calendar.get(Calendar.MONTH) + 1;

			m_timeZone	= tzOffset;
			// The dirty flag is cleared before ensureOffsets and the writes. The offsets set below
			// are authoritative, so parse() must not run over the half-written buffer.
			m_isDirty	= false;

			ensureOffsets();

			char[]	chars	= getArray();
			// Starts one before the first slot, because every write pre-increments.
			int		offset	= getOffset()-1;

			// Timezone offset records data in minutes.

			chars[++offset]	= '-';
			chars[++offset]	= '-';
			chars[++offset]	= (char) (m_month/10+'0');
			m_offsets[MONTH_OFFSET]	= offset;
			m_offsets[MONTH_LENGTH]	= 2;
			chars[++offset]	= (char) (m_month%10+'0');
			chars[++offset]	= '-';
			chars[++offset]	= (char) (m_day/10+'0');
			m_offsets[DAY_OFFSET]	= offset;
			m_offsets[DAY_LENGTH]	= 2;
			chars[++offset]	= (char) (m_day%10+'0');
			m_offsets[TZ_OFFSET]	= offset+1;

			if(m_timeZone == 0)
			{
				m_offsets[TZ_LENGTH]	= 1;
				chars[++offset]	= 'Z';
			}
			else
			{
				m_offsets[TZ_LENGTH]	= 6;

				boolean	negative	= m_timeZone < 0;
				int		tz			= m_timeZone;

				if(negative)
					tz	= -tz;

				chars[++offset]	= negative ? '-' : '+';

				int	timezoneHour	= tz/60;
				int	timezoneMinutes	= tz%60;

				// The hour digits assume an absolute offset under 100 hours.
				m_source[++offset]	= (char) (timezoneHour/10+'0');
				m_source[++offset]	= (char) (timezoneHour%10+'0');
				m_source[++offset]	= ':';
				m_source[++offset]	= (char) (timezoneMinutes/10+'0');
				m_source[++offset]	= (char) (timezoneMinutes%10+'0');
			}
		}
	}

	/**
	 ** Typesafe parsed representation of the month.
	 **
	 ** @return	The month as an <code>int</code>.
	 **/
	public final int getMonth() {
		if(m_isDirty)
			parse();

		// This re-parses the digits on each call rather than using the cached m_month.
		return SimpleIntParser.parseInt(
				m_source,
				m_offsets[MONTH_OFFSET],
				m_offsets[MONTH_LENGTH]);
	}

	/**
	 ** Typesafe parsed representation of the day.
	 **
	 ** @return	The day as an <code>int</code>.
	 **/
	public final int getDay() {
		if(m_isDirty)
			parse();

		return SimpleIntParser.parseInt(
				m_source,
				m_offsets[DAY_OFFSET],
				m_offsets[DAY_LENGTH]);
	}

	/**
	 ** Returns the month as a parsed <code>XSInteger</code>.
	 **
	 ** @param	value
	 **			The <code>XSInteger</code> value into which to store the
	 **			result.
	 **/
	public final void getMonth(XSInteger value) {
		if(m_isDirty)
			parse();

		value.attach(
				m_source,
				m_offsets[MONTH_OFFSET],
				m_offsets[MONTH_LENGTH]);
	}

	/**
	 ** Returns the day as a parsed <code>XSInteger</code>.
	 **
	 ** @param	value
	 **			The <code>XSInteger</code> value into which to store the
	 **			result.
	 **/
	public final void getDay(XSInteger value) {
		if(m_isDirty)
			parse();

		value.attach(
				m_source,
				m_offsets[DAY_OFFSET],
				m_offsets[DAY_LENGTH]);
	}

	public final void getTimezone(XSDayTimeDuration value) {
		if(isEmpty())
			value.makeEmpty();
		else if(hasExplicitTimeZone())
			DateHelper.attachTimezone(value, m_source, m_offsets[TZ_OFFSET]);
		else 
			value.makeEmpty();		
	}

	protected void parse() {
		ensureOffsets();

		int	startPosition	= leftTrim();
		// parse() trusts the layout already checked by validate(): "--" at the start, two digits
		// for the month, a dash and two digits for the day. Anything past index 7 is treated as
		// the timezone.
		int	endPosition	= rightTrim()+1;

		m_offsets[MONTH_OFFSET]	= startPosition+2;
		m_offsets[MONTH_LENGTH]	= 2;
		m_offsets[DAY_OFFSET]	= startPosition+5;
		m_offsets[DAY_LENGTH]	= 2;

		int	tzOffset	= startPosition+7;
			
		// If there is a timezone offset. (Note: tzOffset points to
		// first character after the day; if there is a timezone,
		// this will be either '+', '-', or 'Z'). 

		if(tzOffset < endPosition)
		{
			// Record m_offsets of timezone.

			m_offsets[TZ_OFFSET]	= tzOffset;
			m_offsets[TZ_LENGTH]	= endPosition-tzOffset;
		}
		else
		{		
			// There isn't a timezone.

			m_offsets[TZ_OFFSET]	= -1;
			m_offsets[TZ_LENGTH]	= 0;
		}

		m_isDirty	= false;
		// Fresh offsets make the cached month, day and zone stale. They are recomputed on the next
		// ensureComparable.
		m_comparable	= false;
	}

	public boolean validate(TypeContext context) {
		m_isDirty		= false;
		m_comparable	= false;

		// Skip any whitespace.

		int	startPosition	= leftTrim();

		if(startPosition == -1)
			return(false);	// Empty string.

		int	endPosition	= rightTrim()+1;

		// Anything shorter than "--MM-DD" cannot match, and this check also guards the indexed
		// reads below.
		if(endPosition-startPosition < MINIMUM_LENGTH)
			return(false);

		// Check for the '--'.

		if(m_source[startPosition++] != '-')
			return(false);

		if(m_source[startPosition++] != '-')
			return(false);

		ensureOffsets();

		m_offsets[MONTH_OFFSET]	= startPosition;

		while(startPosition < endPosition && CharacterClasses.isDigit(m_source[startPosition]))
			++startPosition;

		if(startPosition-m_offsets[MONTH_OFFSET] != 2)
			return(false);

		m_offsets[MONTH_LENGTH]	= 2;

		if(!DateHelper.validateMonth(
				m_source,
				m_offsets[MONTH_OFFSET],
				m_offsets[MONTH_LENGTH]))
			return(false);

		// Separator between month and day.

		if(m_source[startPosition++] != '-')
			return(false);

		m_offsets[DAY_OFFSET]	= startPosition;

		while(startPosition < endPosition && CharacterClasses.isDigit(m_source[startPosition]))
			++startPosition;

		if(startPosition-m_offsets[DAY_OFFSET] != 2)
			return(false);

		m_offsets[DAY_LENGTH]	= 2;

		if(!DateHelper.validateDay(
				m_source,
				m_offsets[DAY_OFFSET],
				m_offsets[DAY_LENGTH],
				m_offsets[MONTH_OFFSET],	// Linked to month.
				-1,	// No year for gMonthDay
				0))	// "Associated" day is zero.
			return(false);

		// If there is a timezone offset. (Note: startPosition points to
		// first character after the day; if there is a timezone,
		// this will be either '+', '-', or 'Z').

		if(startPosition < endPosition)
		{
			// If the timezone is rejected, startPosition is not advanced. The final equality check
			// then fails, so the value is invalid.
			if(DateHelper.validateTimeZone(
					m_source,
					startPosition,
					endPosition-startPosition,
					m_offsets,
					TZ_OFFSET))
				startPosition	+= m_offsets[TZ_LENGTH];
		}
		else
		{
			// There isn't a timezone.

			m_offsets[TZ_OFFSET]	= -1;
			m_offsets[TZ_LENGTH]	= 0;
		}

		// Any trailing characters not consumed as month, day or timezone make the value invalid.
		return(startPosition == endPosition);
	}

	private void castWithTimezone(char[] other,int[] offsets,int tzOffset) {

		// Length of the month and day portion.
		int	length	= offsets[DateHelper.DAY_OFFSET]+offsets[DateHelper.DAY_LENGTH]-offsets[DateHelper.MONTH_OFFSET];
		int	tzLength	= tzOffset == -1 ? 0 : offsets[tzOffset+1];
		allocate(2+length+tzLength);

		// Insert '--'.
		m_source[m_offset+1]	= '-';
		m_source[m_offset]	= '-';

		// Copy month and day portion.
		System.arraycopy(
				other,
				offsets[DateHelper.MONTH_OFFSET],
				m_source,
				m_offset+2,
				length);

		// Record offsets.
		m_offsets[MONTH_OFFSET]	= m_offset+2;
		m_offsets[MONTH_LENGTH]	= offsets[DateHelper.MONTH_LENGTH];
		// The day keeps its distance from the month start. For "2004-03-15" the result is
		// m_offset + 2 + (8-5).
		m_offsets[DAY_OFFSET]	= m_offset+2+(offsets[DateHelper.DAY_OFFSET]-offsets[DateHelper.MONTH_OFFSET]);
		m_offsets[DAY_LENGTH]	= offsets[DateHelper.DAY_LENGTH];

		if(tzOffset == -1)
		{
			// Record the timezone as not present.

			m_offsets[TZ_OFFSET]	= -1;
			m_offsets[TZ_LENGTH]	= 0;
		}
		else
		{
			// Copy timezone.

			length	+= m_offset+2;

			System.arraycopy(other, offsets[tzOffset], m_source, length, tzLength);

			// Record offsets.

			m_offsets[TZ_OFFSET]	= length;
			m_offsets[TZ_LENGTH]	= tzLength;
		}

		m_isDirty	= false;
		m_comparable	= false;

	}

	protected void initialize() {
		m_typeId	= 25;
	}

	protected void castAttach(AbstractTypedValue value,boolean copy) {
		super.castAttach(value, copy);

		// Need to adjust the offsets.

		if(!m_isDirty && !isEmpty())
		{
			XSGMonthDay	monthDay	= (XSGMonthDay) value;

			ensureOffsets();

			// The source may sit at a different base offset, so every position is rebased by the
			// difference. Lengths are copied unchanged, and check() leaves a -1 timezone marker
			// intact.
			int	shift	= m_offset-monthDay.m_offset;

			m_offsets[MONTH_OFFSET]	= monthDay.m_offsets[MONTH_OFFSET]+shift;
			m_offsets[MONTH_LENGTH]	= monthDay.m_offsets[MONTH_LENGTH];
			m_offsets[DAY_OFFSET]	= monthDay.m_offsets[DAY_OFFSET]+shift;
			m_offsets[DAY_LENGTH]	= monthDay.m_offsets[DAY_LENGTH];
			m_offsets[TZ_OFFSET]	= check(monthDay.m_offsets[TZ_OFFSET], shift);
			m_offsets[TZ_LENGTH]	= monthDay.m_offsets[TZ_LENGTH];

			m_comparable		= monthDay.m_comparable;
			m_month				= monthDay.m_month;
			m_day				= monthDay.m_day;
			m_timeZone			= monthDay.m_timeZone;
		}
	}

	public void castFrom(TypeContext context,TypedValue value)
	throws TLException {
		ensureOffsets();

		switch(value.getTypeId())
		{
			case 1 :
			case 2 :
			case 4 :
			case 20 :
			case 21 :
			case 29 :
			case 30 :
			case 31 :
			case 34 :
			case 36 :
			case 37 :
			case 39 :
			case 40 :
			case 43 :
			case 48 :
			case 50 :
			case 57 :
			case 58 :
				// The lexical form is attached and validated below.
				attach(value.getArray(),value.getOffset(),value.getLength());
				break;
			// dateTime to gMonthDay is a lossy cast: year and time are dropped.
			case 15 :
				XSDateTime dateTime = ((XSDateTime)value).withoutMidnight();
				// Once the offsets are set the rest is the same
				if(dateTime.m_isDirty)
					dateTime.parse();
				// In XSDateTime the timezone offset sits at index 14, and its length at index 15.
				if(dateTime.m_offsets[XSDateTime.TZ_OFFSET] == -1)
					castWithTimezone(dateTime.m_source, dateTime.m_offsets,-1);
				else
					castWithTimezone(dateTime.m_source, dateTime.m_offsets,14);
				break;
			// date to gMonthDay is a lossy cast: the year is dropped.
			case 14 :		
				XSDate date = (XSDate)value;
				// Once the offsets are set the rest is the same
				if(date.m_isDirty)
					date.parse();
				// In XSDate the timezone offset sits at index 6, and its length at index 7.
				if(date.m_offsets[6] == -1)
					castWithTimezone(date.m_source, date.m_offsets,-1);
				else
					castWithTimezone(date.m_source, date.m_offsets,6);
				break;
			case 25 :
				XSGMonthDay	monthDay	= (XSGMonthDay) value;

				if(monthDay.m_isDirty)
					monthDay.parse();

				castAttach(monthDay, false);
				break;
			default :
				illegalCast(value);
		}

		// Values attached from strings are still dirty and must pass full validation here. Cast
		// paths that set offsets directly skip it.
		if(!isEmpty())
		{
			if(m_isDirty)
			{
				if(!validate())
					invalidCast(value);
			}

			validateExtended();
		}
	}

	/**
	 * Return a hash value built from the month and day, for use when
	 * grouping and duplicate elimination is required.
	 */

	public final int hashCode () {
		// Month and day are packed into separate 16-bit halves. The timezone is ignored, so values
		// equal after normalization but written with different zones may hash differently.
		return((getMonth() << 16)|(getDay()));
	}


	/**
	 * A safeCompare method that is faster than compare, but which can
	 * only be used if the caller has verified that the two values are
	 * definitely comparable.
	 */
	public final int safeCompare (XSGMonthDay date) {
			
		ensureComparable();
		date.ensureComparable();

			// If the timezones differ before we check the rest of the
			// fields, perform timezone adjustment.

		if(m_timeZone != date.m_timeZone)
		{
			int	month = m_month;
			int	day = m_day;

			int	myTimezone	= m_timeZone > 0 ? DateHelper.MINUTES_PER_DAY-m_timeZone : -m_timeZone;
			
			if(m_timeZone > 0)
			{
				// We have to back up one day.
		
				if(--day==0)
				{
					// The value of month is used only to get the right max-days.
		
					if(--month==0)
						month = 12;
		
					day = DateHelper.daysInMonth(month, true);
				}
			}

			int	dateMonth = date.m_month;
			int	dateDay = date.m_day;

			int	dateTimezone = date.m_timeZone > 0 ? DateHelper.MINUTES_PER_DAY-date.m_timeZone:-date.m_timeZone;
			
			if(date.m_timeZone > 0)
			{
				// We have to back up one day.
		
				if(--dateDay==0)
				{
					// The value of month is used only to get the right max-days.
		
					if(--dateMonth==0)
						dateMonth = 12;
		
					dateDay = DateHelper.daysInMonth(dateMonth, true);
				}
			}

			if(month < dateMonth)
				return(-1);

			if(month > dateMonth)
				return(1);

			if(day < dateDay)
				return(-1);

			if(day > dateDay)
				return(1);

			if(myTimezone < dateTimezone)
				return(-1);

			if(myTimezone > dateTimezone)
				return(1);

			return(0);
		}

		int	dateMonth = date.m_month;
		int	dateDay = date.m_day;

		if(m_month < dateMonth) return(-1);
		if(m_month > dateMonth) return(1);
		if(m_day < dateDay) return(-1);
		if(m_day > dateDay) return(1);
		return(0);
	}

	/**
	 * For implementing the getXMLtypeValue function in the DOM Wrappers,
	 * and for implementing the Java functions, return a Calendar
	 * representation of the value.
	 */

	public final GregorianCalendar getCalendar() {
		ensureComparable();

		// When there is no timezone, -1 is passed to getMidnight.
		int	tzOffset = -1;
		if(m_offsets[TZ_OFFSET] != -1)
			tzOffset = m_timeZone*60000;

		GregorianCalendar	calendar = XSGDay.getMidnight(tzOffset);

		// February 29th needs a leap year: move forward to the next one.
		if(m_month == 2 && m_day == 29)
		{
			int year = calendar.get(Calendar.YEAR) - 1;

			do {
				year++;
			} while( !DateHelper.isLeapViaPopeGregory(year) );

			calendar.set(Calendar.YEAR, year);
		}

		calendar.set(Calendar.MONTH, m_month - 1);
		calendar.set(Calendar.DATE, m_day);

		if(m_offsets[TZ_OFFSET] != -1) 
			calendar.set(Calendar.ZONE_OFFSET, m_timeZone * 60000);

		return(calendar);
	}

	private void ensureComparable() {
		if(m_isDirty)
			parse();

		if(!m_comparable)
		{
			int	month	= m_offsets[MONTH_OFFSET];
			// The month and day are decoded directly as two ASCII digits, which relies on
			// validate() having checked the digits.
			m_month	= (m_source[month  ]-'0')*10 +
			(m_source[month+1]-'0');

			int	day = m_offsets[DAY_OFFSET];
			m_day = (m_source[day  ]-'0')*10 +
			(m_source[day+1]-'0');

			// An absent timezone offset of -1 is passed through. hasExplicitTimeZone depends on
			// this yielding 0.
			m_timeZone	=
				DateHelper.getTimezoneOffset(m_source,m_offsets[TZ_OFFSET]);

			m_comparable	= true;
		}
	}

	protected void ensureOffsets() {
		// This is allocated lazily and reused, so repeated parsing does not allocate.
		if(m_offsets == null)
			m_offsets	= new int[OFFSETS_LENGTH];
	}
}
