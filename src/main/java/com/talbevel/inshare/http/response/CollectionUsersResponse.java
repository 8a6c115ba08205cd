/*
 * Carries a list of CollectionUsersResponseData entries; getDatas returns the stored list itself,
 * or null if it was never set.
 */
package com.talbevel.inshare.http.response;

import java.util.List;

public class CollectionUsersResponse extends BaseResponse {
    private List<CollectionUsersResponseData> datas;

    public List<CollectionUsersResponseData> getDatas() {
        return datas;
    }

    public void setDatas(List<CollectionUsersResponseData> datas) {
        this.datas = datas;
    }
}
