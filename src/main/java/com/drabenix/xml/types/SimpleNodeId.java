package com.drabenix.xml.types;

import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.io.NativeReader;
import com.drabenix.util.io.NativeWriter;

import java.io.Reader;
import java.io.Writer;

/**
 * Simple implementation of a NodeId.
 * This is a straight index-based identification of nodes.
 */
public class SimpleNodeId extends AbstractNodeId
{

    /**
     * Shared constants are mutable through setIndex, increment and the public m_index field;
     * callers must copy before changing them.
     */
    public static final SimpleNodeId EMPTY = new SimpleNodeId(-1);
    public static final SimpleNodeId ROOT  = new SimpleNodeId(0);
    public static final SimpleNodeId MAX   = new SimpleNodeId(Integer.MAX_VALUE);

    /**
     * Create a SimpleNodeId with the root-node index.
     */
    public SimpleNodeId()
    {
        m_index = 0;
    }

    /**
     * Create a SimpleNodeId.
     *
     * @param id    id to initialize this SimpleNodeId with.
     */
    public SimpleNodeId(final int id)
    {
        m_index = id;
    }

    /**
     * Create a SimpleNodeId.
     *
     * @param nodeId    NodeId to construct a SimpleNodeId from.
     */
    public SimpleNodeId(final SimpleNodeId nodeId) 
    {
        assert nodeId != null : "rhs is null";
        m_index = nodeId.m_index;
    }

    /**
     * Equality comparison between this SimpleNodeId and the given
     * object.  If the previous object is an instance of NodeId,
     * then call NodeId.equals() to do the comparison.
     *
     * @param   o   Object to compare with.
     *
     * @return  true if this SimpleNodeId and the given object are
     *          equivalent, false otherwise.
     */
    @Override
    public boolean equals(final Object o)
    {
        // Non-NodeId objects, including null, are never equal.
        return (o instanceof NodeId) ? equals((NodeId)o) : false;
    }

    /**
     * Get the hash code for this node id.  This will simply return
     * the index of this SimpleNodeId.
     *
     * @return  this.getIndex().
     */
    @Override
    public int hashCode()
    {
        // Consistent with equals, which compares only m_index.
        return m_index;
    }

    /**
     * Get the serialized size of this SimpleNodeId.
     *
     * @return  The serialized size of this SimpleNodeId.
     */
    @Override
    public int getSerializedSize()
    {
        // A 2-byte short type id followed by a 4-byte int index, matching write().
        return 2 + 4;
    }

    /**
     * Get the type id of this node id.
     *
     * @return  The SimpleNodeId's type id.
     */
    @Override
    public int getTypeId()
    {
        // Written as the leading short by write(); read() does not consume it, so the caller must
        // read the type id first.
        return 0;
    }

    /**
     * Equality comparison between this SimpleNodeId and the provided one.
     * This method will perform a comparison between this SimpleNodeId and the
     * one given, using object equivalence.
     * <p>
     * This method has no side effects.
     *
     * @param rhs   NodeId to compare against.
     *
     * @return true if they are equivalent, false otherwise.
     */
    @Override
    public boolean equals(final NodeId rhs)
    {
        assert rhs != null : "NodeId::assume(): rhs is null.";
        assert rhs instanceof SimpleNodeId : "NodeId::assume(): rhs is not a SimpleNodeId.";
        // Other NodeId implementations are rejected only by assertion; with assertions off the
        // cast throws ClassCastException.
        return (this.m_index == ((SimpleNodeId)rhs).m_index);
    }

    /**
     * Lexicographic comparison between this SimpleNodeId and the provided one.
     * This method performs a lexicographic comparison equivalent to:
     * <pre>
     *      return (compareTo(rhs) < 0);
     * </pre>
     * <p>
     * This method has no side effects.
     *
     * @param rhs   NodeId to compare against.
     *
     * @return  true if this SimpleNodeId is before the given one.
     */
    @Override
    public final boolean isBefore(final NodeId rhs)
    {
        assert rhs != null : "NodeId::assume(): rhs is null.";
        assert rhs instanceof SimpleNodeId : "NodeId::assume(): rhs is not a SimpleNodeId.";
        return this.isBefore((SimpleNodeId)rhs);
    }

    /**
     * Lexicographic comparison between this SimpleNodeId and the provided one.
     * This method performs a lexicographic comparison equivalent to:
     * <pre>
     *      return (compareTo(rhs) > 0);
     * </pre>
     * <p>
     * This method has no side effects.
     *
     * @param rhs   NodeId to compare against.
     *
     * @return  true if this SimpleNodeId is after the given one.
     */
    @Override
    public final boolean isAfter(final NodeId rhs)
    {
        assert rhs != null : "NodeId::assume(): rhs is null.";
        assert rhs instanceof SimpleNodeId : "NodeId::assume(): rhs is not a SimpleNodeId.";
        return this.isAfter((SimpleNodeId)rhs);
    }

