/*
 * Carries a list of CollectAlbumListResponseData entries alongside the status code and error
 * inherited from BaseResponse.
 */
package com.talbevel.inshare.http.response;

import java.util.List;

public class CollectAlbumListResponse extends BaseResponse {
    private List<CollectAlbumListResponseData> datas;

    public List<CollectAlbumListResponseData> getDatas() {
        return datas;
    }

    public void setDatas(List<CollectAlbumListResponseData> datas) {
        this.datas = datas;
    }
}
