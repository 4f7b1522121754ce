package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;

/**
 * The base class for all qualified types.
 */
public abstract class AbstractQualifiedType extends XSAnyAtomicType
{
	/** The first offset of the qualified name local part. */
	private int m_localNameOffset;

	/** The <code>prefix</code> part of a qualified name, or <b>null</b> if there is no prefix in the lexical encoding. */
	private CharArrayReference m_prefix;

	/** The <code>namespaceURI</code> attributed to this qualified name; <b>null</b> if no namespace was found. */
	private CharArrayReference m_namespaceURI;

	protected AbstractQualifiedType() { }

	/**
	 * Constructor that attaches the <code>CharArrayReference</code>
	 * to the specified character sequence of the given length, starting at the given offset.
	 */
	protected AbstractQualifiedType(char[] buffer, int offset, int length)
	{
		super(buffer, offset, length);
	}

	/**
	 * Constructor that attaches the <code>CharArrayReference</code> to the specified <code>CharArrayReference</code> instance.
	 * @param cref <code>CharArrayReference</code> instance to attach to.
	 */
	protected AbstractQualifiedType(CharArrayReference cref)
	{
		super(cref);
	}

	protected AbstractQualifiedType(String value)
	{
		super(value);
	}

	/**
	 * Copy constructor.
	 * @param other <code>AbstractQualifiedType</code> instance to copy.
	 * @param copy Flag passed on to the base class copy constructor.
	 */
	protected AbstractQualifiedType(AbstractQualifiedType other, boolean copy)
	{
		super(other, copy);

		// The local name offset is rebased onto this copy's offset, as castAttach does.
		m_localNameOffset = other.m_localNameOffset - other.m_offset + m_offset;
		m_prefix = other.m_prefix;
		m_namespaceURI = (other.m_namespaceURI != null) ? other.m_namespaceURI.copy(false) : null;
		m_isDirty = other.m_isDirty;
	}

	/**
	 * Constructor that creates a new instance with the lexical form <code>prefix:localName</code>.
	 * @param prefix <code>CharArrayReference</code> instance specifying the prefix. May be <code>null</code>.
	 * @param localName <code>CharArrayReference</code> instance specifying the local name. Must <b>not</b> be <code>null</code>.
	 */
	protected AbstractQualifiedType(CharArrayReference prefix, CharArrayReference localName)
	{
		// A null prefix writes neither prefix nor separator, so the lexical form is "localName".
		final char[] pbuffer = prefix == null ? new char[0] : prefix.getArray();
		final int poffset = prefix == null ? 0 : prefix.getOffset();
		final int plength = prefix == null ? 0 : prefix.getLength();
		final int nlength = localName.getLength();

		allocate(plength + nlength + (prefix == null ? 0 : 1), false);
		System.arraycopy(pbuffer, poffset, m_source, m_offset, plength); // prefix
		m_localNameOffset = m_offset + plength;
		// After this line m_localNameOffset points just past the separator, at the first character
		// of the local name.
		if (prefix != null) m_source[m_localNameOffset++] = ':'; // namespace separator
		System.arraycopy(localName.getArray(), localName.getOffset(), m_source, m_localNameOffset, nlength); // name

		// With a null prefix, m_prefix keeps its default null.
		m_prefix = (prefix == null) ? m_prefix : getSubSequence(0, plength);
		m_isDirty = false;
	}

	public boolean isQualified() { return true; }

	public void inCanonicalForm(TypedValue canonical)
	{
		if (canonical != this) {
			canonical.attach(this);
			// The namespace URI is copied only to a value of the same type; other targets get just
			// the lexical form.
			if (canonical.getTypeId() == this.getTypeId()) { // canonical is a qualified type (same class)
				((AbstractQualifiedType) canonical).setNamespaceURI(m_namespaceURI != null ? m_namespaceURI.copy(false) : null);
			}
		}
	}

