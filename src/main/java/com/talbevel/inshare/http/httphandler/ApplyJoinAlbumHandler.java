/*
 * Sends a GET to Constants.host.apply_join_album_url and reports what=103 with no payload on code
 * 1, or what=1 with the server's error text otherwise.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.BaseResponse;
import com.talbevel.inshare.util.LogUtil;

public class ApplyJoinAlbumHandler extends BaseHandler {

	public ApplyJoinAlbumHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.apply_join_album_url;
		method = BaseHandler.get;
	}

	@Override
	protected void onHandleSuccess(String receiveContent) {
		try {
			BaseResponse baseResponse = gson.fromJson(receiveContent,
					BaseResponse.class);
			int code = baseResponse.getCode();
			Message msg = handler.obtainMessage();
			if (code == 1) {
				// ApprovedJoinAlbumHandler sends the same what=103, so a receiver listening to
				// both must track which request it started.
				msg.what = 103;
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
