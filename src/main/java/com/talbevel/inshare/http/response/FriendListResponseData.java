package com.talbevel.inshare.http.response;

import com.talbevel.inshare.beans.Users;

/**
 * A friend in the friend list; pinyin is the nickname's pinyin, which the list is sorted and
 * indexed by.
 */
public class FriendListResponseData extends Users {
	/**
	 * The list is sorted and indexed by this, not by the nickname.
	 */
	private String pinyin;

	public String getPinyin() {
		return pinyin;
	}

}
