/*
 * BaseRequest subclass carrying two ints, albumsid and del, through plain getters and setters.
 */
package com.talbevel.inshare.http.request;

public class QuitAlbumRequest extends BaseRequest {
	private int albumsid;
	/**
	 * del is a plain int that is 0 when its setter is never called.
	 */
	private int del;

	public int getAlbumsid() {
		return albumsid;
	}

	public void setAlbumsid(int albumsid) {
		this.albumsid = albumsid;
	}

	public int getDel() {
		return del;
	}

	public void setDel(int del) {
		this.del = del;
	}
}
