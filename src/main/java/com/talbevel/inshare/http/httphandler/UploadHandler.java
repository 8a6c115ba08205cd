/*
 * Parses the upload post reply and sends its data as what 0 to the constructor's Handler. The
 * message is tagged with the index given at construction, so replies for different items can be
 * told apart. Non-1 codes send what 1 with the error text, and exceptions send
 * BaseHandler.onError.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.UploadResponse;
import com.talbevel.inshare.util.LogUtil;

public class UploadHandler extends BaseHandler {
	// position of the uploaded item, returned in arg1
	private int index;

	public UploadHandler(Handler handler,int index) {
		super(handler);
		sUrl = Constants.host.upload_url;
		method = "post";
		this.index = index;
	}

	@Override
	protected void onHandleSuccess(String responseStr) {
		try {
			UploadResponse res = gson.fromJson(responseStr,UploadResponse.class);
			int code = res.getCode();
			Message msg = handler.obtainMessage();
			if(code == 1){
				msg.what = 0;
				msg.obj = res.getDatas();
				// Only success messages carry the index; failure and error messages leave arg1 at
				// the value obtainMessage gives, 0, so they cannot be matched to an item.
				msg.arg1 = index;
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
