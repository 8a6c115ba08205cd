/*
 * Carries a list of InviteListResponseData entries alongside the status code and error inherited
 * from BaseResponse.
 */
package com.talbevel.inshare.http.response;

import java.util.List;

public class InviteListResponse extends BaseResponse {
    private List<InviteListResponseData> datas;

    public List<InviteListResponseData> getDatas() {
        return datas;
    }

    public void setDatas(List<InviteListResponseData> datas) {
        this.datas = datas;
    }
}
