/*
 * Wraps one UploadResponseData beside the status code and error inherited from BaseResponse.
 */
package com.talbevel.inshare.http.response;

public class UploadResponse extends BaseResponse {
    private UploadResponseData datas;

    public UploadResponseData getDatas() {
        return datas;
    }

    public void setDatas(UploadResponseData datas) {
        this.datas = datas;
    }
}
