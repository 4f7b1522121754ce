/*
 * Represents a duration whose validation rejects any year or month part. Comparison and the native
 * encoders read the total length as a long and fall back to BigDecimal arithmetic when the long
 * path throws OverflowException. attachLong() turns a second count into lexical text, and
 * isLegalTimeZone() checks whether the value is whole minutes no larger than 14 hours.
 */
package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.jni.NativeInteger;
import com.drabenix.util.nio.NativeBuffer;

import java.math.BigDecimal;

public class XSDayTimeDuration extends XSDuration
{
  public static final char[] CANONICAL_ZERO = "PT0S".toCharArray();
  
  private static final long      SECONDS_PER_DAY           = 86400;
  private static final long      MILLISECONDS_PER_DAY      = 86400000;
  /**
   * Equals 86400000, the milliseconds in a day, and is used by the overflow branches of the native
   * encoders.
   */
  private static final BigDecimal MILLISECONDS_PER_DAY_DECIMAL = new BigDecimal(8.64E7);
  
  
  public XSDayTimeDuration()
  {
    super();
  }
  
  public XSDayTimeDuration(char[] sequence, int start, int length)
  {
    super(sequence, start, length);
  }
  
  public XSDayTimeDuration(CharArrayReference data)
  {
    super(data);
  }
  
  public XSDayTimeDuration(String seq)
  {
    super(seq);
  }
  
  protected XSDayTimeDuration(XSDayTimeDuration value, boolean copy)
  {
    super(value, copy);
  }
  
  /**
   * Mixed types go to the superclass; two day-time durations compare by total seconds as longs,
   * and if that overflows, by the sign of the difference of their BigDecimal totals.
   */
  public int compare(TypedValue typedValue) throws TLException
  {
  	if (typedValue.getTypeId() != getTypeId())
  		return super.compare(typedValue);
  	
    XSDayTimeDuration time = (XSDayTimeDuration) typedValue;

    try
    {
      return Long.compare(getTotalSeconds(), time.getTotalSeconds());
    }
    catch (OverflowException e)
    {
      //	do next option
    }
    
    return getTotalSecondsDecimal().subtract(time.getTotalSecondsDecimal()).compareTo(Arithmetic._0_);
  }
  
  /**
   * Eight bytes: the day count at offset 0 and the milliseconds within that day at offset 4, each
   * in NativeInteger canonical form.
   */
  public byte[] toNativeBytes()
  {
    byte[] nativeTime = new byte[8];
    
    int second;
    int day = 0;
    
    try
    {
      long seconds = getTotalSeconds();
      
      // For example, 90061 seconds gives day 1 and (3661 % 86400) * 1000 = 3661000 milliseconds,
      // and a negative duration gives a negative day count and milliseconds.
      if (Math.abs(seconds) >= SECONDS_PER_DAY)
      {
        day = (int) (seconds / SECONDS_PER_DAY);
        second = (int) (seconds % SECONDS_PER_DAY) * 1000;
      }
      else
      {
        second = (int) seconds * 1000;
      }
    }
    catch (OverflowException e)
    {
      // Fallback path: it works in decimal milliseconds, splits off whole days truncated toward
      // zero and keeps the remainder, which intValue() cuts to whole milliseconds.
      BigDecimal secondsDecimal = getTotalSecondsDecimal().multiply(Arithmetic._1000_);
      
      if (secondsDecimal.abs().compareTo(MILLISECONDS_PER_DAY_DECIMAL) >= 0)
      {
        BigDecimal dayDecimal = secondsDecimal.divide(MILLISECONDS_PER_DAY_DECIMAL, 0, BigDecimal.ROUND_DOWN);
        
        day = dayDecimal.intValue();
        second = secondsDecimal.subtract(dayDecimal.multiply(MILLISECONDS_PER_DAY_DECIMAL)).intValue();
      }
      else
      {
        second = secondsDecimal.intValue();
      }
    }
    
    NativeInteger numeric = new NativeInteger(second);
    System.arraycopy(numeric.getCanonicalForm(), 0, nativeTime, 4, 4);
    
    numeric.setValue(day);
    System.arraycopy(numeric.getCanonicalForm(), 0, nativeTime, 0, 4);
    
    return nativeTime;
  }
  
