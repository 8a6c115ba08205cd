/*
 * Handles the reply to a GET on Constants.host.may_know_list_url. Code 1 sends what 111 with the
 * response datas, other codes send what 1 with the server's error text, and exceptions send
 * BaseHandler.onError.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.MayKnowListResponse;
import com.talbevel.inshare.util.LogUtil;

public class MayKnowListHandler extends BaseHandler {
	
	public MayKnowListHandler(Handler h) {
		super(h);
		sUrl=Constants.host.may_know_list_url;
		method = "get";
	}
	@Override
	protected void onHandleSuccess(String content) {
		try {
			
			MayKnowListResponse response = gson.fromJson(content, MayKnowListResponse.class);
			
			int code = response.getCode();
			Message msg = handler.obtainMessage();
			if (code == 1) {// 成功
				msg.what = 111;
				msg.obj=response.getDatas();
			} else {// 失败
				msg.what = 1;
				// A failure reply with no error object throws here, and the catch reports it as
				// onError.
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
