package com.talbevel.inshare.http.request;

/**
 * Request body searching users by keyword.
 */
public class SearchUserRequest extends BaseRequest {
	/**
	 * SearchRequest inherits it; left out of the request while null.
	 */
	private String keyword;

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

}
