/*
 * Reports the outcome of the reject-invite request (configured as "get") to the Handler given to
 * the constructor: code 1 yields what 102 with the constructor's album, any other code yields what
 * 1 with the server error text, and any exception while parsing yields BaseHandler.onError with a
 * fixed text.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.AlbumListResponseData;
import com.talbevel.inshare.http.response.BaseResponse;
import com.talbevel.inshare.util.LogUtil;

public class RejectInviteHandler extends BaseHandler {
	/**
	 * Never read or changed after construction; it is only echoed back in the success message.
	 */
	private AlbumListResponseData album;

	public RejectInviteHandler(Handler handler, AlbumListResponseData album) {
		super(handler);
		sUrl = Constants.host.reject_invite_url;
		method = "get";
		this.album = album;
	}

	@Override
	protected void onHandleSuccess(String responseStr) {
		try {
			BaseResponse res = gson.fromJson(responseStr,BaseResponse.class);
			int code = res.getCode();
			Message msg = handler.obtainMessage();
			if(code == 1){
				// hand the rejected album back to the caller
				msg.what = 102;
				msg.obj = album;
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
