/*
 * Handles the reply to a POST on Constants.host.register_url. Code 1 parses the signs, stores the
 * user info in Constants.userinfo, passes the user id to HttpHelper and sends what 0 with the
 * data. Other codes send what 1 with the server's error text.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.beans.Sign;
import com.talbevel.inshare.help.HttpHelper;
import com.talbevel.inshare.http.response.RegisterResponse;
import com.talbevel.inshare.util.LogUtil;

public class RegisterHandler extends BaseHandler {
	
	public RegisterHandler(Handler h) {
		super(h);
		sUrl=Constants.host.register_url;
		method = "post";
	}
	
	@Override
	protected void onHandleSuccess(String content) {
		try {
			// 注册
			RegisterResponse response = gson.fromJson(content, RegisterResponse.class);
			
			int code = response.getCode();
			Message msg = handler.obtainMessage();
			if (code == 1) {// 成功
				msg.what = 0;
				Sign s = gson.fromJson(response.getData().getSign(), Sign.class);
				//datas->sign
				response.getData().setSignObject(s);
				
				// The userinfo's own sign string is parsed separately, so the data and the
				// userinfo each hold a distinct Sign instance.
				Sign userinfosign = gson.fromJson(response.getData().getUserinfo().getSign(), Sign.class);
				response.getData().getUserinfo().setSignObject(userinfosign);
				
				msg.obj=response.getData();
				// These run before sendMessage, so an exception here sends onError instead, though
				// Constants.userinfo may already be set.
				Constants.userinfo=response.getData().getUserinfo();
				HttpHelper.getInstance().asyncHttpSetUserid(response.getData().getUserinfo().getUserid());
			} else {// 失败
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
