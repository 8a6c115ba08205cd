/*
 * Sends a GET to Constants.host.album_info_url, parses the reply as AlbumInfoResponse and posts
 * what=0 with its data object on code 1, or what=1 with the server's error text on any other code.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.AlbumInfoResponse;
import com.talbevel.inshare.util.LogUtil;

public class AlbumInfoHandler extends BaseHandler {

	public AlbumInfoHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.album_info_url;
		method = BaseHandler.get;
	}

	@Override
	protected void onHandleSuccess(String receiveContent) {
		try {
			AlbumInfoResponse albumInfoResponse = gson.fromJson(receiveContent,
					AlbumInfoResponse.class);
			int code = albumInfoResponse.getCode();
			Message msg = handler.obtainMessage();
			if (code == 1) {
				// Here what=0 marks success, as distinct from the shared failure codes 1 (server
				// refusal) and -1 (parse or network failure).
				msg.what = 0;
				msg.obj = albumInfoResponse.getData();
			} else {
				msg.what = 1;
				msg.obj = albumInfoResponse.getError().getErrormsg();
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
