/*
 * Sets up a GET to the user-message URL and passes its JSON reply to the caller's Handler as a
 * Message. Code 1 sends what 0 with the datas payload. Any other code sends what 1 with the error
 * text. Any exception sends BaseHandler.onError with a fixed parse-error string.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.UserMsgResponse;
import com.talbevel.inshare.util.LogUtil;

public class UserMsgHandler extends BaseHandler {

	public UserMsgHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.user_msg_url;
		method = "get";
	}

	@Override
	protected void onHandleSuccess(String result) {
		try {
			UserMsgResponse response = gson.fromJson(result,
					UserMsgResponse.class);
			int code = response.getCode();
			Message msg = handler.obtainMessage();
			// Only 1 counts as success; 0, negative or any other code goes to the error branch.
			if (code == 1) {
				msg.what = 0;
				msg.obj = response.getDatas();
			} else {
				msg.what = 1;
				msg.obj = response.getError().getErrormsg();
			}
			handler.sendMessage(msg);
		} catch (Exception e) {
			LogUtil.w("exception:" + e);
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = BaseHandler.onError;
			msg.obj = "数据解析错误";
			handler.sendMessage(msg);
		}
	}

}
