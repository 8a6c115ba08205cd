/*
 * Sets up a POST to the weibo unbind URL and reads only the base response code from the reply.
 * Success sends a what 0 message with no payload. Any other code sends what 1 with the error text,
 * and exceptions send onError with a fixed string.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.BaseResponse;
import com.talbevel.inshare.util.LogUtil;

public class WeiboUnbindHandler extends BaseHandler {

	public WeiboUnbindHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.weibo_unbind_url;
		method = "post";
	}

	@Override
	protected void onHandleSuccess(String result) {
		try {
			BaseResponse response = gson.fromJson(result, BaseResponse.class);
			int code = response.getCode();
			// on success the message is sent unchanged (what stays 0)
			Message msg = handler.obtainMessage();
			// Only a non-1 code needs the error object, so success never calls getError.
			if (code != 1) {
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
