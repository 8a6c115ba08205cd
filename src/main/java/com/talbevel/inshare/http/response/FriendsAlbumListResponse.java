/*
 * Carries a list of FriendsAlbumListResponseData entries alongside the status code and error
 * inherited from BaseResponse.
 */
package com.talbevel.inshare.http.response;

import java.util.List;

public class FriendsAlbumListResponse extends BaseResponse {
    private List<FriendsAlbumListResponseData> datas;

    public List<FriendsAlbumListResponseData> getDatas() {
        return datas;
    }

    public void setDatas(List<FriendsAlbumListResponseData> datas) {
        this.datas = datas;
    }
}
