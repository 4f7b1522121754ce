package com.drabenix.xml.types;

import com.drabenix.util.CharacterClasses;
import com.drabenix.util.SimpleIntParser;

import java.math.BigDecimal;
import java.util.Calendar;

public class DateHelper {

	// -------------------------------------------------------------
	// month to match index offset
	//
	public static final int MONTH_BASED = 1;

	/**
	 * Months here are one-based, so January is 1 and December is 12.
	 */
	public static final int FIRST_MONTH = Calendar.JANUARY + MONTH_BASED;
	public static final int LAST_MONTH = Calendar.DECEMBER + MONTH_BASED;
	/**
	 * Zero sits just below the first month; getMonthIndex maps it to index zero rather than to -1.
	 */
	public static final int UNDERFLOW_MONTH = FIRST_MONTH - 1; // Index 0
	public static final int OVERFLOW_MONTH = LAST_MONTH + 1; // Index 13

	/**
	 * February is 2 in the one-based numbering that daysInMonth and inMilliseconds compare
	 * against.
	 */
	public static final int FEB_MONTH = Calendar.FEBRUARY + MONTH_BASED; // Index 2

	// Days before each month in a common year
	static final int[] NUM_DAYS = { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273,
			304, 334 };

	// Days before each month in a leap year
	static final int[] LEAP_NUM_DAYS = { 0, 31, 60, 91, 121, 152, 182, 213, 244,
			274, 305, 335 };

	// Simple date flags
	static final int YEAR_OFFSET = 0;
	static final int YEAR_LENGTH = 1;
	static final int MONTH_OFFSET = 2;
	static final int MONTH_LENGTH = 3;
	static final int DAY_OFFSET = 4;
	static final int DAY_LENGTH = 5;

    static final int HOUR_OFFSET_INCR        = 0;
    static final int HOUR_LENGTH_INCR        = 1;
    static final int MINUTE_OFFSET_INCR      = 2;
    static final int MINUTE_LENGTH_INCR      = 3;
    static final int SECOND_OFFSET_INCR      = 4;
    static final int SECOND_LENGTH_INCR      = 5;
    static final int MILLISECOND_OFFSET_INCR = 6;
    static final int MILLISECOND_LENGTH_INCR = 7;

	// Offsets for parsing dateTime
	static final int[] OFFSETS_DATETIME = { 0, // year offset
			4, // year length
			5, // month offset
			2, // month length
			8, // day offset
			2, // day length

            // Time information
            11,             // hour offset
            2,              // hour length
            14,             // minute offset
            2,              // minute length
            17,             // seconds offset
            2,              // seconds length 
            -1,             // fractional seconds offset
            -1,             // fractional seconds length
            -1,
            -1
			};

	// Offsets for parsing incorrect dateTime (with '-' at the begining)
	static final int[] OFFSETS_NEGATIVE_DATETIME = { 0, // year offset
			5, // year length
			6, // month offset
			2, // month length
			9, // day offset
			2, // day length

            // Time information
            12, 2,    // hour offset, length
            15, 2,    // minute offset, length
            18, 2,    // seconds offset, length 
            -1, -1,   // fractional seconds offset, length
            -1, -1
	};

	static final int MIN_YEAR_LENGTH = 4;

	// Whether each month, January first, has 31 days
	static final boolean[] THIRTY_ONE_DAYS = {
			true, false, true, false, true, false, true, true, false, true, false, // November
			true };

	static final char[] MAX_HOUR = { '2', '4' };
	static final char[] MAX_MINUTE = { '6', '0' };
	static final char[] MAX_SECOND = { '6', '0' };

	static final char ZULU = 'Z';
	static final char TIME_CHAR = 'T';

	static final int TIME_ZONE_DURATION_LENGTH = 9;

	// 00:00
	static final int IMPLICIT_TZ_LENGTH = 6;

	public static final int MINUTES_PER_DAY = 60 * 24;
	
	public static final int SECONDS_PER_DAY = 86400;
	
	/**
	 * February holds 29 so that leap years need no extra lookup; non-leap callers replace it with
	 * 28 before indexing.
	 */
	public static final int[] DAYS_PER_MONTH = { 31, 29, 31, 30, 31, 30, 31, 31,
			30, 31, 30, 31 };

