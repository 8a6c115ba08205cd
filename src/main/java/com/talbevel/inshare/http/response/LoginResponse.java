/*
 * Wraps one LoginResponseData, read via getData, beside BaseResponse's status and error.
 */
package com.talbevel.inshare.http.response;

public class LoginResponse extends BaseResponse {

    private LoginResponseData datas;

    public LoginResponseData getData() {
        return datas;
    }

    public void setData(LoginResponseData data) {
        this.datas = data;
    }

}
