/*
 * Wraps one UnreadNoticeMsgResponseData beside the status code and error inherited from
 * BaseResponse.
 */
package com.talbevel.inshare.http.response;

public class UnreadNoticeMsgResponse extends BaseResponse {
    private UnreadNoticeMsgResponseData datas;

    public UnreadNoticeMsgResponseData getDatas() {
        return datas;
    }

    public void setDatas(UnreadNoticeMsgResponseData datas) {
        this.datas = datas;
    }
}
