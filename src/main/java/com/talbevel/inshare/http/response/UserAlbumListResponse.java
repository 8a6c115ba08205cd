/*
 * Carries a list of UserAlbumListResponseData entries alongside the status code and error
 * inherited from BaseResponse.
 */
package com.talbevel.inshare.http.response;

import java.util.List;

public class UserAlbumListResponse extends BaseResponse {

    private List<UserAlbumListResponseData> datas;

    public List<UserAlbumListResponseData> getDatas() {
        return datas;
    }

    public void setDatas(List<UserAlbumListResponseData> datas) {
        this.datas = datas;
    }
}
