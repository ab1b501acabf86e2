/*
 * EntryList variant that reports expansion support and keeps its own type through filtering and
 * copying. createFilteredList delegates to createFilteredList_2. That method fills a new filtered
 * list from getFilteredContents and registers the new list as an entry-changed listener on this
 * one.
 */
package at.grz.kernel;

import java.util.HashMap;

import org.apache.commons.collections.Predicate;

public class ExpandableEntryList extends EntryList<Object> {
	
	public ExpandableEntryList() {
		super();
	}

	public ExpandableEntryList(Predicate filter) {
		super(filter);
	}	
	
	@Override
	public boolean isExpansionSupported() {
		return true;
	}
	
	public ExpandableEntryList createFilteredList_2(Predicate filter) {
		try {
			ExpandableEntryList result = new ExpandableEntryList(filter);			
			result.addAll(getFilteredContents(filter));
		    addEntryChangedListener(result);		    
			return result;
		} catch (ExpandableEntryListFailure x) {
			return null;
		}
	}
	
	@Override
	public ExpandableEntryList getCopyOfDataOnly() {
		try {
			ExpandableEntryList result = new ExpandableEntryList();
			result.addAll(this);
			// Shallow clone, so expanding or collapsing items in the copy does not alter this
			// list's map.
			result.expandedItems = (HashMap) expandedItems.clone();
			return result;		
		} catch (ExpandableEntryListFailure x) {
			return null;
		}
	}

	@Override
	public EntryList createFilteredList(Predicate filter) {
		try {
			return createFilteredList_2(filter);			
		} catch (ExpandableEntryListFailure x) {
			return null;
		}
	}
}
