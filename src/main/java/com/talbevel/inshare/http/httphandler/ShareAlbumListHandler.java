/*
 * Fetches the shared-album list by "get" and delivers the parsed data to the constructor's Handler
 * as what 101. This is the same code and the same ShareAlbumListResponse type that SearchHandler
 * uses for type 1. Other codes deliver what 1 with the error text, and parse failures deliver
 * BaseHandler.onError.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.ShareAlbumListResponse;
import com.talbevel.inshare.util.LogUtil;

public class ShareAlbumListHandler extends BaseHandler {

	public ShareAlbumListHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.share_album_list_url;
		method = "get";
	}

	@Override
	protected void onHandleSuccess(String responseStr) {
		try {
			ShareAlbumListResponse res = gson.fromJson(responseStr,ShareAlbumListResponse.class);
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
