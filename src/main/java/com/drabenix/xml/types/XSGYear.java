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

 /**
  * Represents the XML Schema 1.0/1.1 gYear Type
  * <p>
  * This class supports the primitive XML Schema 1.0/1.1 gYear datatype.
  */

public class XSGYear extends XSAnyAtomicType
{
    // Offsets
    static final int               YEAR_OFFSET      = 0;
    static final int               YEAR_LENGTH      = 1;
    static final int               TZ_OFFSET        = 2;
    static final int               TZ_LENGTH        = 3;
    
    static final int               OFFSETS_LENGTH   = 4;
    
    // Local storage
    protected int[]                 m_offsets;

    // Computed members
    private int                     m_year;
    private int                     m_timeZone;
    private boolean                 m_comparable;

    /**
     * Construct an empty XML Schema gYear
     */
    
    public XSGYear()
    {
    }

    /**
     * Construct an XML Schema gYear from a Calendar
     * @param source Calendar to convert.
     */
    
    public XSGYear(Calendar source)
    {
        super();
        attach(source);
    }


    /**
     * Construct an XML Schema gYear
     * 
     */
    
    public XSGYear(char[] source, int offset, int length)
    {
        super(source, offset, length); 
    }

    /**
     * Construct an XML Schema gYear
     */
    
    public XSGYear(CharArrayReference source)
    {
        super(source);
    }

    /**
     * Copy Constructor
     */
    
    protected XSGYear(XSGYear source, boolean copy)
    {
        super(source, copy);
    }
    
//
//  Overwritten Public Methods
//
 
    /**
     * Converts a validated XML Schema gYear to its Canonical Format.
     */
    
    public void inCanonicalForm(TypedValue result)
    {
        ensureSerialized();
        ensureComparable();

        // Check the timezone indicator.  If the timezone offset
        // was zeroed out, it can write out without the TZ indicator

        if (hasExplicitTimeZone() && m_offsets[TZ_LENGTH] > 1)
        {
            // Get the timezone offset and normalize the year.
            // Note, that there is no year zero
            
            int timeZoneOffset = DateHelper.getTimezoneOffset(getArray(), m_offsets[TZ_OFFSET]);
            int year = getYear();

            // Sized from the source text: the year characters stay, the timezone text is replaced
            // by a single 'Z', and one slot is spare. For "2005+05:00" (length 10, timezone length
            // 6) this allocates 6 chars for "2004Z".
            result.allocate(length() - m_offsets[TZ_LENGTH] + 2);
            
            int offset = result.getOffset();
            char[] array = result.getArray();

            // A positive offset means the UTC instant falls earlier, so the year is moved back by
            // one. There is no year zero, so year 1 becomes -1.
            if (timeZoneOffset > 0)
            {
                if (--year == 0)
                {
                    year = -1;
                }
            }
            
            // Write the year

            int digitsGenerated = DateHelper.countCharactersForYear(year);

            if (year < 0)
            {
                array[offset] = '-';
                // The sign is already written. From here the magnitude is used so that % and /
                // produce non-negative digits.
                year = -year;
            }

            offset += digitsGenerated-1;

            int temp = year;

            // Set each digit

            while (temp > 0)
            {
                array[offset--] = (char)((temp % 10) + '0');
                temp /= 10;
            }

            // Zero Pad
            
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
            
            
            // Restarts from the buffer start, so 'Z' lands right after the sign and padded year,
            // whatever offset the digit loops finished at.
            offset = result.getOffset()+digitsGenerated;

            result.getArray()[offset++] = 'Z';
            
            result.attach(result.getArray(), result.getOffset(), offset - result.getOffset());
        }
        else
        {
            super.inCanonicalForm(result);
        }
    }

    /**
     * Converts a validated XML Schema gYear to its Native Format.
     */
    
