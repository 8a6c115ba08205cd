package com.talbevel.inshare.http.request;

/**
 * Request body searching by keyword; type 1 finds albums, 2 users.
 */
public class SearchRequest extends SearchUserRequest {
	/**
	 * Always sent; unset, it goes out as "0", which is neither 1 nor 2.
	 */
	private int type;

	public void setType(int type) {
		this.type = type;
	}

}
