/*
 * BaseRequest subclass carrying an int albumsid, a String phones and an int userids, each through
 * a getter and setter.
 */
package com.talbevel.inshare.http.request;

public class InviteAddAlbumRequest extends BaseRequest {
	private int albumsid;
	/**
	 * phones is one String that is stored without parsing and is null until set; userids holds a
	 * single int that is 0 until set.
	 */
	private String phones;
	private int userids;

	public int getAlbumsid() {
		return albumsid;
	}

	public void setAlbumsid(int albumsid) {
		this.albumsid = albumsid;
	}

	public String getPhones() {
		return phones;
	}

	public void setPhones(String phones) {
		this.phones = phones;
	}

	public int getUserids() {
		return userids;
	}

	public void setUserids(int userids) {
		this.userids = userids;
	}

}
