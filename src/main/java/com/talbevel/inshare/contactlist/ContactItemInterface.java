/*
 * Supplies each contact item's index key, used for sorting and section headers.
 */
package com.talbevel.inshare.contactlist;

public interface ContactItemInterface {
	public String getItemForIndex();

}
