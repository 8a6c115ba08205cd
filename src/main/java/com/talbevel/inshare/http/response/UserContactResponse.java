/*
 * Maps String keys to UserContactResponseData entries in a LinkedHashMap, so iteration follows
 * insertion order; getDatas returns the map itself.
 */
package com.talbevel.inshare.http.response;

import java.util.LinkedHashMap;

public class UserContactResponse extends BaseResponse {

    private LinkedHashMap<String, UserContactResponseData> datas;

    public LinkedHashMap<String, UserContactResponseData> getDatas() {
        return datas;
    }

    public void setDatas(LinkedHashMap<String, UserContactResponseData> datas) {
        this.datas = datas;
    }
}
