/*
 * Handles the reply to a GET on Constants.host.user_msg_url. On code 1 it parses each item's
 * msg_json string into a NoticeJson, stores it on that item and sends what 0 with the list. Other
 * codes send what 1 with the server's error text.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.beans.NoticeJson;
import com.talbevel.inshare.http.response.NoticeListResponse;
import com.talbevel.inshare.http.response.NoticeListResponseData;
import com.talbevel.inshare.util.LogUtil;

import java.util.List;

public class NoticeListHandler extends BaseHandler {

	public NoticeListHandler(Handler h) {
		super(h);
		sUrl = Constants.host.user_msg_url;
		method = "get";
	}

	@Override
	protected void onHandleSuccess(String content) {
		try {

			NoticeListResponse response = gson.fromJson(content,
					NoticeListResponse.class);

			int code = response.getCode();
			Message msg = handler.obtainMessage();
			if (code == 1) {// 成功

				// 对msg_json进行解析
				List<NoticeListResponseData> datas = response.getDatas();
				// A null list skips parsing and is sent as a null obj.
				if (datas != null) {
					for (int i = 0; i < datas.size(); i++) {
						// If any single item's msg_json fails to parse, the exception leaves the
						// loop, the whole list is dropped and onError is sent.
						NoticeJson nj = gson.fromJson(datas.get(i)
								.getMsg_json(), NoticeJson.class);
						datas.get(i).setMsgjson(nj);
					}
				}

				msg.what = 0;
				msg.obj = datas;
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
