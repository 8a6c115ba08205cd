/*
 * Fetches album messages with a GET whose reply carries its entries as a list of JSON strings, so
 * each string is parsed a second time into AlbumMsgResponseData before the list is posted as
 * what=0; other codes post what=1 with the error text.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.AlbumMsgResponse;
import com.talbevel.inshare.http.response.AlbumMsgResponseData;
import com.talbevel.inshare.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumMsgHandler extends BaseHandler {

	public AlbumMsgHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.album_msg_url;
		method = BaseHandler.get;
	}

	@Override
	protected void onHandleSuccess(String receiveContent) {
		try {
			AlbumMsgResponse albumMsgResponse = gson.fromJson(receiveContent,
					AlbumMsgResponse.class);
			int code = albumMsgResponse.getCode();
			Message msg = handler.obtainMessage();
			if (code == 1) {
				msg.what = 0;
				List<String> messages = albumMsgResponse.getDatas();
				// A null list leaves msg.obj null, so the receiver gets what=0 with no payload,
				// while an empty list gives an empty ArrayList.
				if (messages != null) {
					List<AlbumMsgResponseData> datas = new ArrayList<AlbumMsgResponseData>();
					for (int i = 0; i < messages.size(); i++) {
						// A single unparseable entry throws and sends the whole reply to the
						// parse-error path, so no partial list is ever posted.
						AlbumMsgResponseData data = gson.fromJson(
								messages.get(i), AlbumMsgResponseData.class);
						datas.add(data);
					}
					msg.obj = datas;
				}

			} else {
				msg.what = 1;
				msg.obj = albumMsgResponse.getError().getErrormsg();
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
