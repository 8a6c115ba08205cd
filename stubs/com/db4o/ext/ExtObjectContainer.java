// Stand-in for db4o's com.db4o.ext.ExtObjectContainer: the extended members the app calls.
package com.db4o.ext;

public interface ExtObjectContainer {

	boolean isClosed();

	/** Copies the committed store to another file. */
	void backup(String path);
}