	/**
	 * Month is one-based; month zero is looked up as January through getMonthIndex.
	 */
	public static int daysInMonth(int month, boolean isLeapYear) {

		if (!isLeapYear && month == FEB_MONTH)
			return 28;

		// A month outside 0..12 indexes past the table and throws ArrayIndexOutOfBoundsException.
		return DAYS_PER_MONTH[getMonthIndex(month)];
	} // daysInMonth(int, boolean)

	// Year must not be zero
	public static int daysInMonth(int year, int month) {
		// The leap test treats negative years as shifted by one, so a year of zero has no defined
		// meaning here.
		assert year != 0 : "DateHelper::daysInMonth: year is zero.";

		if (month == FEB_MONTH && !isLeapViaPopeGregory(year))
			return 28;

		return DAYS_PER_MONTH[getMonthIndex(month)];
	} // daysInMonth(int, int)

	public static int getMonthAdjustmentValue() {
		return 0;
	}

	// Converts a one-based month to an array index; month zero maps to index zero
	private static int getMonthIndex(int month) {
		// Without this, month zero would produce index -1.
		if (month == 0)
			return 0;

		return month - MONTH_BASED;
	} // getMonthIndex(int)

	// Returns number of characters needed for year
	public static int yearLength(int year) {

		// 4:4 or 5:-1234
		int length = year < 0 ? 5 : 4;

		// Each further digit beyond four adds one character: 12345 gives 5, and -123456 gives 7.
		for (int digits = year / 10000; digits != 0; digits /= 10)
			// Add digit
			length++;

		return length;
	} // yearLength(int)

	/**
	 * A year needs at least four digits, plus a leading '-' when negative; more than four digits
	 * may not start with zero, and all zeros is rejected.
	 */
	static boolean validateYear(char[] chars, int offset, int length,
			boolean isNegative) {

		// Minimum length, inclusive of sign
		int minLength = isNegative ? MIN_YEAR_LENGTH + 1 : MIN_YEAR_LENGTH;

		boolean isValid = (length >= minLength);

		if (isValid) {

			// Check leading zeroes
			int start = isNegative ? offset + 1 : offset;
			// A leading zero is allowed only at the minimum length, so "0001" passes and "01234"
			// fails.
			isValid = (length == minLength || chars[start] != '0');

			if (isValid) {

				int end = offset + length;
				boolean areZeros = true;

				// Stops at the first non-zero digit; an all-zero year such as "0000" or "-0000"
				// fails.
				for (int i = start; areZeros && i < end; i++)
					areZeros = (chars[i] == '0');

				isValid = !areZeros;
			} // if
		} // if

		return isValid;
	} // validateYear(char[], int, int, boolean)

	// Check validity of month
	static boolean validateMonth(char[] chars, int offset, int length) {

		// Accepts only "01" to "09" and "10" to "12"; any other length or digit pair fails.
		return (length == 2 && ((chars[offset] < '1' && chars[offset + 1] != '0') || (chars[offset] == '1' && chars[offset + 1] < '3')));

	} // validateMonth(chars, offset, length)

	/**
	 * Only a two-digit day passes. With monthOffset of -1 the month is not checked, and with
	 * yearOffset of -1 the leap year is not checked.
	 */
	static boolean validateDay(char[] chars, int offset, int length,
			int monthOffset, int yearOffset, int yearLength) {

		int day = length;
		if (day != 2)
			return false;

		// Zero is invalid
		char dayTens = chars[offset];
		char dayUnits = chars[offset + 1];

		assert CharacterClasses.isDigit(dayTens) &&
		CharacterClasses.isDigit(dayUnits) :
			"DateHelper::validateDay: Non-digits passed.";

		// Less than 20 always ok, unless zero
		if (dayTens < '2')
			return (dayUnits != '0' || dayTens != '0');
		else if (dayTens == '2') {

			// Testing 20:28
			if (dayUnits < '9')
				return true;
		} else if (dayTens > '3' || (dayTens == '3' && dayUnits > '1'))
			return false;

		// At this point testing for 29, 30 or 31

		// Only when there isn't a month to be examined
		if (monthOffset == -1)
			return true;

		// Months 01 to 09 start with '0', so the units digit alone is the one-based month. For 10
		// to 12 the 9 makes 9 + units land on THIRTY_ONE_DAYS index 9 to 11.
		int offsetDiff = -1;

		// Have to examine the month
		if (chars[monthOffset] == '0') {

			// Is a 2
			if (chars[monthOffset + 1] == '2') {

				// Cannot be 30 or 31
				if (dayTens > '2')
					return false;

				// Just verify - return if there's no year to be
				// checked against
				if (yearOffset == -1)
					return true;

				// The year is parsed from its characters, sign included: the leap test shifts
				// negative years itself.
				int year = SimpleIntParser.parseInt(chars, yearOffset,
						yearLength);

				// Allow if leap year, else fail on day
				return isLeapViaPopeGregory(year);
			}
		} else
			offsetDiff = 9;

		// Earlier returns leave only 29, 30 and 31 here, and February has already been handled.
		assert dayTens == '2' && dayUnits == '9' ||
		dayTens == '3' && (dayUnits == '0' || dayUnits == '1') :
			"DateHelper::validateDay: Value found other than 29, 30 or 31 - "
					+ dayTens + dayUnits;

		// 29 and 30 are fine for any month but February; 31 needs a month with 31 days
		if (!(dayUnits == '9' || dayUnits == '0'))
			return (THIRTY_ONE_DAYS[offsetDiff + (chars[monthOffset + 1] - '0')]);

		return true;
	} // validateDay(chars, offset, length, monthOffset,
		// yearOffset, yearLength)

