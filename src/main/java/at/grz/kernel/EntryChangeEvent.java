package at.grz.kernel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;

public class EntryChangeEvent {

	/** no action */
	public static final int NO_ACTION = 0;
	/** only the entry values have changed */
	public static final int ENTRY_CHANGED = 1;
	public static final int ENTRY_ADDED = 2;
	public static final int ENTRY_DELETED = 3;
	/** not only the entry has changed but also the whole list */
	public static final int CONTENT_CHANGED = 4;
	public static final int PREPARE_FOR_RELOAD = 5;

	protected Object source = null;
	protected Object entry = null;
	/** if the action was initiated from a UI entity 
	 *  we would like to store the action info.<br/>
	 *
	 */
	protected EventObject UIEvent = null;
	protected int hint = NO_ACTION;
	protected int index = 0;
	protected int length = 1;
	protected Collection<EntryList<?>> extendedLists = null;
	private long lastModCount = 0L;
	private EntryList<?> lastEntryList = null;
	private EntryChangeEvent chainedPredecessor = null;

	/**
	 * Records the list and its mod count as of creation; for any other source the count stays 0
	 * and the list null.
	 */
	private void setModInfo() {
		if(source instanceof EntryList) {
			lastModCount = ((EntryList<?>)source).getModCount();
			lastEntryList = (EntryList<?>)source;
		}
	}
	
	public EntryChangeEvent(Object s, Object e, int h, int indx, int lnth) {
		source = s;
		entry = e;
		hint = h;
		index = indx;
		length = lnth;
		setModInfo();
	}

	/**
	 * Length defaults to 1, a single entry.
	 */
	public EntryChangeEvent(Object s, Object e, int h, int indx) {
		this(s, e, h, indx, 1);
	}

	/** gets the entries source<br/>
	 *
	 */
	public Object getSource() {
		return source;
	}

	/**
	 * The mod info is not refreshed here; it still describes the source given to the constructor.
	 */
	public void setSource(Object s) {
		try{
			source = s;
		}catch(EntryChangeEventFailure ex){
			return;
		}
	}

	public Object getEntry() {
		return entry;
	}

	public void setEntry(Object e) {
		try{
			entry = e;
		}catch(EntryChangeEventFailure ex){
			return;
		}
	}

	public int getHint() {
		return hint;
	}

	public void setHint(int i) {
		try{
			hint = i;
		}catch(EntryChangeEventFailure ex){
			return;
		}
	}

	public int getIndex() {
		return (index);
	}

	public int getLength() {
		return (length);
	}

	public void setIndex(int i) {
		try{
			index = i;
		}catch(EntryChangeEventFailure ex){
			return;
		}
	}

	/**
	 * erweitert die liste um die uebergebene liste. 
	 */
	public void addListToExpand(EntryList<?> entryList) {
		// Created on first add, so getExtendedLists returns null until then.
		if (extendedLists == null){
			extendedLists = new ArrayList<EntryList<?>>();
		}
		extendedLists.add(entryList);
	}

	public void setExtendedLists(Collection<EntryList<?>> lx) {
		try{
			extendedLists = lx;
		}catch(EntryChangeEventFailure ex){
			return;
		}
	}

	public Collection<EntryList<?>> getExtendedLists() {
		return extendedLists;
	}

	/** set UI event that caused this event to appear.<br/>
	 *
	 */
	public void setUIEvent(EventObject uievent) {
		try{
			UIEvent = uievent;
		}catch(EntryChangeEventFailure ex){
			return;
		}
	}

	/** give a UI_Event that invoked the set-property<br/>
	 *
	 */
	public EventObject getUIEvent() {
		return UIEvent;
	}

	public long getLastModCount() {
		return lastModCount;
	}

	/**
	 * the entry list that was the source when this event was created.
	 */
	public EntryList<?> getLastEntryList() {
		return lastEntryList;
	}

	public EntryChangeEvent getChainedPredecessor() {
		return chainedPredecessor;
	}

	/**
	 * sets the preceding event of a chain and returns this event.
	 */
	public EntryChangeEvent setChainedPredecessor(EntryChangeEvent ece) {
		try{
			chainedPredecessor = ece;
			return this;
		}catch(EntryChangeEventFailure ex){
			return null;
		}
	}
}