  /**
   * Uses the same split as toNativeBytes() and writes the day first, then the milliseconds, so the
   * buffer matches that byte layout; change the two together.
   */
  public void writeNativeFormat(NativeBuffer buffer)
  {
    int second;
    int day = 0;
    
    try
    {
      long seconds = getTotalSeconds();
      
      if (Math.abs(seconds) >= SECONDS_PER_DAY)
      {
        day = (int) (seconds / SECONDS_PER_DAY);
        second = (int) (seconds % SECONDS_PER_DAY) * 1000;
      }
      else
      {
        second = (int) seconds * 1000;
      }
    }
    catch (OverflowException e)
    {
      BigDecimal secondsDecimal = getTotalSecondsDecimal().multiply(Arithmetic._1000_);
      
      if (secondsDecimal.abs().compareTo(MILLISECONDS_PER_DAY_DECIMAL) >= 0)
      {
        BigDecimal dayDecimal = secondsDecimal.divide(MILLISECONDS_PER_DAY_DECIMAL, 0, BigDecimal.ROUND_DOWN);
        
        day = dayDecimal.intValue();
        second = secondsDecimal.subtract(dayDecimal.multiply(MILLISECONDS_PER_DAY_DECIMAL)).intValue();
      }
      else
      {
        second = secondsDecimal.intValue();
      }
    }
    
    buffer.appendInt(day);
    buffer.appendInt(second);
  }
  
  public TypedValue copyValue(boolean copy)
  {
  	return new XSDayTimeDuration(this, copy);
  }
  
  /**
   * Takes a signed second count and writes lexical text with the largest units first and zero
   * parts left out: 90061 gives P1DT1H1M1S, 86400 gives P1D, -60 gives -PT1M and 0 gives PT0S.
   */
  public void attachLong(long value)
  {
    boolean negative = value < 0 ? true : false;

    if (negative)
    {
      value = -value;
    }

    long minutes = value / 60;
    long seconds = value % 60;
    long hours   = minutes / 60;
    
    minutes = minutes % 60;

    long days = hours / 24;
    hours = hours % 24;

    UnsyncStringBuffer buffer = new UnsyncStringBuffer();
    
    if (negative)
      buffer.append('-');

    buffer.append('P');
    
    if (days != 0)
    {
      buffer.append(days);
      buffer.append('D');
    }
    
    // 'T' only precedes a time part, and "PT0S" is one.
    if (hours != 0 || minutes != 0 || seconds != 0 || days == 0)
      buffer.append('T');
    
    if (hours != 0)
    {
      buffer.append(hours);
      buffer.append('H');
    }
    
    if (minutes != 0)
    {
      buffer.append(minutes);
      buffer.append('M');
    }
    
    // Zero seconds are still written when nothing else would follow the T.
    if (seconds != 0 || (hours == 0 && minutes == 0 && days == 0))
    {
      buffer.append(seconds);
      buffer.append('S');
    }

    attach(buffer);
  }
  
  protected long getDaysUpperBound()
  {
    return -1;
  }
  
  protected BigDecimal getDaysUpperBoundDecimal()
  {
    return null;
  }
  
  /**
   * True only for whole-minute values within 14 hours either way. There must be no fractional
   * seconds, days and seconds must be zero if present, and hours must be under 14 with minutes
   * under 60, or exactly 14 hours. So PT13H59M passes and PT14H30M fails, and any part that
   * overflows makes the result false.
   */
  public final boolean isLegalTimeZone()
  {
    boolean isValid = !m_isSecondsFraction;

    if (isValid && hasDays())
    {
      try
      {
        isValid = getDays() == 0;
      }
      catch (OverflowException e)
      {
        isValid = false;
      }
    }

    if (isValid && hasSeconds())
    {
      try
      {
        isValid = getSeconds() == 0;
      }
      catch (OverflowException e)
      {
        isValid = false;
      }
    }

    if (isValid)
    {
      long absHours = 0;
      long absMins = 0;

      try
      {
        absHours = Math.abs(getHours());
        absMins  = Math.abs(getMinutes());
      }
      catch (OverflowException e)
      {
        isValid = false;
      }

      if (isValid)
      {
        if (absHours < 14)
        {
          isValid = absMins < 60;
        }
        else
        {
          isValid = absHours == 14 && absMins == 0;
        }
      }
    }

    return isValid;
  }
  
  /**
   * Days, hours and minutes are scaled to milliseconds and getMilliseconds() is added as it is;
   * for example, 1 day, 2 hours and 3 minutes contribute ((24 + 2) * 60 + 3) * 60000 = 93780000.
   */
  public final long getTotalMilliseconds() throws OverflowException
  {
    // The sign comes from the leading '-', not from the parts, so the parts are treated as
    // magnitudes.
    long milliseconds = getMilliseconds() + ((((getDays() * 24) + getHours()) * 60) + getMinutes()) * 60 * 1000;
    
    return isNegative() ? -milliseconds : milliseconds;
  }
  
  /**
   * Adds a rule to the general duration check: no year or month offset may be recorded.
   */
  public boolean validate(TypeContext validationContext)
  {
    return super.validate(validationContext) && m_offsets[YEARS_OFFSET] == -1 && m_offsets[MONTHS_OFFSET] == -1;
  }

  /**
   * Resets the text to the canonical zero, PT0S, through the superclass attach.
   */
  public void assumeZero()
  {
    super.attach(CANONICAL_ZERO, 0, CANONICAL_ZERO.length);
  }

  /**
   * 16 is the id that compare() checks before taking the same-type path.
   */
  protected void initialize()
  {
    m_typeId = 16;
  }
}
