/*
 * Handles the reply to a GET on Constants.host.new_invite_code_url and reports it to the handler
 * passed to the constructor. Code 1 sends what 101 with the response datas, and any other code
 * sends what 1 with the server's error text.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.GetNewInviteCodeResponse;
import com.talbevel.inshare.util.LogUtil;

public class GetNewInviteCodeHandler extends BaseHandler {
	
	public GetNewInviteCodeHandler(Handler h) {
		super(h);
		sUrl=Constants.host.new_invite_code_url;
		method = "get";
	}
	@Override
	protected void onHandleSuccess(String content) {
		try {
			// 获取新邀请码
			GetNewInviteCodeResponse response = gson.fromJson(content, GetNewInviteCodeResponse.class);
			
			int code = response.getCode();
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
			// A parse failure or a null value read above ends here, and the handler gets
			// BaseHandler.onError with a fixed text.
			Message msg = handler.obtainMessage();
			msg.what = BaseHandler.onError;
			msg.obj = "数据解析错误";
			handler.sendMessage(msg);
		}
	}
}
