/*
 * Carries a list of MayKnowListResponseData entries alongside the status code and error inherited
 * from BaseResponse.
 */
package com.talbevel.inshare.http.response;

import java.util.List;

public class MayKnowListResponse extends BaseResponse {
    private List<MayKnowListResponseData> datas;

    public List<MayKnowListResponseData> getDatas() {
        return datas;
    }

    public void setDatas(List<MayKnowListResponseData> datas) {
        this.datas = datas;
    }
}
