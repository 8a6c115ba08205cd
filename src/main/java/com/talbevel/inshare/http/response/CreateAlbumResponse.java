/*
 * Wraps one CreateAlbumResponseData, read via getData and set via setData, beside BaseResponse's
 * status and error.
 */
package com.talbevel.inshare.http.response;

public class CreateAlbumResponse extends BaseResponse {
    private CreateAlbumResponseData datas;

    public CreateAlbumResponseData getData() {
        return datas;
    }

    public void setData(CreateAlbumResponseData data) {
        this.datas = data;
    }
}
