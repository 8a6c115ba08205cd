/*
 * Posts to the user contact URL and turns the reply into a Message for the constructor's Handler.
 * Code 1 carries the parsed UserContactResponse data under what 11, any other code carries the
 * server error text under what 1, and a thrown exception carries a fixed text under
 * BaseHandler.onError.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.UserContactResponse;
import com.talbevel.inshare.util.LogUtil;

public class UserContactHandler extends BaseHandler {

	public UserContactHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.user_contact_url;
		method = "post";
	}

	@Override
	protected void onHandleSuccess(String responseStr) {
		try {
			UserContactResponse res = gson.fromJson(responseStr,UserContactResponse.class);
			int code = res.getCode();
			Message msg = handler.obtainMessage();
			if(code == 1){
				// Success uses what 11, as CheckThirdpartUserHandler does, with the matches in obj.
				msg.what = 11;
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
