// Stand-in for the Tencent QQ Connect SDK's com.tencent.tauth.IUiListener (not served by any registry):
// the answer of a login or an API call.
package com.tencent.tauth;

public interface IUiListener {

	/** response: a JSONObject */
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
