package com.talbevel.inshare.http.request;

/**
 * Request body for one page of the messages of album albumsid.
 */
public class AlbumMsgRequest extends PageRequest {
	/**
	 * Always sent; "0" when never set, since an int cannot be left out.
	 */
	private int albumsid;

	public void setAlbumsid(int albumsid) {
		this.albumsid = albumsid;
	}

}
