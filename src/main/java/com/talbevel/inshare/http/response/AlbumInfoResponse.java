/*
 * Wraps a single AlbumInfoResponseData under the status and error fields inherited from
 * BaseResponse.
 */
package com.talbevel.inshare.http.response;

public class AlbumInfoResponse extends BaseResponse {
    private AlbumInfoResponseData datas;

    public AlbumInfoResponseData getData() {
        return datas;
    }

    public void setDatas(AlbumInfoResponseData datas) {
        this.datas = datas;
    }
}
