/*
 * Sends a GET to the confirm-friend URL and reports the result to the caller's Handler. The reply
 * carries back the list position the handler was built with, so the receiver knows which entry it
 * belongs to.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.BaseResponse;
import com.talbevel.inshare.util.LogUtil;

public class ConfirmFriendHandler extends BaseHandler{
	/**
	 * Copied from the constructor and never changed; it travels back only in arg1 of the success
	 * message.
	 */
	int listPosition;
    public ConfirmFriendHandler(Handler handler,int position){
        super(handler);
        this.sUrl = Constants.host.confirm_friend_url;
        this.method = "get";
        listPosition = position;
    }

    @Override
    protected void onHandleSuccess(String msg) {
        try {
            BaseResponse response = gson.fromJson(msg, BaseResponse.class);
            int code = response.getCode();
            Message message = handler.obtainMessage();
            if (code == 1) {
                message.what = 0;
                message.arg1 = listPosition;
            } else {
                // The error branch leaves arg1 at 0, so only what 0 carries a meaningful position.
                message.what = 1;
                message.obj = response.getError().getErrormsg();
            }
            handler.sendMessage(message);
        } catch (Exception e) {
            LogUtil.w("exception:" + e);
            e.printStackTrace();
            Message message = handler.obtainMessage();
            message.what = BaseHandler.onError;
            message.obj = "数据解析错误";
            handler.sendMessage(message);
        }
    }
}
