/*
 * Sends a GET to Constants.host.check_collect_url, parses the reply as CheckCollectResponse and
 * posts what=0 with getDatas() on code 1, or what=1 with the server's error text for any other
 * code.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.CheckCollectResponse;
import com.talbevel.inshare.util.LogUtil;

public class CheckCollectHandler extends BaseHandler {

	public CheckCollectHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.check_collect_url;
		method = BaseHandler.get;
	}

	@Override
	protected void onHandleSuccess(String receiveContent) {
		try {
			CheckCollectResponse checkCollectResponse = gson.fromJson(
					receiveContent, CheckCollectResponse.class);
			int code = checkCollectResponse.getCode();
			Message msg = handler.obtainMessage();
			if (code == 1) {
				msg.what = 0;
				msg.obj = checkCollectResponse.getDatas();
			} else {
				msg.what = 1;
				msg.obj = checkCollectResponse.getError().getErrormsg();
			}
			handler.sendMessage(msg);
		} catch (Exception e) {
			// Anything thrown while parsing or reading the reply is logged, then reported as
			// what=-1 with the fixed parse-error text.
			LogUtil.w("exception:" + e);
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = BaseHandler.onError;
			msg.obj = "数据解析错误";
			handler.sendMessage(msg);
		}
	}

}
