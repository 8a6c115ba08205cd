/*
 * BaseRequest subclass carrying three ints, imageid, mode and albumsid, through plain getters and
 * setters.
 */
package com.talbevel.inshare.http.request;

public class PhotoSettingRequest extends BaseRequest {
	private int imageid;
	/**
	 * mode is stored as given with no range check, and it is 0 if never set.
	 */
	private int mode;
	private int albumsid;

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

	public int getAlbumsid() {
		return albumsid;
	}

	public void setAlbumsid(int albumsid) {
		this.albumsid = albumsid;
	}
}
