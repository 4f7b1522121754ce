package com.drabenix.xml.types;

import com.drabenix.util.UnsyncStringBuffer;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Node identifier.
 * This interface defines node identifiers.  Implementors of this
 * interface are not guaranteed to be thread-safe.  Access to
 * implementors of this interface must retain some exclusivity.
 */
public interface NodeId extends Comparable {

    /**
     * Comparison between this NodeId and the provided one.
     * This method performs a lexicographic comparison between this NodeId
     * and the provided one based on the static order among them in the
     * current document.
     * <p>
     * This method has no side effects.
     *
     * @param rhs   NodeId to compare against.
     *
     * @return  negative if this id is lexicographically before the given
     *          one; positive if this id is lexicographically after the
     *          given one; 0 if they are the same node.
     */
    public int compareTo(final NodeId rhs);

    /**
     * Equality comparison between this nodeId and the given one.
     * This method will perform a comparison between this nodeId and the
     * one given, using object equivalence.
     * <p>
     * This method has no side effects.
     *
     * @param rhs   NodeId to compare against.
     *
     * @return true if they are equivalent, false otherwise.
     */
    public boolean equals(final NodeId rhs);

    /**
     * Type Id of this NodeId.
     *
     * @return  The type id of this NodeId.
     */
    public int getTypeId();
    
    /**
     * Size of this NodeId when serialized to disk.
     * This is not the in-memory size of this node id, but, instead, the
     * size of the serialized form, i.e., the number of bytes that the
     * result of a call to write() will be.
     *
     * @return  The size, in number of bytes, of this node id when serialized.
     */
    public int getSerializedSize();

    /**
     * Lexicographic comparison between this NodeId and the provided one.
     * This method performs a lexicographic comparison equivalent to:
     * <pre>
     * 		return (compareTo(rhs) < 0);
     * </pre>
     * <p>
     * This method has no side effects.
     *
     * @param rhs   NodeId to compare against.
     *
     * @return  true if this NodeId is before the given one.
     */
    public boolean isBefore(final NodeId rhs);

    /**
     * Lexicographic comparison between this NodeId and the provided one.
     * This method performs a lexicographic comparison equivalent to:
     * <pre>
     * 		return (compareTo(rhs) > 0);
     * </pre>
     * <p>
     * This method has no side effects.
     *
     * @param rhs   NodeId to compare against.
     *
     * @return  true if this NodeId is after the given one.
     */
    public boolean isAfter(final NodeId rhs);

    /**
     * Lexicographic comparison between this NodeId and the provided one.
     * This method performs a lexicographic comparison equivalent to:
     * <pre>
     * 		return (compareTo(rhs) <= 0);
     * </pre>
     * <p>
     * This method has no side effects.
     *
     * @param rhs   NodeId to compare against.
     *
     * @return  true if this NodeId is before the given one or they are equal.
     */
    public boolean isBeforeOrEqual(final NodeId rhs);


    /**
     * Lexicographic comparison between this NodeId and the provided one.
     * This method performs a lexicographic comparison equivalent to:
     * <pre>
     * 		return (compareTo(rhs) >= 0);
     * </pre>
     * <p>
     * This method has no side effects.
     *
     * @param rhs   NodeId to compare against.
     *
     * @return  true if this NodeId is after the given one or they are equal.
     */
    public boolean isAfterOrEqual(final NodeId rhs);

    /**
     * This method returns true if this is the root
     * node id.
     *
     * @return true if this is the root node id, false otherwise.
     */
    public boolean isRoot();

    /**
     * This method returns true if this is the max node id.
     *
     * @return  true if this is the max node id.
     */
    public boolean isMax();

    /**
     * Assume the identity of the given nodeId.
     * This method assumes the identity of the nodeId given, and returns
     * this nodeId.
     * <p>
     * Therefore, this method is equivalent to:
     * <pre>
     * 		clear();
     * 		return add(rhs);
     * </pre>
     * except that the additional instance creation cost is avoided.
     *
     * @param rhs   NodeId to assume the identity of.
     *
     * @return  this NodeId
     */
    public NodeId assume(final NodeId rhs);

    /**
     * Make a copy of this node id.
     *
     * @return  A new node id that matches this one exactly.
     */
    public NodeId copy();

    /**
     * Get the node id directly preceding this one.
     *
     * @return  The node id directly preceding this one.
     */
    public NodeId getPrevious();

    /**
     * Get the node id directly following this one.
     *
     * @return  The node id directly following this one.
     */
    public NodeId getNext();

    /**
     * Make this an empty node id.
     * This method will make this nodeID empty. An empty node id is
     * a nodeId that isn't really a nodeId.
     *
     * @return  This NodeId with its identity unassumed.
     */
    public NodeId makeEmpty();

    /**
     * Has this nodeId been initialized?
     * This method will return true if this NodeId has never been initialized.
     * i.e., It was created but has never had a value set on it.
     *
     * @return  true if this NodeId has not been assigned a value to.
     */
    public boolean isEmpty();

    /**
     * Clear the identity of this node id.
     *
     * @return  This NodeId with its identity unassumed.
     */
    public NodeId clear();

    /**
     * Release any resources used by this nodeId.
     * By calling this method, implementors will understand that their
     * use of this nodeId is ended.  Implementors will now do what is
     * necessary to release back to the system any resources that this
     * nodeId was holding onto.
     */
    public void release();

    /**
     * Get the index value of this node id.  If this nodeId is not
     * anchored, this function will return zero.
     *
     * @return  This node id's index value, zero if this is not an anchored nodeId.
     */
    public int getIndex();

    /**
     * Read a nodeId from the given reader.
     *
     * @param reader    Reader to read from.
     *
     * @throws IOException  if an error occurs during reading.
     */
    public void read(final Reader reader) throws IOException;

    /**
     * Write this node id to the given writer.
     *
     * @param writer    Writer to write to.
     *
     * @throws IOException  if an error occurs during writing.
     */
    public void write(final Writer writer) throws IOException;

    /**
     * Write this node id to the given buffer as an ASCII String.
     *
     * @param buffer    Buffer to write to.
     */
    public void writeExternal(final UnsyncStringBuffer buffer);

}