	// -------------------------------------------------------------
	//
	// All of the following methods are static and therefore can be used
	// without being instantiated except if otherwise stated.
	//
	//

	// Validate a complete date string
	static boolean validateDate(	char[] chars, 
									int offset,
									int length,
									int[] indices) {
		
		// length_ is an exclusive end position, not a count.
		int offs   = offset;
        int head   = offs;
        int length_ = offs + length;
        
        // Skip leading white space
        while (head < length_ && CharacterClasses.isWhitespace(chars[head]))
            head++;

        // Input that is empty or all whitespace fails before any index is filled.
        if(head >= length_)
            return false;
	    
        // Skip trailing white space
        while (CharacterClasses.isWhitespace(chars[length_ - 1]))
            length_--;
	    
        // YEAR_OFFSET includes the sign character, so the year length counts it too; validateYear
        // relies on this.
        indices[YEAR_OFFSET] = head;

        // See if it's negative
        boolean isNegative;
        if ((isNegative = (chars[head] == '-')))
            head++;

        while (head < length_ && CharacterClasses.isDigit(chars[head]))
            head++;

        indices[YEAR_LENGTH] = head - indices[YEAR_OFFSET];

        // Is a year
        if (!(head < length_ && chars[head] == '-') || !validateYear(chars, indices[YEAR_OFFSET], indices[YEAR_LENGTH], isNegative))
        	return false;
        	
        indices[MONTH_OFFSET] = ++head;

        while (head < length_ && CharacterClasses.isDigit(chars[head]))
            head++;
        
        indices[MONTH_LENGTH] = head - indices[MONTH_OFFSET];

        // Is a month
        if (!(head < length_ && chars[head] == '-') ||  !validateMonth(chars, indices[MONTH_OFFSET], indices[MONTH_LENGTH]))
        	return false;
        	
        // Is a day
        indices[DAY_OFFSET] = ++head;

        while (head < length_ && CharacterClasses.isDigit(chars[head]))
            head++;
        
        indices[DAY_LENGTH] = head - indices[DAY_OFFSET];
        
        // Extra characters after the day are not checked here; the digit run decides DAY_LENGTH.
        return validateDay(	chars, 
        					indices[DAY_OFFSET], 
        					indices[DAY_LENGTH], 
        					indices[MONTH_OFFSET], 
        					indices[YEAR_OFFSET], 
        					indices[YEAR_LENGTH]);
	} // validateDate(char[], int, int, int[])
    
