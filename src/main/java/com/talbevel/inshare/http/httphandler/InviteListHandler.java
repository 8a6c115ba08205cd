/*
 * Handles the reply to a GET on Constants.host.invite_list_url. Code 1 sends what 0 with the
 * response datas, and other codes send what 1 with the server's error text.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.InviteListResponse;
import com.talbevel.inshare.util.LogUtil;

public class InviteListHandler extends BaseHandler {
	
	public InviteListHandler(Handler h) {
		super(h);
		sUrl=Constants.host.invite_list_url;
		method = "get";
	}
	@Override
	protected void onHandleSuccess(String content) {
		try {
			// 获取邀请列表
			InviteListResponse response = gson.fromJson(content, InviteListResponse.class);
			
			int code = response.getCode();
			Message msg = handler.obtainMessage();
			if (code == 1) {// 成功
				msg.what = 0;
				// The datas are passed on as parsed, with no null check, so a receiver of what 0
				// may get a null obj.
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