    public byte[] toNativeBytes()
    {
        ensureComparable();
        
        try
        {
            // The layout is an int year followed by a short timezone in minutes, the same order
            // writeNativeFormat uses.
            NativeInteger year = new NativeInteger(m_year);
            NativeShort timezone = new NativeShort((short)m_timeZone);

            ByteArrayOutputStream t = new ByteArrayOutputStream();

            t.write(year.getCanonicalForm());
            t.write(timezone.getCanonicalForm());

            t.flush();
            
            return t.toByteArray();
        }
        catch (IOException exception)
        {
            assert(false) : "XSGYear::toNativeBytes- Internal Error - Overflowed.";
        }
        
        return null;
    }


    /**
     * Writes the validated XML Schema gYear to a Native Buffer.
     * 
     * @param buffer Buffer to write into.
     */
    
    public void writeNativeFormat(NativeBuffer buffer)
    {
        ensureComparable();
        
        buffer.appendInt(m_year);
        buffer.appendShort((short)m_timeZone);
    }
    
    //
    //  Protected/Package Methods
    // 
    
    protected void makeDirty()
    {
        super.makeDirty();
        // Clears the calendar-derived offset so that, after the next parse, hasExplicitTimeZone
        // depends only on the text.
        m_timeZone = 0;
    }
    
    /**
     * Compare this XML Schema gYear to another XML Schema gYear.
     * <p>
     * This method compiles the XML Schema gYear if required.
     * <p>
     * Note: use <tt>compare</tt> for general purpose comparisons.
     * <p>
     * 
     * 
     * @return -1 if <tt>otherGYear</tt> is earlier in time than this XML
     *         Schema gYear, 1 if <tt>otherGYear</tt> is later in time,
     *         and 0 if they are the same.
     */
    
    public final int safeCompare(XSGYear otherGYear)
    {
        ensureComparable();
        otherGYear.ensureComparable();

        int o_year = otherGYear.m_year;
        
        if (m_year < o_year)
        {
            return -1;
        }
        else if (m_year > o_year)
        {
            return 1;
        }
        else
        {
            // With equal years, a larger offset is an earlier instant. So this value orders first
            // (-1) when its offset is larger. Example: 2005+05:00 against 2005Z gives -1.
            int o_timeZone = otherGYear.m_timeZone;
            
            return (m_timeZone < o_timeZone) ? 1 :
                (m_timeZone > o_timeZone) ? -1 : 0;
        }
    }

    /**
     * Returns <tt>true</tt> if the validated XML Schema gYear has an
     * explicit timezone.
     * <p>
     * This method compiles the XML Schema gYear if required.
     * <p>
     * Illegal to call this with an null or unvalidated XML Schema gYear.
     * 
     * @return <tt>true</tt> if the gYear has an explicit time zone.
     *         An Implicit time zone is the local timezone.
     */
    
    public final boolean hasExplicitTimeZone()
    {
        if (m_isDirty)
        {
            parse();
        }
        
        // The second test covers values built by attach(Calendar). Those set m_timeZone from the
        // calendar, including a non-zero offset alongside text that parse would also find.
        return (m_offsets[TZ_OFFSET] != -1 || m_timeZone != 0);
    }
    
    public TypedValue copyValue(boolean copy)
    {
        return new XSGYear(this, copy);
    } 

    /**
     * Compares this XML Schema gYear with another XML Schema gYear.
     * <p>
     * This method compiles the XML Schema gYear if required.
     * <p>
     * 
     * 
     * @return -1 if <tt>typedValue</tt> is earlier in time than this XML
     *         Schema gYear, 1 if <tt>typedValue</tt> is later in time, and
     *         0 if they are the same.
     * @throws TLException The two time instances expressed as a XML Schema gYear, cannot be compared
     *         deterministically.  This occurs when both have the same year and one
     *         contains timezone information and the other does not.
     */
    
