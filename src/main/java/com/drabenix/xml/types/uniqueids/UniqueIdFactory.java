/*
 * Serves as the base for unique id factories, which are kept in a sparse table keyed by integer
 * type id. register stores a factory under its own type id and refuses a second factory for the
 * same id. lookup returns the stored factory or null, and asserts on null only when asked to.
 * getDefault returns the simple factory directly. Loading this class also loads and registers that
 * simple factory.
 */
package com.drabenix.xml.types.uniqueids;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.SparseArray;
import com.drabenix.xml.types.NodeId;
import com.drabenix.xml.types.UniqueId;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public abstract class UniqueIdFactory {
	// ---------------------------------------------------------------------
	protected static final SparseArray LOOKUP_TABLE= new SparseArray();
	
	static {
		// Loading the simple factory registers it, from its own initializer once its INSTANCE is
		// set, whichever of the two classes a program loads first.
		SimpleUniqueIdFactory.getInstance();
	}
	// ---------------------------------------------------------------------
	public abstract int getTypeId();
	public abstract UniqueId create();
	public abstract UniqueId create(CharArrayReference documentId);
	public abstract UniqueId readUniqueId(Reader in) throws IOException;
	public abstract NodeId readNodeId(Reader in) throws IOException;
	public abstract void write(UniqueId value, Writer out) throws IOException;
	
	// ---------------------------------------------------------------------
	public static UniqueIdFactory getDefault() {
		// The singleton is returned directly without consulting LOOKUP_TABLE.
		return SimpleUniqueIdFactory.getInstance();
	}
	// ---------------------------------------------------------------------
	/**
	 * Register the factory for the factory's type id.
	 */
	public static void register(UniqueIdFactory instance) {
		assert instance != null: "instance is null";
		int typeId= instance.getTypeId();
		// Any occupied slot causes a rejection, even when the same instance is registered again.
		if (LOOKUP_TABLE.elementAt(typeId) == null) {
			LOOKUP_TABLE.set(typeId, instance);
		} else {
			throw new UnsupportedOperationException("UniqueIdFactory instance already registered for the typeId: " + typeId);	
		}
	}
	// ---------------------------------------------------------------------
	public static UniqueIdFactory lookup(int typeId) {
		return lookup(typeId, false);
	}
	// ---------------------------------------------------------------------
	public static UniqueIdFactory lookup(int typeId, boolean required) {
		UniqueIdFactory instance= (UniqueIdFactory)LOOKUP_TABLE.elementAt(typeId);
		// The required flag acts only through this assert. With assertions disabled, an
		// unregistered id just returns null.
		assert (instance != null || !required): "UniqueIdFactory instance not registered for type id: " + typeId;
		return instance;
	}
	// ---------------------------------------------------------------------
}
