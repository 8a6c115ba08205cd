/*
 * Plain holder for one album entry in an album list: counters, status flags, title, cover, owner
 * id and join time, each exposed through a matching getter and setter with no logic between them.
 * Ints default to 0 and Strings to null until a setter runs, so a reader cannot tell an unset
 * count from a real zero.
 */
package com.talbevel.inshare.http.response;

public class AlbumListResponseData {
    private int purview;

    public int getPurview() {
        return purview;
    }

    public void setPurview(int purview) {
        this.purview = purview;
    }

    public int getCollections() {
        return collections;
    }

    public void setCollections(int collections) {
        this.collections = collections;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getUpdate_count() {
        return update_count;
    }

    public void setUpdate_count(int update_count) {
        this.update_count = update_count;
    }

    public int getRequest_count() {
        return request_count;
    }

    public void setRequest_count(int request_count) {
        this.request_count = request_count;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getInvite_nickname() {
        return invite_nickname;
    }

    public void setInvite_nickname(String invite_nickname) {
        this.invite_nickname = invite_nickname;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * These fields are declared after the accessors that use them; where a field sits in the class
     * has no effect on those accessors.
     */
    private int collections;
    private int views;
    private int update_count;
    private int request_count;
    private int status;

    /**
     * Nullable text fields; the getters return them unchanged, including null.
     */
    private String invite_nickname;
    private String location;


    /**
     * Identifiers and display fields; albumsid and userid are ints, so an id outside int range
     * cannot be stored here.
     */
    private int albumsid;
    private String title;

    private String cover;

    private int userid;

    private int image_count;
    /**
     * join_time is kept as the raw String it was set with; no parsing or format check happens in
     * this class.
     */
    private String join_time;

    public int getAlbumsid() {
        return albumsid;
    }

    public void setAlbumsid(int albumsid) {
        this.albumsid = albumsid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }




    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getImage_count() {
        return image_count;
    }

    public void setImage_count(int image_count) {
        this.image_count = image_count;
    }

    public String getJoin_time() {
        return join_time;
    }

    public void setJoin_time(String join_time) {
        this.join_time = join_time;
    }
}
