package com.drabenix.xml.types;

/**
 * The AtomicList interface provides access to an ordered list of Atomics. The list is strongly
 * typed. All members must have the same type or represent a subtype of the List item type. For all
 * Atomic list, the membership is defined at instantiation time and cannot be changed. An
 * AtomicList is not required to under go any other validation.
 */
public interface AtomicList
  extends TypedValue
  {
  /**
   * Returns the number of Atomics represented by this List.
   * 
   * @return the number of Atomics represented by this List.
   */
  public int getItemCount();

  /**
   * Returns the item at a specified index. An empty Item is returned if the index is not in the
   * range 0 to getItemCount()-1.
   * 
   * @param index
   * the index of the item to return.
   * @return the item at a specified index.
   */
  public TypedValue getItemAt(int index);

  /**
   * Attaches the TypedValue reference to the Item at a specified index. An empty Item is attached
   * if the index is not in the range 0 to getItemCount()-1.
   * 
   * @param index
   * the index of the item to attach.
   * @param item
   * the reference to attach to the Item at the specified index.
   */
  public void getItemAt(int index, TypedValue item);

  /**
   * Attaches the TypedValue reference an array of TypedValues with the Items represented by this
   * List. If the provided list is null or it's size is not equal to the Item count of the List, a
   * new TypedValue array will be allocated and the references attached to the source Items. The
   * provided array is always attached to the TypedValue and returned. The Type of the TypedValue is
   * ignored.
   * 
   * @param index
   * the index of the item.
   * @param list
   * the array to attach the List's elements to.
   * @return a TypedValue referencing the list's elements.
   */
  public TypedValue getItemAt(int index, TypedValue[] list);
  }
