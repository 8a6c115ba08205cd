/*
 * Creates an album with a POST and passes the reply to the caller's Handler. Code 1 gives what 0
 * with the object from getData(); any other code gives what 1 with the error text.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.CreateAlbumResponse;
import com.talbevel.inshare.util.LogUtil;

public class CreateAlbumHandler extends BaseHandler{

    public CreateAlbumHandler(Handler handler){
        super(handler);
        this.sUrl = Constants.host.create_album_url;
        this.method = "post";
    }

    @Override
    protected void onHandleSuccess(String msg) {
        try {
            CreateAlbumResponse response = gson.fromJson(msg, CreateAlbumResponse.class);
            int code = response.getCode();
            Message message = handler.obtainMessage();
            if (code == 1) {
                // what 0 is also sent by several other handlers here, so a receiving Handler can
                // only tell them apart by which request it started.
                message.what = 0;
                message.obj = response.getData();
            } else {
                message.what = 1;
                message.obj = response.getError().getErrormsg();
            }
            handler.sendMessage(message);
        } catch (Exception e) {
            LogUtil.w("exception:" + e);
            e.printStackTrace();
            // Any exception, including a null body from Gson, sends BaseHandler.onError with a
            // fixed parse-error text instead.
            Message message = handler.obtainMessage();
            message.what = BaseHandler.onError;
            message.obj = "数据解析错误";
            handler.sendMessage(message);
        }
    }
}
