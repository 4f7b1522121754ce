/*
 * Pairs a document id with a SimpleNodeId whose integer index can be set, read, incremented and
 * decremented. Each constructor hands UniqueId a SimpleNodeId. Most build a fresh one, from
 * nothing, from an index or from a given node id. The copy constructor passes the source's
 * document id and node id objects straight through. The index mutators cast m_nodeId to
 * SimpleNodeId and return this, so calls can be chained.
 */
package com.drabenix.xml.types.uniqueids;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.types.SimpleNodeId;
import com.drabenix.xml.types.UniqueId;

public class SimpleUniqueId extends UniqueId {
	// ---------------------------------------------------------------------
	public SimpleUniqueId() {
		// With no document given, the id starts with NULL_REFERENCE as its document id and a
		// default node id.
		super(CharArrayReference.NULL_REFERENCE, new SimpleNodeId());
	}
	// ---------------------------------------------------------------------
	public SimpleUniqueId(SimpleUniqueId value) {
		super(value.m_documentId, value.m_nodeId);
	}
	// ---------------------------------------------------------------------
	public SimpleUniqueId(CharArrayReference documentId) {
		super(documentId, new SimpleNodeId());
	}
	// ---------------------------------------------------------------------
	public SimpleUniqueId(CharArrayReference documentId, SimpleNodeId nodeId) {
		// A new SimpleNodeId is built from the argument, so the caller's node id object is not the
		// one stored.
		super(documentId, new SimpleNodeId(nodeId));
	}
	// ---------------------------------------------------------------------
	public SimpleUniqueId(CharArrayReference documentId, int idx) {
		super(documentId, new SimpleNodeId(idx));
	}
	// ---------------------------------------------------------------------
	public SimpleUniqueId(String documentId, int idx) {
		super(documentId, new SimpleNodeId(idx));
	}
	// ---------------------------------------------------------------------
	public final SimpleUniqueId setIndex(int value) {
		((SimpleNodeId)m_nodeId).setIndex(value);
		// Returning this lets calls chain, for example new SimpleUniqueId("d",
		// 3).incrementIndex().getIndex().
		return this;
	}
	// ---------------------------------------------------------------------
	public final int getIndex() {
		// Reading the index needs no cast because getIndex is called through the stored node id's
		// declared type.
		return m_nodeId.getIndex();
	}
	// ---------------------------------------------------------------------
	public final SimpleUniqueId incrementIndex() {
		((SimpleNodeId)m_nodeId).increment();
		return this;
	}
	// ---------------------------------------------------------------------
	public final SimpleUniqueId decrementIndex() {
		((SimpleNodeId)m_nodeId).decrement();
		return this;
	}
}