	// no sign
	static boolean validateTime(char[] chars, int offset, int length, int[] indices, int firstIndex) {

		int head  = offset;
		int limit = offset + length;

		// hours
		int index = firstIndex + HOUR_OFFSET_INCR;
		indices[index] = head;

		while (head < limit && CharacterClasses.isDigit(chars[head]))
			head++;

		indices[index + 1] = head - indices[index];

		// Hour 24 is only allowed when all following digits are zero; hours other than two digits
		// are refused below without being read.
		int compareHours = indices[index + 1] == 2 ? XSInteger.compareIntegers(chars, indices[index], 2, MAX_HOUR) : 1;

		// Hours must be exactly two digits, at most 24, and followed by ':'.
		if (!(head < limit && chars[head] == ':'
				&& indices[index + 1] == 2 && compareHours <= 0))
			return false;

		// minutes
		index = firstIndex + MINUTE_OFFSET_INCR;
		indices[index] = ++head;

		while (head < limit && CharacterClasses.isDigit(chars[head]))
			head++;

		indices[index + 1] = head - indices[index];

		// Minutes must be two digits below 60 and followed by ':'.
		if (!(head < limit && chars[head] == ':'
				&& indices[index + 1] == 2 && XSInteger.compareIntegers(chars, indices[index], 2, MAX_MINUTE) <= -1))
			return false;

		// When the hour is 24, the minutes, seconds and any fraction digits must all be zero.
		if(compareHours == 0 && SimpleIntParser.parseInt(chars, indices[index], 2) != 0) 
			return false;
	    
        // seconds
        index = firstIndex + SECOND_OFFSET_INCR;
	    indices[index] = ++head;
	    
        while (head < limit && CharacterClasses.isDigit(chars[head]))
            head++;
        
        indices[index + 1] = head - indices[index];

		// Seconds must be two digits below 60. A '.' or other characters may follow.
		if(!(indices[index + 1] == 2
			 && XSInteger.compareIntegers(chars, indices[index], 2, MAX_SECOND) <= -1))
			return false;

		if (compareHours == 0
			&& SimpleIntParser.parseInt(chars, indices[index], 2) != 0)
			return false;
	    
        // fractional seconds
        index = firstIndex + MILLISECOND_OFFSET_INCR;
        // Preset to -1 so that a missing fraction, or a '.' with nothing after it, reads as
        // absent.
        indices[index] = -1;
        indices[index + 1] = -1;
        if(head < limit && chars[head] == '.') {
            head++;
            if(head < limit) {
                indices[index] = head;
                while(head < limit && CharacterClasses.isDigit(chars[head])) {
					if(compareHours == 0 && chars[head] != '0')
						return false;

					head++;
				}

                indices[index + 1] = head - indices[index];
                // A '.' needs a digit after it, also when a zone follows.
                if (indices[index + 1] == 0)
                    return false;
            }
        }
	    
        return true;
	} // validateTime(chars, offset, length, indices, firstIndex)
    
	// Validate a timezone, leave index pointer after 
	// timezone
	// Also gets the position and number of characters for timezone diff
	static boolean validateTimeZone(char[] chars, 
									int offset, 
									int length,
									int[] start,
									int  startPos) {

		int head  = offset;
		int end   = offset + length;
		
		if(head < end) {
			// Only an upper-case 'Z' is Zulu, as getTimezoneOffset reads it.
			char topChar = chars[head];
			
			start[startPos] = head;
			if(topChar == ZULU) {
			    
				start[startPos + 1] = 1;
				head++;
				
			} else {

				// 00:00 format
				if (topChar == '-' || topChar == '+')
					head++;

				// At least "hh:mm" must remain after any sign.
				if (end - head < 5)
					return false;

				char hourL  = chars[head++];
				char hourR  = chars[head++];

				if (chars[head++] != ':')
					return false;

				char minuteL = chars[head++];
				char minuteR = chars[head++];

				if (   !CharacterClasses.isDigit(hourL)   || !CharacterClasses.isDigit(hourR)
					|| !CharacterClasses.isDigit(minuteL) || !CharacterClasses.isDigit(minuteR))
					return false;

				// Offset hours are capped at 14 and minutes at 59, so "+14:59" passes and "+15:00"
				// fails.
				if(10 * (hourL-'0') + hourR - '0' > 14 || 10 * (minuteL-'0') + minuteR - '0' > 59)
				    return false;

				start[startPos + 1] = head - start[startPos];
				
			} // +/-hh:mm -- Success
			
		} else {

			// No timezone information, let the length be
			// zero so that the implicit timezone may be 
			// derived elsewhere
			start[startPos] = -1;
			start[startPos + 1] = 0;
			
		} // if

		return true;
		
	} // validateTimezone(chars, offset, length)
	
	// -------------------------------------------------------------
	// Timezone
	//

