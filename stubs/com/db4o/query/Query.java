// Stand-in for db4o's com.db4o.query.Query: a query by class.
package com.db4o.query;

import com.db4o.ObjectSet;

public interface Query {

	/** Keeps only objects of the given class (and its subclasses). */
	Query constrain(Object constraint);

	ObjectSet execute();
}
