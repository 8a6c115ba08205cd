/*
 * Parses the update-user-info post reply and passes its data to the constructor's Handler as what
 * 0; unlike SnsLoginHandler, it leaves Constants.userinfo untouched. Non-1 codes send what 1 with
 * the server error text, and any exception sends BaseHandler.onError with a fixed text.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.UpdateUserInfoResponse;
import com.talbevel.inshare.util.LogUtil;

public class UpdateUserInfoHandler extends BaseHandler {

	public UpdateUserInfoHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.update_user_info_url;
		method = "post";
	}

	@Override
	protected void onHandleSuccess(String responseStr) {
		try {
			UpdateUserInfoResponse res = gson.fromJson(responseStr,UpdateUserInfoResponse.class);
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
