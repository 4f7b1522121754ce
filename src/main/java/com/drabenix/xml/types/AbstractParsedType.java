package com.drabenix.xml.types;

import com.drabenix.util.CharArrayReference;

import java.util.Arrays;

/**
 * Base class for <code>TypedValue</code> implementations that cache parsed components of the decoded lexical value.
 * <p>The components cached must have start and end character array offsets that are increasing with the component index.
 * This class and its subclasses do not implement component value caching.</p>
 * <p>Each component's character array offsets are cached in an array, which is accessed through the <code>{@link #get(int)}</code>
 * method.</p>
 */
public abstract class AbstractParsedType extends XSAnyAtomicType
{
	/** Parsed offsets cache. Filled when the value has been parsed. */
	protected int[] m_offsets;

	/** Flag indicating whether the components of this instance have been parsed, so that it is comparable. */
	protected boolean m_comparable;

	/** Flag used to disable the <code>toString()</code> method. */
	protected boolean m_toStringDisabled;

	/**
	 * Default constructor.
	 */
	public AbstractParsedType()
	{
	}

	/**
	 * Constructor that attaches the <code>CharArrayReference</code> to the specified character sequence of the given length, starting at
	 * the given offset.
	 */
	public AbstractParsedType(char[] buffer, int offset, int length)
	{
		super(buffer, offset, length);
	}

	/**
	 * Constructor that attaches the <code>CharArrayReference</code> to the specified <code>CharArrayReference</code> instance.
	 * @param cref <code>CharArrayReference</code> instance to attach to.
	 */
	public AbstractParsedType(CharArrayReference cref)
	{
		super(cref);
	}

	/**
	 * Copy constructor.
	 * @param other <code>AbstractParsedType</code> instance to copy.
	 * @param copy Flag passed on to the base class copy constructor.
	 */
	protected AbstractParsedType(AbstractParsedType other, boolean copy)
	{
		super(other, copy);

		if (other.m_offsets != null) {
			// The offsets are cloned so that later reparsing of either instance cannot change the
			// other's cache.
			m_offsets = other.m_offsets.clone();
			
			// shift the cached start offsets to the new base buffer offset
			if (other.m_offset != m_offset) {
				// Only even slots hold start offsets; odd slots are left as they are. Example:
				// other at offset 4, this at offset 0 gives delta -4, so a start of 7 becomes 3.
				final int delta = m_offset - other.m_offset; 
				for (int index = 0; index < m_offsets.length; index += 2) {
					m_offsets[index] = check(other.m_offsets[index], delta);
				}
			}	
		}
		
		// The comparable flag is copied before duplicateComponents so subclasses can tell whether
		// the source's components were already parsed.
		m_comparable = other.m_comparable;
		
		duplicateComponents(other);
	}

	/**
	 * Constructor used to create an instance from a <code>String</code>.
	 * @param value String. Not allowed to be <b>null</b>.
	 */
	public AbstractParsedType(String value)
	{
		attach(value);
	}
	
	/**
	 * In addition to the base class algorithm, ensures that this value is parsed and its components are initialized.
	 */
	public void resolveFully()
	{
		// Order matters: parsing must precede component parsing, since parseComponents reads the
		// offsets filled by parse.
		super.resolveFully();
		ensureParsed();
		ensureComparable();
	}	

	/**
	 * In addition to the base class algorithm, it also resets the comparable flag.
	 */
	protected void makeDirty()
	{
		super.makeDirty();
		m_comparable = false;
	}


	/**
	 * Used to allocate the <code>m_offsets</code> array.
	 * @return int length for <code>m_offsets</code>.
	 */
	protected abstract int getOffsetsLength();

	/**
	 * Invoked to parse the components of the value from <code>{@link #ensureComparable()}</code>.
	 */
	protected abstract void parseComponents();

	/**
	 * Invoked to duplicate caches that are not already copied by the <code>AbstractParsedType</code> constructor and copy-cast attach algorithm.
	 * Note that if the corresponding components exist and they are not explicitly copied to this instance, then
	 * the component offsets <b>must</b> be offset to match the new base buffer offset.
	 * @param other <code>AbstractParsedType</code> instance being duplicated.
	 */
	protected abstract void duplicateComponents(AbstractParsedType other);

	/**
	 * Parses the lexical value of this <code>AbstractParsedType</code> and fills the offsets cache.
	 * It is invoked from <code>{@link #ensureParsed()}</code>.
	 */
	protected abstract void parse();

