package com.talbevel.inshare.http.request;

/**
 * Request body for one page of the photos of album albumsid, in the order sort names
 * (upload_time, shoot_time, userid, collections or created_time).
 */
public class AlbumPhotosListRequest extends PageRequest {
	private int albumsid;
	/**
	 * Must be one of the names listed above. It is left out of the request while null.
	 */
	private String sort;

	public void setAlbumsid(int albumsid) {
		this.albumsid = albumsid;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

}
