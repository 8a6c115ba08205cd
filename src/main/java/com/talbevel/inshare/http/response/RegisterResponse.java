/*
 * Wraps one RegisterResponseData, read via getData and set via setDatas, beside BaseResponse's
 * status and error.
 */
package com.talbevel.inshare.http.response;

public class RegisterResponse extends BaseResponse {

    private RegisterResponseData datas;

    public RegisterResponseData getData() {
        return datas;
    }

    public void setDatas(RegisterResponseData data) {
        this.datas = data;
    }
}
