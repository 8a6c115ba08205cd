/*
 * Orders contact items by their index string with String.compareTo; if either key is null, compare
 * returns -1, so lhs sorts first.
 */
package com.talbevel.inshare.contactlist;

import java.util.Comparator;

public class ContactItemComparator implements Comparator<ContactItemInterface> {
	
	@Override
	public int compare(ContactItemInterface lhs, ContactItemInterface rhs) {
		if(lhs.getItemForIndex() == null || rhs.getItemForIndex() == null){
			return -1;
		} else {
			return lhs.getItemForIndex().compareTo(rhs.getItemForIndex());
		}
	}

}
