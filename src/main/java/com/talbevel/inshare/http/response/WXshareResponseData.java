/*
 * Holds a single share_url string, with a getter and setter and no checks.
 */
package com.talbevel.inshare.http.response;

public class WXshareResponseData {

	String share_url;

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}
	
	
}
