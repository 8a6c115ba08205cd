/*
 * GETs the friends-album list, parses it as FriendsAlbumListResponse and posts it to the caller's
 * Handler. Code 1 sends what 101 with the data; any other code sends what 1 with the server's
 * error text.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.FriendsAlbumListResponse;
import com.talbevel.inshare.util.LogUtil;

public class FriendsAlbumListHandler extends BaseHandler{

    public FriendsAlbumListHandler(Handler handler){
        super(handler);
        this.sUrl = Constants.host.friends_album_list_url;
        this.method = "get";
    }

    @Override
    protected void onHandleSuccess(String msg) {
        try {
            FriendsAlbumListResponse response = gson.fromJson(msg, FriendsAlbumListResponse.class);
            int code = response.getCode();
            // One pooled Message serves both branches and is dispatched once after the if.
            Message message = handler.obtainMessage();
            if (code == 1) {
                message.what = 101;
                message.obj = response.getDatas();
            } else {
                message.what = 1;
                message.obj = response.getError().getErrormsg();
            }
            handler.sendMessage(message);
        } catch (Exception e) {
            LogUtil.w("exception:" + e);
            e.printStackTrace();
            // The catch obtains its own Message and reports BaseHandler.onError with a fixed
            // parse-error text.
            Message message = handler.obtainMessage();
            message.what = BaseHandler.onError;
            message.obj = "数据解析错误";
            handler.sendMessage(message);
        }
    }
}
