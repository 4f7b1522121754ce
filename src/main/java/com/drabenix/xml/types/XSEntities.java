package com.drabenix.xml.types;

import com.drabenix.util.CharArrayReference;

/**
 * This class represents 
 * <a href="http://www.w3.org/TR/xmlschema-2/#ENTITIES">ENTITIES</a>
 * data type.
 *
 * The lexical and canonical representation of ENTITIES is a whitespace-
 * separated list in Unicode of the lexical representations of ENTITY.
 *
 * Value space of ENTITIES (final set of defined permitted terminal items)
 * is defined in the ENTITY datatype. The length of a ENTITIES list-value
 * is the number of ENTITY in the list.
 *
 * The base type of ENTITIES is anySimpleType.
 */

public class XSEntities extends XSList {

  /**
   * Constructs the base class.
   */

  public XSEntities() {
  }

  /**
   * Constructs the base class.
   *
   * @param source TypedValue source string representation characters
   * @param offset TypedValue source string offset in given characters
   * @param length TypedValue source string length in given characters
   */

  public XSEntities(char [] source, int offset, int length) {
    super(source, offset, length);
  }

  /**
   * Constructs the base class.
   *
   * @param source Character sequence for source string representation
   */

  public XSEntities(CharArrayReference source) {
    super(source);
  }

  /**
   * Constructs the base class using given source.
   *
   * @param source Source from which to copy the value.
   * @param own Whether we should keep our own copy of the string array?
   */

  protected XSEntities(XSEntities source, boolean copy) {
    super(source, copy);
  }

  /**
   * Returns the copy of this type.
   *
   * @param own Whether to keep our own copy of the string array?
   * @return Type with the same value
   */

  public TypedValue copyValue(boolean copy) {
    return new XSEntities(this, copy);
  }

  /**
   * Tells the internal type identifer with its correct value. It is
   * given to the constructor so no further method logic is needed.
   */

  protected void initialize() {
    m_typeId = 20;
  }

  /**
   * Checks if a list item of the source is a valid NCName.
   *
   * @param i Source character buffer index of the first character
   * @param right Source character buffer position of the item end
   * @return Was the item valid?
   */

  public boolean validate(int i, int right) {

    // Each list item is checked with the NCName rule that ENTITY uses.
    m_isDirty = false;
    return (XSNCName.validate(m_source, i, right));
  }

  /**
   * Returns the type identifier of the list items.
   *
   * @return The ENTITY type identifier
   */

  public final int getItemType() {
    // Type 21 is the identifier that XSEntity assigns to itself in initialize.
    return 21;
  }
}
