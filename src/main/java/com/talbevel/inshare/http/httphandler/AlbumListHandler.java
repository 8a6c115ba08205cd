/*
 * Fetches one page of a user's album list with a GET and posts what=101 with the parsed list on
 * code 1, or what=1 with the error text otherwise; for the first page it also stores the raw reply
 * in DatasCache.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.AlbumListResponse;
import com.talbevel.inshare.util.DatasCache;
import com.talbevel.inshare.util.LogUtil;

public class AlbumListHandler extends BaseHandler {
	private int userid;
	private int page;

	public AlbumListHandler(Handler handler, int id, int page) {
		super(handler);
		sUrl = Constants.host.album_list_url;
		method = BaseHandler.get;
		userid = id;
		this.page = page;
	}

	@Override
	protected void onHandleSuccess(String receiveContent) {
		try {
			AlbumListResponse albumListResponse = gson.fromJson(receiveContent,
					AlbumListResponse.class);
			int code = albumListResponse.getCode();
			Message msg = handler.obtainMessage();
			if (code == 1) {
				msg.what = 101;
				msg.obj = albumListResponse.getDatas();
			} else {
				msg.what = 1;
				msg.obj = albumListResponse.getError().getErrormsg();
			}
			handler.sendMessage(msg);
			// Only page 0 is cached, keyed by the base address plus the user id (user 42 gives
			// sUrl + "42"); the raw body is stored whatever its code, after the message has been
			// sent.
			if (page == 0) {
				String url = sUrl + String.valueOf(userid);
				DatasCache.setUrlCache(receiveContent, url);
			}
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
