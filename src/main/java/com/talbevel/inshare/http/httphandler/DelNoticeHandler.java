/*
 * GETs the delete-notice URL and, when the flag asks for it, reports the server's answer to the
 * caller's Handler. A parse failure is reported whatever the flag.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.BaseResponse;
import com.talbevel.inshare.util.LogUtil;

public class DelNoticeHandler extends BaseHandler{
	/**
	 * When false, both the success message (what 102) and the server-error message are built but
	 * never sent.
	 */
	boolean needShowToast;
    public DelNoticeHandler(Handler handler, boolean _needShowToast){
        super(handler);
        this.sUrl = Constants.host.del_notice_url;
        this.method = "get";
        needShowToast = _needShowToast;
    }

    @Override
    protected void onHandleSuccess(String msg) {
        try {
            BaseResponse response = gson.fromJson(msg, BaseResponse.class);
            int code = response.getCode();
            Message message = handler.obtainMessage();
            if (code == 1) {
                message.what = 102;
            } else {
                message.what = 1;
                message.obj = response.getError().getErrormsg();
            }
            if(needShowToast)
            	handler.sendMessage(message);
        } catch (Exception e) {
            LogUtil.w("exception:" + e);
            e.printStackTrace();
            // This send is not gated by needShowToast, so even a caller that asked for silence
            // gets BaseHandler.onError here.
            Message message = handler.obtainMessage();
            message.what = BaseHandler.onError;
            message.obj = "数据解析错误";
            handler.sendMessage(message);
        }
    }
}
