/*
 * Carries a list of AlbumListResponseData entries alongside the status code and error inherited
 * from BaseResponse.
 */
package com.talbevel.inshare.http.response;

import java.util.List;

public class AlbumListResponse extends BaseResponse {
    private List<AlbumListResponseData> datas;

    public List<AlbumListResponseData> getDatas() {
        return datas;
    }

    public void setDatas(List<AlbumListResponseData> datas) {
        this.datas = datas;
    }
}
