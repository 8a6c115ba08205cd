/*
 * Holds the single int had_collect, which reads 0 until setHad_collect assigns a value.
 */
package com.talbevel.inshare.http.response;

public class CheckCollectResponseData {
    private int had_collect;

    public int getHad_collect() {
        return had_collect;
    }

    public void setHad_collect(int had_collect) {
        this.had_collect = had_collect;
    }
}
