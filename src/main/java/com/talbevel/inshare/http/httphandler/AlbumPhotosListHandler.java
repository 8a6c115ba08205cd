/*
 * Fetches an album's photo list with a GET and parses the reply into one of two response classes
 * chosen at construction: hasUser true expects AlbumPhotosListResponse and answers what=10, while
 * false expects AlbumPhotosListOtherResponse and answers what=11. Both the result and the what=1
 * error message are sent after a 300 ms delay, but the parse-error message in the catch is sent at
 * once.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.AlbumPhotosListOtherResponse;
import com.talbevel.inshare.http.response.AlbumPhotosListResponse;
import com.talbevel.inshare.util.LogUtil;

public class AlbumPhotosListHandler extends BaseHandler {
	/**
	 * Fixed for the handler's lifetime; if the reply's shape does not match the chosen class, Gson
	 * skips unknown fields and the unmatched ones stay unset.
	 */
	boolean hasUser = false;

	public AlbumPhotosListHandler(Handler handler, boolean hasUser) {
		super(handler);
		sUrl = Constants.host.album_info_photos_url;
		method = BaseHandler.get;
		this.hasUser = hasUser;
	}

	@Override
	protected void onHandleSuccess(String receiveContent) {
		try {

			if (this.hasUser) {
				AlbumPhotosListResponse response = gson.fromJson(
						receiveContent, AlbumPhotosListResponse.class);
				int code = response.getCode();
				Message msg = handler.obtainMessage();
				if (code == 1) {
					msg.what = 10;
					msg.obj = response.getDatas();
				} else {
					msg.what = 1;
					msg.obj = response.getError().getErrormsg();
				}
				handler.sendMessageDelayed(msg, 300);
			} else {
				AlbumPhotosListOtherResponse response = gson.fromJson(
						receiveContent, AlbumPhotosListOtherResponse.class);
				int code = response.getCode();
				Message msg = handler.obtainMessage();
				if (code == 1) {
					msg.what = 11;
					msg.obj = response.getDatas();
				} else {
					msg.what = 1;
					msg.obj = response.getError().getErrormsg();
				}
				handler.sendMessageDelayed(msg, 300);
			}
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
