// Stand-in for db4o's com.db4o.ObjectSet: the result of a query, walked with hasNext/next.
package com.db4o;

public interface ObjectSet {

	boolean hasNext();

	Object next();
}
