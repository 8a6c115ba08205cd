/*
 * Carries a list of AlbumPhotosListResponseData entries; the list stays null until setDatas is
 * called, and getDatas returns it as stored.
 */
package com.talbevel.inshare.http.response;

import java.util.List;

public class AlbumPhotosListResponse extends BaseResponse {
    private List<AlbumPhotosListResponseData> datas;

    public List<AlbumPhotosListResponseData> getDatas() {
        return datas;
    }

    public void setDatas(List<AlbumPhotosListResponseData> datas) {
        this.datas = datas;
    }
}
