package com.talbevel.inshare.http.response;

/**
 * The reply to a profile update: the avatar's new URL.
 */
public class UpdateUserInfoResponseData {
	/**
	 * Only the avatar comes back; other edited fields are not echoed.
	 */
	private String avatar;

	public String getAvatar() {
		return avatar;
	}

}
