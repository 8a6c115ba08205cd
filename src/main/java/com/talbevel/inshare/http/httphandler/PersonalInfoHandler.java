/*
 * Handles the reply to a GET on Constants.host.user_info_url. Code 1 sends what 0 with the
 * response datas, other codes send what 1 with the server's error text, and exceptions send
 * BaseHandler.onError with a fixed text.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.PersonalInfoResponse;
import com.talbevel.inshare.util.LogUtil;

public class PersonalInfoHandler extends BaseHandler {
	
	public PersonalInfoHandler(Handler h) {
		super(h);
		sUrl=Constants.host.user_info_url;
		method = "get";
	}
	@Override
	protected void onHandleSuccess(String content) {
		try {
			// 获取个人信息列表
			PersonalInfoResponse response = gson.fromJson(content, PersonalInfoResponse.class);
			
			int code = response.getCode();
			Message msg = handler.obtainMessage();
			// Only the exact value 1 counts as success, and every other code takes the error
			// branch.
			if (code == 1) {// 成功
				msg.what = 0;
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
