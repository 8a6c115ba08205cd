/*
 * BaseRequest subclass carrying three ints, albumsid, imageid and page, through plain getters and
 * setters.
 */
package com.talbevel.inshare.http.request;

public class CommentListRequest extends BaseRequest {
	private int albumsid;
	private int imageid;
	/**
	 * page is not validated here; if left unset it is 0, the default for int.
	 */
	private int page;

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

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

}
