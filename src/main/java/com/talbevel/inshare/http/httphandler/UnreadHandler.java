/*
 * Sends the outcome of the unread "get" request to the constructor's Handler: what 109 with no
 * payload when the code is 1, what 1 with the server error text otherwise, and BaseHandler.onError
 * with a fixed text when parsing or reading the reply throws.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.BaseResponse;
import com.talbevel.inshare.util.LogUtil;

public class UnreadHandler extends BaseHandler {

	public UnreadHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.unread_url;
		method = "get";
	}

	@Override
	protected void onHandleSuccess(String responseStr) {
		try {
			BaseResponse res = gson.fromJson(responseStr,BaseResponse.class);
			int code = res.getCode();
			Message msg = handler.obtainMessage();
			if(code == 1){
				msg.what = 109;
			}else{
				msg.what = 1;
				msg.obj = res.getError().getErrormsg();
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
