// Stand-in for db4o's com.db4o.Db4o (the embedded object database, not served by any registry here):
// opens a file-backed object store; only the members the app calls.
package com.db4o;

import com.db4o.config.Configuration;

public class Db4o {

	public static Configuration newConfiguration() {
		return new Configuration();
	}

	/** Opens (or creates) the store kept in the given file. */
	public static ObjectContainer openFile(Configuration config, String databaseFileName) {
		return new FileObjectContainer(databaseFileName);
	}
}
