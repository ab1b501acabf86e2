/*
 * Keeps an ArrayList of entries that reports every change to registered listeners as an
 * EntryChangeEvent and guards changes with a read/write lock. Each mutating method takes the write
 * lock, changes the backing list through the superclass, downgrades to a read lock, fires its
 * event through fireEvent and then releases the read lock. Listeners can be other EntryLists built
 * by createFilteredList, which mirror this list through onEntryChanged using their own Predicate.
 * When isExpansionSupported is overridden to return true, expandable entries can have their child
 * items inserted right after them or removed again, and expandedItems records which entries are
 * open.
 */
package at.grz.kernel;

import at.grz.kernel.persistence.FetchHandler;
import at.grz.kernel.persistence.JDBCHandler;
import at.cyveto.elb_base.tools.CommonTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.collections.Predicate;
import org.apache.log4j.Logger;

public class EntryList<E> extends ArrayList<E> implements LockableList<E>, EntryChangeSupport,
EntryChangedListener, Cloneable {
	private static final long serialVersionUID = -7884187699342354672L;
	private static final Logger LOGGER = Logger.getLogger(EntryList.class);
	/**
	 * Holds the registered listeners; getCopyOfDataOnly builds a new list so the copy gets its own
	 * empty handler.
	 */
	private final EntryChangeHandler handler = new EntryChangeHandler();
	/**
	 * Predicate deciding which source entries this list mirrors; null accepts every entry.
	 */
	private Predicate filter=null;
	/**
	 * Set of expanded entries stored as key and value alike; only presence matters, so lookups
	 * depend on the entries' equals and hashCode.
	 */
	protected HashMap expandedItems = new HashMap(131, 0.7f);
	private static final boolean COLLAPSE_ON_REMOVE = true;

	private final AtomicBoolean updateListener = new AtomicBoolean(true);
	/**
	 * Maps each thread to the event it is currently delivering; setWriteLock uses it to find out
	 * what a blocking thread is doing.
	 */
	volatile Map<Thread,EntryChangeEvent> pendingNotifies = Collections.synchronizedMap(new HashMap<Thread,EntryChangeEvent>());
	
	private final ReadWriteLockWrapper locker = new ReadWriteLockWrapper();
	private FetchHandler fetchHandler;
	/** wird zusaetzlich zu modCount gezaehlt (von set() erhoeht, bei clone() zurueckgesetzt) **/
	private int additionalModcount=0;
	
	public EntryList() {
		super();
	}

	public EntryList(Predicate filter) {
		super();
		this.filter=filter;
	}

	@SuppressWarnings("unchecked")
	public EntryList<E> clone()	{
		try {
			EntryList<E> clone = (EntryList<E>)super.clone(); 
			clone.additionalModcount=0;
			clone.expandedItems = (HashMap)expandedItems.clone();
			return clone;
		}
		catch (EntryListException e){}
		return null;
	}

	/**
	 * liefert eine kopie dieser liste - inkl. items aber ohne handler 
	 * welcher auf eine andere liste zeigen koennte.
	 * @return
	 */
	public EntryList<E> getCopyOfDataOnly() {
		try {
			// A fresh list carries no listeners, no filter and no fetch handler; the entries
			// themselves are shared, not copied.
			EntryList<E> clone=new EntryList<E>();
			clone.addAll(this);
			clone.expandedItems = (HashMap)expandedItems.clone();
			return clone;
		}
		catch (EntryListException e){}
		return null;
	}
	
	/**
	 * Reads through super.get, so no read lock is taken here; a null filter returns every entry.
	 */
	public List<E> getFilteredContents(Predicate filter) {
		List<E> contents = new ArrayList<E>();
		int i, size = size();
		E element = null;
		for (i = 0; i < size; i++) {
			element = super.get(i);
			if (filter == null || filter.evaluate(element)) {
				contents.add(element);
			}
		}
		return contents;
	}

	/**
	 * liefert eine Liste mit den selektierten eintraegen 
	 * und registriert diese fuer den update 
	 * @param filter
	 * @return
	 */
	public EntryList<E> createFilteredList(Predicate filter) {
		try {
			// The new list keeps the filter and is registered as listener, so later changes here
			// reach it through onEntryChanged.
			EntryList<E> clone=new EntryList<E>(filter);
			clone.addAll(getFilteredContents(filter));
			addEntryChangedListener(clone);
			return clone;
		}
		catch (EntryListException e){}
		return null;
	}
	
	/**
	 * aktualisiert/filtert diese liste nochmals mit dem source.
	 * @param filter
	 * @param source
	 */
	public void updateFilter(Predicate filter, EntryList source) {
		// Only replaces the filter and reloads from source; it does not register this list with
		// source.
		try {
			this.filter=filter;
			List<E> filteredList = source.getFilteredContents(this.filter);
			setContents(filteredList);
		}
		catch (EntryListException e){}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void addEntryChangedListener(EntryChangedListener listener)	{
		try {
			handler.addEntryChangedListener(listener);
		}
		catch (EntryListException e){}
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeEntryChangedListener(EntryChangedListener listener)	{
		try {
			handler.removeEntryChangedListener(listener);
		}
		catch (EntryListException e){}
	}

	/**
	 * wird von den source-listeners aufgerufen!
	 */
	@SuppressWarnings("unchecked")
	public void onEntryChanged(EntryChangeEvent evt) {
		// Handles the hints in order: prepare-for-reload, full reload, membership changes for
		// ENTRY_CHANGED, then single-entry add, delete or change for entries that pass the filter.
		Object entry=evt.getEntry();
		if (evt.getHint()==EntryChangeEvent.PREPARE_FOR_RELOAD) {
			boolean expanded = isItemExpanded(evt.getEntry());
			// The entry is collapsed here and this list is handed to the event so it can be
			// expanded again after the reload.
			if (expanded) {
				collapse((E)entry);
				// evtl. erneut zu expandieren
				evt.addListToExpand(this);
			}
			if (handler.hasListeners())
				fireEvent(evt);
			return;
		} if (evt.getHint()==EntryChangeEvent.CONTENT_CHANGED) {
			// A full reload in the source rebuilds this list from the source's contents filtered
			// by this list's own filter.
			setContents(((EntryList)evt.getSource()).getFilteredContents(filter));
			return;
		}
		// An add or change without a specific entry cannot be applied singly, so the whole content
		// is rebuilt as well.
		if (entry == null && (evt.getHint() == EntryChangeEvent.ENTRY_CHANGED || evt.getHint() == EntryChangeEvent.ENTRY_ADDED)) {
			setContents(((EntryList)evt.getSource()).getFilteredContents(filter));
			return;
		}
		if (evt.getHint() == EntryChangeEvent.ENTRY_CHANGED) {
			// A changed entry may have started or stopped matching the filter; add and remove then
			// fire this list's own events.
			boolean contained = indexOf(entry) >= 0;
			boolean matching = (filter != null) ? filter.evaluate(entry) : true;
			if (contained && !matching) {
				remove(entry);
				return;
			} else if (!contained && matching) {
				add((E)entry);
				return;
			}
		}
		boolean filtered = (filter != null) ? filter.evaluate(entry) : true;
		if (!filtered) {
			return;
		}
		if (evt.getHint() == EntryChangeEvent.ENTRY_ADDED) {
			// super.add, damit hier kein eigenes event gefeuert wird
			super.add((E)entry);
		} else if (evt.getHint() == EntryChangeEvent.ENTRY_DELETED) {
			if (entry != null) {
				// Child rows of a deleted entry are removed without an event before the entry
				// itself goes.
				collapseIntern((E)entry, false, false);
				super.remove(entry);
			}
		} else if (evt.getHint() == EntryChangeEvent.ENTRY_CHANGED) {
			if (handler.hasListeners()) {
				int i = indexOf(entry);
				if (i >= 0) {
					// The event is re-fired with the entry's index in this list, which can differ
					// from its index in the source.
					handler.fireEvent(new EntryChangeEvent(this, evt.getEntry(), evt.getHint(), i));
				}
			}
		}
	}
	
	public void setContents(List<? extends E> contents) {
		try {
			setWriteLock();
			// Expansion state is dropped because the old child rows vanish with the old contents.
			if (isExpansionSupported()) {
				setAllItemsCollapsed();
			}
			super.clear();
			if (contents != null) {
				super.addAll(contents);
			}
		}
		finally {
			try {
				downGradeWrite2ReadLock();
				// Listeners get one CONTENT_CHANGED with no entry and index 0 instead of per-entry
				// events.
				fireEvent(new EntryChangeEvent(this, null, EntryChangeEvent.CONTENT_CHANGED, 0));
			}
			finally {
				removeReadLock();
			}
		}
	}

	/**
	 * liefert eine neue liste bestehend der eintraege dieser liste
	 * @return 
	 */
	@Deprecated
	public List getContents() {
		try {
			ArrayList<E> list=new ArrayList<E>();
			list.addAll(this);
			return list;
		}
		catch (EntryListException e){}
		return null;
	}

	/**
	 * The ENTRY_ADDED event names the new last index, size() - 1, and is fired only if super.add
	 * reported a change.
	 */
	public boolean add(E obj) {
		boolean ret = false;
		try {
			setWriteLock();
			ret = super.add(obj);
		}
		finally {
			try {
				downGradeWrite2ReadLock();
				if (ret) {
					fireEvent(new EntryChangeEvent(this, obj, EntryChangeEvent.ENTRY_ADDED, size() - 1));
				}
			} finally {
				removeReadLock();
			}
		}
		return ret;
	}
	public void add(int index, E element) {
		try {
			setWriteLock();
			super.add(index, element);
		}
		finally {
			try {
				downGradeWrite2ReadLock();
				fireEvent(new EntryChangeEvent(this, element, EntryChangeEvent.ENTRY_ADDED, index));
			} finally {
				removeReadLock();
			}
		}
	}
	public boolean addAll(Collection<? extends E> c) {
		// i stays 0; the CONTENT_CHANGED event is fired even when nothing was added.
		int i = 0;
		try {
			setWriteLock();
			return super.addAll(c);
		}
		finally {
			try {
				downGradeWrite2ReadLock();
				fireEvent(new EntryChangeEvent(this, null, EntryChangeEvent.CONTENT_CHANGED, i));
			} finally {
				removeReadLock();
			}
		}
	}
	public boolean addAll(int index, Collection<? extends E> c) {
		int i = 0;
		try {
			setWriteLock();
			return super.addAll(index, c);
		}
		finally {
			try {
				downGradeWrite2ReadLock();
				fireEvent(new EntryChangeEvent(this, null, EntryChangeEvent.CONTENT_CHANGED, i));
			} finally {
				removeReadLock();
			}
		}
	}

 	public boolean remove(Object obj) {
 		int index = -1;
		int collapsed = 0;
		try {
			setWriteLock();
			// The index is looked up before removing because the event must name the position the
			// entry had.
			index = super.indexOf(obj);
			if (index != -1) {
				if (COLLAPSE_ON_REMOVE) {
					// Collapsing first removes the entry's visible child rows, so no orphaned
					// children stay behind it.
					collapsed+=collapseIntern((E)obj, false, false);
				}
				super.remove(obj);				
			}
		}
		finally {
			try {
				downGradeWrite2ReadLock();
				if (index != -1) {
					if (collapsed==0) {
						fireEvent(new EntryChangeEvent(this, obj, EntryChangeEvent.ENTRY_DELETED, index));
					} else {
						// The count covers the entry plus its collapsed rows; e.g. an entry at 5
						// with 3 visible children gives ENTRY_DELETED at 5 with count 4.
						fireEvent(new EntryChangeEvent(this, obj, EntryChangeEvent.ENTRY_DELETED, index, collapsed+1));
					}
				}
			} finally {
				removeReadLock();
			}
		}
 		return (index != -1);
 	}
	public E remove(int index) {
		Object removed = null;
		int collapsed = 0;
		try {
			setWriteLock();
			if (COLLAPSE_ON_REMOVE) {
				// The entry is read before removal so its child rows can be collapsed out first,
				// just as in remove(Object).
				collapsed+=collapseIntern(get(index), false, false);
			}
			removed = super.remove(index);
		}
		finally {
			try {
				downGradeWrite2ReadLock();
				if (removed != null) {
					if (collapsed == 0) {
						fireEvent(new EntryChangeEvent(this, removed, EntryChangeEvent.ENTRY_DELETED, index));
					} else {
						fireEvent(new EntryChangeEvent(this, removed, EntryChangeEvent.ENTRY_DELETED, index, collapsed+1));
					}
				}
			} finally {
				removeReadLock();
			}
		}

		return (E)removed;
	}

	/**
	 * erzeugt ein event mit hint 1 (daten geaendert) fuer die entry.
	 * ist die entry nicht in der liste, wird kein event geworfen.
	 * @param obj
	 */
	public void markChanged(E obj, boolean collapseAndExpand) {
		// An expanded entry is collapsed and expanded again so its child rows are rebuilt; those
		// two calls fire their own events.
		if (isExpansionSupported() && collapseAndExpand && isItemExpanded(obj)) {
			collapse(obj);
			expand(obj);
		} else if (handler.hasListeners() && isListenerUpdate()) {
			int index = indexOf(obj);
			if (index >= 0) {
				setReadLock();
				try {
					fireEvent(new EntryChangeEvent(this, obj, EntryChangeEvent.ENTRY_CHANGED, index));
				} finally {
					removeReadLock();
				}
			}
			else {
				// Entries not in the list only produce this warning and no event.
				LOGGER.warn("markChanged: entry to change not found in list "+obj);
			}
		}
	}
	public void markChanged(E obj) {
		try {
			markChanged(obj, true);
		}
		catch (EntryListException e){}
	}

	/**
	 * Compares the entries at two positions property by property, stopping at the first
	 * difference; a true flag in descendings flips that property's sign. Ties fall back to index1
	 * - index2, e.g. positions 3 and 5 give -2, so equal entries keep their old order.
	 */
	private int compareEntries(int index1, int index2, AbstractEntryPropDesc[]  props, boolean[] descendings) {
		int ret=0;
		Object obj1=super.get(index1);
		Object obj2=super.get(index2);
		for (int i=0; i<props.length && ret==0; i++) {
			ret=props[i].compare(props[i].getProperty(obj1), props[i].getProperty(obj2));
			if (descendings[i]==true) {
				ret *= -1;
			}
		}
		if (ret==0) {
			ret=index1-index2;
		}
		return ret;
	}
	
	public void sortList(Class e, String[] propertyNames, final boolean [] descendings) {
		// An empty list returns at once and fires no event.
		if (size() <= 0) return;
		EntryDescriptor descriptor = null;
		// descendings is read with the same index as propertyNames, so it must be at least as
		// long.
		final AbstractEntryPropDesc [] props = new AbstractEntryPropDesc[propertyNames.length];
		try {
			descriptor=EntryManager.getEntryDescriptorFor(e);
			for (int i = 0; i < propertyNames.length; i++) {
				props[i]=descriptor.getEntryPropDesc(propertyNames[i]);
			}
		}
		catch (Exception e1){
			// If the descriptor or any property name cannot be resolved, the list stays unsorted
			// and no event is fired.
			return;
		}
		try {
			setWriteLock();
			List<E> lastExpandedItems = new ArrayList<E>();
			E obj=null;
			// Expanded entries are collapsed before sorting so that only top-level entries take
			// part; they are remembered for expanding again afterwards.
			for (int i = size() - 1; i >= 0; i--) {
				obj=super.get(i);
				if (isItemExpanded(obj)) {
					lastExpandedItems.add(obj);
					collapseIntern(obj, false, false);
				}
			}
			// An array of positions is sorted instead of the entries, so compareEntries can read
			// from the unchanged list while sorting.
			final Integer[] indexes = new Integer[size()];
			for (int i = 0; i < indexes.length; i ++) {
				indexes[i] = i;
			}
			// ACHTUNG: OPTIMIEREN => dieser Comparator ruft andauernd property-Calls um auf die sort-Properties
			// zuzugreifen, besser waere: ein Objekt pascal-like list in der jeweils pro element die sort-values stehen
			// so braeuchte man nur lesend auf die values zugreifen
			Arrays.sort(indexes, new Comparator() {
				public int compare(Integer value1, Integer value2) {
					try {
						return EntryList.this.compareEntries(value1, value2, props, descendings);
					}
					catch (EntryListException e){}
					return 0;
				}

				// Arrays.sort calls this untyped overload; it casts to Integer and delegates, and
				// an EntryListException counts as equal.
				public int compare(Object arg0, Object arg1) {
					try {
						return compare((Integer)arg0, (Integer)arg1);
					}
					catch (EntryListException e){}
					return 0;
				}
			});
			// The snapshot is needed because set overwrites slots that later positions still read
			// from; each set fires ENTRY_CHANGED and raises additionalModcount.
			ArrayList<E> clone = new ArrayList<E>(this);
			for (int i=0; i<clone.size(); i++){
				set(i, clone.get(indexes[i]));
			}
			// The remembered entries are expanded again in the reverse of the order they were
			// collected, with no events, since one CONTENT_CHANGED follows.
			for (int i = lastExpandedItems.size() - 1; i >= 0; i--) {
				expandIntern(lastExpandedItems.get(i), false, false);
			}
			lastExpandedItems.clear();
		}
		finally {
			try {
				downGradeWrite2ReadLock();
				fireEvent(new EntryChangeEvent(this, null, EntryChangeEvent.CONTENT_CHANGED, 0));
			} finally {
				removeReadLock();
			}
		}
	}

	public boolean removeAll(final Collection<?> c) {
		boolean ret = false;
		try {
			setWriteLock();
			if (c != null) {
				boolean removed = true;
				for (Object obj : c) {
					// super.remove removes only the first occurrence of each element.
					removed &= super.remove(obj);
					ret = true;
				}
				// The result is true only if c has elements and every one was found; e.g. c = {a,
				// x} with x missing returns false although a was removed.
				ret &= removed;
			}
		}
		finally {
			try {
				downGradeWrite2ReadLock();
				// CONTENT_CHANGED is fired whether or not anything was removed.
				fireEvent(new EntryChangeEvent(this, null, EntryChangeEvent.CONTENT_CHANGED, 0));
			} finally {
				removeReadLock();
			}
		}

		return ret;
	}

	public boolean retainAll(Collection<?> c) {
		int i = 0;
		try {
			setWriteLock();
			return super.retainAll(c);
		}
		finally {
			try {
				downGradeWrite2ReadLock();
				fireEvent(new EntryChangeEvent(this, null, EntryChangeEvent.CONTENT_CHANGED, i));
			} finally {
				removeReadLock();
			}
		}
	}

	public void clear() {
		try {
			setWriteLock();
			if (isExpansionSupported()) {
				setAllItemsCollapsed();
			}
			
			super.clear();
		}
		finally {
			try {
				downGradeWrite2ReadLock();
				fireEvent(new EntryChangeEvent(this, null, EntryChangeEvent.CONTENT_CHANGED, 0));
			} finally {
				removeReadLock();
			}
		}
	}
	
	public E get(int index) {
		setReadLock();
		try {
			Object obj = super.get(index);
			return (E)obj;
		}
		finally {
			removeReadLock();
		}
	}

	public E set(int index, E element) {
		Object obj=null;
		try {
			setWriteLock();
			obj = super.set(index, element);
			// ArrayList.set does not change modCount, so a different reference in the slot is
			// counted here to make getModCount reflect it.
			if (obj!=element) {
				additionalModcount++;
			}
		}
		finally {
			try {
				downGradeWrite2ReadLock();
				// The ENTRY_CHANGED event carries no entry, only the index that was overwritten.
				fireEvent(new EntryChangeEvent(this, null, EntryChangeEvent.ENTRY_CHANGED, index));
			} finally {
				removeReadLock();
			}
		}
		return (E)obj;
	}
	
	public boolean isItemExpanded(Object obj) {
		try {
			// In this class isExpansionSupported returns false, so this is false until a subclass
			// overrides it.
			return (isExpansionSupported() && expandedItems.get(obj) != null);
		}
		catch (EntryListException e){}
		return false;
	}
	protected void setItemExpanded(Object obj) {
		try {
			expandedItems.put(obj, obj);
		}
		catch (EntryListException e){}
	}
	protected void setItemCollapsed(Object obj) {
		try {
			expandedItems.remove(obj);
		}
		catch (EntryListException e){}
	}
	public void setAllItemsCollapsed() {
		try {
			expandedItems.clear();
		}
		catch (EntryListException e){}
	}
	public boolean hasExpandedItems() {
		try {
			return !expandedItems.isEmpty();
		}
		catch (EntryListException e){}
		return false;
	}
	public boolean expand(E obj) {
		try {
			return expandIntern(obj, true, true) > 0;
		}
		catch (EntryListException e){}
		return false;
	}

	/**
	 * Fires events but takes no lock, so the caller is responsible for locking.
	 */
	public boolean expandNoLock(E obj) {
		return expandIntern(obj, true, false) > 0;
	}
	
	/**
	 * expandiert das objekt obj (sofern moeglich) und fuegt dessen kinder-items
	 * an der richtigen stelle dieser liste ein. liefert die anzahl der hinzugefuegten 
	 * objekte. ist fire gesetzt, werden die events ausgeloest.
	 * wichtig: wird obj nicht mehr gefunden (bei aktualiserung der liste) 
	 * wird nichts erweitert. 
	 * @param obj
	 * @param fire
	 * @param lock
	 * @return
	 */
	protected int expandIntern(E obj, boolean fire, boolean lock) {
		// Only an Expandable entry that reports itself expandable and is not yet expanded gets
		// children.
		if (obj instanceof Expandable && ((Expandable)obj).isExpandable() && !isItemExpanded(obj)) {
			assertExpandable();
			EntryChangeEvent ret[]=null;
			try {
				if (lock) {
					setWriteLock();
				}
				// indexOf returns -1 for a missing entry, which makes index 0 and skips the
				// expansion.
				int index=indexOf(obj)+1;
				// wenn obj nicht mehr gefunden wurde, wird nicht expandiert
				if (index>0) {
					List items=new ArrayList<E>();
					addExpandableItemsFor(items, obj);
					if (items.size()>0) {
						setItemExpanded(obj);
						// Inserting from the last child backwards at the same index keeps their
						// order: obj at 4 with children [a, b] inserts b at 5, then a at 5,
						// leaving a at 5 and b at 6.
						for (int i=items.size() - 1; i>=0; i--) {
							super.add(index, (E)items.get(i));
						}
						// Two linked events: ENTRY_ADDED for the inserted block and ENTRY_CHANGED
						// for obj itself at index - 1, chained so listeners can treat them
						// together.
						ret=new EntryChangeEvent[] {
							new EntryChangeEvent(this, null, EntryChangeEvent.ENTRY_ADDED, index, items.size()),
							new EntryChangeEvent(this, obj, EntryChangeEvent.ENTRY_CHANGED, index-1),
						};
						ret[1]=ret[1].setChainedPredecessor(ret[0]);
						// The return runs the finally block first, so the events are still fired
						// before the count reaches the caller.
						return items.size();
					}
				}
			} finally {
				try {
					if (lock) {
						downGradeWrite2ReadLock();
					}
					// ret stays null when nothing was inserted, so no event is fired then.
					if (fire && ret != null) {
						for (EntryChangeEvent e : ret) {
							fireEvent(e);
						}
					}
				} finally {
					if (lock) {
						removeReadLock();
					}
				}
			}
		}
		return 0;
	}

	public boolean collapse(E obj) {
		return collapseIntern(obj, true, true) != 0;
	}

	/**
	 * Like expandNoLock, fires events without taking the lock.
	 */
	public boolean collapseNoLock(E obj) {
		try {
			return collapseIntern(obj, true, false) != 0;
		}
		catch (EntryListException e){}
		return false;
	}

	protected int collapseIntern(E obj, boolean fire, boolean lock) {
		if (isItemExpanded(obj)) {
			assertExpandable();
			EntryChangeEvent ret[]=new EntryChangeEvent[0];
			try {
				if (lock) {
					setWriteLock();
				}
				List items=new ArrayList<E>();
				// Collects the same rows expandIntern inserted, including children of expanded
				// children, so all of them are removed.
				addExpandableItemsFor(items, obj);
				int index=indexOf(obj);
				if (items.size()>0 && index>=0) {
					for (Object item : items) {
						// Only obj is marked collapsed; descendants keep their expanded mark, so
						// expanding obj again restores them too.
						super.remove(item);
					}
					setItemCollapsed(obj);
					// ENTRY_DELETED starts at index + 1, the first child row, and counts the
					// removed rows; ENTRY_CHANGED refers to obj.
					ret = new EntryChangeEvent[] {
						new EntryChangeEvent(this, null, EntryChangeEvent.ENTRY_DELETED, index+1, items.size()),
						new EntryChangeEvent(this, obj, EntryChangeEvent.ENTRY_CHANGED, index)
					};
					ret[1]=ret[1].setChainedPredecessor(ret[0]);
					return items.size();
				}
			} finally {
				try {
					if (lock) {
						downGradeWrite2ReadLock();
					}
					if (fire) {
						for (EntryChangeEvent e : ret) {
							fireEvent(e);
						}
					}
				} finally {
					if (lock) {
						removeReadLock();
					}
				}
			}

		}
		return 0;
	}

	
	protected void addExpandableItemsFor(List items, Object obj) {
		// Recurses only into children that are themselves expanded, so the result matches the rows
		// currently shown below obj.
		if (obj instanceof Expandable && ((Expandable)obj).isExpandable()) {
			List expandableItems=((Expandable)obj).getExpandableItems();
			if (expandableItems!=null) {
				for (int i=0; i<expandableItems.size(); i++) {
					Object expandable=expandableItems.get(i);
					items.add(expandable);
					if (isItemExpanded(expandable)) {
						addExpandableItemsFor(items, expandable);
					}
				}
			}
		}
	}

	public boolean toggle(E obj)	{
		try {
			if (isItemExpanded(obj)) {
				return collapse(obj);
			}
			else {
				return expand(obj);
			}
		}
		catch (EntryListException e){}
		return false;
	}

	/**
	 * Updates one entry under the write lock: the entry is collapsed, the updater runs, and then
	 * the entry is removed if the updater returned false or expanded again otherwise. The events
	 * describing the net change are gathered and fired after downgrading.
	 */
	public void updateEntry(E entry, Callable<Boolean> updater) throws Exception {
		List<EntryChangeEvent> evts = new ArrayList<EntryChangeEvent>();
		try {
			setWriteLock();
			boolean collapsed=false, deleted=false;
			int numCollapsed=0, numExpanded=0;
			int index = indexOf(entry);
			if (index >= 0) {
				// PREPARE_FOR_RELOAD goes out before collapsing so filtered views can collapse the
				// entry and register to expand it again.
				fireEvent(new EntryChangeEvent(this, entry, EntryChangeEvent.PREPARE_FOR_RELOAD, 0));
				if (isItemExpanded(entry)) {
					numCollapsed=collapseIntern(entry, false, false);
					collapsed=true;
				}
				if (!updater.call()) {
					deleted=true;
					super.remove(entry);
				} else if (collapsed) {
					numExpanded=expandIntern(entry, false, false);
				}
				if (deleted) {
					// A deleted entry takes its collapsed rows with it, so the count is
					// numCollapsed + 1.
					evts.add(new EntryChangeEvent(this, null, EntryChangeEvent.ENTRY_DELETED, index, numCollapsed+1));
				} else if (numExpanded == 0 && numCollapsed == 0){
					evts.add(new EntryChangeEvent(this, entry, EntryChangeEvent.ENTRY_CHANGED, index));
				} else if (numCollapsed == numExpanded) {
					evts.add(new EntryChangeEvent(this, null, EntryChangeEvent.ENTRY_CHANGED, index, numCollapsed+1));
				} else if (numCollapsed > numExpanded) {
					evts.add(new EntryChangeEvent(this, null, EntryChangeEvent.ENTRY_DELETED, index+1+numExpanded, numCollapsed-numExpanded));
					evts.add((new EntryChangeEvent(this, null, EntryChangeEvent.ENTRY_CHANGED, index, numExpanded+1)).setChainedPredecessor(evts.get(0)));
				} else {
					// More rows came back: the extra rows are reported as added after the ones
					// that existed before, then the shared block as changed.
					evts.add(new EntryChangeEvent(this, null, EntryChangeEvent.ENTRY_ADDED, index+1+numCollapsed, numExpanded-numCollapsed));
					evts.add((new EntryChangeEvent(this, null, EntryChangeEvent.ENTRY_CHANGED, index, numCollapsed+1)).setChainedPredecessor(evts.get(0)));
				}
			}
		}
		finally {
			try {
				downGradeWrite2ReadLock();
				for (EntryChangeEvent evt : evts) {
					fireEvent(evt);
				}
			} finally {
				removeReadLock();
			}
		}
	}

	/**
	 * setzt updateListener.set(...) (fuer aktualisierung bei events in der liste+listeners)
	 * @param updateListener
	 */
	public boolean setListenerUpdate(boolean updateListener) {
		try {
			return setListenerUpdate(updateListener, true);
		}
		catch (EntryListException e){}
		return false;
	}

	public boolean setListenerUpdate(boolean updateListener, boolean fire) {
		// The previous value is returned so callers can restore it.
		boolean ret=this.updateListener.get();
		setReadLock();
		try {
			this.updateListener.set(updateListener);
			if (updateListener && fire) {
				// The full-reload event lets listeners catch up on changes they missed while
				// updates were off.
				fireEvent(new EntryChangeEvent(this, null, EntryChangeEvent.CONTENT_CHANGED, 0));
			}
		} finally {
			removeReadLock();
		}
		return ret;
	}

	/**
	 * @return true, wenn entry-listeners aktualisiert werden
	 */
	public boolean isListenerUpdate()	{
		try {
			return updateListener.get();
		}
		catch (EntryListException e){}
		return false;
	}
	
	public void setReadLock() {
		try {
			locker.setReadLock();
		} catch (InterruptedException e) {
			LOGGER.error("interrupt bei setReadLock",e);
	        // After an interrupt the error is logged and the lock is requested again by calling
	        // this method once more.
	        setReadLock();
		}
	}

	public void setWriteLock() {
		try {
			// Returns a thread blocking the write lock, or null once the lock is held.
			Thread blockingThread = locker.setWriteLockNonBlockEVT(pendingNotifies);
			if (blockingThread!=null) {
				// The event the blocking thread is delivering is looked up so its UI event can be
				// disabled before the thread is interrupted.
				EntryChangeEvent blockingEvt = pendingNotifies.get(blockingThread);
				if (blockingEvt != null) {
					LOGGER.warn("setWriteLock(): blockierender Thread wird interrupted: "+blockingThread.getName());
					// interrupt und evt. disable fuer blockierendes event
					fireEvent(new EntryChangeEvent(this, null, EntryChangeEvent.CONTENT_CHANGED, 0));
					EventObject event = blockingEvt.getUIEvent();
					if (event instanceof EnablingEventObject) {
						EnablingEventObject ev = (EnablingEventObject)event;
						ev.setEnabled(false);
					}
					blockingThread.interrupt();
				}
				// After handling the blocking thread the lock is requested again.
				setWriteLock();
	        }
		} catch (InterruptedException e) {
			LOGGER.error("interrupt bei setWriteLock",e);
	        setWriteLock();
		}
	}

	public void removeReadLock() {
		try {
			locker.removeReadLock();
		}
		catch (EntryListException e){}
	}

	public void removeWriteLock() {
		try {
			locker.removeWriteLock();
		}
		catch (EntryListException e){}
	}
	
	/** 
	 * liefert ergebnis modcount
	 **/
	public long getModCount() {
		try {
			// Adds the swaps counted by set to the inherited structural counter.
			return modCount + additionalModcount;
		}
		catch (EntryListException e){}
		return 0;
	}
	
	/**
	 * stuft den gehaltenen writeLock zu einem readLock herab.
	 */
	public void downGradeWrite2ReadLock() {
		try {
			locker.downGradeWrite2ReadLock();
		}
		catch (EntryListException e){}
	}

	public boolean isExpansionSupported() {
		return false;
	}

	protected void assertExpandable() {
		try {
			// The check runs only when Java assertions are enabled.
			assert CommonTools.checkCondition(isExpansionSupported()) : "Diese Liste unterstützt Expansion nicht";
		}
		catch (EntryListException e){}
	}
	
	public ExpandableEntryList getExpandableEntryList(){
		try {
			// Only the entries are copied; listeners, filter and expansion state are not.
			ExpandableEntryList list=new ExpandableEntryList();
			list.addAll(this);
			return list;
		}
		catch (EntryListException e){}
		return null;
	}

	/**
	 * feuert das event an die listeners und merkt es waehrenddessen
	 * fuer den aktuellen thread in pendingNotifies vor
	 * @param evt
	 */
	private void fireEvent(EntryChangeEvent evt) {
		// Nothing is delivered when there are no listeners or updates are turned off.
		if (handler.hasListeners() && isListenerUpdate()) {
			try {
				// The event is recorded for the current thread only while listeners run; the
				// finally clears it even if a listener throws.
				pendingNotifies.put(Thread.currentThread(), evt);
				handler.fireEvent(evt);
			} finally {
				pendingNotifies.remove(Thread.currentThread());
			}
		}
		
	}

	public void setFetchHandler(FetchHandler h) {
		try {
			this.fetchHandler = h;
		}
		catch (EntryListException e){}
	}

	/**
	 * startet den worker vom dbaccess 
	 * @param element
	 * @return
	 */
	public boolean handleWithWorker(int element) {
		try {
			if (getFetchHandler()!=null){
				// Returns true only when a fetch handler is set; the entry at the given index and
				// the handler are passed to JDBCHandler.
				JDBCHandler.useFetchHandler(this, get(element), getFetchHandler());
				return true;
			}
		}
		catch (EntryListException e){}
		return false;
	}
	
	public FetchHandler getFetchHandler() {
		return fetchHandler;
	}
}