	// Timezone offset in minutes; -1 means no timezone
	static int getTimezoneOffset(char[] chars, int offset) {

		int hourOffset = 0;

		if (offset != -1 && chars[offset] != ZULU) {
			hourOffset = (chars[offset + 1] - '0') * 600
					+ (chars[offset + 2] - '0') * 60
					+ (chars[offset + 4] - '0') * 10
					+ (chars[offset + 5] - '0');

			if (chars[offset] == '-')
				hourOffset = -hourOffset;
		} // if

		return hourOffset;
	} // getTimezoneOffset(char[], int)
	
	// chars[pos..] will be written with the timezone offset
	// MUST have 6 chars reserved
	static void storeTimezoneOffset(char[] chars, int pos, int offset) {

		// add sign
		chars[pos++] = offset < 0 ? '-' : '+';

		offset = Math.abs(offset);

		// Hours
		int	twoDigits = offset / 60;

		chars[pos++] = (char) (twoDigits / 10 + '0');
		chars[pos++] = (char) (twoDigits % 10 + '0');

		// Separator
		chars[pos++] = ':';

		twoDigits = offset % 60;

		chars[pos++] = (char) (twoDigits / 10 + '0');
		chars[pos]   = (char) (twoDigits % 10 + '0');

	} // storeTimezoneOffset
    	
	// offset is -1 when there is no explicit timezone
	// chars.length >= offset + 5
    // Properly copes with zulu
	static void attachTimezone(XSDayTimeDuration duration, char[] chars, int offset) {

		// Implicit timezone
		if (offset == -1) {
			Context context = Context.getContext();
			
			context.getCurrentTimezone(duration);
		} // if
		else {

			// Zulu
			if (chars[offset] == ZULU) {
			    
				int zuluLength = XSDuration.ZULU_DAY_TIME_DURATION.length;
				
				duration.attach(XSDuration.ZULU_DAY_TIME_DURATION, 0, zuluLength);

			} // if
			else {

				// Nine characters cover the longest form, such as "-PT14H59M".
				duration.allocate(TIME_ZONE_DURATION_LENGTH);

				// Stuff P character plus time delimiter
				char[] timezoneChars = duration.getArray();

				int timeOffset = duration.getOffset();

				if (chars[offset] == '-')
					timezoneChars[timeOffset++] = chars[offset++];
				else if (chars[offset] == '+')
					offset++;

				timezoneChars[timeOffset++] = 'P';
				timezoneChars[timeOffset++] = TIME_CHAR;

                // Check hour, for hours ...
                boolean hours = true;
                // A single leading zero in the hours is dropped, and "00" hours are left out
                // completely.
                if(chars[offset] == '0') {

					// Check next character
					offset++;

					if (chars[offset] == '0') {
						hours = false;
						offset++;
					} else {
						timezoneChars[timeOffset++] = chars[offset++];
						timezoneChars[timeOffset++] = 'H';
					}
				} else {
					timezoneChars[timeOffset++] = chars[offset++];
					timezoneChars[timeOffset++] = chars[offset++];
					timezoneChars[timeOffset++] = 'H';
				} // if

				// Skip the separator
				offset++;

				// Zero minutes are written only when there are no hours
				if(chars[offset] == '0') {

					offset++;

                    // Check next char
                    if(!(hours && chars[offset] == '0'))
                    {
                        timezoneChars[timeOffset++] = chars[offset];
                        timezoneChars[timeOffset++] = 'M';
                    }
				} else {
					timezoneChars[timeOffset++] = chars[offset++];
					timezoneChars[timeOffset++] = chars[offset];
					timezoneChars[timeOffset++] = 'M';
				}

				// Deduce length and attach
				duration.m_length = timeOffset - duration.m_offset;

			} // zulu

		} // local timezone

	} // attachTimezone
		
	
	/**
	 * Negative years are shifted by one, so -1 is treated as year 0 and is a leap year. The
	 * bitwise & 3 gives the same result as % 4 here.
	 */
	static public boolean isLeapViaPopeGregory(long theYear) {
		if (theYear < 0)
			theYear++;
			
		return ((theYear &  3) != 0) ? false :
		       ((theYear % 100) != 0) ? true  :
		       ((theYear % 400) == 0);
	}
	
	static public boolean isLeapViaPopeGregory(BigDecimal theYear) {
		// Uses the same shift by one for negative years as the long version.
		if (theYear.compareTo(Arithmetic._0_) < 0)
			theYear = theYear.add(Arithmetic._1_);
			
		return (theYear.remainder(Arithmetic._4_)   .intValue() != 0) ? false :
		       (theYear.remainder(Arithmetic._100_) .intValue() != 0) ? true  :
		       (theYear.remainder(Arithmetic._400_) .intValue() == 0);
	}
	
