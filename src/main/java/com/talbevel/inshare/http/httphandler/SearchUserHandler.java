/*
 * Parses the user-search "get" reply as a MayKnowListResponse and posts its data to the
 * constructor's Handler as what 102, the code SearchHandler also uses for its type 2 user results;
 * a non-1 code posts what 1 with the error text, and a parse failure posts BaseHandler.onError.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.MayKnowListResponse;
import com.talbevel.inshare.util.LogUtil;

public class SearchUserHandler extends BaseHandler {

	public SearchUserHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.search_user_url;
		method = "get";
	}

	@Override
	protected void onHandleSuccess(String responseStr) {
		try {
			MayKnowListResponse res = gson.fromJson(responseStr,MayKnowListResponse.class);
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
