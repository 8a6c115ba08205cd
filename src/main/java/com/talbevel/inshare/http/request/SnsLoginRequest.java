package com.talbevel.inshare.http.request;

/**
 * Request body signing in with a social account: its avatar URL, nickname, the service type and
 * the account's unique id there.
 */
public class SnsLoginRequest extends BaseRequest {
	/**
	 * A URL string sent as text; no file is uploaded here.
	 */
	private String avatar;
	private String nickname;
	private String type;
	/**
	 * Each of these four fields is left out of the request while null.
	 */
	private String unique;

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUnique(String unique) {
		this.unique = unique;
	}

}
