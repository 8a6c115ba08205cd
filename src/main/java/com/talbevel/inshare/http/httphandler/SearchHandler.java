/*
 * Parses a search reply into one of two response types, chosen by the constructor's type, and
 * posts the result to the constructor's Handler. Type 1 reads ShareAlbumListResponse and replies
 * with what 101. Type 2 reads UsersResponse and replies with what 102. Both reply with what 1 and
 * the server error text when the code is not 1.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.ShareAlbumListResponse;
import com.talbevel.inshare.http.response.UsersResponse;
import com.talbevel.inshare.util.LogUtil;

public class SearchHandler extends BaseHandler {
	// 1: search albums, 2: search users
	private int type;

	public SearchHandler(Handler handler,int type) {
		super(handler);
		sUrl = Constants.host.search_url;
		method = "get";
		this.type = type;
	}

	@Override
	protected void onHandleSuccess(String responseStr) {
		try {
			// Any type other than 1 or 2 parses nothing and sends no message, so the Handler gets
			// no reply at all.
			if(type == 1){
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
			}else if(type == 2){
				UsersResponse res = gson.fromJson(responseStr,UsersResponse.class);
				int code = res.getCode();
				Message msg = handler.obtainMessage();
				if(code == 1){
					msg.what = 102;
					msg.obj = res.getDatas();
				}else{
					msg.what = 1;
					msg.obj = res.getError().getErrormsg();
				}
				handler.sendMessage(msg);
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
