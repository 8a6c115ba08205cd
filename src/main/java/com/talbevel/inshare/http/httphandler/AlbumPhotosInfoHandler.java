/*
 * Sends a GET to Constants.host.album_photo_info_url, parses the reply as AlbumPhotosInfoResponse
 * and posts what=0 with getDatas() on code 1, or what=1 with the server's error text on any other
 * code.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.AlbumPhotosInfoResponse;
import com.talbevel.inshare.util.LogUtil;

public class AlbumPhotosInfoHandler extends BaseHandler {

	public AlbumPhotosInfoHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.album_photo_info_url;
		method = BaseHandler.get;
	}

	@Override
	protected void onHandleSuccess(String receiveContent) {
		try {
			AlbumPhotosInfoResponse response = gson.fromJson(receiveContent,
					AlbumPhotosInfoResponse.class);
			int code = response.getCode();
			// The message comes from the caller's Handler, so it is delivered on the thread of
			// that Handler's Looper.
			Message msg = handler.obtainMessage();
			if (code == 1) {
				msg.what = 0;
				msg.obj = response.getDatas();
			} else {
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
