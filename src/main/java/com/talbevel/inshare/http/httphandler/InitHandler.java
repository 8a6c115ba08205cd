/*
 * Handles the reply to a POST on Constants.host.init_url. Code 1 sends what 33 with the response
 * data, and when that data is present it is saved through DBHelper before the message goes out.
 * Any other code sends what 1 with the server's error text, and an exception sends
 * BaseHandler.onError.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.help.DBHelper;
import com.talbevel.inshare.http.response.InitResponse;
import com.talbevel.inshare.http.response.InitResponseData;
import com.talbevel.inshare.util.LogUtil;

public class InitHandler extends BaseHandler {
	
	public InitHandler(Handler h) {
		super(h);
		sUrl=Constants.host.init_url;
		method = "post";
	}
	@Override
	protected void onHandleSuccess(String content) {
		try {
			// 初始化
			InitResponse response = gson.fromJson(content, InitResponse.class);
			
			int code = response.getCode();
			Message msg = handler.obtainMessage();
			
			if (code == 1) {// 成功
				msg.what = 33;
				InitResponseData initData = response.getData();
				msg.obj=initData;
				// Null data still yields what 33, with a null obj and nothing saved.
				if(initData!=null){
					//保存用户初始化信息
					DBHelper.getInstance().saveAppInitData(initData);
				}
				
			} else {// 失败
				msg.what = 1;
				msg.obj = response.getError().getErrormsg();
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
