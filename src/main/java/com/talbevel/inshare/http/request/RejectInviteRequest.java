/*
 * BaseRequest subclass carrying one int, albumsid, which stays 0 until set.
 */
package com.talbevel.inshare.http.request;

public class RejectInviteRequest extends BaseRequest {
	private int albumsid;

	public int getAlbumsid() {
		return albumsid;
	}

	public void setAlbumsid(int albumsid) {
		this.albumsid = albumsid;
	}

}
