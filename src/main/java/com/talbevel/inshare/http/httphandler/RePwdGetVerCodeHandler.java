/*
 * Handles the reply to a GET on Constants.host.re_pwd_get_ver_code_url, parsed as a plain
 * BaseResponse. Code 1 sends what 0 with no obj, and other codes send what 1 with the server's
 * error text.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.BaseResponse;
import com.talbevel.inshare.util.LogUtil;

public class RePwdGetVerCodeHandler extends BaseHandler {
	
	public RePwdGetVerCodeHandler(Handler h) {
		super(h);
		sUrl=Constants.host.re_pwd_get_ver_code_url;
		method = "get";
	}
	@Override
	protected void onHandleSuccess(String content) {
		try {
			// 忘记密码获取验证码
			BaseResponse response = gson.fromJson(content, BaseResponse.class);
			
			int code = response.getCode();
			Message msg = handler.obtainMessage();
			if (code == 1) {// 成功
				msg.what = 0;
			} else {// 失败
				msg.what = 1;
				msg.obj = response.getError().getErrormsg();
			}
			handler.sendMessage(msg);

		} catch (Exception e) {
			LogUtil.w("exception:" + e);
			e.printStackTrace();
			// Invalid JSON or a failure reply with no error object lands here and sends
			// BaseHandler.onError.
			Message msg = handler.obtainMessage();
			msg.what = BaseHandler.onError;
			msg.obj = "数据解析错误";
			handler.sendMessage(msg);
		}
	}
}
