package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.buffer.BufferAllocator;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * LocalTypeContext
 * This is a type context for local use.  It can be used on the client side.
 */
public class LocalTypeContext extends Context
{

    /**
    * LocalTypeContext constructor
    */
    private LocalTypeContext() {
        // No initialization needed
    }

    /**
    * getBufferAllocator method
    *
    * @return com.drabenix.util.buffer.BufferAllocator
    */
    @Override
    public BufferAllocator getBufferAllocator() {
        // No allocator is available locally; callers must handle a null result.
        return null;
    }

    /**
    * getCurrentDate
    * Return the current date.
    *
    * @param date
    * @return com.drabenix.xml.types.XSDate
    */
    @Override
    public XSDate getCurrentDate(final XSDate date) {
        // The passed-in value is filled in place and returned, so callers can reuse one instance
        // instead of allocating.
        date.attach(Calendar.getInstance());
        return date;
    }

    /**
    * getCurrentDateTime
    * Return the current date/time.
    *
    * @param time
    * @return com.drabenix.xml.types.XSDateTime
    */
    @Override
    public XSDateTime getCurrentDateTime(final XSDateTime time) {
        time.attach(Calendar.getInstance());
        return time;
    }

	/**
	* getCurrentTimezone
	* Return the current timezone.
	*
	* @param timezone
	* @return com.drabenix.xml.types.XSDayTimeDuration
	*/
	@Override
    public XSDayTimeDuration getCurrentTimezone(final XSDayTimeDuration  timezone)
	{
		final TimeZone tz = TimeZone.getDefault();
		// The raw offset, without daylight saving, as the values attached from a Calendar use.
		timezone.attachLong(tz.getRawOffset() / 1000);
		return timezone;
	}

    /**
    * getCurrentTime
    * Return the current time.
    *
    * @param time
    * @return com.drabenix.xml.types.XSTime
    */
    @Override
    public XSTime getCurrentTime(final XSTime time)
    {
        time.attach(Calendar.getInstance());
        return time;
    }
    
    /**
     * getInstance method
     *
     * @return com.drabenix.xml.types.LocalTypeContext
     */
    public static LocalTypeContext getInstance() {
        // Single shared instance; the constructor is private so no other instances exist.
        return INSTANCE;
    }

    /**
    * getSignificantDigits method
    *
    * @return int
    */
    @Override
    public int getSignificantDigits() throws TLException {
        // Fixed precision for this context, independent of any configuration.
        return 10;
    }

    /**
    * resolve method
    * No resolution is done in a local context.
    *
    * @param data
    * @return null
    */
    @Override
    public CharArrayReference resolve(final CharArrayReference data) throws TLException {
        // Always null here, so callers must treat null as "could not resolve".
        return null;
    }

    // Implementation
    private static final LocalTypeContext INSTANCE = new LocalTypeContext();
}