    public int compare(TypedValue typedValue) throws TLException
    {
        // validate input

        assert( typedValue != null ) : "XSGYear::compare(): typedValue is null.";
        assert( typedValue instanceof XSGYear ) : "XSGYear::compare(): typedValue is not a gYear.";

        // Cast TypedValue to an XSGYear

        XSGYear otherGYear = (XSGYear)typedValue;

        ensureComparable();
        otherGYear.ensureComparable();

        int o_year = otherGYear.m_year;
        
        if (m_year < o_year)
        {
            return -1;
        }
        else if (m_year > o_year)
        {
            return 1;
        }
        else if (hasExplicitTimeZone() != otherGYear.hasExplicitTimeZone())
        {
            throw TypeException.nonDeterministicComparison(toString(), typedValue.toString());
        }
        else
        {
            int o_timeZone = otherGYear.m_timeZone;
            
            return (m_timeZone < o_timeZone) ? 1 :
                (m_timeZone > o_timeZone) ? -1 : 0;
        }
    }

    /**
     * Fetch the Year from an XML Schema gYear.
     * <p>
     * This method compiles the XML Schema gYear if required.
     * <p>
     * Illegal to call this with an null or unvalidated XML Schema gYear.
     * 
     * @return Integer representing the Year; negative years have negative numbers.
     */
    
    public final int getYear()
    {
        if (m_isDirty)
        {
            parse();
        }
        
        int offset = m_offsets[YEAR_OFFSET];
        int length = m_offsets[YEAR_LENGTH];

        if (m_source[offset] == '-')
        {
            return -SimpleIntParser.parseInt(m_source, offset+1, length-1);
        }

        return SimpleIntParser.parseInt(m_source, offset, length);
    }

    /**
     * Fetch the Year from an XML Schema gYear.
     * <p>
     * This method compiles the XML Schema gYear if required.
     * <p>
     * Illegal to call this with an null or unvalidated XML Schema gYear.
     * 
     * @param year Integer that is attached to the year characters.
     */
    
    public final void getYear(XSInteger year)
    {
        if (m_isDirty)
        {
            parse();
        }
        
        int offset = m_offsets[YEAR_OFFSET];
        int limit = m_offsets[YEAR_LENGTH];
        
        // Attaches the raw year characters, including any leading '-', without converting them.
        year.attach(m_source, offset, limit);        
    }

    /**
     * Fetch the Timezone from an XML Schema gYear.
     * <p>
     * Use <tt>hasExplicitTimeZone</tt> to determine if the XML Schema gYear
     * contains timezone data.  A non-timezone XML Schema gYear is local
     * to the current physical location.
     * <p>
     * Illegal to call this with an null or unvalidated XML Schema gYear.
     * 
     * @param timezone Duration that receives the timezone; made empty if
     *        there is none.
     */
    
    public final void getTimezone(XSDayTimeDuration timezone)
    {
        // An empty value has no timezone either, so the target is made empty rather than read from
        // the offsets.
        if (isEmpty())
        {
            timezone.makeEmpty();
        }
        else if (hasExplicitTimeZone())
        {
            DateHelper.attachTimezone(timezone, m_source, m_offsets[TZ_OFFSET]);
        }
        else
        {
            timezone.makeEmpty();
        }   
    }

//
//  Private Methods
//

    protected void parse()
    {
        ensureOffsets();
        
        int offset = leftTrim();
        int limit = rightTrim()+1;

        m_offsets[YEAR_OFFSET] = offset;

        if (m_source[offset] == '-')
        {
            offset++;
        }
        
        while (offset < limit && CharacterClasses.isDigit(m_source[offset]))
        {
            offset++;
        }

        // The year length includes a leading '-'. For "-0044Z" the year starts at '-' with length
        // 5, and the timezone starts at 'Z' with length 1.
        m_offsets[YEAR_LENGTH] = offset - m_offsets[YEAR_OFFSET];
        
        if (offset < limit)
        {
            m_offsets[TZ_OFFSET]  = offset;
            m_offsets[TZ_LENGTH]  = limit - offset;
        }
        else
        {
            m_offsets[TZ_OFFSET]  = -1;
            m_offsets[TZ_LENGTH]  = 0;
            m_timeZone   = 0;
        }
        
        m_isDirty    = false;
        // A reparse invalidates the cached m_year and m_timeZone, so ensureComparable recomputes
        // them.
        m_comparable = false;
    }
    
