package com.talbevel.inshare.http.request;

/**
 * Request body collecting (or un-collecting) the album albumsid.
 */
public class CollectAlbumRequest extends BaseRequest {
	private int albumsid;

	public int getAlbumsid() {
		return albumsid;
	}

	public void setAlbumsid(int albumsid) {
		this.albumsid = albumsid;
	}
}
