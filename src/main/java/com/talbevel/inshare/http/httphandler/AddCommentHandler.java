/*
 * Sends a POST to Constants.host.add_comment_url through BaseHandler.excute and turns the reply
 * into a message on the caller's Handler: code 1 gives what=107 with no payload, and any other
 * code gives what=1 carrying the server's error text.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.BaseResponse;
import com.talbevel.inshare.util.LogUtil;

public class AddCommentHandler extends BaseHandler {

	public AddCommentHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.add_comment_url;
		method = BaseHandler.post;
	}

	@Override
	protected void onHandleSuccess(String receiveContent) {
		try {
			BaseResponse baseResponse = gson.fromJson(receiveContent,
					BaseResponse.class);
			int code = baseResponse.getCode();
			Message msg = handler.obtainMessage();
			if (code == 1) {
				msg.what = 107;
			} else {
				msg.what = 1;
				msg.obj = baseResponse.getError().getErrormsg();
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
