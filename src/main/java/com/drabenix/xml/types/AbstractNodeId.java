package com.drabenix.xml.types;

import com.drabenix.util.UnsyncStringBuffer;

import java.io.IOException;
import java.io.Writer;

/**
 * Base class for classes implementing the <code>{@link NodeId}</code> interface. This class implements the following methods:
 * <ul>
 *   <li><code>{@link #equals(NodeId)}</code>; and
 *   <li><code>{@link #release()}</code>.
 * </ul>
 */
public abstract class AbstractNodeId implements NodeId
{
	/**
	 * Constructor.
	 */
	protected AbstractNodeId()
	{
	}

	/**
	 * @see <code>NodeId.equals(NodeId)</code>.
	 */
	public boolean equals(NodeId other)
	{
		// Equality is defined by ordering, so two ids are equal exactly when neither is before or
		// after the other.
		return compareTo(other) == 0;
	}


	/**
	 * @see <code>NodeId.compareTo(NodeId)</code>.
	 */
	public int compareTo(NodeId other) 
	{
		return (isBefore(other) ? -1 : (isAfter(other) ? 1 : 0));
	}

	/**
	 * @see <code>NodeId.release()</code>.
	 */
	public void release()
	{
	}

	/**
	 * @see <code>NodeId.writeExternal(UnsyncStringBuffer)</code>.
	 */
	public void writeExternal(UnsyncStringBuffer buffer)
	{
		try {
			// The cast selects the Writer overload of write, so the id is emitted through the
			// buffer's writer methods.
			this.write((Writer)buffer);
		}
		catch (IOException e) {
			// The IOException is declared by Writer but not expected from this buffer; with
			// assertions disabled it is swallowed silently.
			assert false :
			    "Never thrown by any of the Writer methods of UnsyncStringBuffer.";
		}
	}
	
	/**
	 * @see <code>Comparable.compareTo(Object)</code>.
	 */
	public int compareTo(Object right)
	{
		// With assertions disabled, a non-NodeId argument fails at the cast with a
		// ClassCastException instead.
		assert right instanceof NodeId : "right is not a NodeId";
		
		return (isBefore((NodeId) right) ? -1 : (isAfter((NodeId) right) ? 1 : 0));
	}

}
