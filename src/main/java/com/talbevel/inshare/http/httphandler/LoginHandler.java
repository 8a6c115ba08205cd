/*
 * Handles the reply to a POST on Constants.host.login_url. Code 1 stores the parsed user info and
 * socket config in Constants, passes the user id to HttpHelper and sends what 0 with the data.
 * Other codes send what 1 with the server's error text.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.beans.Sign;
import com.talbevel.inshare.help.HttpHelper;
import com.talbevel.inshare.http.response.LoginResponse;
import com.talbevel.inshare.util.LogUtil;

public class LoginHandler extends BaseHandler {
	public LoginHandler(Handler h) {
		super(h);
		sUrl = Constants.host.login_url;
		method = "post";
	}

	@Override
	protected void onHandleSuccess(String content) {
		try {
			// 登录
			LoginResponse response = gson.fromJson(content,
					LoginResponse.class);

			int code = response.getCode();
			Message msg = handler.obtainMessage();

			if (code == 1) {// 成功
				msg.what = 0;
				// The sign arrives as a JSON string and is parsed a second time, and the same Sign
				// instance is attached to both the data and its userinfo.
				Sign s = gson.fromJson(response.getData().getSign(),
						Sign.class);
				response.getData().setSignObject(s);
				response.getData().getUserinfo().setSignObject(s);
				msg.obj = response.getData();
				// These are set before sendMessage, so a receiver of what 0 sees them. An
				// exception from here on sends onError instead, but the assignments already made
				// stay in place.
				Constants.userinfo=response.getData().getUserinfo();//用户信息
				Constants.socket_config=response.getData().getSocket_config();//socket配置 
				HttpHelper.getInstance().asyncHttpSetUserid(Constants.userinfo.getUserid());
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
