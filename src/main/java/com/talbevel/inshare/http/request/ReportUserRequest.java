package com.talbevel.inshare.http.request;

/**
 * Request body reporting user userid, with the reason as content.
 */
public class ReportUserRequest extends FeedbackRequest {
	/**
	 * The reason goes in content, inherited from FeedbackRequest.
	 */
	private int userid;

	public void setUserid(int userid) {
		this.userid = userid;
	}

}
