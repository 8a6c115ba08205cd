// Stand-in for the Tencent Weibo Android SDK's com.tencent.weibo.sdk.android.model.ModelResult (not
// served by any registry): the outcome of an API call.
package com.tencent.weibo.sdk.android.model;

public class ModelResult {

	private final boolean success;
	private final Object obj;
	private final String error_message;

	public ModelResult(boolean success, Object obj, String errorMessage) {
		this.success = success;
		this.obj = obj;
		this.error_message = errorMessage;
	}

	public boolean isSuccess() {
		return success;
	}

	/** The answer's JSON text on success. */
	public Object getObj() {
		return obj;
	}

	public String getError_message() {
		return error_message;
	}
}
