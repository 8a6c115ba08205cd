/*
 * Loads the discovery album list with a GET, parses it as DiscoveryAlbumsResponse and hands it to
 * the caller's Handler. Code 1 sends what 21 with the data; any other code sends what 1 with the
 * error text.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.DiscoveryAlbumsResponse;
import com.talbevel.inshare.util.LogUtil;

public class DiscoveryAlbumsHandler extends BaseHandler{

    public DiscoveryAlbumsHandler(Handler handler){
        super(handler);
        this.sUrl = Constants.host.discovery_albums_list_url;
        this.method = "get";
    }

    @Override
    protected void onHandleSuccess(String msg) {
        try {
            DiscoveryAlbumsResponse response = gson.fromJson(msg, DiscoveryAlbumsResponse.class);
            int code = response.getCode();
            Message message = handler.obtainMessage();
            if (code == 1) {
                // The receiver must handle what 21 for this list; it differs from the 0 or 101
                // used by other list handlers here.
                message.what = 21;
                message.obj = response.getDatas();
            } else {
                message.what = 1;
                message.obj = response.getError().getErrormsg();
            }
            handler.sendMessage(message);
        } catch (Exception e) {
            LogUtil.w("exception:" + e);
            e.printStackTrace();
            Message message = handler.obtainMessage();
            // Sent as BaseHandler.onError with a fixed parse-error text.
            message.what = BaseHandler.onError;
            message.obj = "数据解析错误";
            handler.sendMessage(message);
        }
    }
}
