/*
 * Wraps one SnsLoginResponseData, read via getData, beside BaseResponse's status and error.
 */
package com.talbevel.inshare.http.response;

public class SnsLoginResponse extends BaseResponse {
    private SnsLoginResponseData datas;

    public SnsLoginResponseData getData() {
        return datas;
    }

    public void setData(SnsLoginResponseData data) {
        this.datas = data;
    }


}
