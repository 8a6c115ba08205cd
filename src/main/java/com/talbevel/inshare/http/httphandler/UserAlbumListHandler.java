/*
 * Fetches the user album list by "get" and posts the parsed data to the constructor's Handler with
 * what 101. A non-1 code posts what 1 with the server error text. An exception while parsing,
 * including a failure reply with no error object, posts BaseHandler.onError.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.UserAlbumListResponse;
import com.talbevel.inshare.util.LogUtil;

public class UserAlbumListHandler extends BaseHandler {

	public UserAlbumListHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.user_album_list_url;
		method = "get";
	}

	@Override
	protected void onHandleSuccess(String responseStr) {
		try {
			UserAlbumListResponse res = gson.fromJson(responseStr,UserAlbumListResponse.class);
			int code = res.getCode();
			Message msg = handler.obtainMessage();
			if(code == 1){
				msg.what = 101;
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
