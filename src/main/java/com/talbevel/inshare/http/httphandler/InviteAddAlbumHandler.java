/*
 * Handles the reply to a POST on Constants.host.invite_add_album_url, parsed as a plain
 * BaseResponse. Code 1 sends what 111 without an obj, and other codes send what 1 with the
 * server's error text.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.BaseResponse;
import com.talbevel.inshare.util.LogUtil;

public class InviteAddAlbumHandler extends BaseHandler {
	
	public InviteAddAlbumHandler(Handler h) {
		super(h);
		sUrl=Constants.host.invite_add_album_url;
		method = "post";
	}
	@Override
	protected void onHandleSuccess(String content) {
		try {
			// 邀请加入相册
			BaseResponse response = gson.fromJson(content, BaseResponse.class);
			
			int code = response.getCode();
			Message msg = handler.obtainMessage();
			if (code == 1) {// 成功
				msg.what = 111;
			} else {// 失败
				msg.what = 1;
				msg.obj = response.getError().getErrormsg();
			}
			handler.sendMessage(msg);

		} catch (Exception e) {
			// Invalid JSON, or a failure reply with no error object, ends here, and the handler
			// gets BaseHandler.onError.
			LogUtil.w("exception:" + e);
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = BaseHandler.onError;
			msg.obj = "数据解析错误";
			handler.sendMessage(msg);
		}
	}
}