	/**
	 * Compares <b>this</b> instance with another <b>existing</b> <code>TypedValue</code> instance
	 * for equality of namespace URI and local name.
	 * @param right <code>TypedValue</code> instance to compare to <i>this</i>.
	 * @return <code>0</code> if both the namespace URI and the local name are equal, otherwise <code>-1</code>.
	 */
	public int compare(TypedValue right) throws TLException
	{
		assert right != null;
		assert right instanceof AbstractQualifiedType;
		final AbstractQualifiedType rightName = (AbstractQualifiedType) right;
		final CharArrayReference rNS = rightName.getNamespaceURI();
		final CharArrayReference rLN = rightName.getLocalName();

		/*
		 * (http://www.w3.org/TR/xpath-functions/#qname-equality).
		 * 5.4.2 Equality operator for QNames
		 * The eq operator is defined on cases where both arguments are xs:QName instances.
		 * It returns true if, and only if, the local part and namespace URI
		 * of the two xs:QName values are equal.
		 */
		if (m_namespaceURI == null) {
			// A name with no namespace matches only another name with no namespace; the prefix
			// never takes part in the comparison. The result is never 1, so this gives equality
			// but not ordering.
			return (rNS == null && getLocalName().equals(rLN)) ? 0 : -1;
		}

		return (rNS != null && rNS.equals(m_namespaceURI) && rLN.equals(getLocalName())) ? 0 : -1;
	}

	/**
	 * Compares this name with the given namespace URI and local name.
	 * @param nraNS CharSequence containing a namespace, possibly null.
	 * @param nraLN CharSequence containing a local name reference, not allowed to be null.
	 * @return boolean indicating whether these names are equal.
	 */
	public final boolean equals(CharSequence nraNS, CharSequence nraLN)
	{
		assert nraLN != null;

		if (isEmpty())
			return false;

		// A null namespace on either side matches only a null namespace on the other.
		return ((nraNS != null)
			? (m_namespaceURI != null && m_namespaceURI.equals(nraNS))
			: (m_namespaceURI == null))
			&& getLocalName().equals(nraLN);
	}

	/**
	 * Sets the namespace URI for this element in the qualified name.
	 * @param uri namespace URI.
	 */
	public final void setNamespaceURI(String uri)
	{
		m_namespaceURI = (uri != null) ? new CharString(uri) : null;
	}

	/**
	 * Sets the namespace URI for this element in the qualified name.
	 * @param namespaceURI <code>CharArrayReference</code> instance containing the namespace URI.
	 */
	public final void setNamespaceURI(CharArrayReference namespaceURI)
	{
		m_namespaceURI = namespaceURI;
	}

	/**
	 * Sets the prefix for this element in the qualified name.
	 * This also resets the local name offset.
	 * @param prefix XSNCName prefix.
	 */
	public final void setPrefix(CharArrayReference prefix)
	{
		if (m_isDirty) {
			// The name is parsed first so that m_localNameOffset is current before the prefix is
			// dropped or replaced.
			parse();
		}

		m_prefix = prefix;

		if (m_prefix == null) { 
			// Dropping the prefix only narrows the view to the local name; the buffer is not
			// copied.
			m_length = m_offset + m_length - m_localNameOffset;
			m_offset = m_localNameOffset;
		}
		else {
			final char[] obuffer = m_source;
			final int ooffset = m_localNameOffset;
			final int olength = m_offset + m_length - m_localNameOffset;
			final int nlength = prefix.getLength();

			// The new buffer holds the new prefix, ':' and the current local name, without any
			// old prefix.
			allocate(nlength + 1 + olength, false);
			System.arraycopy(prefix.getArray(), prefix.getOffset(), m_source, m_offset, nlength); // prefix
			m_localNameOffset = m_offset + nlength;
			m_source[m_localNameOffset++] = ':'; // namespace separator
			// The old buffer is saved before allocate because allocate may replace m_source.
			System.arraycopy(obuffer, ooffset, m_source, m_localNameOffset, olength);
		}
	}

