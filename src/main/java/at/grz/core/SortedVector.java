package at.grz.core;

import at.cyveto.elb_base.tools.CommonTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * List kept ordered by Compareable.compareWith. Positional add and set throw
 * UnsupportedOperationException, because positions come from the sort order.
 */
public class SortedVector<E extends Compareable> implements List
{
  
  // ******************************** Attributes *****************************
  
  protected List<E> items = null;
  /**
   * When false, insertSorted rejects an element that compares equal to a stored one and returns
   * -1.
   */
  protected boolean allowDuplicates = false;

  // ******************************** Constructors ***************************
  
  public SortedVector(int initialCapacity, int capacityIncrement, boolean allow_duplicates)
  {
    initList(initialCapacity, capacityIncrement);
    allowDuplicates = allow_duplicates;
  }


  public SortedVector(int initialCapacity, boolean allow_duplicates)
  {
    initList(initialCapacity, -1);
    allowDuplicates = allow_duplicates;
  }
  
  
  public SortedVector(boolean allow_duplicates)
  {
    initList(-1, -1);
    allowDuplicates = allow_duplicates;
  }
  
  
  public SortedVector()
  {
    initList(-1, -1);
    allowDuplicates = false;
  }
  
  
  // ******************************** Non Standard Functions *****************
  /**
   * Checks the flag (bit 31) of a result of {@link #binarySearch(Compareable, boolean)}.
   * @param value index with flag
   * @return flag
   */
  public static boolean isFlagSet(int value)
  {
    try 
    {
      return CommonTools.isBitSet(value, 31);
    }
    catch (SortedVectorException e)
    {
      return false;
    }
  }
  
  public static int getFlag(int value)
  {
    try
    {
      // Clears bit 31, leaving only the index: 0x80000003 gives 3.
      return CommonTools.setBit(value, 31, false);
    }
    catch (SortedVectorException e)
    {
      return 0;
    }
  }
  
  
  public static int getFlagWith(int value, boolean flag)
  {
    try
    {
      // Sets or clears bit 31 on the index: index 3 with flag true gives 0x80000003.
      return CommonTools.setBit(value, 31, flag);
    }
    catch (SortedVectorException e)
    {
      return 0;
    }
  }
  
  
 
  /**
   * @return current size of the Vector
   * @see java.util.List#size()
   */
  public int size()
  {
    try 
    {
      return items.size();
    }
    catch (SortedVectorException e)
    {
      return 0;
    }
  }
  
  
  public E getElement(int index)
  {
    try
    {
      return items.get(index);
    }
    catch (SortedVectorException e)
    {
      return null;
    }
  }
  
  
  public E findElement(E compare_element, boolean end_of_list)
  {
    // end_of_list is passed as returnFirstIndex, so true yields the first equal element and false
    // the last.
    int kidx = indexOfKey(compare_element, end_of_list);
    return (kidx >= 0) ? items.get(kidx) : null;
  }

  
  public E findByString(String value, boolean end_of_list)
  {
    try
    {
      // Stored elements are compared against a StringCompareable, so each element's compareWith
      // must accept one.
      StringCompareable compare_element = new StringCompareable(value);
      int kidx = indexOfKey(compare_element, end_of_list);
      return (kidx >= 0) ? items.get(kidx) : null;
    }
    catch (SortedVectorException e)
    {
      return null;
    }
  }
  

  public void clearItems()
  {
    try
    {
      items.clear();
    }
    catch (SortedVectorException e)
    {
    }
  }
  
  
  /**
   * Example with [1,3,3,5]: inserting 3 at the beginning lands at 1, otherwise at 3 (after the
   * last equal); inserting 4 lands at 3. Returns the index, or -1 for a rejected duplicate.
   */
  public int insertSorted(E element, boolean insert_at_beginning)
  {
    int bsresult = binarySearch(element, insert_at_beginning);
    boolean element_exists = isFlagSet(bsresult);
    if (element_exists &&  !allowDuplicates)
      return -1;
    int item_index = getFlag(bsresult);
    // binarySearch gave the last equal position, so the new element goes one past it.
    if (element_exists && !insert_at_beginning)
      item_index++;
    items.add(item_index, element);
    return item_index;
  }
  
  

