package com.talbevel.inshare.http.request;

/**
 * Request body for the profile of user userid.
 */
public class PersonalInfoRequest extends BaseRequest {
	/**
	 * Always sent; "0" when never set.
	 */
	private int userid;

	public void setUserid(int userid) {
		this.userid = userid;
	}

}
