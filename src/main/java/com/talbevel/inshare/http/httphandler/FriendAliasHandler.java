/*
 * GETs the friend-alias URL and reports the result to the caller's Handler. Code 1 sends what 0
 * with no payload; any other code sends what 1 with the server's error text.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.BaseResponse;
import com.talbevel.inshare.util.LogUtil;

public class FriendAliasHandler extends BaseHandler{

    public FriendAliasHandler(Handler handler){
        super(handler);
        this.sUrl = Constants.host.friend_alias_url;
        this.method = "get";
    }

    @Override
    protected void onHandleSuccess(String msg) {
        try {
            BaseResponse response = gson.fromJson(msg, BaseResponse.class);
            int code = response.getCode();
            Message message = handler.obtainMessage();
            if (code == 1) {
                // Only the code is read on success; the body's other fields are not passed on.
                message.what = 0;
            } else {
                message.what = 1;
                message.obj = response.getError().getErrormsg();
            }
            handler.sendMessage(message);
        } catch (Exception e) {
            LogUtil.w("exception:" + e);
            e.printStackTrace();
            Message message = handler.obtainMessage();
            // Parse errors and any other exception go out as BaseHandler.onError instead.
            message.what = BaseHandler.onError;
            message.obj = "数据解析错误";
            handler.sendMessage(message);
        }
    }
}
