/*
 * Holds the result of a login: a Sign bean and a separate sign string, the SocketConfig and the
 * UserInfo, each stored and returned as given.
 */
package com.talbevel.inshare.http.response;

import com.talbevel.inshare.beans.Sign;
import com.talbevel.inshare.beans.SocketConfig;
import com.talbevel.inshare.beans.UserInfo;

public class LoginResponseData {

    /**
     * signObject and sign are independent fields; setting one does not update the other.
     */
    private Sign signObject;
    private SocketConfig socket_config;

    /**
     * userinfo stays null until setUserinfo runs.
     */
    private UserInfo userinfo;
    private String sign;

    public Sign getSignObject() {
        return signObject;
    }

    public void setSignObject(Sign signObject) {
        this.signObject = signObject;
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

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

}
