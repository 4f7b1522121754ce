package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.buffer.BufferAllocator;

/**
 * TypeContext.
 *
 * This interface defines the contract that all implementors
 * of a type context must follow.
 *
 * This can be used by API to expose a context to an application.
 */
public interface TypeContext
{
    /**
     * getBufferAllocator method
     *
     * @return  com.drabenix.util.buffer.BufferAllocator
     */
    public BufferAllocator getBufferAllocator();

    /**
     * getCurrentDate method
     *
     * @param date
     * @return  com.drabenix.xml.types.XSDate
     */
    public XSDate getCurrentDate(XSDate date);

    /**
     * getCurrentDateTime method
     *
     * @param time
     * @return  com.drabenix.xml.types.XSDateTime
     */
    public XSDateTime getCurrentDateTime(XSDateTime time);

	/**
	 * Return the current timezone as a duration.
	 * @param timezone
	 * @return  com.drabenix.xml.types.XSDayTimeDuration
	 */
	public XSDayTimeDuration getCurrentTimezone(XSDayTimeDuration timezone);
	
    /**
     * getCurrentTime method
     *
     * @param time
     * @return  com.drabenix.xml.types.XSTime
     */
    public XSTime getCurrentTime(XSTime time);
    
    /**
     * getSignificantDigits method
     *
     * @return  int
     */
    public int getSignificantDigits() throws TLException;

    /**
     * resolve method
     *
     * @param url
     * @return  com.drabenix.util.CharArrayReference
     */
    public CharArrayReference resolve(CharArrayReference url) throws TLException;
}
