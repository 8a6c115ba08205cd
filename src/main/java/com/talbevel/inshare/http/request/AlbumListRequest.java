package com.talbevel.inshare.http.request;

/**
 * Request body for one page of the albums of user userid.
 */
public class AlbumListRequest extends PageRequest {
	/**
	 * Always sent; "0" when never set, since an int cannot be left out.
	 */
	private int userid;

	public void setUserid(int userid) {
		this.userid = userid;
	}

}
