/*
 * Handles the reply to a GET on Constants.host.photo_setting_url, parsed as a plain BaseResponse.
 * Code 1 sends what 102 with no obj, and other codes send what 1 with the server's error text.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.BaseResponse;
import com.talbevel.inshare.util.LogUtil;

public class PhotoSettingHandler extends BaseHandler {

	public PhotoSettingHandler(Handler h) {
		super(h);
		sUrl = Constants.host.photo_setting_url;
		method = "get";
	}

	@Override
	protected void onHandleSuccess(String content) {
		try {
			// 照片设置
			BaseResponse response = gson
					.fromJson(content, BaseResponse.class);

			int code = response.getCode();
			Message msg = handler.obtainMessage();
			if (code == 1) {// 成功
				msg.what = 102;
			} else {// 失败
				msg.what = 1;
				msg.obj = response.getError().getErrormsg();
			}
			handler.sendMessage(msg);

		} catch (Exception e) {
			LogUtil.w("exception:" + e);
			e.printStackTrace();
			// Parse failures and null values read above are reported as BaseHandler.onError with a
			// fixed text.
			Message msg = handler.obtainMessage();
			msg.what = BaseHandler.onError;
			msg.obj = "数据解析错误";
			handler.sendMessage(msg);
		}
	}
}
