package com.talbevel.inshare.http;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Response callbacks of loopj android-async-http 1.4.4 (its String callbacks, which BaseHandler overrides).
 * loopj holds a handler only weakly while its reply waits on the main looper, so a garbage collection (the app
 * calls System.gc() in several places) could drop the reply: each handler is kept here until it has finished.
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	/**
	 * Strong references that keep each unfinished handler reachable. The set is synchronized
	 * because handlers may be added and removed on different threads.
	 */
	private static final Set<AsyncHttpResponseHandler> pending = Collections
			.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());

	public AsyncHttpResponseHandler() {
		pending.add(this);
	}

	@Override
	public void onFinish() {
		// Without this removal, every handler would stay in the set for the life of the process.
		pending.remove(this);
	}
}