    /**
     * Validates an XML Schema gYear
     *
     * @return true if the XML Schema gYear is well formed, false otherwise.
     */
    
    public boolean validate(TypeContext typeContext)
    {
        m_isDirty = false;
        m_comparable = false;

        int offset = leftTrim();
        // leftTrim gives -1 when nothing but whitespace is present, which is not a valid gYear.
        if (offset == -1)
        {
            return false;
        }
        
        int limit = rightTrim()+1;

        ensureOffsets();
        
        m_offsets[YEAR_OFFSET] = offset;
        
        boolean isNegative;

        if ((isNegative = (m_source[offset] == '-')))
        {
            offset++;
        }
        
        while (offset < limit && CharacterClasses.isDigit(m_source[offset]))
        {
            offset++;
        }

        m_offsets[YEAR_LENGTH] = offset-m_offsets[YEAR_OFFSET];

        // The year is checked before the timezone, so a malformed year fails even when the
        // timezone text is well formed.
        if (!DateHelper.validateYear(m_source, m_offsets[YEAR_OFFSET], m_offsets[YEAR_LENGTH], isNegative))
        {
            return false;
        }

        if (offset < limit)
        {
            // On success this records the timezone start and length into m_offsets at TZ_OFFSET
            // and TZ_LENGTH.
            if (!DateHelper.validateTimeZone(m_source, offset, limit-offset, m_offsets, TZ_OFFSET))
            {
                return false;
            }
            
            offset += m_offsets[TZ_LENGTH];
        }
        else
        {
            m_offsets[TZ_OFFSET] = -1;
            m_offsets[TZ_LENGTH] = 0;
        }

        // Valid only if the year and timezone together consume the whole trimmed text. Trailing
        // characters fail here.
        return (offset == limit);
    }
    
    /**
     * The year is the only range used, so the source can be attached in place without copying.
     */
    private void castWithoutTimezone(char[] source, int offset, int length)
    {
        attach(source, offset, length);
        
        m_offsets[YEAR_OFFSET] = offset;
        m_offsets[YEAR_LENGTH] = length;
        
        m_offsets[TZ_OFFSET] = -1;
        m_offsets[TZ_LENGTH] = 0;

        m_isDirty = false;
        m_comparable = false;
    }

    private void castWithTimezone(char[] source, int yearOffset, int yearLength, int timezoneOffset, int timezoneLength)
    {
        // The year and the timezone are not adjacent in a date or dateTime, so both are copied
        // into one new buffer with the timezone placed directly after the year.
        allocate(yearLength+Math.max(0, timezoneLength));

        System.arraycopy(source, yearOffset, m_source, m_offset, yearLength);

        m_offsets[YEAR_OFFSET] = m_offset;
        m_offsets[YEAR_LENGTH] = yearLength;
        
        System.arraycopy(source, timezoneOffset, m_source, m_offset+yearLength, timezoneLength);

        m_offsets[TZ_OFFSET] = m_offset+yearLength;
        m_offsets[TZ_LENGTH] = timezoneLength;

        m_isDirty = false;
        m_comparable = false;
    }

    protected void initialize()
    {
        m_typeId = 26;
    }

