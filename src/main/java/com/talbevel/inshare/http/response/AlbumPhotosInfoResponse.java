/*
 * Holds one AlbumPhotosInfoResponseData next to the status code and error inherited from
 * BaseResponse.
 */
package com.talbevel.inshare.http.response;

public class AlbumPhotosInfoResponse extends BaseResponse {
    private AlbumPhotosInfoResponseData datas;

    public AlbumPhotosInfoResponseData getDatas() {
        return datas;
    }

    public void setDatas(AlbumPhotosInfoResponseData datas) {
        this.datas = datas;
    }
}
