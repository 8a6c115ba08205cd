/*
 * Sends a POST to Constants.host.check_thirdpart_user_url, parses the reply as
 * CheckThirdpartUserResponse and posts what=11 with getDatas() on code 1, or what=1 with the
 * server's error text otherwise.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.CheckThirdpartUserResponse;
import com.talbevel.inshare.util.LogUtil;

public class CheckThirdpartUserHandler extends BaseHandler {

	public CheckThirdpartUserHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.check_thirdpart_user_url;
		method = BaseHandler.post;
	}

	@Override
	protected void onHandleSuccess(String receiveContent) {
		try {
			CheckThirdpartUserResponse checkThirdpartUserResponse = gson
					.fromJson(receiveContent, CheckThirdpartUserResponse.class);
			int code = checkThirdpartUserResponse.getCode();
			Message msg = handler.obtainMessage();
			if (code == 1) {
				// AlbumPhotosListHandler also uses what=11 as its success code when hasUser is
				// false, so a Handler receiving both cannot tell them apart by what alone.
				msg.what = 11;
				msg.obj = checkThirdpartUserResponse.getDatas();
			} else {
				msg.what = 1;
				msg.obj = checkThirdpartUserResponse.getError().getErrormsg();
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
