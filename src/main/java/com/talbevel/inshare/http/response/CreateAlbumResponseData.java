/*
 * Plain holder for the album returned after creation: title, invite code, location, id, cover,
 * shooting range and status flags, creation time and owner id, each behind a direct getter and
 * setter with no logic.
 */
package com.talbevel.inshare.http.response;

public class CreateAlbumResponseData {

    private String title;
    /**
     * invite_code is stored as given, including null; the class performs no validation on it.
     */
    private String invite_code;
    private String location;
    private int albumsid;
    private String cover;
    /**
     * The shoot range and creation time are kept as raw Strings; nothing here parses them or
     * checks that shoot_begin precedes shoot_end.
     */
    private String shoot_begin;
    private String shoot_end;
    /**
     * Status-style fields are plain ints that default to 0; the setters enforce no allowed range.
     */
    private int shoot_status;
    private int location_status;
    private String created_time;
    private int status;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getShoot_begin() {
        return shoot_begin;
    }

    public void setShoot_begin(String shoot_begin) {
        this.shoot_begin = shoot_begin;
    }

    public String getShoot_end() {
        return shoot_end;
    }

    public void setShoot_end(String shoot_end) {
        this.shoot_end = shoot_end;
    }

    public int getShoot_status() {
        return shoot_status;
    }

    public void setShoot_status(int shoot_status) {
        this.shoot_status = shoot_status;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getLocation_status() {
        return location_status;
    }

    public void setLocation_status(int location_status) {
        this.location_status = location_status;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public int getAlbumsid() {
        return albumsid;
    }

    public void setAlbumsid(int albumsid) {
        this.albumsid = albumsid;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    /**
     * userid is declared after its accessors; field placement has no effect on getUserid or
     * setUserid.
     */
    private int userid;


}
