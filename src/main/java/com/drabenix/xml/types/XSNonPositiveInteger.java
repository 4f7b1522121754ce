/*
 * Represents an integer limited to zero or below, reusing the integer parsing and checks it
 * inherits and adding a sign-or-zero test on top. The parsed sign position and the zero test
 * decide validity, and the inclusive upper bound is exposed for range comparisons.
 */
package com.drabenix.xml.types;

import com.drabenix.util.BigDecimal;
import com.drabenix.util.CharArrayReference;

public class XSNonPositiveInteger extends XSInteger
{
  /**
   * Inclusive upper bound returned by getMaxInclusiveValue.
   */
  public static final Comparable MAX_VALUE = new BigDecimal("0");

  public XSNonPositiveInteger() {}

  public XSNonPositiveInteger(char[] source, int offset, int length)
  {
    super(source, offset, length);
  }

  public XSNonPositiveInteger(CharArrayReference source) {
    super(source);
  }

  protected XSNonPositiveInteger(XSNonPositiveInteger value, boolean copy) {
    super(value, copy);
  }

  public TypedValue copyValue(boolean copy)
  {
    return new XSNonPositiveInteger(this, copy);
  }

  public boolean validate(TypeContext context)
  {
    // Re-parse stale text first, so the sign position read next matches the current characters.
    if (m_isDirty) {
      parse();
    }
    // m_offsets[SIGN_OFFSET] is -1 when no sign position was recorded; the check below guards that
    // before indexing m_source.
    int i = m_offsets[SIGN_OFFSET];

    // Valid when the inherited integer checks pass and the value is negative or zero: "-5" passes
    // on its sign, "0" passes through isZero, and "5" fails both tests.
    return ((super.validate(context)) && (((i != -1) && (m_source[i] == '-')) || (isZero())));
  }

  protected XSNonPositiveInteger(String source) {
    super(source);
  }

  public Comparable getMaxInclusiveValue() {
    return MAX_VALUE;
  }

  protected void initialize() {
    m_typeId = 42;
  }
}
