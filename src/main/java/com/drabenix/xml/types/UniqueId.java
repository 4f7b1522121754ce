package com.drabenix.xml.types;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;

/**
 * UniqueId class encapsulates the Document-ID and the Node-ID.
 * Document-Id is for the given document the unique number assigned to it. The
 * Node-ID is for the given document the unique number assigned to the node in
 * the document.
 */
public class UniqueId implements Comparable
{
	// ////////////////////////////////////////////////////////////////////////
	// Constants.

	public static final UniqueId NULL = new UniqueId(
			CharArrayReference.NULL_REFERENCE, SimpleNodeId.ROOT);

	// ////////////////////////////////////////////////////////////////////////
	// Data members.

	/** The document identifier. */
	protected final XSString m_documentId;

	/** The node identifier. */
	protected NodeId m_nodeId;

	// ////////////////////////////////////////////////////////////////////////
	// Construction.

	/**
	 * c'tor 
	 * 
	 */
	public UniqueId()
	{
		// A null reference yields an empty document id, since the three-argument constructor
		// substitutes an empty XSString.
		this((CharArrayReference) null, SimpleNodeId.ROOT);
	}

	/**
	 * c'tor 
	 * 
	 * @param documentId
	 */
	public UniqueId(CharArrayReference documentId)
	{
		this(documentId, SimpleNodeId.ROOT);
	}

	/**
	 * c'tor 
	 * 
	 * @param documentId
	 * @param nodeId
	 */
	public UniqueId(CharArrayReference documentId, NodeId nodeId)
	{
		// The document id object is final, so later changes go through release, attach and
		// makeEmpty on this same instance rather than replacing it.
		m_documentId = (documentId != null) ? new XSString(documentId)
				: new XSString();
		m_nodeId = nodeId;
	}

	/**
	 * c'tor 
	 * 
	 * @param documentId
	 * @param nodeId
	 */
	public UniqueId(String documentId, NodeId nodeId)
	{
		m_documentId = (documentId != null) ? new XSString(documentId)
				: new XSString();
		m_nodeId = nodeId;
	}