    protected void castAttach(AbstractTypedValue source, boolean copy)
    {
        super.castAttach(source, copy);
        
        if (!m_isDirty && !isEmpty())
        {
            XSGYear typedValue = (XSGYear)source;
        
            ensureOffsets();
            
            // The source's offsets are relative to its own buffer start. This delta rebases them
            // onto this value's buffer.
            int offset = m_offset - typedValue.m_offset;
            
            m_offsets[YEAR_OFFSET] = typedValue.m_offsets[YEAR_OFFSET] + offset;
            m_offsets[YEAR_LENGTH] = typedValue.m_offsets[YEAR_LENGTH];
            
            m_offsets[TZ_OFFSET] = check(typedValue.m_offsets[TZ_OFFSET], offset);
            m_offsets[TZ_LENGTH] = typedValue.m_offsets[TZ_LENGTH];
            
            // Carries the cached numeric values over so the copy does not reparse.
            m_comparable = typedValue.m_comparable;
            
            m_year = typedValue.m_year;
            m_timeZone = typedValue.m_timeZone;
        }
    }
    
    
    public void castFrom(TypeContext typeContext, TypedValue source) throws TLException
    {
        int typeId = source.getTypeId();
        
        ensureOffsets();

        // The case labels are type ids. Lexical sources are attached as text and then validated at
        // the end of this method.
        switch (typeId)
        {
        // Types that are cast from their lexical form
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
                attach
                (
                    source.getArray(),
                    source.getOffset(),
                    source.getLength()
                );
            }
            break;
        
        // date
        case 14:
            {
                XSDate typedValue = (XSDate)source;
                
                if (typedValue.m_isDirty)
                {
                    typedValue.parse();
                }
                
                // For a date, slots 0 and 1 hold the year range and slots 6 and 7 hold the
                // timezone range. -1 marks an absent timezone.
                if (typedValue.m_offsets[6] == -1)
                {
                    castWithoutTimezone
                    (
                        typedValue.m_source,
                        typedValue.m_offsets[YEAR_OFFSET],
                        typedValue.m_offsets[YEAR_LENGTH]
                    );
                
                    break;
                }
                
                castWithTimezone
                (
                    typedValue.m_source,
                    typedValue.m_offsets[YEAR_OFFSET],
                    typedValue.m_offsets[YEAR_LENGTH],
                    typedValue.m_offsets[6],
                    typedValue.m_offsets[7]
                );
            }
            break;

        // dateTime
        case 15:
            {
                XSDateTime typedValue = ((XSDateTime)source).withoutMidnight();
                
                if (typedValue.m_isDirty)
                {
                    typedValue.parse();
                }
                
                // For a dateTime, slots 14 and 15 hold the timezone range, used the same way as
                // slots 6 and 7 for a date.
                if (typedValue.m_offsets[XSDateTime.TZ_OFFSET] == -1)
                {
                    castWithoutTimezone
                    (
                        typedValue.m_source,
                        typedValue.m_offsets[YEAR_OFFSET],
                        typedValue.m_offsets[YEAR_LENGTH]
                    );
                
                    break;
                }
                
                castWithTimezone
                (
                    typedValue.m_source,
                    typedValue.m_offsets[YEAR_OFFSET],
                    typedValue.m_offsets[YEAR_LENGTH],
                    typedValue.m_offsets[XSDateTime.TZ_OFFSET],
                    typedValue.m_offsets[XSDateTime.TZ_LENGTH]
                );
            }
            break;

        // gYear
        case 26:
            {
                XSGYear typedValue = (XSGYear)source;

                if (typedValue.m_isDirty)
                {
                    typedValue.parse();
                }

                castAttach(typedValue, false);
                break;
            }

        default:
            {
                illegalCast(source);
            }
        }
        