	// Epoch days
	static public long inEpochDays(int year, int month, int day) {

		// Milliseconds of midnight UTC; the month is one-based here
		final long time = inMilliseconds(year, month, day);
		return inEpochDays(time);
		
	} // inEpochDays(int, int, int)

	/**
	 * Integer division truncates toward zero, so times before 1970 round up toward day zero
	 * instead of down.
	 */
	static public long inEpochDays(long time) {
		return time / 1000 / SECONDS_PER_DAY;  // integer division
		
	} // inEpochDays(long)

	// Milliseconds
	static public long inMilliseconds(int year, int month, int day) {
		return inMilliseconds(year, month, day, 0, 0, 0, 0);
	}

	/**
	 * Julian day numbers, counted in days.
	 */
	static final int JAN_1_1_JULIAN_DAY = 1721426;
	static final int EPOCH_JULIAN_DAY = 2440588;
	static final int EPOCH_YEAR = 1970;
	private static final int ONE_SECOND = 1000;
	private static final int ONE_MINUTE = 60 * ONE_SECOND;
	private static final int ONE_HOUR   = 60 * ONE_MINUTE;
	public static final long ONE_DAY = 24 * ONE_HOUR;
	
	/**
	 * Depends on the constants above already being set, so this declaration must stay after them.
	 */
	static private final long UNIX_TIME = inMilliseconds(DateHelper.EPOCH_YEAR, 1, 1);
	
	// Constants associated with Julian/Gregorian calendar change - October 15,
	// 1582
	public static final long GREGORIAN_CUTOVER = -12219292800000L;
	public static final int GREGORIAN_CUTOVER_YEAR = 1582;
	
	/**
	 * Works in proleptic Julian before 1582-10-15 and in Gregorian from then on. The result is
	 * shifted by UNIX_TIME as a final step.
	 */
	static public long inMilliseconds(int year, int month, int day, int hour, int minutes, int seconds, int milliseconds) {
		assert year != 0 : "DateTimeConvertor::inMilliseconds: year is zero.";
		assert (month >  0 && month <  13)  : "DateTimeConvertor::inMilliseconds: month is out of range.";
		assert day > 0 : "DateTimeConvertor::inMilliseconds: day is less than one.";
		assert hour >= 0 : "DateTimeConvertor::inMilliseconds: hour is less than zero.";
        assert minutes >= 0 : "DateTimeConvertor::inMilliseconds: minute is less than zero.";
        assert seconds >= 0 : "DateTimeConvertor::inMilliseconds: second is less than zero.";
        
		// There is no year zero, so positive years count from year 1 and negative years are used
		// unchanged.
		final int adjustedYear = year > 0 ? year - 1 : year;
		// The leap test runs on the astronomical year, adjustedYear + 1, in which -1 is 0.
		boolean isLeap = ((adjustedYear + 1) & 3) == 0;
		// Gregorian from 1582-10-15 on, the date of GREGORIAN_CUTOVER.
		boolean isGregorian = year > GREGORIAN_CUTOVER_YEAR || year == GREGORIAN_CUTOVER_YEAR
			&& (month > 10 || month == 10 && day >= 15);

		// Days before the year in the Julian calendar; floorDivide keeps negative years correct.
		long result = adjustedYear * 365L + Arithmetic.floorDivide(adjustedYear, 4) + 1721424L;

		if (isGregorian)
			isLeap = (isLeap && year % 100 != 0) || year % 400 == 0;

		// Adjust to Gregorian calendar specific leap years
		// from the cutover on
		int tmp = 0;
		// Gregorian correction: leap days are dropped on century years that are not multiples of
		// 400, plus a base of 2.
		if (isGregorian)
			tmp = Arithmetic.floorDivide(adjustedYear, 400) - Arithmetic.floorDivide(adjustedYear, 100) + 2;

		result += tmp;

		// Days before the month, plus the day
		result += (NUM_DAYS[getMonthIndex(month)] + (day - 1));

		// After February in a leap year
		if(month > FEB_MONTH && isLeap)
			result += 1;
			
		// Days relative to the 1970 epoch, then milliseconds
		result -= EPOCH_JULIAN_DAY;
		// Both 24 * ONE_HOUR and the product use long arithmetic because result is a long.
		result *= (24 * ONE_HOUR);
		result += (hour * ONE_HOUR + minutes * ONE_MINUTE + seconds * ONE_SECOND + milliseconds);
		result -= UNIX_TIME;

		return result;
		
	} // inMilliseconds(int, int, int, int, int, int, int)

	
	
