/*
 * GETs the collection-users URL, parses the reply as CollectionUsersResponse and posts one Message
 * to the caller's Handler: what 101 with getDatas() on code 1, otherwise what 1 with the server's
 * error text.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.CollectionUsersResponse;
import com.talbevel.inshare.util.LogUtil;

public class CollectionUsersHandler extends BaseHandler{

    public CollectionUsersHandler(Handler handler){
        super(handler);
        this.sUrl = Constants.host.collection_users_url;
        this.method = "get";
    }

    @Override
    protected void onHandleSuccess(String msg) {
        try {
            CollectionUsersResponse response = gson.fromJson(msg, CollectionUsersResponse.class);
            int code = response.getCode();
            Message message = handler.obtainMessage();
            // Only a code of exactly 1 counts as success; every other value, including 0, takes
            // the error branch.
            if (code == 1) {
                message.what = 101;
                message.obj = response.getDatas();
            } else {
                message.what = 1;
                message.obj = response.getError().getErrormsg();
            }
            handler.sendMessage(message);
        } catch (Exception e) {
            LogUtil.w("exception:" + e);
            e.printStackTrace();
            // Parse failures and null-field failures end here and are sent as BaseHandler.onError.
            Message message = handler.obtainMessage();
            message.what = BaseHandler.onError;
            message.obj = "数据解析错误";
            handler.sendMessage(message);
        }
    }
}
