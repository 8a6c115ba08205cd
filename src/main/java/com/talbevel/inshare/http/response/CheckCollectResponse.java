/*
 * Wraps one CheckCollectResponseData next to the status code and error inherited from
 * BaseResponse.
 */
package com.talbevel.inshare.http.response;

public class CheckCollectResponse extends BaseResponse {

    private CheckCollectResponseData datas;

    public CheckCollectResponseData getDatas() {
        return datas;
    }

    public void setDatas(CheckCollectResponseData datas) {
        this.datas = datas;
    }
}
