package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.SimpleIntParser;
import com.drabenix.util.nio.NativeBuffer;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;

/**
 * A gDay value kept as text ("---DD" plus an optional timezone) with the day and timezone
 * positions cached in m_offsets, which is indexed by DAY_OFFSET, DAY_LENGTH, TZ_OFFSET and
 * TZ_LENGTH.
 */
public class XSGDay extends XSAnyAtomicType {
  static final int DAY_OFFSET = 0;
  static final int DAY_LENGTH = 1;
  static final int TZ_OFFSET = 2;
  static final int TZ_LENGTH = 3;
  static final int OFFSETS_LENGTH = 4;
  /**
   * Allocated on first use by ensureOffsets and kept across later parses.
   */
  private int[] m_offsets;
  private boolean m_comparable;
  private int m_day;
  private int m_timeZone;
  /**
   * "---DD" without a zone; validate rejects anything shorter.
   */
  private static final int MINIMUM_LENGTH = 5;

  public XSGDay() {
  }

  public XSGDay(CharArrayReference ref) {
    super(ref);
  }

  protected XSGDay(XSGDay source, boolean copy) {
    super(source, copy);
  }

  /**
   * A new calendar at 00:00:00.000 today, in a zone of the given raw offset in milliseconds, or
   * in the default zone for -1.
   */
  public static GregorianCalendar getMidnight(int timeZone) {
    // -1 picks the default zone; any other value is a fixed offset with no daylight saving. The
    // date stays today's.
    GregorianCalendar calendar = (timeZone == -1) ? new GregorianCalendar()
      : new GregorianCalendar(new SimpleTimeZone(timeZone, "GMT"));

    // HOUR_OF_DAY rather than HOUR, so an afternoon clock is not left at 12:00.
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);