    /**
     * Lexicographic comparison between this SimpleNodeId and the provided one.
     * This method performs a lexicographic comparison equivalent to:
     * <pre>
     *      return (compareTo(rhs) <= 0);
     * </pre>
     * <p>
     * This method has no side effects.
     *
     * @param rhs   NodeId to compare against.
     *
     * @return  true if this SimpleNodeId is before the given one or they are equal.
     */
    @Override
    public final boolean isBeforeOrEqual(final NodeId rhs)
    {
        assert rhs != null : "NodeId::assume(): rhs is null.";
        assert rhs instanceof SimpleNodeId : "NodeId::assume(): rhs is not a SimpleNodeId.";
        return this.isBeforeOrEqual((SimpleNodeId)rhs);
    }

    /**
     * Lexicographic comparison between this SimpleNodeId and the provided one.
     * This method performs a lexicographic comparison equivalent to:
     * <pre>
     *      return (compareTo(rhs) >= 0);
     * </pre>
     * <p>
     * This method has no side effects.
     *
     * @param rhs   NodeId to compare against.
     *
     * @return  true if this SimpleNodeId is after the given one or they are equal.
     */
    @Override
    public final boolean isAfterOrEqual(final NodeId rhs)
    {
        assert rhs != null : "NodeId::assume(): rhs is null.";
        assert rhs instanceof SimpleNodeId : "NodeId::assume(): rhs is not a SimpleNodeId.";
        return this.isAfterOrEqual((SimpleNodeId)rhs);
    }

    /**
     * Comparison between this SimpleNodeId and the provided one.
     * This method performs a lexicographic comparison between this SimpleNodeId
     * and the provided one based on the static order among them in the
     * current document.
     * <p>
     * This method has no side effects.
     *
     * @param rhs   SimpleNodeId to compare against.
     *
     * @return  negative if this id is lexicographically before the given
     *          one; positive if this id is lexicographically after the
     *          given one; 0 if they are the same node.
     */
    @Override
    public final int compareTo(final NodeId rhs)
    {
        assert rhs != null : "NodeId::assume(): rhs is null.";
        assert rhs instanceof SimpleNodeId : "NodeId::assume(): rhs is not a SimpleNodeId.";
        final int i1 = this.m_index;
        final int i2 = ((SimpleNodeId)rhs).m_index;
        // Explicit comparison instead of i1 - i2 avoids int overflow, e.g. MAX_VALUE against -1.
        return (i1 < i2) ? -1 : ((i1 > i2) ? 1 : 0);
    }

    /**
     * Assume the identity of the given SimpleNodeId.
     * This method assumes the identity of the SimpleNodeId given, and
     * returns this SimpleNodeId.
     * <p>
     * Therefore, this method is equivalent to:
     * <pre>
     *      clear();
     *      return add(rhs);
     * </pre>
     * except that the additional instance creation cost is avoided.
     *
     * @param rhs   SimpleNodeId to assume the identity of.
     *
     * @return  this SimpleNodeId
     */
    @Override
    public NodeId assume(final NodeId rhs)
    {
        assert rhs != null : "NodeId::assume(): rhs is null.";
        assert rhs instanceof SimpleNodeId : "NodeId::assume(): rhs is not a SimpleNodeId.";
        // Self-assignment is skipped; the result would be the same either way.
        if (rhs != this)
            m_index = ((SimpleNodeId)rhs).m_index;
        return this;
    }

    /**
     * Get the node id directly preceding this one.
     * This returns a new NodeId, the SimpleNodeId just before this node's id.
     *
     * @return  The node id directly preceding this one.
     */
    @Override
    public final NodeId getPrevious()
    {
        // Not checked at the bounds: previous of ROOT is -1, which reads as empty, and next of MAX
        // wraps to Integer.MIN_VALUE.
        return new SimpleNodeId(m_index - 1);
    }

    /**
     * Get the node id directly following this one.
     * This returns a new NodeId, the SimpleNodeId just after this node's id.
     *
     * @return  The node id directly following this one.
     */
    @Override
    public final NodeId getNext()
    {
        return new SimpleNodeId(m_index + 1);
    }

    /**
     * Make a copy of this NodeId.
     *
     * @return  A new node id that matches this one exactly.
     */
    @Override
    public NodeId copy()
    {
        return new SimpleNodeId(this);
    }

    /**
     * Make this an empty SimpleNodeId.
     * This method will make this SimpleNodeId empty, i.e., it will have an
     * index value of -1.
     *
     * @return  This NodeId with its identity unassumed.
     */
    @Override
    public final NodeId makeEmpty()
    {
        // Any negative index counts as empty, not only -1.
        m_index = -1;
        return this;
    }

    /**
     * Clear the identity of this SimpleNodeId.
     * This SimpleNodeId will have the empty value of -1.
     *
     * @return  This SimpleNodeId with its identity unassumed.
     */
    @Override
    public NodeId clear()
    {
        m_index = -1;
        return this;
    }

