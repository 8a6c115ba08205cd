/*
 * Sends a POST to the find-password URL and reports to the caller's Handler. Code 1 sends what 101
 * with no payload; other codes send what 1 with the error text.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.BaseResponse;
import com.talbevel.inshare.util.LogUtil;

public class FindPwdHandler extends BaseHandler{

    public FindPwdHandler(Handler handler){
        super(handler);
        this.sUrl = Constants.host.find_pwd_url;
        this.method = "post";
    }

    @Override
    protected void onHandleSuccess(String msg) {
        try {
            BaseResponse response = gson.fromJson(msg, BaseResponse.class);
            int code = response.getCode();
            Message message = handler.obtainMessage();
            if (code == 1) {
                // obj stays null here; the receiver learns of success from what 101 alone.
                message.what = 101;
            } else {
                message.what = 1;
                message.obj = response.getError().getErrormsg();
            }
            handler.sendMessage(message);
        } catch (Exception e) {
            LogUtil.w("exception:" + e);
            e.printStackTrace();
            Message message = handler.obtainMessage();
            // Exceptions from parsing, or from a null error object, are reported as
            // BaseHandler.onError.
            message.what = BaseHandler.onError;
            message.obj = "数据解析错误";
            handler.sendMessage(message);
        }
    }
}
