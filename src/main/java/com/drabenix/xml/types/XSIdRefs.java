package com.drabenix.xml.types;

import com.drabenix.util.CharArrayReference;

/**
 * XSIdRefs is a class used to model the data type known as
 * xs:IDREFS.  The IDREFS type is described in Schemas
 * as: specifies that the field can be used as an XML IDREF, used with
 * the ID/IDREF mechanism.
 * <p>
 * A valid <code>IDREFS</code> is a list of <code>IDREF</code>'s separated
 * by a space.
 * <p>
 * <code>xs:IDREFS</code> is derived from <code>xs:IDREF</code>
 * using the technique described in section 2.1.3 of the <i><a href='http://www.w3.org/TR/xmlschema-2/#xmlschema-2'>XML
 * Schemas Part 2: Data Types</a></i> recommendation.
 * @see com.drabenix.xml.types.XSIdRef
 * @see com.drabenix.xml.types.XSList
 * */
public class XSIdRefs extends XSList
{
  /**
   * Creates a new empty <code>XSIdRefs</code>.
   * */
  public XSIdRefs()
  {
  }

  /**
   * Creates a non-empty <code>XSIdRefs</code>.
   * <p>
   * @param chars the <code>char[]</code> to be used as the internal array.
   * @param offset the index of the first <code>char</code> in the internal array.
   * @param length the number of <code>char</code>'s starting with <code>offset</code>.
   * */
  public XSIdRefs(char[] chars, int offset, int length)
  {
    super(chars, offset, length);
  }

  /**
   * Creates a non-empty <code>XSIdRefs</code>.
   * <p>
   * @param arrayReference the <code>CharArrayReference</code> to be used as the internal array.
   * */
  public XSIdRefs(CharArrayReference arrayReference)
  {
    super(arrayReference);
  }

  /**
   * Copy constructor interface used internally only.
   * */
  protected XSIdRefs(XSIdRefs xsIdRefs,boolean copy)
  {
    super(xsIdRefs,copy);
  }

  /**
   * Returns a new <code>XSIdRefs</code> that's either an exact copy
   * of <code>this</code> or a reference to <code>this</code>.
   * <p>
   * @param copy specifies whether <code>copyValue()</code> returns a copy
   * (<code>copy == true</code>) or a shared instance (<code>copy == false</code>).
   * @return a new <code>XSIdRefs</code> that's either an exact copy
   * of <code>this</code> or a reference to <code>this</code>.
   * */
  public TypedValue copyValue(boolean copy)
  {
    return new XSIdRefs(this,copy);
  }

  protected void initialize()
  {
    m_typeId = 31;
  }

  // Items are of the xs:IDREF type.
  public final int getItemType()
  {
    // Must stay equal to the type id set in XSIdRef.initialize, since list items are typed by this
    // number.
    return 30;
  }

  /**
   * Checks one list item lying between off1 and off2 against the NCName production, and clears the
   * dirty flag before doing so.
   */
  public boolean validate(int off1,int off2)
  {
    m_isDirty = false;
    return XSNCName.validate(m_source,off1,off2);
  }
}
