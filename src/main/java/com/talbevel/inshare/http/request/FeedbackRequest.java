package com.talbevel.inshare.http.request;

/**
 * Request body sending the user's feedback text.
 */
public class FeedbackRequest extends BaseRequest {
	/**
	 * ReportUserRequest reuses this field for its reason.
	 */
	private String content;

	public void setContent(String content) {
		this.content = content;
	}

}
