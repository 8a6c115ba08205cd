package com.talbevel.inshare.http;

/**
 * The app's async HTTP client: loopj android-async-http 1.4.4, plus the retry count HttpHelper reads.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

	/**
	 * loopj 1.4.4 retries a failed request 5 times (its private DEFAULT_MAX_RETRIES); nothing here
	 * changes that.
	 */
	public int getHttpMaxRetries() {
		// A fixed number; returning it does not change loopj's own retry count.
		return 5;
	}
}