	/**
	 * Copies the given <code>AbstractParsedType</code> instance to this <code>AbstractParsedType</code>. This class's implementation
	 * ensures that the given instance is parsed.
	 * @param other <code>AbstractParsedType</code> instance being copied.
	 */
	public void duplicate(AbstractParsedType other)
	{
		other.ensureParsed();
		// The source is parsed first so that its offsets and dirty flag are current before they
		// are copied.
		allocate(other.m_length);
		
		System.arraycopy(other.m_source,other.m_offset, m_source,m_offset, other.m_length);
		
		m_isDirty = other.m_isDirty;
		if (!m_isDirty) {
			// This guarantees m_offsets is allocated at the subclass's length before the array
			// copy; a dirty copy keeps no offsets and reparses on demand.
			resetOffsets();
			System.arraycopy(other.m_offsets,0, m_offsets,0, m_offsets.length);
		}
		
		duplicateComponents(other);
	}
	
	/**
	 * Used to access the cached character array reference <b>offsets</b> for the specified component.
	 * @param component Component identifier (index).
	 * @return int specifying the offset of the <code>CharArrayReference</code> index.
	 */
	public final int get(int component)
	{
		ensureParsed();
		// Component indexes run from 0 to getOffsetsLength() - 1; even indexes are starts.
		assert component >= 0 && component < m_offsets.length : "AbstractParsedType::get(): component unknown " + component;

		return m_offsets[component];
	}

	/**
	 * This base class implementation returns the lexical representation of this <code>AbstractParsedType</code>,
	 * or <code>"&lt;null&gt;"</code> if <code>toString()</code> is disabled.
	 */
	public String toString()
	{
		return (m_toStringDisabled ? "<null>" : super.toString());
	}

	/**
	 * Used to determine whether the this type has been parsed.
	 * @return boolean flag describing the parsed state of this object.
	 */
	protected boolean isParsed()
	{
		// A value still holding the serialization placeholder counts as unparsed even when it is
		// not dirty.
		return(m_source != SERIAL_PLACEHOLDER && !m_isDirty);
	}

	/**
	 * Used to trigger invocation of the <code>{@link #parse()}</code> method. This method must be called prior to
	 * accessing any of the information that is derived from the string representation of this object.
	 */
	public final void ensureParsed()
	{
		// Deserialized values must be restored to characters before parse can read m_source.
		ensureSerialized();

		if (m_isDirty || m_offsets == null) {
			parse();
			
			m_isDirty = false;
			// A reparse invalidates the component cache, so ensureComparable will run
			// parseComponents again.
			m_comparable = false;
		}
	}

	/**
	 * Invoked to access a parsed int value.
	 * This implementation assumes that the character sequence has <b>already</b> been validated to be a numeric string.
	 * If the sequence has more than 19 digits, an <code>{@link OverflowException}</code> is thrown.
	 * @param offset int specifying the offset of the integer reference.
	 * @param length int specifying the length of the integer reference.
	 */
	protected final long parseInt(int offset, int length) throws OverflowException
	{
		// Long.MAX_VALUE == 2^63 - 1
		if (length > 19) {
			// Nineteen digits is the most that fits in a signed long; a 19-digit value above
			// Long.MAX_VALUE still overflows silently.
			throw new OverflowException();
		}

		ensureParsed();

		long value = 0;
		long mul = 1;
		final int start = offset;
		offset += length - 1;
		for (; offset >= start; --offset) {
			// Digits are accumulated from the right. Example: "305" gives 5*1 + 0*10 + 3*100 =
			// 305. Subtracting '0' turns the ASCII digit into its value.
			value += (m_source[offset] - '0') * mul;
			mul *= 10;
		}

		return value;
	}

	/**
	 * Used to ensure that this value is parsed and its components are initialized. If not, calls <code>{@link #parseComponents()}</code>.
	 */
	protected final void ensureComparable()
	{
		// Empty values are never parsed and stay non-comparable.
		if (!isEmpty() && (m_isDirty || !m_comparable)) {
			ensureParsed();
			parseComponents();
			m_comparable = true;
		}
	}

	/**
	 * Used to initialize the <code>m_offsets</code> array using a <code>-1</code> value that is invalid for buffer indexing.
	 */
	protected final void resetOffsets()
	{
		if (m_offsets == null)
			m_offsets = new int[getOffsetsLength()];
		
		// -1 marks a component as absent, because it can never be a valid buffer index.
		Arrays.fill(m_offsets, -1);
	}
}
