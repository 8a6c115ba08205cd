package com.talbevel.inshare.http.request;

/**
 * Request body for one page of a list; pages count from 0.
 */
public class PageRequest extends BaseRequest {
	/**
	 * Unset means page 0, the first; every list request inherits it.
	 */
	private int page;

	public void setPage(int page) {
		this.page = page;
	}

}
