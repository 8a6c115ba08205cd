/*
 * Parses the unread notice-message reply and hands its data to the constructor's Handler under
 * what 109, the same code UnreadHandler sends with obj left empty. Non-1 codes send what 1 with
 * the error text, and exceptions send BaseHandler.onError.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.UnreadNoticeMsgResponse;
import com.talbevel.inshare.util.LogUtil;

public class UnreadNoticeMsgHandler extends BaseHandler {

	public UnreadNoticeMsgHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.unread_notice_msg_url;
		method = "get";
	}

	@Override
	protected void onHandleSuccess(String responseStr) {
		try {
			UnreadNoticeMsgResponse res = gson.fromJson(responseStr,UnreadNoticeMsgResponse.class);
			int code = res.getCode();
			Message msg = handler.obtainMessage();
			if(code == 1){
				msg.what = 109;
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
