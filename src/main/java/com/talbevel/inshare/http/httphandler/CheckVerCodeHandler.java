/*
 * Sends a GET to Constants.host.check_ver_code and reports what=102 with no payload on code 1, or
 * what=1 with the server's error text for any other code.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.BaseResponse;
import com.talbevel.inshare.util.LogUtil;

public class CheckVerCodeHandler extends BaseHandler {

	public CheckVerCodeHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.check_ver_code;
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
				msg.what = 102;
			} else {
				msg.what = 1;
				msg.obj = baseResponse.getError().getErrormsg();
			}
			handler.sendMessage(msg);
		} catch (Exception e) {
			// A reply Gson cannot read, or a non-1 code without an error object, throws and is
			// reported here as what=-1.
			LogUtil.w("exception:" + e);
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = BaseHandler.onError;
			msg.obj = "数据解析错误";
			handler.sendMessage(msg);
		}
	}

}
