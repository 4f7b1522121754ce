package com.drabenix.util.xml;

import com.drabenix.util.CharArrayReference;

import java.util.HashMap;
import java.util.Map;

/**
 * Interns expanded names: the same namespace URI and local name, by content, give the same QName
 * and so the same unique id.
 */
public class QNameTable
{
	private final Map<String, QName> m_names = new HashMap<>();

	public QName get(CharArrayReference namespaceURI, CharArrayReference localName)
	{
		// The braces keep a name in a namespace apart from one with a null URI: URI "u" with "a"
		// gives "{u}a", and null with "a" gives "a".
		String key = (namespaceURI == null ? "" : "{" + namespaceURI + "}") + localName;
		QName name = m_names.get(key);
		if (name == null)
		{
			// Ids count up from 0 in order of first use. The immutable copies keep the stored name
			// intact when callers reuse their arrays.
			name = new QName(namespaceURI == null ? null : namespaceURI.copy(true),
				localName.copy(true), m_names.size());
			m_names.put(key, name);
		}
		return name;
	}
}
