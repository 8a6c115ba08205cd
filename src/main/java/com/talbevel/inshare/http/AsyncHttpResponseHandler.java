package com.talbevel.inshare.http;

/**
 * Response callbacks of loopj android-async-http 1.4.4 (its String callbacks, which BaseHandler overrides).
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
