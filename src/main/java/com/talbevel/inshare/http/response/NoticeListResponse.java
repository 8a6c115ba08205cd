/*
 * Carries a list of NoticeListResponseData entries alongside the status code and error inherited
 * from BaseResponse.
 */
package com.talbevel.inshare.http.response;

import java.util.List;

public class NoticeListResponse extends BaseResponse {

    private List<NoticeListResponseData> datas;

    public List<NoticeListResponseData> getDatas() {
        return datas;
    }

    public void setDatas(List<NoticeListResponseData> datas) {
        this.datas = datas;
    }
}
