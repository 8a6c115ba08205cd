/*
 * Fetches the collect-album list by GET and reports it to the caller's Handler as a single
 * Message: what 0 with response.getDatas() when the code is 1, else what 1 with the server's error
 * message.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.CollectAlbumListResponse;
import com.talbevel.inshare.util.LogUtil;

public class CollectAlbumListHandler extends BaseHandler{

    public CollectAlbumListHandler(Handler handler){
        super(handler);
        this.sUrl = Constants.host.collect_albums_list_url;
        this.method = "get";
    }

    @Override
    protected void onHandleSuccess(String msg) {
        try {
            CollectAlbumListResponse response = gson.fromJson(msg, CollectAlbumListResponse.class);
            int code = response.getCode();
            // Obtained before the branch so both outcomes share one pooled Message; obtainMessage
            // also sets its target to this handler.
            Message message = handler.obtainMessage();
            if (code == 1) {
                message.what = 0;
                message.obj = response.getDatas();
            } else {
                message.what = 1;
                message.obj = response.getError().getErrormsg();
            }
            handler.sendMessage(message);
        } catch (Exception e) {
            LogUtil.w("exception:" + e);
            e.printStackTrace();
            // A fresh Message is needed here because the one from the try block is out of scope.
            Message message = handler.obtainMessage();
            message.what = BaseHandler.onError;
            message.obj = "数据解析错误";
            handler.sendMessage(message);
        }
    }
}
