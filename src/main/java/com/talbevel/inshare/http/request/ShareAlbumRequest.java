/*
 * BaseRequest subclass carrying albumsids as a single String, which is null until set.
 */
package com.talbevel.inshare.http.request;

public class ShareAlbumRequest extends BaseRequest {
	private String albumsids;

	public String getAlbumsids() {
		return albumsids;
	}

	public void setAlbumsids(String albumsids) {
		this.albumsids = albumsids;
	}
}
