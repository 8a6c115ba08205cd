/*
 * Fetches a comment list by GET, decodes it as CommentListResponse and posts the result to the
 * caller's Handler. Code 1 sends what 108 with the data; any other code sends what 1 with the
 * error text.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.CommentListResponse;
import com.talbevel.inshare.util.LogUtil;

public class CommentListHandler extends BaseHandler{

    public CommentListHandler(Handler handler){
        super(handler);
        this.sUrl = Constants.host.comment_list_url;
        this.method = "get";
    }

    @Override
    protected void onHandleSuccess(String msg) {
        try {
            CommentListResponse response = gson.fromJson(msg, CommentListResponse.class);
            int code = response.getCode();
            Message message = handler.obtainMessage();
            if (code == 1) {
                // The receiving Handler has to match what 108 to take this list from message.obj.
                message.what = 108;
                message.obj = response.getDatas();
            } else {
                message.what = 1;
                message.obj = response.getError().getErrormsg();
            }
            handler.sendMessage(message);
        } catch (Exception e) {
            LogUtil.w("exception:" + e);
            e.printStackTrace();
            // Errors thrown anywhere in the try, whether from parsing or from a null error object,
            // are reported as BaseHandler.onError.
            Message message = handler.obtainMessage();
            message.what = BaseHandler.onError;
            message.obj = "数据解析错误";
            handler.sendMessage(message);
        }
    }
}
