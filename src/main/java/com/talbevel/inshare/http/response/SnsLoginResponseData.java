/*
 * Holds the result of a third-party login: the same Sign bean, sign string, SocketConfig and
 * UserInfo as a regular login, plus an int thirdparty_updated.
 */
package com.talbevel.inshare.http.response;

import com.talbevel.inshare.beans.Sign;
import com.talbevel.inshare.beans.SocketConfig;
import com.talbevel.inshare.beans.UserInfo;

public class SnsLoginResponseData {


    /**
     * signObject and sign are stored independently; setting one leaves the other unchanged.
     */
    private Sign signObject;
    private String sign;

    private SocketConfig socket_config;

    private UserInfo userinfo;
    /**
     * thirdparty_updated is a plain int defaulting to 0; this class attaches no meaning to its
     * values.
     */
    private  int thirdparty_updated;

    public Sign getSignObject() {
        return signObject;
    }

    public void setSignObject(Sign signObject) {
        this.signObject = signObject;
    }


    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public SocketConfig getSocket_config() {
        return socket_config;
    }

    public void setSocket_config(SocketConfig socket_config) {
        this.socket_config = socket_config;
    }

    public UserInfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserInfo userinfo) {
        this.userinfo = userinfo;
    }


    public int getThirdparty_updated() {
        return thirdparty_updated;
    }

    public void setThirdparty_updated(int thirdparty_updated) {
        this.thirdparty_updated = thirdparty_updated;
    }


}
