/*
 * Holds an XML Schema gMonth value such as "--07" or "--07+05:30" as a slice of a character array,
 * and turns it into a month number and a timezone in minutes on demand. Either validate or parse
 * fills m_offsets with where the month digits and timezone text sit. ensureComparable then caches
 * the month and timezone in m_month and m_timeZone for comparison, native output and calendar
 * conversion. Casts from other typed values either attach their raw text, which is validated
 * afterwards, or rebuild the text from the source's month and timezone slices.
 */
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

public class XSGMonth extends XSAnyAtomicType {
  /**
   * Slot indexes into m_offsets: start and length of the two month digits, then start and length
   * of the timezone text, with -1 as the timezone start when there is none.
   */
  static final int MONTH_OFFSET = 0;
  static final int MONTH_LENGTH = 1;
  static final int TZ_OFFSET = 2;
  static final int TZ_LENGTH = 3;
  static final int OFFSETS_LENGTH = 4;
  private int[] m_offsets;
  /**
   * True only while m_month and m_timeZone match the current text; every parse, validate and
   * rebuild clears it.
   */
  private boolean m_comparable;
  private int m_month;
  private int m_timeZone;
  private static final int MINIMUM_LENGTH = 4;

  public XSGMonth() {
  }

  public XSGMonth(Calendar calendar) {
    attach(calendar);
  }

  public XSGMonth(char[] array, int offset, int length) {
    super(array, offset, length);
  }

  public XSGMonth(CharArrayReference ref) {
    super(ref);
  }

  protected XSGMonth(XSGMonth source, boolean copy) {
    super(source, copy);
  }

  protected void makeDirty() {
    super.makeDirty();
    // Cleared because hasExplicitTimeZone also treats a nonzero m_timeZone as an explicit zone, so
    // a stale value would report one for new text.
    this.m_timeZone = 0;
  }

  public void inCanonicalForm(TypedValue canonical) {
    ensureSerialized();
    ensureComparable();

    // A bare "Z" (length 1) is already canonical and goes to the superclass; longer zones are
    // rewritten as the month plus 'Z'.
    if (hasExplicitTimeZone() && (m_offsets[TZ_LENGTH] > 1)) {
      int timezoneOffset = DateHelper.getTimezoneOffset(getArray(), m_offsets[TZ_OFFSET]);
      int month = getMonth();

      // The timezone text is replaced by the single 'Z', so "--07+05:30" (10 chars, zone 6) needs
      // 10 - 6 + 1 = 5 chars.
      canonical.allocate(length() - m_offsets[TZ_LENGTH] + 1);
      int offset = canonical.getOffset() - 1;
      char[] array = canonical.getArray();
      // A positive offset moves the month back by one, wrapping January to 12, so "--01+02:00"
      // becomes "--12Z".
      if ((timezoneOffset > 0) && --month == 0) month = 12;

      array[++offset] = '-';
      array[++offset] = '-';
      array[++offset] = (char) ((month / 10) + '0');
      array[++offset] = (char) ((month % 10) + '0');
      array[++offset] = 'Z';

      canonical.attach(canonical.getArray(),
                       canonical.getOffset(),
                       offset + 1);
    } else {
      super.inCanonicalForm(canonical);
    }
  }

  /**
   * Parses lazily, so it is safe to call before any offsets exist.
   */
  public final boolean hasExplicitTimeZone() {
    if (m_isDirty) parse();

    return (m_offsets[TZ_OFFSET] != -1) || (m_timeZone != 0);
  }

  public TypedValue copyValue(boolean copy) {
    return new XSGMonth(this, copy);
  }

  public int compare(TypedValue typedValue) throws TLException {
    assert (typedValue != null) : "XSGMonth::compare(): typedValue is null.";
    assert (typedValue instanceof XSGMonth) : "XSGMonth::compare(): typedValue is not a gMonth.";

    XSGMonth gMonth = (XSGMonth) typedValue;

    ensureComparable();
    gMonth.ensureComparable();

    int gMonthMonth = gMonth.m_month;

    if (m_month < gMonthMonth) return -1;

    if (m_month > gMonthMonth) return 1;

    // Equal months are only ordered when both sides have a timezone or both lack one; a mixed pair
    // throws.
    if (hasExplicitTimeZone() != gMonth.hasExplicitTimeZone())
      throw TypeException.nonDeterministicComparison(toString(),
					      ((Object) typedValue).toString());

    int timeZone = gMonth.m_timeZone;

    // A larger offset sorts first: "--07+02:00" (120) against "--07Z" (0) returns -1.
    if (m_timeZone < timeZone) return 1;

    if (m_timeZone > timeZone) return -1;

    return 0;
  }

