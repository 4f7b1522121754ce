/*
 * Declares an item's typed value, unique id, emptiness and atomicity; all but isAtomic may throw
 * TLException.
 */
package com.drabenix.xml.types;

import com.drabenix.error.TLException;

public interface Item {
    TypedValue getTypedValue() throws TLException;

    UniqueId getUniqueId() throws TLException;

    boolean isEmpty() throws TLException;

    boolean isAtomic();
}
