/*
 * Reports the share-album post result to the constructor's Handler: code 1 is signalled by what
 * 102 alone, with obj left empty; a non-1 code by what 1 with the server error text; and any
 * exception during parsing by BaseHandler.onError with a fixed text.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.BaseResponse;
import com.talbevel.inshare.util.LogUtil;

public class ShareAlbumHandler extends BaseHandler {

	public ShareAlbumHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.share_album_url;
		method = "post";
	}

	@Override
	protected void onHandleSuccess(String responseStr) {
		try {
			BaseResponse res = gson.fromJson(responseStr,BaseResponse.class);
			int code = res.getCode();
			Message msg = handler.obtainMessage();
			if(code == 1){
				msg.what = 102;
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