	/**
	 * Copy c'tor.
	 * 
	 * @param uniqueId
	 */
	public UniqueId(UniqueId uniqueId)
	{
		// Runs the default constructor first so that m_documentId exists before copy() calls
		// release and attach on it.
		this();
		copy(uniqueId);
	}

	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object uniqueId)
	{
		UniqueId other = (UniqueId) uniqueId;

		// Orders by document id first; node order only decides ties within the same document.
		int value = m_documentId.compareTo(other.m_documentId);
		if (value != 0)
		{
			return value;
		}

		// Node ids are ordered by document position through isBefore and isAfter, so two ids that
		// are neither before nor after each other compare as 0.
		if (m_nodeId.isBefore(other.m_nodeId))
		{
			return -1;
		} else if (m_nodeId.isAfter(other.m_nodeId))
		{
			return 1;
		} else
		{
			return 0;
		}
	}

	/**
	 * Creates an empty UniqueId object with no document ID and the root node
	 * ID.
	 * 
	 * @return a new empty UniqueId object.
	 */
	public static UniqueId createUniqueId()
	{
		return new UniqueId();
	}

	/**
	 * Copies the contents of the other id into this node. This will release all
	 * previous values stored before copying.
	 * 
	 * @param uniqeId
	 *            the uniqueId to be used.
	 */
	public void copy(UniqueId uniqeId)
	{
		if (uniqeId != null)
		{
			// Takes a copy of the other document id and node id so that later changes to the
			// source do not show through this object.
			setDocumentId(uniqeId.getDocumentId().copy(true));
			setUniqueId(uniqeId.getUniqueId().copy());
		} else
		{
			// A null source resets this id to the same state clear() produces: an empty document
			// id and the root node.
			m_documentId.makeEmpty();
			m_nodeId = SimpleNodeId.ROOT;
		}
	}

	/**
	 * Release the references and reset to empty (NULL) values.
	 */
	public void clear()
	{
		m_documentId.makeEmpty();
		m_nodeId = SimpleNodeId.ROOT;
	}

	/**
	 * Returns the document ID.
	 * 
	 * @return the document ID.
	 */
	public final CharArrayReference getDocumentId()
	{
		return m_documentId;
	}

	/**
	 * Sets the document ID, and releases the previous if set.
	 * 
	 * @param docId
	 *            the id to be set.
	 */
	public final void setDocumentId(CharArrayReference docId)
	{
		// The previous value is released before the new one is attached; a null argument leaves
		// the id empty.
		m_documentId.release();
		if (docId != null)
		{
			m_documentId.attach(docId);
		} else
		{
			m_documentId.makeEmpty();
		}
	}

	/**
	 * Returns the node ID.
	 * 
	 * @return the node ID.
	 */
	public final NodeId getUniqueId()
	{
		return m_nodeId;
	}

	/**
	 * Sets the node ID.
	 * 
	 * @param id
	 *            NodeId, the id to be set.
	 */
	public final void setUniqueId(NodeId id)
	{
		// Stores the reference as given; call copyNodeIdLocal() to stop sharing it with the
		// caller.
		m_nodeId = id;
	}

	public boolean isEmpty()
	{
		// Counts as empty only when both the document id and the node id are empty.
		return m_documentId.isEmpty() && m_nodeId.isEmpty();
	}

	/**
	 * Returns whether or not this unique id is in the same document as the
	 * specified unique id.
	 * 
	 * @param uniqueId
	 *            the UniqueId to check equality against.
	 * 
	 * @return true if this unique id and the specified unique id are in the
	 *         same document.
	 */
	public boolean isDocumentEqual(UniqueId uniqueId)
	{
		assert (uniqueId != null);
		return m_documentId.equals(uniqueId.getDocumentId());
	}

	/**
	 * Releases any internally created object to be or referenced.
	 */
	public final void release()
	{
		// Releases the document id and leaves it empty, while the node id stays unchanged.
		setDocumentId(null);
	}

	/**
	 * check if the specified object is equal to the one current object.
	 * 
	 * @param other
	 *            Object , the object to be compared with.
	 * @return boolean, if the other object is equal to the one current object.
	 */
	public boolean equals(UniqueId other)
	{
		// This overload is chosen when the static type is UniqueId, and equals(Object) delegates
		// to it.
		return (other != null) && m_documentId.equals(other.m_documentId)
				&& m_nodeId.equals(other.m_nodeId);
	}

	public final void copyNodeIdLocal()
	{
		// Replaces a possibly shared node id with a private copy; null stays null.
		m_nodeId = (m_nodeId != null) ? m_nodeId.copy() : null;
	}

	/**
	 * check if the specified object is equal to the one current object.
	 * 
	 * @param other
	 *            Object , the object to be compared with.
	 * @return boolean, if the other object is equal to the one current object.
	 */
	public boolean equals(Object other)
	{
		return other instanceof UniqueId ? equals((UniqueId) other) : false;
	}

	/**
	 * Returns a hash code that agrees with <code>equals</code>.
	 * 
	 * @return the hash code of the document id and the node id.
	 */
	public int hashCode()
	{
		return 31 * m_documentId.hashCode() + m_nodeId.hashCode();
	}

	/**
	 * Returns a string representation of this <code>Object</code>.
	 * 
	 * @return the string representation of this <code>object</code>.
	 */
	public String toString()
	{
		UnsyncStringBuffer buf = new UnsyncStringBuffer();
		if (!m_documentId.isEmpty())
		{
			// Output looks like "doc:node", with the prefix and colon left out when the document
			// id is empty.
			buf.append(m_documentId);
			buf.append(':');
		}
		buf.append(m_nodeId);

		return buf.toString();
	}
}
