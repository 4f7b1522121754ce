package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.xml.DataTypes;

/**
 * An abstract implementation of the TypedValue interface.
 */
public abstract class AbstractTypedValue
  implements TypedValue
  {
  // The char array reference
  private CharArrayReference m_charArrayReference;

  // Fields for the TypedValue interface
  protected char[] m_source;
  protected int m_offset;
  protected int m_length;
  protected int m_typeId;
  protected boolean m_isDirty;
  protected boolean m_isImmutable;
  protected boolean m_inCanonicalForm;

  // Type associated with this value.
  
  private Type m_type;

  // Shared static data
  
  protected static final int UNSET = -1;
  protected static final String NULL_STRING = "<null>";
  protected static final char[] EMPTY_STRING = {};
  private static final String EMPTY_LITERAL = "{empty}";
  /**
   * Sentinel stored in m_source to mean the characters have not been produced yet; every accessor
   * calls ensureSerialized before touching m_source.
   */
  protected static final char[] SERIAL_PLACEHOLDER = {};

  /**
   * Creates a new TypedValue, initializing it and marking it dirty.
   */
  public AbstractTypedValue()
    {
    initialize();
    makeDirty();
    }

  /**
   * Creates a new TypedValue attached to the value of another TypedValue, taking over its type.
   * 
   * @param value
   * the TypedValue to attach to.
   * @param copy
   * a flag indicating whether the attached reference should be copied.
   */
  protected AbstractTypedValue(AbstractTypedValue value, boolean copy)
    {
    // Copying characters goes through castAttach before the type fields are taken over, so the new
    // value carries the source's type id and Type.
    castAttach(value, copy);
    m_typeId = value.m_typeId;
    m_type = value.m_type;
    }

  /*
   * Methods for supporting Comparable interface
   */
  
  public int compareTo(Object o)
    {
    try
      {
      return compare((TypedValue) o);
      }
    catch (TLException e)
      {
      // Comparison failures map to "less than", so a failed comparison does not throw from
      // Comparable.
      return -1;
      }
    }

  /*
   * Methods for supporting the CharSequence interface
   */

  public final int length()
    {
    ensureSerialized();
    return m_length;
    }

  public final CharSequence subSequence(int start, int end)
    {
    ensureSerialized();
    assert (end - start) <= m_length :
      "AbstractTypedValue::subSequence(): end past end of buffer.";
    return new CharString(m_source, m_offset + start, end - start);
    }

  public final char charAt(int index)
    {
    ensureSerialized();
    assert index >= 0 && index < m_length :
      "AbstractTypedValue::charAt(): index out of bounds.";
    return m_source[m_offset + index];
    }

  /*
   * Methods to support the CharArrayReference interface
   */

  /*
   * (non-Javadoc)
   * 
   * @see com.drabenix.util.CharArrayReference#getElementClass()
   */
  public Class<?> getElementClass()
    {
    return char.class;
    }

  /*
   * (non-Javadoc)
   * 
   * @see com.drabenix.util.CharArrayReference#copy(boolean)
   */
  public CharArrayReference copy(boolean isImmutable)
    {
    ensureSerialized();
    // With no held reference, the result wraps m_source directly at this value's offset and
    // length.
    return ((m_charArrayReference != null) ? m_charArrayReference.copy(isImmutable)
      : new CharString(m_source, m_offset, m_length));
    }

  /*
   * (non-Javadoc)
   * 
   * @see com.drabenix.util.CharArrayReference#release()
   */
  public void release()
    {
    release(true);
    }

  /*
   * (non-Javadoc)
   * 
   * @see com.drabenix.util.CharArrayReference#getSubSequence(int, int)
   */
  public final CharArrayReference getSubSequence(int start, int end)
    {
    ensureSerialized();
    assert (end - start) <= m_length :
      "AbstractTypedValue::getSubSequence(): end past end of buffer.";
    return new CharString(m_source, m_offset + start, end - start);
    }

  /*
   * (non-Javadoc)
   * 
   * @see com.drabenix.util.CharArrayReference#indexOf(char)
   */
  public final int indexOf(char c)
    {
    ensureSerialized();
    int sp = m_offset + m_length;
    char[] source = m_source;
    for (int i = m_offset; i < sp; i++)
      if (source[i] == c) return i - m_offset;
    return -1;
    }

  /*
   * (non-Javadoc)
   * 
   * @see com.drabenix.util.CharArrayReference#indexOf(char, int)
   */
  public final int indexOf(char c, int start)
    {
    ensureSerialized();
    int sp = m_offset + m_length;
    char[] source = m_source;
    // start is relative to the value; the result is also relative, so for "abca" with start 1,
    // indexOf('a', 1) returns 3.
    for (int i = m_offset + start; i < sp; i++)
      if (source[i] == c) return i - m_offset;
    return -1;
    }

  /*
   * Mixed methods
   */

  /**
   * Compares this TypedValue with an object for equality. Returns true if and only if the object is
   * a CharSequence with the same characters as this value.
   * 
   * @return True if the object is a CharSequence equal to this value; false otherwise.
   */
  public final boolean equals(Object object)
    {
    // Equality is by characters against any CharSequence, so it is not symmetric with
    // String.equals, which rejects non-String arguments.
    return (object instanceof CharSequence && equals((CharSequence) object));
    }

  /**
   * Compares a TypedValue with a CharSequence for equality. Returns true if and only if the Atomic
   * value and the CharSequence are equal as determined by comparing the string value of the Atomic
   * value with the string representation of the CharSequence.
   * 
   * @param sequence
   * the CharSequence to compare to
   * @return True if the Atomic value is equal to the CharSequence; false otherwise.
   */
  public final boolean equals(CharSequence sequence)
    {
    ensureSerialized();
    if (sequence != null)
      {
      int length = sequence.length();
      if (m_length == length)
        {
        boolean equals = true;
        for (int i = 0; i < length; i++)
          {
          if (m_source[m_offset + i] != sequence.charAt(i))
            {
            equals = false;
            break;
            }
          }
        return equals;
        }
      }
    return false;
    }

  /**
   * Returns a hash code value for this object.
   * 
   * @return a hash code value for this object.
   */
  public int hashCode()
    {
    ensureSerialized();
    int h = 0;
    // This is the same 31-based polynomial as String.hashCode, so values equal to a String with
    // the same characters also share its hash code.
    for (int i = 0; i < m_length; i++)
      h = 31 * h + m_source[i + m_offset];
    return h;
    }

  /*
   * Methods for supporting the TypedValue interface
   */

  /**
   * Returns true if this TypedValue represents a list of atomic values; false otherwise.
   * 
   * @return True if this is an atomic list; false otherwise.
   */
  public boolean isListType()
    {
    return false;
    }

  /**
   * Returns true if the Schema representation of the value is different than the lexical
   * representation.
   * 
   * @return true if the Schema representation of the value is different than the lexical
   * representation.
   */
  public boolean isQualified()
    {
    return false;
    }

  /**
   * Returns the schema length of the Atomic value in the Schema representation of the value.
   */
  public int getSchemaLength()
    {
    return length();
    }

  /**
   * Returns the Type associated with this TypedValue, or null if none has been annotated.
   * 
   * @return the Type associated with this TypedValue.
   */
  public final Type getType()
    {
    return m_type;
    }

  /**
   * Attaches the TypedValue to the provided String object.
   * 
   * @param s
   * the String with which to attach this TypedValue.
   */
  public final void attach(String s)
    {
    if (s == null) makeEmpty();
    else attach(s, 0, s.length());
    }

  /**
   * Attaches the TypedValue to the sub-sequence of the provided String object beginning at start.
   * 
   * @param s
   * the String with which to attach this TypedValue.
   * @param start
   * the beginning of the sub-sequence in the source array.
   * @param end
   * the length of the sub-sequence.
   */
  public final void attach(String s, int start, int end)
    {
    attach(s.toCharArray(), start, end);
    }

  /**
   * Attaches the TypedValue to the provided character array.
   * 
   * @param chars
   * the character array with which to attach this TypedValue.
   */
  public final void attach(char[] chars)
    {
    if (chars == null) makeEmpty();
    else attach(chars, 0, chars.length);
    }

  /**
   * Attaches the TypedValue to the sub-sequence of the provided character array beginning at
   * offset.
   * 
   * @param source
   * the character array with which to attach this TypedValue.
   * @param offset
   * the beginning of the sub-sequence in the source array.
   * @param length
   * the length of the sub-sequence.
   */
  public final void attach(char[] source, int offset, int length)
    {
    assert !m_isImmutable :
      "AbstractTypedValue::attach(): value is immutable.";
    // A previously attached reference is released here because a raw array attach holds no
    // reference of its own.
    if (m_charArrayReference != null)
      {
      m_charArrayReference.release();
      m_charArrayReference = null;
      }
    m_source = source;
    m_offset = offset;
    m_length = length;
    makeDirty();
    }

  /**
   * Attaches the TypedValue to the character array associated with the CharArrayReference.
   * 
   * @param charArrayReference
   * the CharArrayReference with which to attach this TypedValue.
   */
  public final void attach(CharArrayReference charArrayReference)
    {
    assert !m_isImmutable :
      "AbstractTypedValue::attach(): value is immutable.";
    assert charArrayReference != null :
      "AbstractTypedValue::attach(): charArrayReference is null.";
    // The old reference is released before a new one is taken, so each attach holds at most one
    // reference.
    if (m_charArrayReference != null) m_charArrayReference.release();
    // A copy is kept rather than the caller's reference, because every release path in this class
    // releases m_charArrayReference and must not release the caller's handle.
    m_charArrayReference = charArrayReference.copy(false);
    m_source = m_charArrayReference.getArray();
    m_offset = m_charArrayReference.getOffset();
    m_length = m_charArrayReference.getLength();
    makeDirty();
    }

  /**
   * If this TypedValue is a sequence value, constructs the membership of the sequence. For Atomic
   * values, this only ensures the value is serialized.
   */
  public void resolveFully()
    {
    ensureSerialized();
    }

  /**
   * Allocates a new buffer of the given size, discarding the current contents, and marks the
   * value dirty.
   * 
   * @param size
   * the size of the buffer to be allocated.
   */
  public final void allocate(int size)
    {
    allocate(size, true);
    }

  /**
   * Allocates a new buffer of the given size, discarding the current contents.
   * 
   * @param size
   * the size of the buffer to be allocated.
   * @param makeDirty
   * whether the value should be marked dirty.
   */
  public final void allocate(int size, boolean makeDirty)
    {
    assert !m_isImmutable :
      "AbstractTypedValue::allocate(): value is immutable.";
    assert size >= 0 : "AbstractTypedValue::allocate(): size is negative";
    if (m_charArrayReference != null)
      {
      m_charArrayReference.release();
      m_charArrayReference = null;
      }
    m_source = new char[size];
    m_offset = 0;
    m_length = size;
    if (makeDirty) makeDirty();
    }

  /**
   * Associates a Type with this TypedValue.
   * 
   * @param type
   * the Type to associate.
   */
  public final void annotate(Type type)
    {
    m_type = type;
    }

  public final boolean isAtomic()
    {
    return true;
    }

  public final TypedValue getTypedValue()
    {
    return this;
    }

  public final UniqueId getUniqueId()
    {
    return null;
    }

  /**
   * Puts this TypedValue into its canonical form, unless it already is or is empty.
   * 
   * @return this TypedValue.
   */
  public final TypedValue canonicalize()
    {
    // Empty values are never canonicalized, so m_inCanonicalForm stays false for them.
    if (!m_inCanonicalForm && !isEmpty())
      {
      inCanonicalForm(this);
      m_inCanonicalForm = true;
      }
    return this;
    }

  /**
   * Attaches the provided TypedValue to the whitespace-trimmed form of this value.
   * 
   * @param value
   * the TypedValue that receives the canonical form.
   */
  public void inCanonicalForm(TypedValue value)
    {
    ensureSerialized();
    int leftEnd = leftTrim();
    // UNSET here means the value holds only whitespace or nothing, and it canonicalizes to a
    // zero-length value rather than an empty one.
    if (leftEnd == UNSET)
      {
      value.attach(EMPTY_STRING);
      }
    else
      {
      // Both ends are absolute indexes into m_source, so "  ab " with offset 0 gives leftEnd 2,
      // rightTrim 3 and length 2.
      int length = rightTrim() - leftEnd + 1;
      if (leftEnd == m_offset && length == m_length)
        {
        // already trimmed: only another target needs attaching
        if (value != this) value.attach(m_source, leftEnd, length);
        }
      else
        {
        value.attach(m_source, leftEnd, length);
        }
      }
    }

  public final int getTypeId()
    {
    return m_typeId;
    }

  public final CharArrayReference getTypeName()
    {
    return DataTypes.NAMES[m_typeId];
    }

  /**
   * Returns the character array; a copy of the value's characters if the value is immutable.
   */
  public final char[] getArray()
    {
    ensureSerialized();
    // An immutable value hands out a copy so the caller cannot write into the shared buffer; a
    // mutable one exposes the live array. Either way the data starts at getOffset().
    if (m_isImmutable)
      {
      char[] chars = new char[m_offset + m_length];
      System.arraycopy(m_source, m_offset, chars, m_offset, m_length);
      return chars;
      }
    return m_source;
    }

  public final int getOffset()
    {
    ensureSerialized();
    return m_offset;
    }

  public final int getLength()
    {
    ensureSerialized();
    return m_length;
    }

  /*
   * (non-Javadoc)
   * 
   * @see com.drabenix.util.CharArrayReference#isEmpty()
   */
  public boolean isEmpty()
    {
    return m_source == null;
    }

  /*
   * SEQUENCE MANIPULATION METHODS
   */

  /**
   * Makes the TypedValue an empty value, releasing any attached reference.
   */
  public void makeEmpty()
    {
    if (m_charArrayReference != null)
      {
      m_charArrayReference.release();
      m_charArrayReference = null;
      }
    m_source = null;
    m_offset = 0;
    m_length = 0;
    }

  /**
   * Returns the effective Boolean value of the TypedValue. The effective Boolean value of a
   * TypedValue that is empty is false; otherwise, the Boolean value is true.
   * 
   * @return the effective boolean value of the TypedValue.
   * @see java.lang.Boolean
   */
  public boolean effectiveBooleanValue()
    {
    return !isEmpty();
    }

  /**
   * Returns the string value of the TypedValue in its canonical form. If the value is empty, it
   * returns null.
   * 
   * @return the string representation of the TypedValue.
   * @see java.lang.String
   */
  public String asString()
    {
    ensureSerialized();
    if (isEmpty()) return null;
    TypedValue value = canonicalize();
    // Reads through the returned TypedValue's accessors rather than the fields, since a subclass's
    // inCanonicalForm may have attached it to other storage.
    return new String(value.getArray(), value.getOffset(), value.getLength());
    }

  /**
   * Returns the string representation of the TypedValue.
   * 
   * @return the string representation of the TypedValue.
   * @see java.lang.String
   */
  public String toString()
    {
    // Checked before ensureSerialized so an empty value prints a marker instead of failing; a
    // pending value is still not null here and gets serialized.
    if (m_source == null) return NULL_STRING;
    ensureSerialized();
    return new String(m_source, m_offset, m_length);
    }

  /**
   * Determines if the provided value can be cast to this TypedValue.
   * 
   * @param source
   * the value to be cast.
   * @return true if the value can be cast; false otherwise.
   */
  public final boolean castableFrom(TypedValue source)
    {
    try
      {
      castFrom(source);
      return true;
      }
    catch (TLException e)
      {
      return false;
      }
    }

  /**
   * Determines if the provided value can be cast to this TypedValue.
   * 
   * @param source
   * the value to be cast.
   * @return true if the value can be cast; false otherwise.
   */
  public boolean castableFrom(TypeContext context, TypedValue source)
    {
    try
      {
      castFrom(context, source);
      return true;
      }
    catch (TLException e)
      {
      return false;
      }
    }

  /**
   * Casts the provided source to this TypedValue.
   * 
   * @param source
   * the value to be cast.
   */
  public final void castFromNov2003(TypedValue source) throws TLException
    {
    castFromNov2003(null, source);
    }

  /**
   * Casts the provided source to this TypedValue.
   * 
   * @param source
   * the value to be cast.
   */
  public void castFromNov2003(TypeContext context, TypedValue source)
  throws TLException
    {
    castFrom(context, source);
    }

  /**
   * Determines if the provided value can be cast to this TypedValue.
   * 
   * @param source
   * the value to be cast.
   * @return true if the value can be cast; false otherwise.
   */
  public final boolean castableFromNov2003(TypedValue source)
    {
    try
      {
      castFromNov2003(source);
      return true;
      }
    catch (TLException e)
      {
      return false;
      }
    }

  /**
   * Determines if the provided value can be cast to this TypedValue.
   * 
   * @param source
   * the value to be cast.
   * @return true if the value can be cast; false otherwise.
   */
  public boolean castableFromNov2003(TypeContext context, TypedValue source)
    {
    try
      {
      castFromNov2003(context, source);
      return true;
      }
    catch (TLException e)
      {
      return false;
      }
    }

  /**
   * Casts the provided source to this TypedValue.
   * 
   * @param source
   * the value to be cast.
   */
  public final void castFrom(TypedValue source) throws TLException
    {
    castFrom(null, source);
    }

  /**
   * Casts the provided source to this TypedValue. The flag is ignored here.
   * 
   * @param source
   * the value to cast to this TypedValue.
   * @param markAsCanonical
   * a flag indicating whether the value is in canonical form.
   * @throws TypeException
   * if the cast operation fails.
   */
  public void castFrom(TypeContext context, TypedValue source,
    boolean markAsCanonical)
  throws TLException
    {
    castFrom(context, source);
    }

  /**
   * Casts the provided source to this TypedValue. The flag is ignored here.
   * 
   * @param source
   * the value to be cast.
   */
  public void castFromNov2003(TypeContext context, TypedValue source,
    boolean markAsCanonical)
  throws TLException
    {
    castFromNov2003(context, source);
    }

  /*
   * ******************************** PROTECTED Methods ********************************
   */

  /**
   * Releases the current character buffer.
   * 
   * @param makeDirty
   * whether the value should be marked dirty.
   */
  protected void release(boolean makeDirty)
    {
    if (m_charArrayReference != null)
      {
      m_charArrayReference.release();
      m_charArrayReference = null;
      }
    // Only m_source is cleared; offset and length keep their old values.
    m_source = null;
    if (makeDirty) makeDirty();
    }

  /**
   * Attaches the TypedValue to another TypedValue from which it may be cast.
   * 
   * @param source
   * the TypedValue to be assigned.
   * @param copy
   * a flag indicating whether a copy should be made.
   */
  protected void castAttach(AbstractTypedValue source, boolean copy)
    {
    assert !m_isImmutable :
      "AbstractTypedValue::castAttach(): value is immutable.";
    if (m_charArrayReference != null)
      {
      m_charArrayReference.release();
      m_charArrayReference = null;
      }
    source.ensureSerialized();
    CharArrayReference reference = source.m_charArrayReference;
    if (reference == null)
      {
      m_charArrayReference = null;
      // Allocating first gives a fresh buffer of the source's length; the branches below then
      // either clear it again for an empty source or fill it from the source's characters.
      allocate(source.m_length);
      if (source.isEmpty()) makeEmpty();
      else
        {
        // A source whose text is still pending leaves this copy pending too, so the subclass's
        // serialize() produces it on first access.
        if (source.m_source == SERIAL_PLACEHOLDER) markAsNotSerialized();
        else
          {
          System.arraycopy(source.m_source, source.m_offset, m_source, m_offset,
            m_length);
          }
        }
      }
    else
      {
      attach(copy ? reference.copy(true) : reference);
      }
    // Dirty and canonical flags are copied after allocate and attach, because both of those mark
    // this value dirty and would otherwise hide the source's state.
    m_isDirty = source.m_isDirty;
    m_inCanonicalForm = source.m_inCanonicalForm;
    }

  /**
   * Initialize fields not initialized by the constructor.
   */
  protected abstract void initialize();

  /**
   * Returns true if the TypedValue is serialized; false otherwise.
   * 
   * @return true if the TypedValue is serialized; false otherwise.
   */
  protected final boolean isSerialized()
    {
    // Only the placeholder counts as not serialized, so an empty value with a null m_source still
    // reports true.
    return m_source != SERIAL_PLACEHOLDER;
    }

  /**
   * Serializes the value. For a SequenceValue, constructs the membership of the sequence and
   * serializes its members. For an atomic value, this is a null operation.
   */
  protected void serialize()
    {
    }

  /**
   * Ensures that the TypedValue is serialized.
   */
  protected final void ensureSerialized()
    {
    // SERIAL_PLACEHOLDER is compared by identity, so a separate zero-length array that happens to
    // be empty never counts as unserialized; only markAsNotSerialized installs this exact
    // instance.
    if (m_source == SERIAL_PLACEHOLDER)
      {
      serialize();
      assert (m_source != SERIAL_PLACEHOLDER) :
        "AbstractTypedValue::ensureSerializedView(): m_source not serialized.";
      }
    }

  /**
   * Reduces the length of the TypedValue.
   * 
   * @param newLength
   * the new, not larger, length of the TypedValue.
   */
  protected final void reduceLength(int newLength)
    {
    // serialize the value
    ensureSerialized();

    // reduce its length
    assert newLength <= m_length :
      "AbstractTypedValue::reduceLength(): "
        + "method should not be called with a larger length.";
    assert newLength >= 0 :
      "AbstractTypedValue::reduceLength(): "
        + "method should not be called with a negative length.";
    // Equal length is a no-op, so no new reference is created needlessly.
    if (newLength < m_length)
      {
      m_length = newLength;
      if (m_charArrayReference != null)
        {
        // The shorter sub-sequence is taken before the old reference is released, so the
        // characters stay reachable while the new reference is built.
        CharArrayReference reference =
          m_charArrayReference.getSubSequence(0, m_length);
        m_charArrayReference.release();
        m_charArrayReference = reference;
        m_source = m_charArrayReference.getArray();
        // Goes through the overridable moveBaseOffset so a subclass that tracks positions relative
        // to the base can follow the move.
        moveBaseOffset(m_charArrayReference.getOffset());
        }
      }
    }

  /**
   * Moves the offset of the Atomic value base to another location in the char array.
   * 
   * @param offset
   * the new offset in the char array.
   */
  protected void moveBaseOffset(int offset)
    {
    m_offset = offset;
    }

  /**
   * Performs additional validation through the validator of the associated Type, if any.
   * 
   * @exception TypeException
   * if there is an extended validation error.
   */
  protected final void validateExtended() throws TLException
    {
    if (m_type != null && m_type.getValidator() != null)
      {
      m_type.getValidator().validate(this);
      }
    }

  /**
   * Adds delta to position.
   * 
   * @param position
   * the position in the array to move by delta
   * @param delta
   * the amount to move the position.
   * @return the new position; or -1 if the position is -1.
   */
  protected static int check(int position, int delta)
    {
    // UNSET stays UNSET, so "not found" passes through offset arithmetic unchanged, while 5 moved
    // by 3 gives 8.
    return position != UNSET ? position + delta : UNSET;
    }

  /**
   * Left trims the TypedValue of WhiteSpace.
   * 
   * @return the index of the first non-whitespace character, or -1 if there is none.
   */
  protected int leftTrim()
    {
    ensureSerialized();
    int leftEnd = m_offset;
    int end = m_offset + m_length - 1;
    while (leftEnd <= end)
      {
      if (CharacterClasses.isWhitespace(m_source[leftEnd])) leftEnd++;
      else break;
      }
    // Returns an absolute index into m_source, not one relative to m_offset.
    return (leftEnd > end) ? UNSET : leftEnd;
    }

  /**
   * Right trims the TypedValue of WhiteSpace.
   * 
   * @return the index of the last non-whitespace character, or -1 if there is none.
   */
  protected int rightTrim()
    {
    ensureSerialized();
    int end = m_offset + m_length - 1;
    while (end >= m_offset)
      {
      if (CharacterClasses.isWhitespace(m_source[end])) end--;
      else break;
      }
    // Also absolute; for "ab  " at offset 0 this returns 1.
    return (end < m_offset) ? UNSET : end;
    }

  /**
   * Marks the TypedValue as dirty and no longer in canonical form.
   */
  protected void makeDirty()
    {
    m_isDirty = true;
    m_inCanonicalForm = false;
    }

  /*
   * ******************************** Validation Methods ********************************
   */

  /**
   * Marks the TypedValue as being in its canonical form.
   */
  public final void markAsCanonical()
    {
    m_inCanonicalForm = true;
    }

  /**
   * Validates the value. Returns true if the value is valid with respect its type; otherwise, it
   * returns false.
   * 
   * @return true if the value is valid with respect its type; false otherwise.
   */
  public final boolean validate()
    {
    return validate(null);
    }

  /**
   * Validates the Canonical form of the TypedValue. Returns true if the Canonical form is valid
   * with respect its type; otherwise, it returns false.
   * 
   * @return true if the Canonical form of the TypedValue is valid with respect its type; false
   * otherwise.
   */
  public boolean validate(TypeContext context)
    {
    return true;
    }

  /*
   * ******************************** Mutation Methods ********************************
   */

  /**
   * Coerces this TypedValue to the value of the input TypedValue without checking that the input
   * Type is a subtype of the type associated with this TypedValue.
   * 
   * @param input
   * the value to be coerced.
   * @exception TypeException
   * if the coerced value does not validate.
   */
  public final void coerceFrom(TypedValue input) throws TLException
    {
    coerceFrom(null, input);
    }

  /**
   * Coerces this TypedValue to the value of the input TypedValue without checking that the input
   * Type is a subtype of the type associated with this TypedValue.
   * 
   * @param input
   * the value to be coerced.
   * @exception TypeException
   * if the coerced value does not validate.
   */
  public void coerceFrom(TypeContext context, TypedValue input)
  throws TLException
    {
    castAttach((AbstractTypedValue) input, false);
    // The cast attaches first and only checks afterwards, so a failed validation leaves this value
    // holding the input's characters.
    if (!validate()) invalidCast(input);
    }

  /**
   * Throws an illegal cast exception.
   * 
   * @param input
   * the source value.
   */
  protected final void illegalCast(TypedValue input) throws TLException
    {
    // Empty inputs are reported with a literal marker rather than their toString text.
    throw TypeException.illegalDynamicCast(
      input.isEmpty() ? EMPTY_LITERAL : input.toString(),
      DataTypes.NAMES[input.getTypeId()].toString(),
      DataTypes.NAMES[m_typeId].toString());
    }

  /**
   * Throws an not valid cast exception.
   * 
   * @param input
   * the source value.
   */
  protected final void invalidCast(TypedValue input) throws TLException
    {
    throw TypeException.invalidCast(
      input.isEmpty() ? EMPTY_LITERAL : input.toString(),
      DataTypes.NAMES[m_typeId].toString());
    }

  /**
   * Marks the string data associated with the base as not being serialized.
   */
  protected void markAsNotSerialized()
    {
    if (m_charArrayReference != null)
      {
      m_charArrayReference.release();
      m_charArrayReference = null;
      }
    // Any held reference is dropped first, since the placeholder owns no characters.
    m_source = SERIAL_PLACEHOLDER;
    }
  }
