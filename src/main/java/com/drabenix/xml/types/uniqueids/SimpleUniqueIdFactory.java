/*
 * Provides the singleton factory for the SIMPLE unique id type. Its static initializer registers
 * the instance in UniqueIdFactory's lookup table under type id 0. create builds plain UniqueId
 * objects. Serialization covers only the SimpleNodeId part: readUniqueId gives the result a
 * NULL_REFERENCE document id, and write drops the document id.
 */
package com.drabenix.xml.types.uniqueids;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.types.NodeId;
import com.drabenix.xml.types.SimpleNodeId;
import com.drabenix.xml.types.UniqueId;

import java.io.Reader;
import java.io.Writer;

public final class SimpleUniqueIdFactory extends UniqueIdFactory {
	// ---------------------------------------------------------------------
	private static final SimpleUniqueIdFactory INSTANCE= new SimpleUniqueIdFactory();
	static {
		register(INSTANCE);
	}
	// ---------------------------------------------------------------------
	protected SimpleUniqueIdFactory() {
		super();
	}
	// ---------------------------------------------------------------------
	public static SimpleUniqueIdFactory getInstance() {
		return INSTANCE;
	}
	// ---------------------------------------------------------------------
	public final int getTypeId() {
		return UniqueIdTypes.SIMPLE;
	}	
	// ---------------------------------------------------------------------
	public final UniqueId create() {
		return new UniqueId();
	}
	// ---------------------------------------------------------------------
	public final UniqueId create(CharArrayReference documentId) {
		return new UniqueId(documentId);
	}
	// ---------------------------------------------------------------------
	/**
	 * The documentId is a NULL_REFERENCE
	 */
	public final UniqueId readUniqueId(Reader in) {
		// Only the node id is read from the stream, so every id read back has a NULL_REFERENCE
		// document id.
		UniqueId id= new UniqueId(CharArrayReference.NULL_REFERENCE);		
		// read our specific node id
		SimpleNodeId nodeId= new SimpleNodeId();
		nodeId.read(in);
		id.setUniqueId(nodeId);
		return id;
	}
	// ---------------------------------------------------------------------
	public final NodeId readNodeId(Reader in) {
		SimpleNodeId nodeId= new SimpleNodeId();
		nodeId.read(in);
		return nodeId;
	}
	// ---------------------------------------------------------------------
	/**
	 * The documentId is discarded.
	 */	
	public final void write(UniqueId uid, Writer out) {
		// These checks apply only with assertions enabled. The cast below also needs the stored
		// node id to be a SimpleNodeId, otherwise it throws ClassCastException.
		assert uid != null;
		assert out != null;
		((SimpleNodeId)uid.getUniqueId()).write(out);
	}
	// ---------------------------------------------------------------------
}
