/*
 * Plain holder for one album entry in a collected-album list, storing ids, permission and review
 * flags, tips text, counters, cover and title, each behind a direct getter and setter.
 */
package com.talbevel.inshare.http.response;

public class CollectAlbumListResponseData {
    private int userid;

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getPurview() {
        return purview;
    }

    public void setPurview(int purview) {
        this.purview = purview;
    }

    public int getCan_review() {
        return can_review;
    }

    public void setCan_review(int can_review) {
        this.can_review = can_review;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public int getUpdate_count() {
        return update_count;
    }

    public void setUpdate_count(int update_count) {
        this.update_count = update_count;
    }

    /**
     * Ints start at 0 and Strings at null, so a reader cannot distinguish an unset value from a
     * zero or missing one.
     */
    private int purview;
    private int can_review;
    private String tips;
    private int update_count;

    /**
     * albumsid is an int; setAlbumsid stores whatever value it gets with no range check.
     */
    private int albumsid;

    public int getAlbumsid() {
        return albumsid;
    }

    public void setAlbumsid(int albumsid) {
        this.albumsid = albumsid;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * Fields are declared between accessors; their placement does not change behaviour.
     */
    private String cover;

    public int getImage_count() {
        return image_count;
    }

    public void setImage_count(int image_count) {
        this.image_count = image_count;
    }

    private int image_count;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String title;


}
