/*
 * Sends a GET to Constants.host.add_friend_url and answers the caller's Handler with what=102 and
 * no payload when the reply's code is 1, or what=1 with the server's error text otherwise.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.BaseResponse;
import com.talbevel.inshare.util.LogUtil;

public class AddFriendHandler extends BaseHandler {

	public AddFriendHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.add_friend_url;
		method = BaseHandler.get;
	}

	@Override
	protected void onHandleSuccess(String receiveContent) {
		try {
			BaseResponse baseResponse = gson.fromJson(receiveContent,
					BaseResponse.class);
			int code = baseResponse.getCode();
			// obtainMessage binds the message to this Handler, so sendMessage below delivers it to
			// the same Handler that was passed to the constructor.
			Message msg = handler.obtainMessage();
			if (code == 1) {
				msg.what = 102;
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
