/*
 * Wraps one InviteCodeLoginResponseData beside the status code and error inherited from
 * BaseResponse.
 */
package com.talbevel.inshare.http.response;

public class InviteCodeLoginResponse extends BaseResponse {
    private InviteCodeLoginResponseData datas;

    public InviteCodeLoginResponseData getDatas() {
        return datas;
    }

    public void setDatas(InviteCodeLoginResponseData datas) {
        this.datas = datas;
    }
}
