package com.talbevel.inshare.http.response;

import com.talbevel.inshare.beans.UserInfo;

/**
 * The user's own profile: the user info plus the QR card image URL and the counts of collected
 * albums and friends. Passed to other screens as an extra (UserInfo is Serializable).
 */
public class PersonalInfoResponseData extends UserInfo {
	/**
	 * A URL of the card image, not the code's own content.
	 */
	private String qrcode;
	/**
	 * Both counts are as sent with the profile; there are no setters to change them here.
	 */
	private int collection_num;
	private int friends_num;

	public String getQrcode() {
		return qrcode;
	}

	public int getCollection_num() {
		return collection_num;
	}

	public int getFriends_num() {
		return friends_num;
	}

}
