/*
 * Groups Album lists under String keys in a LinkedHashMap, so iterating the groups keeps the order
 * in which they were inserted.
 */
package com.talbevel.inshare.http.response;

import java.util.LinkedHashMap;
import java.util.List;

public class DiscoveryAlbumsResponse extends BaseResponse {

    private LinkedHashMap<String, List<Album>> datas;

    public LinkedHashMap<String, List<Album>> getDatas() {
        return datas;
    }

    public void setDatas(LinkedHashMap<String, List<Album>> datas) {
        this.datas = datas;
    }
}
