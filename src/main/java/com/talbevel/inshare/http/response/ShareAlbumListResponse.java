/*
 * Carries a plain list of Album objects beside the status code and error inherited from
 * BaseResponse.
 */
package com.talbevel.inshare.http.response;

import java.util.List;

public class ShareAlbumListResponse extends BaseResponse {

    private List<Album> datas;

    public List<Album> getDatas() {
        return datas;
    }

    public void setDatas(List<Album> datas) {
        this.datas = datas;
    }
}
