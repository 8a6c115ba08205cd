/*
 * Handles the reply to a GET on Constants.host.invite_code_login_url. Code 1 sends what 101 with
 * the response datas as obj. Other codes send what 1 with the server's error text, and any
 * exception sends BaseHandler.onError with a fixed text.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.InviteCodeLoginResponse;
import com.talbevel.inshare.util.LogUtil;

public class InviteCodeLoginHandler extends BaseHandler {
	
	public InviteCodeLoginHandler(Handler h) {
		super(h);
		sUrl=Constants.host.invite_code_login_url;
		method = "get";
	}
	@Override
	protected void onHandleSuccess(String content) {
		try {
			// 邀请码登录
			InviteCodeLoginResponse response = gson.fromJson(content, InviteCodeLoginResponse.class);
			
			int code = response.getCode();
			// obtainMessage binds the message to handler, so sendMessage queues it on that
			// handler's thread.
			Message msg = handler.obtainMessage();
			if (code == 1) {// 成功
				msg.what = 101;
				msg.obj=response.getDatas();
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
