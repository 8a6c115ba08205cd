/*
 * Carries a list of Photos beans, rather than a response-specific data class, beside
 * BaseResponse's status and error.
 */
package com.talbevel.inshare.http.response;

import com.talbevel.inshare.beans.Photos;

import java.util.List;

public class AlbumPhotosListOtherResponse extends BaseResponse {

    private List<Photos> datas;

    public List<Photos> getDatas() {
        return datas;
    }

    public void setDatas(List<Photos> datas) {
        this.datas = datas;
    }
}
