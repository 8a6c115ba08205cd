package com.talbevel.inshare.contactlist;

import java.util.ArrayList;
import java.util.List;

/** 
 * Supplies an empty list of contact items.
 */
public class ExampleDataSource {
	
	/**
	 * Returns a new empty, mutable list on each call.
	 */
	public static List<ContactItemInterface> getSampleContactList() {

		List<ContactItemInterface> items = new ArrayList<ContactItemInterface>();
			
			return items;
	}
}