    /**
     * Is this SimpleNodeId empty?
     * This method will return true if this SimpleNodeId has a negative
     * index, i.e., it was made empty or cleared and has not had a value
     * set on it since.
     *
     * @return  true if this SimpleNodeId has a negative index.
     */
    @Override
    public final boolean isEmpty()
    {
        return (m_index < 0);
    }

    /**
     * Is this the max nodeId that the system can handle?
     * This method returns true if the index value is Integer.MAX_VALUE.
     *
     * @return  true if this NodeId's index is equal to Integer.MAX_VALUE.
     */
    @Override
    public final boolean isMax()
    {
        return (m_index == Integer.MAX_VALUE);
    }

    /**
     * Is this the root node id?
     * This method returns true if the SimpleNodeId's index value is equal to 0.
     *
     * @return  true if this NodeId's index is equal to zero.
     */
    @Override
    public final boolean isRoot()
    {
        return m_index == 0;
    }

    /**
     * Read a SimpleNodeId from the given reader.
     *
     * @param reader    Reader to read from.
     */
    @Override
    public final void read(final Reader reader)
    {
        // Reads only the int index, four bytes, not the six counted by getSerializedSize.
        m_index = NativeReader.readInt(reader);
    }

    /**
     * Write a SimpleNodeId to the given writer.
     *
     * @param writer    Writer to write to.
     */
    @Override
    public void write(final Writer writer)
    {
        NativeWriter.writeShort(getTypeId(), writer);
        NativeWriter.writeInt(m_index, writer);
    }

    @Override
    public void writeExternal(final UnsyncStringBuffer buffer) {
        // Plain decimal index, e.g. 42 becomes "42", unlike toString's "index(42)".
        buffer.append(m_index);
    }

    /**
     * Set the index value of this SimpleNodeId.
     *
     * @param i to initialize this SimpleNodeId with.
     *
     * @return  this SimpleNodeId with the new index value.
     */
    public final SimpleNodeId setIndex(final int i)
    {
        m_index = i;
        return this;
    }

    /**
     * Get the index value of this node id.
     *
     * @return  This SimpleNodeId's index value.
     */
    @Override
    public final int getIndex()
    {
        return m_index;
    }

    /**
     * Bump up the index of this SimpleNodeId (use this with caution).
     *
     * @return  this SimpleNodeId with the bumped index value.
     */
    public final SimpleNodeId increment()
    {
        // No overflow check: incrementing MAX wraps to a negative, empty id.
        m_index++;
        return this;
    }

    /**
     * Decrement the index of this SimpleNodeId (use this with caution).
     *
     * @return  this SimpleNodeId with the decrementing index value.
     */
    public final SimpleNodeId decrement()
    {
        m_index--;
        return this;
    }

    public final boolean isBefore(final SimpleNodeId rhs)
    {
        // Delegates to the static form with this as the left operand.
        return this.isBefore(this, rhs);
    }

    public final boolean isAfter(final SimpleNodeId rhs)
    {
        return this.isAfter(this, rhs);
    }

    public final boolean isBeforeOrEqual(final SimpleNodeId rhs)
    {
        return this.isBeforeOrEqual(this, rhs);
    }

    public final boolean isAfterOrEqual(final SimpleNodeId rhs)
    {
        return this.isAfterOrEqual(this, rhs);
    }

    /**
     * equals method
     *
     * @param   lhs
     * @param   rhs
     * @return  boolean
     */
    public static boolean equals(final SimpleNodeId lhs, final SimpleNodeId rhs)
    {
        // Neither argument may be null.
        return (lhs.m_index == rhs.m_index);
    }

    /**
     * isBefore method
     *
     * @param   lhs
     * @param   rhs
     * @return  boolean
     */
    public static boolean isBefore(final SimpleNodeId lhs, final SimpleNodeId rhs)
    {
        return (lhs.m_index < rhs.m_index);
    }

    /**
     * isAfter method
     *
     * @param   lhs
     * @param   rhs
     * @return  boolean
     */
    public static boolean isAfter(final SimpleNodeId lhs, final SimpleNodeId rhs)
    {
        return (lhs.m_index > rhs.m_index);
    }

    /**
     * isBeforeOrEqual method
     *
     * @param   lhs
     * @param   rhs
     * @return  boolean
     */
    public static boolean isBeforeOrEqual(final SimpleNodeId lhs, final SimpleNodeId rhs)
    {
        return (lhs.m_index <= rhs.m_index);
    }

    /**
     * isAfterOrEqual method
     *
     * @param   lhs
     * @param   rhs
     * @return  boolean
     */
    public static boolean isAfterOrEqual(final SimpleNodeId lhs, final SimpleNodeId rhs)
    {
        return (lhs.m_index >= rhs.m_index);
    }

    /**
     * toString method
     * @return  string representation of this SimpleNodeId
     */
    @Override
    public final String toString()
    {
        return "index(" + m_index + ")";
    }

    // Attributes
    public int m_index;

}
