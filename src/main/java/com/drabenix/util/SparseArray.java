package com.drabenix.util;

/**
 * An array of objects that grows as elements are set; an element never set is null.
 */
public class SparseArray
{
	private Object[] m_elements = new Object[0];

	public Object elementAt(int index)
	{
		// Reading past the end gives null and does not grow the array.
		return (index < m_elements.length) ? m_elements[index] : null;
	}

	public void set(int index, Object element)
	{
		if (index >= m_elements.length)
		{
			// At least doubles, so rising sets copy O(n) elements in all. A set far past the end
			// grows straight to index + 1.
			Object[] elements = new Object[Math.max(index + 1, 2 * m_elements.length)];
			System.arraycopy(m_elements, 0, elements, 0, m_elements.length);
			m_elements = elements;
		}
		m_elements[index] = element;
	}
}
