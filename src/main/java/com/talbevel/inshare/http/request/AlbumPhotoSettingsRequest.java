/*
 * BaseRequest subclass carrying three ints, albumsid, imageid and mode, each through a plain
 * getter and setter.
 */
package com.talbevel.inshare.http.request;

public class AlbumPhotoSettingsRequest extends BaseRequest {
	private int albumsid;
	private int imageid;
	/**
	 * mode is stored as given with no range check, and it is 0 if never set.
	 */
	private int mode;

	public int getAlbumsid() {
		return albumsid;
	}

	public void setAlbumsid(int albumsid) {
		this.albumsid = albumsid;
	}

	public int getImageid() {
		return imageid;
	}

	public void setImageid(int imageid) {
		this.imageid = imageid;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

}
