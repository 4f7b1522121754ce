package com.drabenix.util.xml;

import com.drabenix.util.CharArrayReference;

/**
 * An expanded name: a namespace URI and a local name, with the id that a QNameTable gave it.
 */
public class QName
{
	private final CharArrayReference m_namespaceURI;
	private final CharArrayReference m_localName;
	private final int m_uniqueId;

	/**
	 * A name made here has id -1, which no table gives out, since table ids start at 0.
	 */
	public QName(CharArrayReference namespaceURI, CharArrayReference localName)
	{
		this(namespaceURI, localName, -1);
	}

	/**
	 * Package-private, so only code in this package, such as QNameTable, assigns ids.
	 */
	QName(CharArrayReference namespaceURI, CharArrayReference localName, int uniqueId)
	{
		// The references are kept as given, not copied.
		m_namespaceURI = namespaceURI;
		m_localName = localName;
		m_uniqueId = uniqueId;
	}

	public CharArrayReference getNamespaceURI()
	{
		return m_namespaceURI;
	}

	public CharArrayReference getLocalName()
	{
		return m_localName;
	}

	/**
	 * The id of this name in the table that made it; -1 for a name made outside a table.
	 */
	public int getUniqueId()
	{
		return m_uniqueId;
	}
}
