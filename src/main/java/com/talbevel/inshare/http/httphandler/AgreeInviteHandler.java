/*
 * Sends a GET to Constants.host.agree_invite_url; on code 1 it reports what=101 with the album
 * object given to the constructor rather than anything from the reply, and other codes report
 * what=1 with the server's error text.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.AlbumListResponseData;
import com.talbevel.inshare.http.response.BaseResponse;
import com.talbevel.inshare.util.LogUtil;

public class AgreeInviteHandler extends BaseHandler {

	/**
	 * Held only so the success message can hand it back, so the receiver gets the same instance
	 * that was passed in, or null if null was passed.
	 */
	private AlbumListResponseData album;

	public AgreeInviteHandler(Handler handler, AlbumListResponseData album) {
		super(handler);
		sUrl = Constants.host.agree_invite_url;
		method = BaseHandler.get;
		this.album = album;
	}

	@Override
	protected void onHandleSuccess(String receiveContent) {
		try {
			BaseResponse baseResponse = gson.fromJson(receiveContent,
					BaseResponse.class);
			int code = baseResponse.getCode();
			Message msg = handler.obtainMessage();
			if (code == 1) {
				msg.what = 101;
				msg.obj = album;
			} else {
				msg.what = 1;
				msg.obj = baseResponse.getError().getErrormsg();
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
