/*
 * Wraps one InitResponseData, read via getData, beside BaseResponse's status and error.
 */
package com.talbevel.inshare.http.response;

public class InitResponse extends BaseResponse {

    private InitResponseData datas;

    public InitResponseData getData() {
        return datas;
    }

    public void setData(InitResponseData data) {
        this.datas = data;
    }
}
