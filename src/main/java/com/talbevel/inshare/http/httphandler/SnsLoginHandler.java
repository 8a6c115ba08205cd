/*
 * Handles the reply to the post sent to the user register URL. On code 1 it parses the nested
 * sign, attaches it to the data and its user info, stores that user info in Constants.userinfo,
 * passes the user id to HttpHelper, and only then posts what 0 with the data. Other codes post
 * what 1 with the error text.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.beans.Sign;
import com.talbevel.inshare.help.HttpHelper;
import com.talbevel.inshare.http.response.SnsLoginResponse;
import com.talbevel.inshare.util.LogUtil;

public class SnsLoginHandler extends BaseHandler {

	public SnsLoginHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.user_register_url;
		method = "post";
	}

	@Override
	protected void onHandleSuccess(String responseStr) {
		try {
			SnsLoginResponse res = gson.fromJson(responseStr,SnsLoginResponse.class);
			int code = res.getCode();
			Message msg = handler.obtainMessage();
			if(code == 1){
				msg.what = 0;
				// the sign arrives as a JSON string and is parsed separately
				Sign sign = gson.fromJson(res.getData().getSign(), Sign.class);
				res.getData().setSignObject(sign);
				msg.obj = res.getData();
				res.getData().getUserinfo().setSignObject(sign);
				// Global user state changes only after the sign has parsed, but if the HttpHelper
				// call then throws, Constants.userinfo is already replaced while the Handler
				// receives BaseHandler.onError.
				Constants.userinfo = res.getData().getUserinfo();
				HttpHelper.getInstance().asyncHttpSetUserid(Constants.userinfo.getUserid());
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
