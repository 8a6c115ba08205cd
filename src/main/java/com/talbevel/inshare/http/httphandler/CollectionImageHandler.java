/*
 * Loads collection images with a GET and forwards the parsed data to the caller's Handler. Success
 * uses what 103; a non-1 code uses what 1 with the server's error text.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.CollectionImageResponse;
import com.talbevel.inshare.util.LogUtil;

public class CollectionImageHandler extends BaseHandler{

    public CollectionImageHandler(Handler handler){
        super(handler);
        this.sUrl = Constants.host.collect_image_url;
        this.method = "get";
    }

    @Override
    protected void onHandleSuccess(String msg) {
        try {
            // If msg is empty, Gson returns null, so getCode throws and control passes to the
            // catch branch.
            CollectionImageResponse response = gson.fromJson(msg, CollectionImageResponse.class);
            int code = response.getCode();
            Message message = handler.obtainMessage();
            if (code == 1) {
                message.what = 103;
                message.obj = response.getDatas();
            } else {
                message.what = 1;
                message.obj = response.getError().getErrormsg();
            }
            handler.sendMessage(message);
        } catch (Exception e) {
            LogUtil.w("exception:" + e);
            e.printStackTrace();
            // Parse failures are reported with BaseHandler.onError, so receivers can tell them
            // from server-side errors, which use what 1.
            Message message = handler.obtainMessage();
            message.what = BaseHandler.onError;
            message.obj = "数据解析错误";
            handler.sendMessage(message);
        }
    }
}
