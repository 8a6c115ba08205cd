/*
 * Sets up a POST to the wxshare URL and passes its JSON reply to the caller's Handler as a
 * Message. Code 1 sends what 21 with the datas payload. Any other code sends what 1 with the error
 * text, and exceptions send onError.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.WXshareResponse;
import com.talbevel.inshare.util.LogUtil;

public class WXshareHandler extends BaseHandler {

	public WXshareHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.wxshare_url;
		method = "post";
	}

	@Override
	protected void onHandleSuccess(String result) {
		try {
			WXshareResponse response = gson.fromJson(result,
					WXshareResponse.class);
			int code = response.getCode();
			Message msg = handler.obtainMessage();
			if (code == 1) {
				// Success is what 21 here, not 0, so a receiver must test for 21 when handling
				// this reply.
				msg.what = 21;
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