    return calendar;
  }

  public void inCanonicalForm(TypedValue canonical) {
    ensureComparable();

    // A lone "Z" (length 1) is already canonical and is passed to the superclass unchanged.
    if (hasExplicitTimeZone() && (m_offsets[TZ_LENGTH] > 1)) {
      int day = m_day;

      // Six characters: "---DD" and 'Z'.
      canonical.allocate(MINIMUM_LENGTH + 1);
      // One before the start because every write below pre-increments.
      int offset = canonical.getOffset() - 1;
      char[] array = canonical.getArray();
      // Only the day is changed when the zone is moved to UTC, so a positive zone steps back one
      // day, with the 1st wrapping to 31. A negative zone leaves the day unchanged.
      if ((m_timeZone > 0) && --day == 0) day = 31;

      array[++offset] = '-';
      array[++offset] = '-';
      array[++offset] = '-';
      array[++offset] = (char) ((day / 10) + '0');
      array[++offset] = (char) ((day % 10) + '0');
      array[++offset] = 'Z';
    } else {
      super.inCanonicalForm(canonical);
    }
  }

  public final boolean hasExplicitTimeZone() {
    if (m_isDirty) parse();

    return m_offsets[TZ_OFFSET] != -1;
  }

  public TypedValue copyValue(boolean copy) {
    return new XSGDay(this, copy);
  }

  public int compare(TypedValue typedValue) throws TLException {
    assert (typedValue instanceof XSGDay) : "XSGDay::compare(): typedValue is not a gDay.";

    XSGDay gDay = (XSGDay) typedValue;

    // Both sides are parsed before the cached day and zone fields are read.
    ensureComparable();
    gDay.ensureComparable();

    // Two zoned values order by the instants they start at: "---02+12:00" is before "---01-13:00".
    if (hasExplicitTimeZone() && gDay.hasExplicitTimeZone())
      return Integer.compare(m_day * DateHelper.MINUTES_PER_DAY - m_timeZone, gDay.m_day * DateHelper.MINUTES_PER_DAY - gDay.m_timeZone);

    // Without two zones only the days are compared, and they decide whenever they differ.
    if (m_day < gDay.m_day) return -1;

    if (m_day > gDay.m_day) return 1;

    // A value with a timezone and one without it cannot be ordered once the days match.
    if (hasExplicitTimeZone() != gDay.hasExplicitTimeZone())
      throw TypeException.nonDeterministicComparison(toString(), typedValue.toString());

    return 0;
  }

  /**
   * Assumes the text already passed validate: the day digits follow the "---", and anything after
   * them is the timezone.
   */
  protected void parse() {
    // The offsets array may not exist yet when parse runs first.
    ensureOffsets();

    int offset = leftTrim() + 3;      // Skip the '---'
    int endOffset = rightTrim() + 1;

    m_offsets[DAY_OFFSET] = offset;
    m_offsets[DAY_LENGTH] = 2;

    offset += 2;

    if (offset < endOffset) {
      m_offsets[TZ_OFFSET] = offset;
      m_offsets[TZ_LENGTH] = endOffset - offset;
    } else {
      m_offsets[TZ_OFFSET] = -1;
      m_offsets[TZ_LENGTH] = 0;
    }

    // Cleared so ensureComparable reads the day and zone again.
    m_isDirty = false;
    m_comparable = false;
  }

  public boolean validate(TypeContext typeContext) {
    m_isDirty = false;
    m_comparable = false;

    int offset = leftTrim();
    if (offset == -1) return false;

    int endOffset = rightTrim() + 1;

    // "---DD" is the shortest legal form.
    if ((endOffset - offset) < MINIMUM_LENGTH) return false;

    // The dashes are tested in order; the length check above keeps these reads inside the text.
    if (m_source[offset++] != '-' || m_source[offset++] != '-' || m_source[offset++] != '-') {
      return false;
    }

    ensureOffsets();

    m_offsets[DAY_OFFSET] = offset;

    while (offset < endOffset && CharacterClasses.isDigit(m_source[offset])) offset++;

    // The day must be exactly two digits, from 01 to 31.
    if (!DateHelper.validateDay(m_source, m_offsets[DAY_OFFSET], offset - m_offsets[DAY_OFFSET],
                                -1, -1, 0)) {
      return false;
    }

    // Fixed at 2, since validateDay accepts exactly two digits.
    m_offsets[DAY_LENGTH] = 2;

    if (offset < endOffset) {
      // When the zone does not validate, offset stays before it, so the final check rejects it.
      if (DateHelper.validateTimeZone(m_source, offset, endOffset - offset, m_offsets, TZ_OFFSET)) {
        offset += m_offsets[TZ_LENGTH];
      }
    } else {
      m_offsets[TZ_OFFSET] = -1;
      m_offsets[TZ_LENGTH] = 0;
    }

    // Any character left after the day and timezone means the whole value is invalid.
    return offset == endOffset;
  }

  /**
   * Rebuilds the text as "---DD" followed by the source's timezone characters, if any.
   */
  private void castWithTimezone(char[] array,
                                int dayOffset,
                                int dayLength,
                                int tzOffset,
                                int tzLength) {
    // tzLength is ignored when there is no zone.
    allocate(3 + dayLength + (tzOffset == -1 ? 0 : tzLength));

    m_source[m_offset] = '-';
    m_source[m_offset + 1] = '-';
    m_source[m_offset + 2] = '-';
    System.arraycopy(array, dayOffset, m_source, m_offset + 3, dayLength);

    if (tzOffset != -1) {
      System.arraycopy(array, tzOffset, m_source, m_offset + 3 + dayLength, tzLength);
    }
  }

  protected void initialize() {
    // 23 is the id castFrom accepts for another gDay.
    m_typeId = 23;
  }

  public void castFrom(TypeContext typeContext, TypedValue typedValue) throws TLException {
    switch (typedValue.getTypeId()) {
      case 1 :
      case 2 :
      case 4 :
      case 20 :
      case 21 :
      case 23 :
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
        // These sources supply text, which is attached as it is and then validated below because
        // the value is still dirty.
        attach(typedValue.getArray(), typedValue.getOffset(), typedValue.getLength());
        break;
      case 14:
        // XSDate keeps its day at index 4/5 and its timezone at index 6/7 of its m_offsets.
        XSDate date = (XSDate) typedValue;
        date.ensureParsed();
        castWithTimezone(date.m_source, date.m_offsets[DateHelper.DAY_OFFSET], date.m_offsets[DateHelper.DAY_LENGTH],
                         date.m_offsets[6], date.m_offsets[7]);
        break;
      case 15:
        // XSDateTime keeps its day at index 4/5 and its timezone at index 14/15 of its m_offsets.
        XSDateTime dateTime = ((XSDateTime) typedValue).withoutMidnight();
        dateTime.ensureParsed();
        castWithTimezone(dateTime.m_source, dateTime.m_offsets[DateHelper.DAY_OFFSET], dateTime.m_offsets[DateHelper.DAY_LENGTH],
                         dateTime.m_offsets[XSDateTime.TZ_OFFSET], dateTime.m_offsets[XSDateTime.TZ_LENGTH]);
        break;
      default:
        illegalCast(typedValue);
    }

    // An empty result is left unvalidated.
    if (!isEmpty()) {
      if (m_isDirty && !validate()) {
        invalidCast(typedValue);
      }

      validateExtended();
    }
  }

  public byte[] toNativeBytes() {
    NativeBuffer buffer = new NativeBuffer();
    writeNativeFormat(buffer);
    return buffer.toByteArray();
  }

  /**
   * Layout is the day, then the zone in minutes, each as a short.
   */
  public void writeNativeFormat(NativeBuffer buffer) {
    ensureComparable();

    // 'Z' and no zone both write 0 minutes, so the bytes do not tell them apart.
    buffer.appendShort(m_day);
    buffer.appendShort(m_timeZone);
  }

  /**
   * Caches the day and the zone in minutes from the text, so "---07+01:00" gives 7 and 60.
   */
  private void ensureComparable() {
    if (m_isDirty) parse();

    if (!m_comparable) {
      // The day is always two characters, as validate requires.
      m_day = SimpleIntParser.parseInt(m_source, m_offsets[DAY_OFFSET], 2);
      // The start is -1 without a zone.
      m_timeZone = DateHelper.getTimezoneOffset(m_source, m_offsets[TZ_OFFSET]);
      m_comparable = true;
    }
  }

  protected void ensureOffsets() {
    if (m_offsets == null) m_offsets = new int[OFFSETS_LENGTH];
  }
}