	/**
	 * Used to get an XSAnyURI reference to the namespace URI part of this qualified type.
	 * If the namespace URI is not present, the <code>XSAnyURI.isEmpty()</code> method returns <b>true</b>.
	 * @param nra XSAnyURI reference object. Not allowed to be <b>null</b>.
	 */
	public final void getNamespaceURI(XSAnyURI uri)
	{
		uri.attach(getNamespaceURI());
	}

	/**
	 * Access to the character reference to the namespace URI part.
	 * @return The namespace URI if available, otherwise null.
	 */
	public final CharArrayReference getNamespaceURI()
	{
		return m_namespaceURI;
	}

	/**
	 * Access to the character reference to the prefix part.
	 * @return The prefix, or null if the name has no prefix.
	 */
	public final CharArrayReference getPrefix()
	{
		if (m_isDirty) {
			parse();
		}

		return m_prefix;
	}

	/**
	 * Used to get an XSNCName reference to the local name part of this Name.
	 * @param reference XSNCName reference object. Not allowed to be <b>null</b>.
	 */
	public final void getLocalName(XSNCName reference)
	{
		if (m_isDirty) {
			parse();
		}

		reference.attach(m_source, m_localNameOffset, m_length - (m_localNameOffset - m_offset));
	}

	/**
	 * Access to the character reference to the local name part.
	 * @return The local name of this <code>Name</code>.
	 */
	public final CharArrayReference getLocalName()
	{
		if (m_isDirty) {
			parse();
		}

		return new CharString(m_source, m_localNameOffset, m_length - (m_localNameOffset - m_offset));
	}

	/**
	 * Parses offsets and length of prefix and local name.
	 */
	void parse()
	{
		// The whitespace around the name is trimmed off the value, as validate() does.
		final int left = leftTrim();
		if (left != UNSET) {
			m_length = rightTrim() + 1 - left;
			m_offset = left;
		}

		final int oend = m_offset + m_length;

		// seek out the namespace separator, if available
		m_localNameOffset = m_offset;

		while (m_localNameOffset < oend && m_source[m_localNameOffset] != ':')
			++m_localNameOffset;

		// A trailing ':' or a missing ':' both count as no prefix, so the whole value becomes the
		// local name.
		if (++m_localNameOffset >= oend) {
			m_localNameOffset = m_offset; // no prefix
			m_prefix = null; // reset prefix
		}
		else { // prefix present
			// The prefix length excludes the separator. Example: "xs:int" at offset 0 gives a
			// local name offset of 3 and a prefix length of 2.
			m_prefix = getSubSequence(0, (m_localNameOffset - m_offset) - 1);
		}

		m_isDirty = false;
	}

	protected void makeDirty()
	{
		super.makeDirty();

		if (m_namespaceURI != null) {
			// A dirty value no longer has a valid namespace binding, so it is released and must be
			// resolved again.
			m_namespaceURI.release();
			m_namespaceURI = null;
		}
	}

	/**
	 * @param rules TypeContext used to resolve the prefix; the current context is used if <b>null</b>.
	 * @return boolean indicating whether this value is a valid qualified name.
	 */
	public boolean validate(TypeContext rules)
	{
		boolean valid = false;

		if (m_length > 0) {
			m_isDirty = false;

			int max = m_offset + m_length;
			int min = m_offset;

			// Leading and trailing whitespace is trimmed off the value, so that the local name,
			// the lexical form and the comparisons see only the name.
			for (; max > min && CharacterClasses.isWhitespace(m_source[max - 1]); --max) {
			}

			for (; min < max && CharacterClasses.isWhitespace(m_source[min]); ++min) {
			}
			m_offset = min;
			m_length = max - min;

			m_localNameOffset = min;

			while (m_localNameOffset < max && m_source[m_localNameOffset] != ':') {
				++m_localNameOffset;
			}

			if (++m_localNameOffset >= max) {
				m_localNameOffset = min; // no prefix
				m_prefix = null; // reset prefix
			}
			else { // prefix present
				// The prefix is taken relative to the trimmed start, so its length is
				// m_localNameOffset - min - 1.
				m_prefix = getSubSequence(min - m_offset, (m_localNameOffset - m_offset) - 1); // identifies just the prefix
			}

			if (m_prefix != null) {
				valid = XSNCName.validate(m_source, min, m_prefix.length()) &&
					XSNCName.validate(m_source, m_localNameOffset, max - m_localNameOffset);
			}
			else {
				valid = XSNCName.validate(m_source, min, max - min);
			}

			if (m_namespaceURI == null) {
				if (rules == null) {
					rules = Context.getContext();
				}

				if (rules != null) {
					try {
						// The namespace is resolved only when none is set yet, and a null prefix
						// asks for the default namespace. If no context is available, the URI
						// stays null.
						m_namespaceURI = rules.resolve(m_prefix);
					}
					catch (TLException ignored) {
						// A prefix that cannot be resolved makes the value invalid even when its
						// syntax is correct.
						valid = false;
					}
				}
			}
		}

		return valid;
	}

