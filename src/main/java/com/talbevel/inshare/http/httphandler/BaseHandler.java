/*
 * Base for request handlers: a subclass constructor sets sUrl and method, excute sends the request
 * through HttpHelper with responseHandler as the callback, and that callback routes a body to the
 * subclass's onHandleSuccess or a failure to onHandleFailure. Every outcome reaches the caller as
 * a Message on the Handler given to the constructor, with onError (-1) marking both network and
 * parse failures.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.talbevel.inshare.help.HttpHelper;
import com.talbevel.inshare.http.AsyncHttpResponseHandler;
import com.talbevel.inshare.http.request.BaseRequest;
import com.talbevel.inshare.util.LogUtil;

import org.apache.http.Header;

public abstract class BaseHandler {
	protected Gson gson;
	protected Handler handler;
	protected final static String get = "get";
	protected final static String post = "post";
	protected final static int onError = -1;
	protected String sUrl;
	protected String method;

	public BaseHandler(Handler handler) {
		this.handler = handler;
		gson = new Gson();
	}

	/**
	 * Picks GET or POST by comparing method case-insensitively with the two constants; a null or
	 * unrecognised method sends nothing and posts no message, so the caller's Handler never hears
	 * back. baseRequest must be non-null whenever a request is sent.
	 */
	public void excute(BaseRequest baseRequest) {
		if (method != null) {
			if (method.equalsIgnoreCase(get)) {
				HttpHelper.getInstance().asyncHttpGet(sUrl,
						baseRequest.toRequestParams(), responseHandler);
			} else if (method.equalsIgnoreCase(post)) {
				HttpHelper.getInstance().asyncHttpPost(sUrl,
						baseRequest.toRequestParams(), responseHandler);
			}
		}

	}

	protected abstract void onHandleSuccess(String receiveContent);

	/**
	 * Network-level failure path: it logs the error and content, then posts onError with the fixed
	 * connection-error text, the same for every subclass.
	 */
	protected void onHandleFailure(Throwable error, String content) {
		LogUtil.w("error:" + error.toString() + " content:" + content);
		Message msg = handler.obtainMessage();
		msg.what = onError;
		msg.obj = "网络连接异常";
		handler.sendMessage(msg);
	}

	/**
	 * This instance is built during field initialisation, before the subclass constructor sets
	 * sUrl; it never reads sUrl, which only excute uses.
	 */
	protected AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		// Only this single-argument success overload forwards to onHandleSuccess; the status-code
		// overloads below just call super.
		@Override
		public void onSuccess(String receiveContent) {
			super.onSuccess(receiveContent);
			LogUtil.d(getClass().getName() + "receiveContent---" + receiveContent);
			onHandleSuccess(receiveContent);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String receiveContent) {
			super.onSuccess(statusCode, headers, receiveContent);

		}

		@Override
		public void onSuccess(int statusCode, String receiveContent) {
			super.onSuccess(statusCode, receiveContent);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			onHandleFailure(error, content);
		}

	};
}
