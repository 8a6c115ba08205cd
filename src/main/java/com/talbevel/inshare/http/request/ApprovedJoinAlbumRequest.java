/*
 * BaseRequest subclass carrying two ints, albumsid and userid, through plain getters and setters;
 * both default to 0.
 */
package com.talbevel.inshare.http.request;

public class ApprovedJoinAlbumRequest extends BaseRequest {
	private int albumsid;
	private int userid;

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

}