  /**
   * Returns the first or last index comparing equal to cmpobject, or -1 when none does.
   */
  public int indexOfKey(Compareable cmpobject, boolean returnFirstIndex)
  {
    try
    {
      int result = binarySearch(cmpobject, returnFirstIndex);
      if (isFlagSet(result))
        return getFlag(result);
      else
        return -1;
    }
    catch (SortedVectorException e)
    {
      return 0;
    }
  }
  
 
  /**
   * Methode für eine binäre Suche nach einem Element oder nach einer Stelle, an welcher
   * ein Element in eine sortierte Struktur einzufügen wäre.
   * <br>
   * Danach wird das Ergebnis mit einem Flag versehen, welches anzeigt, ob das gefundene Element
   * in der Struktur vorhanden ist oder nicht. Wenn mit diesem Ergebnis weiter gearbeitet werden 
   * soll, empfiehlt es sich sich folgender Methoden zu bedienen:
   * <ul>
   * <li>{@link SortedVector#isFlagSet(int)} und </li>
   * <li>{@link SortedVector#getFlag(int)}</li>
   * </ul>
   * <br>
   * Ferner können die kombinierte Methode wahlweise auch mit einem Flag aufgerufen werden, das den Wert 
   * des Flags bestimmt, wenn das Element in der Liste vorhanden ist.  
   * @param element - Element, das in der Struktur gefunden werden soll
   * @param insert_at_beginning - Wenn das Element in der Struktur gefunden wird, 
   *     gibt dieses Flag an, wo das Element in der gesamten Liste liegen soll, oder wo es eingefügt werden soll:<br>
   *     <ul>
   *     <li><code>true</code> &nbsp; bedeutet, dass das Ergebnis der Suche die erste Stelle ist, an der das Element in der
   *     Struktur zu finden ist und somit die niedrigst- mögliche Position</li> 
   *     <li><code>false</code> bedeutet, dass das Ergebnis die höchstmögliche Stelle ist</li>
   *     </ul>
   * @return	Ein Integer Wert mit zwar der Position an der das erste Element in der Struktur gefunden wurde 
   *          oder welches an dieser Stelle eingefügt werden soll. Zusätzlich kodiert das stellvertretende
   *          Bit an der 32.Stelle, ob das Element in der Struktur vorhanden ist oder nicht:<br>
   *     <ul>
   *     <li><code>value |= (1 << 31)</code> &nbsp; bedeutet, dass das Element an der kodierten Stelle vorhanden ist</li> 
   *     <li><code>value &= ~(1 << 31)</code> bedeutet, dass das Element an der kodierten Stelle <b>nicht</b> vorhanden ist</li>
   *     </ul>
   */
  public int binarySearch(Compareable element, boolean insert_at_beginning)
  {
    // The flagged result is read with isFlagSet and getFlag, as the method description above
    // explains.
    try
    {
      int lo, hi, mid, midval, cmpres;
      lo = 0;
      hi = size() - 1;
      mid = 0;
      // Nonzero, so an empty vector reports "not found, insert at 0".
      midval = 1;
      cmpres = 1;
      while (lo < hi)
      {
        // Rounding down when searching for the first match and up for the last keeps hi = mid or
        // lo = mid shrinking the range; otherwise two remaining slots could loop forever.
        if (insert_at_beginning)
          mid = (lo + hi) / 2;
        else
          mid = (lo + hi + 1) / 2;
        // The stored item is compared to the search element, so a negative result means the item
        // is smaller and the search moves right.
        midval = items.get(mid).compareWith(element);
        if (midval < 0)
          lo = mid + 1;
        else if (midval > 0)
          hi = mid - 1;
        else if (insert_at_beginning)
          hi = mid;
        else
          lo = mid;
      }
      // Range narrowed to one slot: compare it for the final verdict.
      if (lo == hi)
      {
        mid = lo;
        midval = items.get(mid).compareWith(element);
      }
      int value = 0;
      // Equal returns mid flagged. Item greater inserts before it at mid; item smaller inserts
      // after it at mid + 1.
      if ((cmpres = midval) == 0)
        value = mid;
      else if (midval > 0)
        value = mid;
      else
        value = mid + 1;
        return getFlagWith(value, (cmpres == 0));
      }
    catch (SortedVectorException e)
    {
    return 0;
    }
  }
  
  
  /**
   * A negative capacity selects the default ArrayList size; capacityIncrement is not used.
   */
  protected void initList(int initialCapacity, int capacityIncrement)
  {
    try
    {
      if (initialCapacity < 0)
        items = new ArrayList<E>();
      else
        items = new ArrayList<E>(initialCapacity);
    }
    catch (SortedVectorException e)
    {
    }
  }
 
  
  
  
  // ******************************** Wrapper Methods ************************
  
  public E elementAt(int index)
  {
    try
    {
      return items.get(index);
    }
    catch (SortedVectorException e)
    {
      return null;
    }
  }
  
  public void addAt(int index, E element)
  {
    try
    {
      throw new UnsupportedOperationException("add(index, element) not allowed for SortedVector");
    }
    catch (SortedVectorException e)
    {
    }
  }
  
  public boolean addElement(E element)
  {
    // Elements are added ahead of any equal ones; false only for a rejected duplicate.
    return (insertSorted(element, true) >= 0);
  }
  
  
  public boolean addAll(Collection collection)   
  {
    try
    {
      boolean ret_val = false;
      // Elements are cast without checks; a non-Compareable element throws ClassCastException.
      // True if at least one element was inserted.
      for (Compareable element: (Collection<Compareable>)collection)
        ret_val |= addElement((E) element);
      return ret_val;
    }
    catch (SortedVectorException e)
    {
      return false;
    }
  }
  
  
  public boolean addAll(int index, Collection collection)
  {
    try
    {
      throw new UnsupportedOperationException("addAll(index, Collection) not allowed for SortedVector");
    }
    catch (SortedVectorException e)
    {
      return false;
    }
  }
  
  
  public void clear()
  {
    try
    {
      items.clear();
    }
    catch (SortedVectorException e)
    {
    }
  }
  