  public final int getMonth() {
    if (m_isDirty) parse();

    return SimpleIntParser.parseInt(m_source, m_offsets[MONTH_OFFSET], m_offsets[MONTH_LENGTH]);
  }

  public final void getMonth(XSInteger result) {
    if (m_isDirty) parse();

    result.attach(m_source, m_offsets[MONTH_OFFSET], m_offsets[MONTH_LENGTH]);
  }

  public final void getTimezone(XSDayTimeDuration result) {
    if (isEmpty()) {
      result.makeEmpty();
    } else if (hasExplicitTimeZone()) {
      DateHelper.attachTimezone(result, m_source, m_offsets[TZ_OFFSET]);
    } else {
      result.makeEmpty();
    }
  }

  protected void parse() {
    ensureOffsets();

    // Assumes the text already passed validate, so it starts with "--" and exactly two month
    // digits.
    int offset = leftTrim() + 2;      // Skip the '--'

    int endOffset = rightTrim() + 1;

    m_offsets[MONTH_OFFSET] = offset;
    m_offsets[MONTH_LENGTH] = 2;

    offset += 2;

    if (offset < endOffset) {
      // Skips an optional "--" after the month, accepting the "--MM--" form as well.
      if ((offset < (endOffset - 1)) &&
	  m_source[offset] == '-' &&
	  m_source[offset + 1] == '-') {
	offset += 2;
      }

      if (offset < endOffset) {
	m_offsets[TZ_OFFSET] = offset;
	m_offsets[TZ_LENGTH] = endOffset - offset;

	if (m_source[offset] == 'Z') {
	  m_timeZone = 0;
	} else {
	  // Reads "+hh:mm" by fixed positions, skipping the colon: "+05:30" gives 0*600 + 5*60 + 3*10
	  // + 0 = 330 minutes.
	  int tzMult = (m_source[offset] == '-' ? -1 : 1);

	  m_timeZone = tzMult * ((m_source[offset + 1] - '0') * 600 +
				 (m_source[offset + 2] - '0') * 60 +
				 (m_source[offset + 4] - '0') * 10 +
				 (m_source[offset + 5] - '0'));
	}
      } else {
	m_offsets[TZ_OFFSET] = -1;
	m_offsets[TZ_LENGTH] = 0;
	m_timeZone = 0;
      }
    } else {
      m_offsets[TZ_OFFSET] = -1;
      m_offsets[TZ_LENGTH] = 0;
      m_timeZone = 0;
    }

    m_isDirty = false;
    m_comparable = false;
  }

  public boolean validate(TypeContext typeContext) {
    m_isDirty = false;
    m_comparable = false;

    int offset = leftTrim();
    if (offset == -1) return false;

    int endOffset = rightTrim() + 1;

    // Four is the shortest legal form, "--" plus two digits.
    if ((endOffset - offset) < MINIMUM_LENGTH) return false;

    if (m_source[offset++] != '-' || m_source[offset++] != '-') {
      return false;
    }

    ensureOffsets();

    m_offsets[MONTH_OFFSET] = offset;

    while (offset < endOffset) {
      if (!CharacterClasses.isDigit(m_source[offset])) break;
      offset++;
    }

    // The month must be exactly two digits; "--7" or "--123" fail here.
    if (offset - m_offsets[MONTH_OFFSET] != 2) {
      return false;
    }

    m_offsets[MONTH_LENGTH] = 2;

    if (!DateHelper.validateMonth(m_source, m_offsets[MONTH_OFFSET], 2)) {
      return false;
    }

    if (offset < endOffset) {
      if ((offset < (endOffset - 1)) &&
	  m_source[offset] == '-' &&
	  m_source[offset + 1] == '-') {
	offset += 2;
      }

      // On success validateTimeZone fills the TZ slots of m_offsets; on failure offset does not
      // move, so the final end check rejects any trailing text.
      if (DateHelper.validateTimeZone(m_source,
				      offset,
				      endOffset - offset,
				      m_offsets,
				      TZ_OFFSET)) {
	offset += m_offsets[TZ_LENGTH];
      }
    } else {
      m_offsets[TZ_OFFSET] = -1;
      m_offsets[TZ_LENGTH] = 0;
    }

    // Valid only when every character up to the trimmed end was consumed.
    return offset == endOffset;
  }

