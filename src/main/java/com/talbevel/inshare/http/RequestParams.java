package com.talbevel.inshare.http;

/**
 * Request parameters of loopj android-async-http 1.4.4: form-encoded, or multipart once a file is put.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