        if (!isEmpty())
        {
            // Only text that is still unparsed, such as lexical casts, is validated here. The
            // date, dateTime and gYear paths set m_isDirty to false themselves.
            if (m_isDirty && !validate())
            {
                invalidCast(source);
            }
                        
            validateExtended();
        }
    } 

    public final int hashCode()
    {
        // Uses the year alone, so values that compare equal by year share a hash.
        return getYear();
    }

    /**
     * Attach an XML Schema gYear to a Calendar
     *
     * @param calendar Calendar to attach to.
     */

    public final void attach(Calendar calendar)
    {
        if (calendar == null)
        {
            makeEmpty();
        }
        else
        {
            // Grab field values

            m_year = calendar.get(Calendar.YEAR);
            
            int yearLength = Math.max(4, Arithmetic.countDigits(m_year));
            
            // getRawOffset is in milliseconds and excludes daylight saving. Dividing by 60000
            // stores whole minutes.
            m_timeZone = calendar.getTimeZone().getRawOffset() / 60000;

            // One extra char for 'Z' when the offset is zero, otherwise six for "+hh:mm".
            allocate(yearLength + ((m_timeZone == 0) ? 1 : 6), false);

            ensureOffsets();

            char[] temp = getArray();
            int offset = getOffset();
            m_offsets[YEAR_OFFSET] = offset;
            m_offsets[YEAR_LENGTH] = yearLength;
            
            m_offsets[YEAR_OFFSET] = offset;
        
            if (m_year < 0)
            {
                temp[offset++] = '-';
            }

            int value = m_year;
            
            // Fills the year digits right to left, stopping at the sign slot when the year is
            // negative.
            for (int i = (m_offsets[YEAR_OFFSET]+m_offsets[YEAR_LENGTH])-1; i >= offset; i--)
            {
                temp[i] = (char) ('0'+(value % 10));
                value /= 10;
            }

            offset = (m_offsets[YEAR_OFFSET]+m_offsets[YEAR_LENGTH])-1;
         
            // Set timezone
            
            if (m_timeZone == 0)
            {
                temp[++offset] = 'Z';
            }
            else
            {
                boolean isNegative = (m_timeZone < 0);
        
                int hours   = ((isNegative) ? -m_timeZone : m_timeZone);
                // Splits the absolute minute count. For example, 330 becomes hours 5 and minutes
                // 30, written as "+05:30".
                int minutes = hours % 60;
                hours  /= 60;

                temp[++offset] = isNegative ? '-' : '+';

                m_source[++offset] = (char) ('0'+(hours / 10));
                m_source[++offset] = (char) ('0'+(hours % 10));
                m_source[++offset] = ':';
                m_source[++offset] = (char) ('0'+(minutes / 10));
                m_source[++offset] = (char) ('0'+(minutes % 10));
            }
        }
    }

    /**
     * Convert an XML Schema gYear to a calendar.
     * <p>
     * This method compiles the XML Schema gYear if required.
     * <p>
     * 
     * 
     * @return calendar set to midnight of January 1st of the year.
     */

    public final GregorianCalendar getCalendar()
    {
        ensureComparable();
        
        // -1 asks getMidnight for a calendar without a fixed offset. Otherwise the offset is
        // converted from minutes back to milliseconds.
        int timezoneOffset = (m_offsets[TZ_OFFSET] != -1) ? m_timeZone * 60000 : -1;
        
        GregorianCalendar gregorianCalendar = XSGDay.getMidnight(timezoneOffset);
        gregorianCalendar.set (Calendar.MONTH, Calendar.JANUARY);
     
        // Calendar years are positive within an era, so negative years map to BC with their
        // magnitude.
        if (m_year < 0)
        {
        	gregorianCalendar.set(Calendar.ERA, GregorianCalendar.BC);
        	gregorianCalendar.set(Calendar.YEAR, -m_year);
        }
        else
        {
        	gregorianCalendar.set(Calendar.YEAR, m_year);
        }
     
        gregorianCalendar.set (Calendar.DAY_OF_MONTH, 1);
        
        if (m_offsets[TZ_OFFSET] != -1)
        {
            gregorianCalendar.set(Calendar.ZONE_OFFSET, m_timeZone * 60000);
        }
     
        return gregorianCalendar;
    }

    private void ensureComparable()
    {
        if (m_isDirty)
        {
            parse();
        }
        
        // Caches the parsed year and the timezone minutes until the next parse clears
        // m_comparable. The comparison and native-format methods read only these cached fields.
        if (!m_comparable)
        {
            int offset = m_offsets[YEAR_OFFSET];
         
            if (m_source[offset] == '-')
            {
                m_year = -SimpleIntParser.parseInt(m_source, offset+1, m_offsets[YEAR_LENGTH]-1);
            }
            else
            {
                m_year = SimpleIntParser.parseInt(m_source, offset, m_offsets[YEAR_LENGTH]);
            }

            // Set Timezone Offset
            
            m_timeZone = DateHelper.getTimezoneOffset(m_source, m_offsets[TZ_OFFSET]);
            
            m_comparable = true;
        }
    }

    protected void ensureOffsets()
    {
        if (m_offsets == null)
        {
            m_offsets = new int[OFFSETS_LENGTH];
        }
    }
}
