package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;

/**
 * This class represents 
 * <a href="http://www.w3.org/TR/xmlschema-2/#ENTITY">ENTITY</a> data type.
 *
 * The lexical and canonical representation of ENTITY is an NCName, i.e., 
 * a token that starts with a letter or underscore and which contains no 
 * colons.
 *
 * Value space of ENTITY (final set of defined permitted terminal items)
 * is the set of all unparsed entities (i.e., non-XML resources) that the 
 * implementation has been told about. The application informs the processor
 * where to find the representation of these unparsed entities.
 *
 * Lexical space (ways of expressing ENTITY) is defined in the [XML 1.0] 
 * specification.
 *
 * The base type of ENTITY is NCName.
 */

public class XSEntity extends XSNCName {

  /**
   * Constructs the base class.
   */

  public XSEntity() {
  }

  /**
   * Constructs the base class.
   *
   * @param source TypedValue source string representation characters
   * @param offset TypedValue source string offset in given characters
   * @param length TypedValue source string length in given characters
   */

  public XSEntity(char [] source, int offset, int length) {
    super(source, offset, length);
  }

  /**
   * Constructs the base class.
   *
   * @param source Character sequence for source string representation
   */

  public XSEntity(CharArrayReference source) {
    super(source);
  }

  /**
   * Constructs the base class using given source.
   *
   * @param source Source from which to copy the value.
   * @param own Whether we should keep our own copy of the string array?
   */

  protected XSEntity(XSEntity source, boolean copy) {
    super(source, copy);
  }

  /**
   * Returns the copy of this type.
   *
   * @param own Whether to keep our own copy of the string array?
   * @return Type with the same value
   */

  public TypedValue copyValue(boolean copy) {
    return new XSEntity(this, copy);
  }

  /**
   * Tells the internal type identifer with its correct value. It is
   * given to the constructor so no further method logic is needed.
   */

  protected void initialize() {
    m_typeId = 21;
  }

  /**
   * Casts from the given type to ENTITY.
   *
   * @param context Implementation map that comprises defined entities
   *         and parameters of this realm and further schema information
   * @param source The source whose contents to be attached to this class
   * @param extent Not used by this type
   * @param token When set, casting from type 19 is illegal
   * @throws TLException Casting failure
   */

  protected void castFrom(TypeContext context, TypedValue source,
                          boolean extent, boolean token)
      throws TLException {

    // Type identifiers here match the values that each class sets in initialize, for example 17
    // for decimal and 20 and 21 for ENTITIES and ENTITY.
    switch (source.getTypeId()) {

      // Direct assignments to ENTITY

      case 1:
      case 2:
      case 4:
      case 20:
      case 29:
      case 30:
      case 31:
      case 34:
      case 36:
      case 37:
      case 39:
      case 40:
      case 43:
      case 44:
      case 48:
      case 50:
      case 57:
      case 58:
        // String-like types are attached as they are, and the NCName check runs after the switch.
        attach(source);
        break;

      case 10:
        castAnyURI((XSAnyURI) source);
        break;

      case 11:
        castAttach((XSBase64Binary) source, false);
        break;

      // These types are assigned in their canonical form

      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
      case 28:
      case 32:
      case 33:
      case 35:
      case 38:
      case 41:
      case 42:
      case 45:
      case 47:
      case 49:
      case 51:
      case 52:
      case 53:
      case 54:
      case 55:
        // Typed values are rendered in canonical form and must then still pass as an NCName.
        source.inCanonicalForm(this);
        break;

      // If token, casting is illegal,
      // otherwise can go here

      case 19:
        // When token is false this case breaks after the canonical copy. When token is true it
        // falls through into default, so the cast is refused.
        if (!token) {
          source.inCanonicalForm(this);
          break;
        }
      default:
        illegalCast(source);
        break;

      // These cases come after default, but a switch still matches them directly, because case
      // order only affects fall-through.
      case 21:
        castAttach((AbstractTypedValue) source, false);
        break;

      case 46:
        castAttach((AbstractTypedValue) source, false);
        break;
    }
    if (!isEmpty()) {
      // A cast that leaves a value which is not a valid NCName is rejected before the extended
      // facets are checked.
      if (m_isDirty && !validate()) {
        invalidCast(source);
      }
      validateExtended();
    }
  }
}