  /**
   * Rebuilds the text as "--", the copied month digits and the copied timezone text, taking both
   * slices from another value's array.
   */
  private void castWithTimezone(char[] array,
				int monthOffset,
				int monthLength,
				int tzOffset,
				int tzLength) {
    // Two dashes and two month digits, plus the zone length when there is one.
    allocate(4 + Math.max(0, tzLength));

    m_source[m_offset + 1] = '-';
    m_source[m_offset] = '-';

    int offset = 2 + m_offset;

    System.arraycopy(array, monthOffset, m_source, offset, monthLength);

    m_offsets[MONTH_OFFSET] = offset;
    m_offsets[MONTH_LENGTH] = monthLength;

    offset += monthLength;

    if (tzOffset == -1) {
      m_offsets[TZ_OFFSET] = -1;
      m_offsets[TZ_LENGTH] = 0;
    } else {
      System.arraycopy(array, tzOffset, m_source, offset, tzLength);
      m_offsets[TZ_OFFSET] = offset;
      m_offsets[TZ_LENGTH] = tzLength;
    }

    m_isDirty = false;
    m_comparable = false;
  }

  /**
   * 24 is also the type id that castFrom handles as an XSGMonth source.
   */
  protected void initialize() {
    m_typeId = 24;
  }

  protected void castAttach(AbstractTypedValue typedValue, boolean copy) {
    super.castAttach(typedValue, copy);

    if (m_isDirty || isEmpty()) {
      return;
    }

    // Only reached when the source is parsed and non-empty, so its offsets and cached fields can
    // be reused.
    XSGMonth typedRef = (XSGMonth) typedValue;

    m_comparable = typedRef.m_comparable;
    m_month = typedRef.m_month;
    m_timeZone = typedRef.m_timeZone;

    ensureOffsets();

    // The text may sit at a different start in this value's array, so each stored offset is moved
    // by the difference of the two starts.
    int delta = m_offset - typedRef.m_offset;

    m_offsets[MONTH_OFFSET] = typedRef.m_offsets[MONTH_OFFSET] + delta;
    m_offsets[MONTH_LENGTH] = typedRef.m_offsets[MONTH_LENGTH];
    m_offsets[TZ_OFFSET] = check(typedRef.m_offsets[TZ_OFFSET], delta);
    m_offsets[TZ_LENGTH] = typedRef.m_offsets[TZ_LENGTH];
  }

  public void castFrom(TypeContext typeContext, TypedValue typedValue) throws TLException {
    ensureOffsets();

    int typeId = typedValue.getTypeId();

    switch (typeId) {
      // These sources are attached as raw text and left dirty, so the check after the switch
      // validates them.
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
        attach(typedValue.getArray(), typedValue.getOffset(), typedValue.getLength());
        break;
      case 14:
        XSDate date = (XSDate) typedValue;

        // The date's month and timezone offsets are read directly, so it must be parsed first.
        if (date.m_isDirty) date.parse();

        castWithTimezone(date.m_source,
                         date.m_offsets[DateHelper.MONTH_OFFSET],
                         date.m_offsets[DateHelper.MONTH_LENGTH],
                         date.m_offsets[6],
                         date.m_offsets[7]);

        break;
      case 15:
        XSDateTime dateTime = ((XSDateTime) typedValue).withoutMidnight();

        if (dateTime.m_isDirty) dateTime.parse();

        castWithTimezone(dateTime.m_source,
                         dateTime.m_offsets[DateHelper.MONTH_OFFSET],
                         dateTime.m_offsets[DateHelper.MONTH_LENGTH],
                         dateTime.m_offsets[XSDateTime.TZ_OFFSET],
                         dateTime.m_offsets[XSDateTime.TZ_LENGTH]);
        break;
      case 24:
        XSGMonth month = (XSGMonth) typedValue;
	if (month.m_isDirty) month.parse();

        // Passes false for copy, so how the text is shared is left to the superclass's castAttach.
        castAttach(month, false);
        break;
      default:
        illegalCast(typedValue);
    }

    // Raw-text casts are still dirty and get a full validate, failing through invalidCast;
    // validateExtended runs for every non-empty result.
    if (!isEmpty()) {
      if (m_isDirty) {
        if (!validate()) {
          invalidCast(typedValue);
        }
      }

      validateExtended();
    }
  }

  public final int hashCode() {
    // Uses only the month, so values that differ only in timezone share a hash code.
    return getMonth();
  }

  /**
   * Orders like compare but has no assertions and no check that both sides agree on having a
   * timezone.
   */
  public final int safeCompare(XSGMonth gMonth) {
    ensureComparable();
    gMonth.ensureComparable();

    int gMonthMonth = gMonth.m_month;

    if (m_month < gMonthMonth) return -1;

    if (m_month > gMonthMonth) return 1;

    int timeZone = gMonth.m_timeZone;

    if (m_timeZone < timeZone) return 1;

    if (m_timeZone > timeZone) return -1;

    return 0;
  }

