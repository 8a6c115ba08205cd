/*
 * Keeps its payload as a LinkedHashMap of String to String, so iteration follows the insertion
 * order of the entries.
 */
package com.talbevel.inshare.http.response;

import java.util.LinkedHashMap;

public class CheckThirdpartUserResponse extends BaseResponse {
    private LinkedHashMap<String, String> datas;

    public LinkedHashMap<String, String> getDatas() {
        return datas;
    }

    public void setDatas(LinkedHashMap<String, String> datas) {
        this.datas = datas;
    }
}
