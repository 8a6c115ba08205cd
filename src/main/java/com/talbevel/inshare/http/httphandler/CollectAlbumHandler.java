/*
 * Sends a GET to the collect-album URL and turns the JSON reply into one Message on the caller's
 * Handler. A code of 1 yields what 104 with the album given to the constructor. Any other code
 * yields what 1 with the server's error text.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.BaseResponse;
import com.talbevel.inshare.http.response.CollectAlbumListResponseData;
import com.talbevel.inshare.util.LogUtil;

public class CollectAlbumHandler extends BaseHandler {

    /**
     * Not sent to the server here; it is only echoed back as the success payload, so the receiver
     * gets the same instance it passed in.
     */
    private CollectAlbumListResponseData album;

    public CollectAlbumHandler(Handler handler, CollectAlbumListResponseData album) {
        super(handler);
        this.sUrl = Constants.host.collect_album_url;
        this.method = "get";
        this.album = album;
    }

    @Override
    protected void onHandleSuccess(String msg) {
        try {
            BaseResponse response = gson.fromJson(msg, BaseResponse.class);
            int code = response.getCode();
            Message message = handler.obtainMessage();
            if (code == 1) {
                message.what = 104;
                message.obj = album;
            } else {
                message.what = 1;
                message.obj = response.getError().getErrormsg();
            }
            handler.sendMessage(message);
        } catch (Exception e) {
            // A null or malformed reply, or a missing error object, throws into this branch, which
            // sends BaseHandler.onError with a fixed parse-error text.
            LogUtil.w("exception:" + e);
            e.printStackTrace();
            Message message = handler.obtainMessage();
            message.what = BaseHandler.onError;
            message.obj = "数据解析错误";
            handler.sendMessage(message);
        }
    }
}
