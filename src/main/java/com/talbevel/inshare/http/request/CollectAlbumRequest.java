package com.talbevel.inshare.http.request;

/**
 * The accessors are named albumsids but read and write the single int field albumsid.
 */
public class CollectAlbumRequest extends BaseRequest {
	private int albumsid;

	public int getAlbumsids() {
		return albumsid;
	}

	public void setAlbumsids(int albumsids) {
		this.albumsid = albumsids;
	}
}
