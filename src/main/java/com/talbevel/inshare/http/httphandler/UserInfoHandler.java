/*
 * Fetches user info by "get" and sends the parsed data to the constructor's Handler as what 0;
 * unlike SnsLoginHandler, it leaves Constants.userinfo untouched. A non-1 code sends what 1 with
 * the error text, and any exception, including a failure reply without an error object, sends
 * BaseHandler.onError.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.UserInfoResponse;
import com.talbevel.inshare.util.LogUtil;

public class UserInfoHandler extends BaseHandler {

	public UserInfoHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.user_info_url;
		method = "get";
	}

	@Override
	protected void onHandleSuccess(String responseStr) {
		try {
			UserInfoResponse res = gson.fromJson(responseStr,UserInfoResponse.class);
			int code = res.getCode();
			Message msg = handler.obtainMessage();
			if(code == 1){
				msg.what = 0;
				msg.obj = res.getDatas();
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
