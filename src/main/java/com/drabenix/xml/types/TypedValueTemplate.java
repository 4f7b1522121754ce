package com.drabenix.xml.types;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.DataTypes;

/**
 * TypedValueTemplate
 *
 * The purpose of this class is to provide a common
 * implementation for recyclability of previously allocated typed
 * values, thus not having to reallocate each time a typed value
 * is needed.
 */
public class TypedValueTemplate
{

    /**
     * typedValueFor method
     *
     * @param cardinal
     * @return com.drabenix.xml.types.TypedValue
     */
    public final TypedValue typedValueFor(final int cardinal) {
        return typedValueFor(cardinal, CharArrayReference.NULL_REFERENCE);
    }
    
    public final TypedValue typedValueFor(final int cardinal, final CharArrayReference value) {

        // Negative ids are not checked and throw ArrayIndexOutOfBoundsException.
        assert cardinal < DataTypes.NAMES.length;
        if (m_typedValues == null) {
            // The array is sized once, lazily, to cover every type id.
            m_typedValues = new TypedValue[DataTypes.NAMES.length];
            return (m_typedValues[cardinal] = TypedValueFactory.typedValueFor(cardinal, value));
        }
        if (m_typedValues[cardinal] == null) {
        	return (m_typedValues[cardinal] = TypedValueFactory.typedValueFor(cardinal, value));
        }
        // Later requests for the same id reuse and rebind the stored value, so an earlier returned
        // value changes too.
        m_typedValues[cardinal].attach(value);
        return m_typedValues[cardinal];
    }

    /**
     * release method
     */
    public final void release() {
        // After release the template can be used again; the cache is rebuilt on demand.
        if (m_typedValues != null) {
            for (int i = 0; i < m_typedValues.length; ++i) {
                if (m_typedValues[i] != null) {
                    m_typedValues[i].release();
                    m_typedValues[i] = null;
                }
            }
            m_typedValues = null;
        }
    }

    // Attributes
    protected TypedValue[] m_typedValues;
}