	// Returns the time in milliseconds
	static public long getTimeInMilliseconds(int hour, int minute, int second, int milliseconds) {
		assert hour >= 0 : "DateTimeConvertor::getTimeInMilliseconds: hour is less than zero.";
		assert minute >= 0 : "DateTimeConvertor::getTimeInMilliseconds: minute is less than zero.";
		assert second >= 0 : "DateTimeConvertor::getTimeInMilliseconds: second is less than zero.";
		assert milliseconds >= 0 : "DateTimeConvertor::getTimeInMilliseconds: millisecond is less than zero.";

		return getTimeInMilliseconds(hour, minute, second, milliseconds, 0);
	} // getTimeInMilliseconds
	
	// Returns the time in milliseconds
	static public long getTimeInMilliseconds(int hour, int minute, int second, int milliseconds, int timezoneInMinutes) {
		assert hour >= 0 : "DateTimeConvertor::getTimeInMilliseconds: hour is less than zero.";
		assert minute >= 0 : "DateTimeConvertor::getTimeInMilliseconds: minute is less than zero.";
		assert second >= 0 : "DateTimeConvertor::getTimeInMilliseconds: second is less than zero.";
		assert milliseconds >= 0 : "DateTimeConvertor::getTimeInMilliseconds: millisecond is less than zero.";

		// timezoneInMinutes is added, not subtracted, and may be negative.
		return hour * ONE_HOUR + minute * ONE_MINUTE + second * ONE_SECOND + milliseconds + timezoneInMinutes * ONE_MINUTE;
		
	} // getTimeInMilliseconds
	
	static public int countCharactersForYear(int year) {
		int length = 4;

		if (year < 0)
			length++;

		// Each digit beyond four adds one character, as in yearLength: 10000 gives 5.
		if (year > 9999 || year < -9999) {
			for (int yMod = year / 10000; yMod != 0; yMod /= 10)
				length++;
		}

		return length;

	} // countCharactersForYear
	
	static public int getHour(long timeInMilliseconds) {
		// Negative times are moved into 0..ONE_DAY-1, so -1 ms gives hour 23.
		int time = (int) (timeInMilliseconds % ONE_DAY);
		if (time < 0)
			time += ONE_DAY;
		return time / (60 * 60 * 1000);
	} // getHour
		
	static public int getMinute(long timeInMilliseconds) {
		int time = (int) (timeInMilliseconds % (60 * ONE_MINUTE));
		
		if (time < 0)
			time += 60 * ONE_MINUTE;
			
		return time / ONE_MINUTE;
	} // getMinute
	
	static public int getSecond(long timeInMilliseconds) {
	    int time = (int) (timeInMilliseconds % (60 * ONE_SECOND));
	    if (time < 0)
	        time += 60 * ONE_SECOND;
	        
	    return time / ONE_SECOND;
	} // getSecond
	    
	static public int getMillisecond(long time) {
		// A negative remainder is shifted up, so -1 gives 999.
		int mine = (int) (time % ONE_SECOND);
		return (mine < 0) ? (mine + ONE_SECOND) : mine;
	} // getMillisecond

	// Compares fractional second digits, padding the shorter one with zeroes
	static public int compareMilliseconds(	char[] chars1, 
											int offset1,
											int length1,
											char[] chars2,
											int offset2,
											int length2) {

		// An absent fraction is passed with offset and length both -1, and the loop then reads it
		// as zeros.
		assert offset1 != -1 || length1 == offset1;
		assert offset2 != -1 || length2 == offset2;

		int maxLength = length1 > length2 ? length1 : length2;

		char char1;
		char char2;

		for (int i = 0; i < maxLength; i++) {
			// Missing trailing digits count as '0', so ".5" and ".500" compare as equal.
			char1 = i < length1 ? chars1[i + offset1] : '0';
			char2 = i < length2 ? chars2[i + offset2] : '0';

			if (char1 < char2)
				return -1;
			else if (char1 > char2)
				return 1;
	    } // for
	    
	    return 0;
	} // compareMilliseconds

}