	public final int getNameUniqueId(QNameTable table)
	{
		return getName(table).getUniqueId();
	}

	public final QName getName(QNameTable table)
	{
		return table.get(getNamespaceURI(), getLocalName());
	}

	public int hashCode()
	{
		// The namespace is mixed into the hash so that names with equal lexical forms but
		// different namespaces usually hash apart.
		return (m_namespaceURI != null ? m_namespaceURI.hashCode() ^ super.hashCode() : super.hashCode());
	}

	public QName getQName() {
		return new QName(m_namespaceURI, getLocalName());
	}

	/**
	 * Method used to attach this XSAnyAtomicType to the given instance of <code>QName</code>.
	 */
	public final void attach(QName name)
	{
		assert name != null : "XSQName::attach(): name is null.";
		attach(name.getLocalName());
		setNamespaceURI(name.getNamespaceURI());
	}

	/**
	 * Method used to attach this XSAnyAtomicType to the given components.
	 * @param prefix
	 * @param ns
	 * @param name
	 */
	public final void attach(CharArrayReference prefix, CharArrayReference ns, CharArrayReference name)
	{
		assert name != null : "XSQName::attach(): localName is null.";

		if (prefix != null) {
			final int plen = prefix.length();
			final int nlen = name.length();

			allocate(plen + nlen + 1);
			System.arraycopy(prefix.getArray(), prefix.getOffset(), m_source, m_offset, plen); // prefix
			m_source[m_offset + plen] = ':'; // namespace separator
			System.arraycopy(name.getArray(), name.getOffset(), m_source, m_offset + plen + 1, nlen); // name
		}
		else {
			attach(name);
		}

		setNamespaceURI(ns);
	}

	/**
	 * Method used to attach this XSAnyAtomicType to the given components.
	 * @param prefix
	 * @param ns
	 * @param name
	 */
	public final void attach(CharArrayReference prefix, String ns, String name)
	{
		assert name != null : "XSQName::attach(): localName is null.";

		if (prefix != null) {
			final int plen = prefix.length();

			allocate(plen + name.length() + 1);
			System.arraycopy(prefix.getArray(), prefix.getOffset(), m_source, m_offset, plen); // prefix
			m_source[m_offset + plen] = ':'; // namespace separator
			name.getChars(0, name.length(), m_source, m_offset + plen + 1); // name
		}
		else {
			attach(name);
		}

		setNamespaceURI(ns);
	}

	/**
	 * Method used to attach this XSAnyAtomicType to the given instance of <code>QName</code>.
	 */
	public final void attach(CharArrayReference prefix, QName name)
	{
		assert name != null : "XSQName::attach(): name is null.";
		attach(prefix, name.getNamespaceURI(), name.getLocalName());
	}

	protected void castAttach(AbstractQualifiedType qref, boolean copy)
	{
		super.castAttach(qref, copy);

		// The local name offset is rebased from the source's buffer offset to this instance's
		// offset.
		m_localNameOffset = qref.m_localNameOffset - qref.m_offset + m_offset;
		m_prefix = qref.m_prefix;
		m_namespaceURI = (qref.m_namespaceURI != null) ? qref.m_namespaceURI.copy(false) : null;
	}


}
