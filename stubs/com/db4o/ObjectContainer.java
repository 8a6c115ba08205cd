// Stand-in for db4o's com.db4o.ObjectContainer: the members the app calls.
package com.db4o;

import com.db4o.ext.ExtObjectContainer;
import com.db4o.query.Query;

public interface ObjectContainer {

	/** Stores a new object, or keeps an already stored one; null is ignored. */
	void store(Object obj);

	void delete(Object obj);

	Query query();

	/** Writes the current objects to the file. */
	void commit();

	/** Drops the changes since the last commit. */
	void rollback();

	/** Commits and closes the store. */
	boolean close();

	ExtObjectContainer ext();
}
