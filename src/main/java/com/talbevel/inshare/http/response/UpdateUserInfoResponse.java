/*
 * Wraps one UpdateUserInfoResponseData beside the status code and error inherited from
 * BaseResponse.
 */
package com.talbevel.inshare.http.response;

public class UpdateUserInfoResponse extends BaseResponse {
    private UpdateUserInfoResponseData datas;

    public UpdateUserInfoResponseData getDatas() {
        return datas;
    }

    public void setDatas(UpdateUserInfoResponseData datas) {
        this.datas = datas;
    }
}
