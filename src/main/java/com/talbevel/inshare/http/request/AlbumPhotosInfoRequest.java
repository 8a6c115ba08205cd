/*
 * BaseRequest subclass carrying two ints, albumsid and imageid, each 0 until its setter is called.
 */
package com.talbevel.inshare.http.request;

public class AlbumPhotosInfoRequest extends BaseRequest {
	private int albumsid;

	private int imageid;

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
}