  public boolean contains(Object object)
  {
    if (!(object instanceof Compareable))
    return false;
    // Found by binary search, so a match means compareWith returns 0, not equals.
    return (indexOfKey((Compareable)object, false) >= 0);
  }
  
  public boolean containsAll(Collection collection)
  {
    try
    {
      // Unlike contains, this uses equals on the backing list.
      return items.containsAll(collection);
    }
    catch (SortedVectorException e)
    {
      return false;
    }
  }
  
  
  public E getAt(int index)
  {
    try
    {
      return items.get(index);
    }
    catch (SortedVectorException e)
    {
      return null;
    }
  }
  
  
  public int indexOf(Object object)
  {
    try
    {
      if (!(object instanceof Compareable))
        return -1;
      // Uses compareWith, returning the first equal index; lastIndexOf below uses equals instead.
      return indexOfKey((Compareable)object, true);
    }
    catch (SortedVectorException e)
    {
      return 0;
    }
  }
  
  
  public boolean isEmpty()
  {
    try
    {
      return items.isEmpty();
    }
    catch (SortedVectorException e)
    {
      return false;
    }
  }
  
  
  
  public Iterator<E> iterator()
  {
    try
    {
      return items.iterator();
    }
    catch (SortedVectorException e)
    {
      return null;
    }
  }
  
  
  public int lastIndexOf(Object object)
  {
    try
    {
      if (!(object instanceof Compareable))
        return -1;
      return items.lastIndexOf(object);
    }
    catch (SortedVectorException e)
    {
      return 0;
    }
  }
  
  
  public ListIterator<E> listIterator()
  {
    try
    {
      return items.listIterator();
    }
    catch (SortedVectorException e)
    {
      return null;
    }
  }
  
  
  public ListIterator<E> listIterator(int index)
  {
    try
    {
      return items.listIterator(index);
    }
    catch (SortedVectorException e)
    {
      return null;
    }
  }
  
  
  public E removeAt(int index)
  {
    try
    {
      return items.remove(index);
    }
    catch (SortedVectorException e)
    {
      return null;
    }
  }
  
  
  public boolean remove(Object object)
  {
    try
    {
      // Matches by equals, not by compareWith.
      return items.remove(object);
    }
    catch (SortedVectorException e)
    {
      return false;
    }
  }
  
  
  public boolean removeAll(Collection collection)
  {
    try
    {
      return items.removeAll(collection);
    }
    catch (SortedVectorException e)
    {
      return false;
    }
  }
  
  
  public boolean retainAll(Collection collection)
  {
    try
    {
      return items.retainAll(collection);
    }
    catch (SortedVectorException e)
    {
      return false;
    }
  }
  
  
  public E replaceAt(int index, E object)
  {
    try
    {
      throw new UnsupportedOperationException("set(index, Object) not allowed for SortedVector");
    }
    catch (SortedVectorException e)
    {
      return null;
    }
  }
  
  
  public List<E> subList(int fromIndex, int toIndex)
  {
    try
    {
      // The sublist is a view of items; changes through it are not kept in sort order.
      return items.subList(fromIndex, toIndex);
    }
    catch (SortedVectorException e)
    {
      return null;
    }
  }
  
  
  public Object[] toArray()
  {
    try
    {
      return items.toArray();
    }
    catch (SortedVectorException e)
    {
      return null;
    }
  }
  
  
  public Object[] toArray(Object[] tmplate_elem_arr)
  {
    try
    {
      return items.toArray(tmplate_elem_arr);
    }
    catch (SortedVectorException e)
    {
      return null;
    }
  }
  
  
  
  protected void checkCompareable(Object element)
  {
    try
    {
      if (!(element instanceof Compareable))
        throw new IllegalArgumentException("object must implement interface Compareable");
    }
    catch (SortedVectorException e)
    {
    }
  }
  
  
  
  // ******************************** Overriden Methods **********************
  
  public Object remove(int index)       
  {
    try
    {
      return removeAt(index);
    }
    catch (SortedVectorException e)
    {
      return null;
    }
  }
  
  public void add(int index, Object element)   
  {
    try
    {
      // addAt always throws UnsupportedOperationException.
      addAt(index, (E)element);
    }
    catch (SortedVectorException e)
    {
    }
  }
  
  public Object set(int index, Object element)    
  {
    try
    {
      return replaceAt(index, (E)element);
    }
    catch (SortedVectorException e)
    {
      return null;
    }
  }

  public Object get(int index)       
  {
    try
    {
      return getAt(index);
    }
    catch (SortedVectorException e)
    {
      return null;
    }
  }
  
  
  
  public boolean add(Object object)   
  {
    try
    {
      // Goes through the sorted insert; the cast is unchecked.
      return addElement((E)object);
    }
    catch (SortedVectorException e)
    {
      return false;
    }
  }
  
}
