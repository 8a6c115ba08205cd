/*
 * Carries a list of MsgListResponseData entries beside the status code and error inherited from
 * BaseResponse.
 */
package com.talbevel.inshare.http.response;

import java.util.List;

public class MsgListResponse extends BaseResponse {

    private List<MsgListResponseData> datas;

    public List<MsgListResponseData> getDatas() {
        return datas;
    }

    public void setDatas(List<MsgListResponseData> datas) {
        this.datas = datas;
    }
}
