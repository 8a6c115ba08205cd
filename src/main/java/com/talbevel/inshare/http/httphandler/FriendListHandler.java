/*
 * Fetches the friend list with a POST, parses it as FriendListResponse and passes getDatas() to
 * the caller's Handler as what 0. When the code is not 1, it sends what 1 with the error text.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.FriendListResponse;
import com.talbevel.inshare.util.LogUtil;

public class FriendListHandler extends BaseHandler{

    public FriendListHandler(Handler handler){
        super(handler);
        this.sUrl = Constants.host.friend_list_url;
        this.method = "post";
    }

    @Override
    protected void onHandleSuccess(String msg) {
        try {
            FriendListResponse response = gson.fromJson(msg, FriendListResponse.class);
            int code = response.getCode();
            Message message = handler.obtainMessage();
            if (code == 1) {
                message.what = 0;
                message.obj = response.getDatas();
            } else {
                message.what = 1;
                // A null error object here throws and is caught below, so the receiver gets
                // BaseHandler.onError instead of what 1.
                message.obj = response.getError().getErrormsg();
            }
            handler.sendMessage(message);
        } catch (Exception e) {
            LogUtil.w("exception:" + e);
            e.printStackTrace();
            Message message = handler.obtainMessage();
            // Sent with a fixed parse-error text.
            message.what = BaseHandler.onError;
            message.obj = "数据解析错误";
            handler.sendMessage(message);
        }
    }
}
