/*
 * Holds two ints, collect and collections, each set and read directly; both default to 0 when
 * never set.
 */
package com.talbevel.inshare.http.response;

public class CollectionImageResponseData {
    private int collect;
    private int collections;

    public int getCollect() {
        return collect;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public int getCollections() {
        return collections;
    }

    public void setCollections(int collections) {
        this.collections = collections;
    }
}
