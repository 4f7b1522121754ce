/*
 * Represents an integer of at least one, layering a nonzero test on the non-negative integer
 * checks it inherits. The inclusive lower bound is exposed for range comparisons.
 */
package com.drabenix.xml.types;

import com.drabenix.util.BigDecimal;
import com.drabenix.util.CharArrayReference;

public class XSPositiveInteger extends XSNonNegativeInteger
{
  /**
   * Inclusive lower bound returned by getMinInclusiveValue.
   */
  public static final Comparable MIN_VALUE = new BigDecimal("1");

  public XSPositiveInteger()
  {
  }

  public XSPositiveInteger(char[] source, int offset, int length) {
    super(source, offset, length);
  }

  public XSPositiveInteger(CharArrayReference source) {
    super(source);
  }

  protected XSPositiveInteger(String source) {
    super(source);
  }

  protected XSPositiveInteger(XSPositiveInteger value, boolean copy) {
    super(value, copy);
  }

  public TypedValue copyValue(boolean copy) {
    return new XSPositiveInteger(this, copy);
  }

  public boolean validate(TypeContext context)
  {
    // Parse stale text first, so isZero below reflects the current characters.
    if (m_isDirty) {
      parse();
    }

    // The inherited check already rejects negatives, so only zero is left to exclude: "0" fails
    // here and "7" passes.
    return ((super.validate(context)) && (!isZero()));
  }

  public Comparable getMinInclusiveValue() {
    return MIN_VALUE;
  }

  protected void initialize() {
    m_typeId = 45;
  }
}
