package com.talbevel.inshare.contactlist;

import java.util.List;

/**
 * Tells the list which rows start a section and what title a section has. Items are expected to
 * be sorted by their index string (ContactListAdapter sorts them before building this).
 */
public class ContactsSectionIndexer {

	private List<ContactItemInterface> items;

	public ContactsSectionIndexer(List<ContactItemInterface> items) {
		this.items = items;
	}

	/**
	 * A row starts a section when its title differs from the title of the row above it.
	 */
	public boolean isFirstItemInSection(int position) {
		// Out-of-range positions are never section starts, so the list may ask past either end.
		if (position < 0 || position >= items.size()) {
			return false;
		}
		if (position == 0) {
			return true;
		}
		String current = getSectionTitle(items.get(position).getItemForIndex());
		String previous = getSectionTitle(items.get(position - 1).getItemForIndex());
		// Compared with equals, not ==, because substring and toUpperCase build new strings.
		// Unsorted items would show the same title more than once.
		return !current.equals(previous);
	}

	/**
	 * The section title is the first character of the index string, upper case ("!" stays "!").
	 * An empty index falls into "#".
	 */
	public String getSectionTitle(String itemForIndex) {
		if (itemForIndex == null || itemForIndex.length() == 0) {
			return "#";
		}
		// For example, "zhang" gives "Z". toUpperCase uses the default locale.
		return itemForIndex.substring(0, 1).toUpperCase();
	}
}
