/*
 * Carries a list of CommentListResponseData entries alongside the status code and error inherited
 * from BaseResponse.
 */
package com.talbevel.inshare.http.response;

import java.util.List;

public class CommentListResponse extends BaseResponse {
    private List<CommentListResponseData> datas;

    public List<CommentListResponseData> getDatas() {
        return datas;
    }

    public void setDatas(List<CommentListResponseData> datas) {
        this.datas = datas;
    }
}