  /**
   * Writes the month and then the timezone, each through NativeShort's canonical bytes; the catch
   * only exists because the stream's write is declared to throw IOException.
   */
  public byte[] toNativeBytes() {
    try {
      ensureComparable();

      NativeShort nativeMonth = new NativeShort((short) m_month);
      NativeShort nativeTimeZone = new NativeShort((short) m_timeZone);

      ByteArrayOutputStream outStream = new ByteArrayOutputStream();

      outStream.write(nativeMonth.getCanonicalForm());
      outStream.write(nativeTimeZone.getCanonicalForm());

      outStream.flush();

      return (outStream.toByteArray());
    } catch (IOException e) {
      assert false : "XSGMonth::toNativeBytes- Internal Error - Overflowed.";
    }
    return (null);
  }

  public void writeNativeFormat(NativeBuffer buffer) {
    ensureComparable();

    // Same field order as toNativeBytes: month, then timezone.
    buffer.appendShort((short) m_month);
    buffer.appendShort((short) m_timeZone);
  }

  public final void attach(Calendar calendar) {
    if (calendar == null) {
      makeEmpty();
    } else {
      // getRawOffset excludes daylight saving, so the zone is the standard offset in minutes, e.g.
      // -18000000 ms gives -300.
      int timeZone = calendar.getTimeZone().getRawOffset() / 60000;

      // Five chars for "--MMZ" or ten for "--MM+hh:mm".
      allocate(4 + (timeZone == 0 ? 1 : 6));

      // Calendar.MONTH counts from zero, so July (6) becomes 7.
      m_month = calendar.get(Calendar.MONTH) + 1;
      m_timeZone = timeZone;
      m_isDirty = false;

      ensureOffsets();

      char[] array = getArray();
      int offset = getOffset() - 1;

      array[++offset] = '-';
      array[++offset] = '-';
      array[++offset] = (char) ((m_month / 10) + '0');

      m_offsets[MONTH_OFFSET] = offset;
      m_offsets[MONTH_LENGTH] = 2;

      array[++offset] = (char) ((m_month % 10) + '0');
      m_offsets[TZ_OFFSET] = offset + 1;

      if (m_timeZone == 0) {
	array[++offset] = 'Z';
        m_offsets[TZ_LENGTH] = 1;
      } else {
	m_offsets[TZ_LENGTH] = 6;

	boolean negative = (m_timeZone < 0);
	if (negative) timeZone = -timeZone;

	array[++offset] = (negative ? '-' : '+');

	// For -300 minutes, after the sign flip, hours = 5 and minutes = 0, producing "-05:00".
	int hours = timeZone / 60;
	int minutes = timeZone % 60;

	m_source[++offset] = (char) ((hours / 10) + '0');
	m_source[++offset] = (char) ((hours % 10) + '0');
	m_source[++offset] = ':';
	m_source[++offset] = (char) ((minutes / 10) + '0');
	m_source[++offset] = (char) ((minutes % 10) + '0');
      }
    }
  }

  public final GregorianCalendar getCalendar() {
    ensureComparable();

    // Passes -1 when no timezone was given, otherwise the offset in milliseconds.
    int offset = (m_offsets[TZ_OFFSET] == -1 ? -1 : m_timeZone * 60000);

    GregorianCalendar gc = XSGDay.getMidnight(offset);

    // The day is fixed to the first, so the result is midnight on day 1 of the cached month.
    gc.set(Calendar.DATE, 1);
    gc.set(Calendar.MONTH, m_month - 1);

    return gc;
  }

  /**
   * Caches the month as an integer from the two digit characters, so "--07" gives 7, and the
   * timezone in minutes, also after validate rather than parse.
   */
  private void ensureComparable() {
    if (m_isDirty) parse();

    if (!m_comparable) {
      int offset = m_offsets[MONTH_OFFSET];
      m_month = ((m_source[offset] - '0') * 10) +
      ((m_source[offset + 1]) - '0');
      m_timeZone = DateHelper.getTimezoneOffset(m_source, m_offsets[TZ_OFFSET]);

      m_comparable = true;
    }
  }

  /**
   * Allocates the four-slot offset array on first use; any code writing m_offsets calls this
   * first.
   */
  protected void ensureOffsets() {
    if (m_offsets == null) m_offsets = new int[OFFSETS_LENGTH];
  }

}
