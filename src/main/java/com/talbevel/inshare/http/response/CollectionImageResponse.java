/*
 * Wraps one CollectionImageResponseData beside the status code and error inherited from
 * BaseResponse.
 */
package com.talbevel.inshare.http.response;

public class CollectionImageResponse extends BaseResponse {
    private CollectionImageResponseData datas;

    public CollectionImageResponseData getDatas() {
        return datas;
    }

    public void setDatas(CollectionImageResponseData datas) {
        this.datas = datas;
    }
}
